/*
 * Hosts an article pager inside a shared touch-forwarding event-well layout and turns navigation
 * requests (article and page jumps, scenes, anchors, saved reader locations) into pager scrolls.
 * The constructor wires the bitmap cache, persisted user settings, dispatcher listeners and the
 * pager, in that order. Navigation methods choose a short smooth scroll for neighbouring targets,
 * and a PagerAnimationFrame overlay or a fade-out jump for distant ones. Work that needs a loaded
 * page is parked in maps keyed by Point(article, page) and finished later by the callbacks
 * isAtIndex, onFinishedLECreated and onFinishedLELoading. Event-well input is turned off while a
 * transition runs and back on when it ends, and one bitmap transition drives both opening and
 * closing of fullscreen elements.
 */
package com.ralvavan.dp.reader.engine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.navigation.Direction;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.LayoutPagerPage;
import com.ralvavan.dp.reader.engine.navigation.PageAnimator;
import com.ralvavan.dp.reader.engine.navigation.PageIndexListener;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.engine.navigation.PagerArticleItem;
import com.ralvavan.dp.reader.engine.navigation.PagerType;
import com.ralvavan.dp.reader.engine.navigation.overlay.OverlayFactory;
import com.ralvavan.dp.reader.gallery.GalleryLayoutHelper;
import com.ralvavan.dp.reader.layoutelements.FullscreenLEActivity;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.layoutelements.LayoutElementStore;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.image.tile.TileLoader;
import com.ralvavan.dp.reader.layoutelements.listeners.MediaListener;
import com.ralvavan.dp.reader.layoutelements.listeners.SubLayoutListener;
import com.ralvavan.dp.reader.layoutelements.popup.LEPopup;
import com.ralvavan.dp.reader.layoutelements.slice.LESlice;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Layout;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReaderSettings;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionGoToMarker;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.dp.reader.model.actions.AveActionShowPopup;
import com.ralvavan.dp.reader.model.layoutelements.LEBackgroundPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.states.LayoutElementState;
import com.ralvavan.dp.reader.model.locations.AnchorLocation;
import com.ralvavan.dp.reader.model.locations.ElementLocation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.model.locations.SceneLocation;
import com.ralvavan.dp.reader.motion.MotionListener;
import com.ralvavan.dp.reader.motion.ReadingMotionNavigator;
import com.ralvavan.dp.reader.motion.RefreshListener;
import com.ralvavan.dp.reader.persistence.PersistenceStore;
import com.ralvavan.dp.reader.persistence.ReaderSettings2;
import com.ralvavan.dp.reader.persistence.ReaderStateStore;
import com.ralvavan.dp.reader.services.rendering.PagePreviewCache;
import com.ralvavan.dp.reader.widget.pager.ArticleAdapter;
import com.ralvavan.dp.reader.widget.pager.PagerAnimationFrame;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;
import com.ralvavan.dp.reader.widget.pager.navigation.GestureEventReceiver;
import com.ralvavan.dp.reader.widget.pager.navigation.PagerGestureHandler;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.wrapper.AFMultiOSWrapper;
import com.github.garlatro.dwiinaar.bitmapmanager.BitmapPool;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * This class allows to show and to display the article page (AVEIDocument model).
 * 
 */
@SuppressLint("ViewConstructor")
public class ReaderView extends ReaderViewAbs implements ReaderCallback,
        LayoutContainer.OnFinishedLoadingElementsListener, FullscreenLEActivity.LayoutElementListener,
        LESlice.SliceActionListener, PagerLayout.PageChangeListener, AnimationMultiple.AnimationMultipleListener,
        DialogUtils.SimpleQuestionListener, PropertyChangeListener {

    /**
     * Pixel threshold compared with the longer display side to decide whether PagePreviewCache is
     * initialized. The test is strictly greater: a 1920x1080 display (max 1920) initializes it,
     * and a 1280x800 display (max 1280) does not.
     */
    private final static int               MIN_FRAME_HD_HEIGHT              = 1280;

    /**
     * Obtained by casting the view's context, so the view must be created with an Activity context
     * or the constructor throws ClassCastException. Used for orientation requests, the
     * per-activity event well and finishing on error dialogs.
     */
    final Activity                         activity;

    /**
     * Handler used for the fade-reveal timeout, the delayed zoom after a spread scroll, and for
     * moving frame-animation cleanup out of the animation callback.
     */
    private final Handler                  handler;

    /**
     * Action controller: It allows to manage when action have to occured and call the LayoutElementFactory.
     */
    public final ActionController          aveActionController;

    /**
     * Manager which supervise the pager motion (automatic display to the sub contents).
     */
    private ReadingMotionNavigator         readingMotionNavigator;

    /**
     * Listener of Event: This object collects all events : goto page events and actions events.
     */
    public final EventDispatcher           globalListener;

    /**
     * False until the pager reports its first index through isAtIndex. While false,
     * goToPageAnimated and goToArticlePage drop the animated flag, and onConfigurationChanged
     * skips stopping motion and clearing the current container.
     */
    private boolean                        pagerReady;

    /**
     * Last popup opened by showPopup. It is dismissed when a scroll starts and on configuration
     * change, and showPopup consults it so that type 0 popups are not opened twice.
     */
    private LEPopup                        actionPopup;

    /**
     * While true, applyOrientation and applyDocumentActions do nothing. onReaderStart sets it;
     * onReaderStop and the end of a bitmap transition clear it.
     */
    private boolean                        orientationLocked;

    /**
     * Marker actions queued by goToAnchor, keyed by Point(x = article index, y = page index with
     * negatives clamped to 0). applyPendingMarker consumes the entry once that position is
     * current; a second anchor aimed at the same position replaces the first.
     */
    private final Map<Point, AveActionGoToMarker>              markersByPoint;

    /**
     * Article index to the scene id whose zoom must wait until that article's container has loaded
     * or its spread scroll has finished. Entries are removed right after the zoom is started.
     */
    private final Map<Integer, String>     pendingScenesByArticle;

    /**
     * Deferred in-spread scrolls keyed by Point(x = article index, y = page index inside the
     * spread). Each entry is drained in onFinishedLECreated once the article's elements exist; the
     * value is the optional extra animation listener, and every shown call site stores null.
     */
    final Map<Point, AnimationMultiple.AnimationMultipleListener> pendingListenersByPoint;

    /**
     * Page-load listeners keyed by Point(article, 0) for page-specific ones and Point(-1, -1) for
     * global ones. Page-specific lists are removed when fired, so each registration fires once;
     * global ones stay until removed explicitly.
     */
    private final Map<Point, List<PageLoadListener>>           pageLoadListeners;

    /**
     * Persisted user preferences. They are copied into the document's ReaderSettings in the
     * constructor and written back in propertyChange, both only when hasMenuBarItem is true.
     */
    private final ReaderSettings2          readerPreferences;

    /**
     * Adapter that supplies one pager item per article; it receives this view as both navigator
     * and reader view.
     */
    private ArticleAdapter articlesAdapter;

    /**
     * Pager which handle the swipe motion. It's another pager which is use to supervise the pages motion.
     */
    public Pager                           pagerArticles;

    /**
     * Per-activity layout that receives touches and forwards them to registered receivers such as
     * the article pager. Its eventsEnabled flag is the switch toggled around every transition.
     */
    private EventWellLayout                eventWellLayout;

    /**
     * Fade-in played by revealView; the object is reused for every reveal.
     */
    private AlphaAnimation                 fadeInAnimation;

    /**
     * Fade-out played by runAfterFade. Because the object is shared, each call replaces the
     * listener of any fade still in progress.
     */
    private AlphaAnimation                 fadeOutAnimation;

    /**
     * Overlay added as a child during a far jump; its FrameAnimationListener removes it once the
     * animation ends.
     */
    private PagerAnimationFrame            animationFrame;

    /**
     * Listener of the overlay currently in flight; non-null means a frame transition has not
     * finished. onFinishedLELoading reads its animationEnded and layoutPending flags to delay
     * page-load notifications until the overlay is gone.
     */
    private FrameAnimationListener         frameAnimationListener;

    /**
     * Kept even when guided navigation is off; it is handed to the navigator only if guided
     * navigation was active when the setter ran.
     */
    private RefreshListener                readingMotionListener;

    /**
     * Same rule as the primary listener, but installed as the navigator's secondary listener.
     */
    private RefreshListener                reflowNavigationListener;

    /**
     * The animated flag of the most recent goToArticlePage, reused when a deferred in-spread
     * scroll finally runs in onFinishedLECreated.
     */
    private boolean                        pageChangeAnimated;

    /**
     * Added to the current container's reading-motion detector on each isAtIndex while guided
     * navigation is active, so setting it only takes effect at the next pager stop.
     */
    private MotionListener                 readingMotionDetectorListener;

    /**
     * Off by default. Only when true do far jumps play a PagerAnimationFrame overlay; otherwise
     * they jump directly or after a fade.
     */
    public boolean                         animationsEnabled                = false;

    /**
     * A simple listener to apply the media listeners
     */
    private final MediaListener            _mediaListener                   = new MediaListener() {

                                                                                @Override
                                                                                public final void onMedia(
                                                                                        LayoutElementMedia<?> layoutElement) {
                                                                                    // Runs for each media element reported by
                                                                                    // onFinishedLELoading and attaches every non-null
                                                                                    // media listener present on the dispatcher at that
                                                                                    // moment. Listeners added to the dispatcher later
                                                                                    // are not applied to elements that already loaded.
                                                                                    for (LayoutElementMedia.MediaListener listener : globalListener.actionListeners) {
                                                                                        if (listener != null) {
                                                                                            layoutElement.listeners.add(LayoutElementMedia.MediaListener.class, listener);
                                                                                        }
                                                                                    }
                                                                                };
                                                                            };

    /**
     * A simple listener to apply goto page listener
     */
    private final SubLayoutListener        _subLayoutListener               = new SubLayoutListener() {

                                                                                @Override
                                                                                public final void onSubLayout(LESubLayout layoutElement) {
                                                                                    // Same pattern for sublayout elements: the
                                                                                    // dispatcher's current go-to-page listeners are
                                                                                    // attached so page jumps inside a sublayout reach
                                                                                    // them.
                                                                                    for (LESubLayout.SubLayoutElementListener listener : globalListener.goToPageListeners) {
                                                                                        if (listener != null) {
                                                                                            layoutElement.listenerList.add(LESubLayout.SubLayoutElementListener.class, listener);
                                                                                        }
                                                                                    }
                                                                                };
                                                                            };

    /**
     * Set by goToAnchor when the target container was already loaded, and cleared when the current
     * page finishes loading.
     */
    private boolean                        markerNavigationPending;

    /**
     * Set by scrollToScene when the zoom must wait for a container load. It makes
     * onFinishedLELoading enter its scene branch, which clears it after that one pass whether or
     * not a scene was found.
     */
    private boolean                        articleJumpPending;

    /**
     * Animated flag of the last scrollToScene. When true the scene zoom happens even in landscape;
     * when false a landscape device skips the zoom.
     */
    private boolean                        forceSceneNavigation;

    /**
     * True while a deferred in-spread scroll waits in pendingListenersByPoint; onFinishedLECreated
     * checks it before looking at the map.
     */
    boolean                                listenersPending;

    /**
     * Article whose pending scene scrollEndListener zooms to. It is read when the delayed runnable
     * executes, not when the scroll ends.
     */
    private int                            pendingArticleIndex;

    /**
     * Posted 3000 ms after a fade-out as a timeout, so the view reappears even if no page load
     * calls revealView; revealView also cancels it.
     */
    private final Runnable                 revealRunnable                   = new Runnable() {

                                                                                @Override
                                                                                public final void run() {
                                                                                    revealView();
                                                                                }

                                                                            };

    static {
        // Static initializer: runs once when the class is first initialized, before any instance
        // exists. If the native library cannot be found, the class fails to initialize with
        // UnsatisfiedLinkError.
        System.loadLibrary("fpdfembedsdk");
        // Sets a global flag by substring match on the device model name.
        ReaderConfig.isArc7Hd = Build.MODEL.contains("arc 7HD");
    }

    /**
     * Constructor: ReaderView with a specified document.
     * 
     * @param context
     *            The specified context.
     * @param aveDocument
     *            The specified document.
     */
    public ReaderView(Context context, AVEDocument aveDocument) {
        super(context, aveDocument);

        if (ReaderConfig.debugLogging) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Starting with document ").append(aveDocument.getDocumentPath());
        }

        // Releases the shared bitmap cache before the disk cache below is set up for this
        // document.
        BitmapCache.releaseInstance();

        activity = (Activity) getContext();
        handler = SafeHandler.getInstance().createHandler();
        aveActionController = new ActionController(this);

        // The navigator is a singleton that points back at a single view, so the most recently
        // constructed ReaderView takes it over.
        readingMotionNavigator = ReadingMotionNavigator.getInstance();
        readingMotionNavigator.readerView = this;

        globalListener = new EventDispatcher();
        pagerReady = false;

        actionPopup = null;
        orientationLocked = false;

        // These four maps hold the deferred navigation work finished by the loading callbacks;
        // each map's field comment describes its key.
        markersByPoint = new HashMap<Point, AveActionGoToMarker>();
        pendingScenesByArticle = new HashMap<Integer, String>();
        pendingListenersByPoint = new HashMap<>();
        pageLoadListeners = new HashMap<Point, List<ReaderView.PageLoadListener>>();

        if (document != null) {
            // The disk cache lives in a hidden ".cache" folder inside the document directory.
            // mkdir only creates that last level, and the cap is 50 * 1024 * 1024 = 52,428,800
            // bytes.
            String directory = document.getDocumentPath() + File.separator + ".cache";
            File file = new File(directory);
            if (!file.exists()) {
                file.mkdir();
            }

            BitmapCache.getInstance(activity).initDiskCache(directory, "issueCache", 50 * 1024 * 1024);
        }

        readerPreferences = ReaderSettings2.getInstance(context);
        // User preferences override the document settings only when the menu bar offers item 2.
        // The page display is copied only when it is set and not the default, and the three
        // boolean flags fall back to true when never stored. Registering as a property listener
        // lets later setting changes be written back by propertyChange.
        if (hasMenuBarItem()) {
            ReaderSettings2 settings = readerPreferences;
            ReaderSettings readerSettings = document.getReaderSettings();

            readerSettings.setZoomMax(settings.getZoomMax());
            Constants.PageDisplay displayMode = settings.getPageDisplay();
            if (displayMode != null && displayMode != Constants.PageDisplay.PageDisplayDefault) {
                readerSettings.setPageDisplay(settings.getPageDisplay());
            }

            readerSettings.setSnapActivated(settings.getValue("SnapActivated", true));
            readerSettings.setGuidedNavigationActivated(settings.getValue("GuidedNavigationActivated", true));
            readerSettings.setRMDetectorActivated(settings.getValue("ShowRMBarAuto", true));

            document.getReaderSettings().addPropertyChangeListener(this);
        }

        // Registers with the global dispatcher. release removes only the loading-elements
        // registration and resume adds it back; the other three stay registered.
        DispatchListenersManager.getInstance().addListener(LayoutContainer.OnFinishedLoadingElementsListener.class, this);
        DispatchListenersManager.getInstance().addListener(ReaderCallback.class, this);
        DispatchListenersManager.getInstance().addListener(FullscreenLEActivity.LayoutElementListener.class, this);
        DispatchListenersManager.getInstance().addListener(LESlice.SliceActionListener.class, this);
        GalleryLayoutHelper.create(activity, document.getGallery());

        // Longer side of the display decides whether the PDF preview cache is used; see
        // MIN_FRAME_HD_HEIGHT for the threshold.
        Point size = DeviceUtils.getDisplaySize(getContext());
        if (Math.max(size.x, size.y) > MIN_FRAME_HD_HEIGHT) {
            PagePreviewCache.getInstance().initialize(context, aveDocument);
        }

        // Applies the document's orientation rule immediately, before any page is shown.
        LayoutElementUtils.applyOrientation(activity, document);

        // With fade transitions the view starts invisible; revealView fades it in once the first
        // page has loaded.
        if (document.hasFadeTransitionEnable()) {
            setVisibility(View.INVISIBLE);
        }

        // PAGER SETUP

        articlesAdapter = new ArticleAdapter(document);
        // The adapter calls back into this view both as navigator and as reader view.
        articlesAdapter.navigator = this;
        articlesAdapter.readerView = this;

        // The document's article navigation mode is used only when swipe is enabled; otherwise
        // NONE is used and touch gestures are not activated below.
        pagerArticles = new Pager(activity, document.isSwipeEnabled() ? document.getArticleNavigation()
                : AVEDocument.NavigationModeType.NONE);
        pagerArticles.addPageIndexListener(this);
        pagerArticles.addPageChangeListener(this);
        if (document.isSwipeEnabled()) {
            pagerArticles.setTouchState(PagerGestureHandler.GestureState.ACTIVE);
        }
        pagerArticles.setPagerType(PagerType.ARTICLE);
        // The pager scrolls articles horizontally and forces the event well to be cleared on its
        // transitions.
        pagerArticles.setForceClearEventWell(true);

        pagerArticles.setOrientation(LinearLayout.HORIZONTAL);

        // A paging mode value of 1 turns snapping off; any other value leaves the pager default.
        if (document.getPagingMode() == 1) {
            pagerArticles.setSnapEnabled(false);
        }

        // Right-to-left documents invert the reading order and force snapping toward the end
        // direction.
        if (!document.isRightToLeftMode()) {
            pagerArticles.setInversedReading(false);
        }
        else {
            pagerArticles.setInversedReading(true);
            pagerArticles.setForceSnapEndDirection(true);
        }

        // 12 is converted through the shared pixel helper before being applied as the margin
        // between article views.
        pagerArticles.setMarginViews(Pixels.convertPixelsToDips(getContext(), 12));
        pagerArticles.setAdapter(articlesAdapter, false);

        // The event well is shared per activity, so it may still be attached to an older view.
        // Android refuses to add a child that already has a parent, hence the detach first.
        eventWellLayout = EventWellLayout.getForContext(activity);
        if (eventWellLayout.getParent() != null) {
            ((ViewGroup) eventWellLayout.getParent()).removeView(eventWellLayout);
        }

        eventWellLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        GestureEventReceiver receiver;

        // Registers the pager's receiver so touches landing on the event well reach the pager; a
        // null receiver is skipped.
        receiver = pagerArticles.getPagerLayoutEventWell();
        if (receiver != null) {
            eventWellLayout.eventReceivers.add(receiver);
        }

        // Resulting hierarchy: this view holds the event well, which holds the pager, so every
        // pager touch passes through the well's eventsEnabled switch.
        addView(eventWellLayout);
        eventWellLayout.addView(pagerArticles);

        // Fade animation
        fadeInAnimation = new AlphaAnimation(0f, 1f);
        // Both fades last 200 ms; the fade-in decelerates and the fade-out accelerates.
        fadeInAnimation.setDuration(200L);
        fadeInAnimation.setInterpolator(new DecelerateInterpolator());

        fadeOutAnimation = new AlphaAnimation(1f, 0f);
        fadeOutAnimation.setDuration(200L);
        fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
    }

    private boolean hasMenuBarItem() {
        // Menu bar item 2 gates syncing between persisted preferences and the document settings.
        return document.getMenuBar().containsItem(2);
    }

    public final EventWellLayout detachEventWell() {
        // Detaches the shared event well so a caller can reparent it; the pager receiver
        // registered in the constructor stays in its receiver list.
        removeView(eventWellLayout);
        return eventWellLayout;
    }

    public void setOnReadingMotionNavigationListener(RefreshListener listener) {
        readingMotionListener = listener;
        // Guided navigation is checked only now; enabling it later does not install this listener
        // on the navigator.
        if (document.getReaderSettings().isGuidedNavigationActivated())
            readingMotionNavigator.primaryListener = readingMotionListener;
    }

    public void setOnReadingMotionNavigationListenerReflow(RefreshListener listener) {
        reflowNavigationListener = listener;
        // Same rule as the primary listener, for the navigator's secondary slot.
        if (document.getReaderSettings().isGuidedNavigationActivated())
            readingMotionNavigator.secondaryListener = reflowNavigationListener;
    }

    public void setOnReadingMotionDetectorListener(MotionListener listener) {
        // Takes effect at the next isAtIndex, which adds it to the current container's detector.
        readingMotionDetectorListener = listener;
    }

    /**
     * Get the action controller.
     * 
     * @return The action controller.
     */
    public ActionController getAveActionController() {
        return aveActionController;
    }

    /**
     * Method that allows to return the ReadingMotionNavigator of the view.
     * 
     * @return The ReadingMotionNavigator.
     */
    public ReadingMotionNavigator getReadingMotionNavigator() {
        return readingMotionNavigator;
    }

    /**
     * Method that allows to set the ReadingMotionNavigator.
     * 
     * @param readingMotionNavigator
     *            the ReadingMotionNavigator.
     */
    public void setReadingMotionNavigator(ReadingMotionNavigator readingMotionNavigator) {
        this.readingMotionNavigator = readingMotionNavigator;
    }

    /**
     * Get the document
     * 
     * @return The document
     */
    public AVEDocument getAVEDocument() {
        return document;
    }

    /**
     * Returns the listener of event.
     * 
     * @return The listener of event.
     */
    public EventDispatcher getGlobalListener() {
        return globalListener;
    }

    /**
     * This method go to article matching the specified index on pagerArticles.
     * 
     * @param indexArticle
     *            The article index.
     * @param goToPage
     *            The goTo page index
     */
    public final void goToPage(int indexArticle, int goToPage) {
        // Requests animation; goToPageAnimated still drops it while the pager is not ready.
        goToPageAnimated(indexArticle, goToPage, true);
    }

    /**
     * Out-of-range article indexes are ignored. The target is "near" when it is in the current
     * article with a page distance below 2, or when the page already showing in the target article
     * equals the request and the article distance is below 2. Example: at article 3 page 5,
     * request (3, 6) with article 3's nested pager on page 5 gives |5 - 5| < 2, so
     * goToPageInArticle(6) scrolls smoothly. Request (6, 0) with no item for article 6 compares 0
     * with 0, but |3 - 6| = 3, so it takes the far path.
     */
    public final void goToPageAnimated(final int indexArticle, final int goToPage, boolean animated) {
        if (indexArticle >= 0 && indexArticle < document.getArticles().size()) {
            if (!pagerReady) {
                animated = false;
            }

            // When the target article has a nested pager, its current page replaces the requested
            // page in the nearness test; a page of -1 means the article's start.
            int currentArticle = getCurrentArticleIndex();
            int currentPage = getCurrentPageIndex();
            PagerArticleItem articleItem = pagerArticles.getArticleItem(indexArticle);
            Pager container = articleItem != null ? articleItem.getPager() : null;

            int goToPageIndex = goToPage;
            if (container != null) {
                goToPageIndex = container.getCurrentPage();
            }

            boolean nearPage = animated
                    && ((indexArticle == currentArticle && Math.abs(currentPage - goToPageIndex) < 2)
                    || (goToPage == goToPageIndex && Math.abs(currentArticle - indexArticle) < 2));
            if (nearPage) {
                // local goto
                if (indexArticle == currentArticle) {
                    // Near target in the same article; a page of -1 makes goToPageInArticle do
                    // nothing.
                    goToPageInArticle(goToPage);
                }
                else {
                    goToArticle(indexArticle, true);
                }
            }
            else {
                if (pagerReady) {
                    // far goto
                    if (animationsEnabled) {
                        // Far jump with an overlay: the frame is built from the current and target
                        // positions, and the real scroll is postponed to its onAnimationStart so
                        // the overlay covers it.
                        animationFrame = new PagerAnimationFrame(getContext(), getAVEDocument(), currentArticle,
                                currentPage, getCurrentLayoutContainer().getCurrentPageIndexInSpread(), indexArticle,
                                goToPage, -1);
                        addView(animationFrame);

                        frameAnimationListener = new FrameAnimationListener(animationFrame) {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                super.onAnimationStart(animation);

                                // Super call first disables the event well, then the pager is
                                // moved and the page or article jump follows.
                                pagerArticles.scrollToArticle(indexArticle, goToPage);
                                if (goToPage != -1) {
                                    jumpToPage(indexArticle, goToPage);
                                }
                                else {
                                    goToArticle(indexArticle, false);
                                }
                            }
                        };
                        animationFrame.setAnimationListener(frameAnimationListener);
                    }
                    else {
                        // Pager ready but overlays off: jump directly, fading out first when the
                        // document uses fade transitions.
                        if (goToPage != -1) {
                            jumpToPage(indexArticle, goToPage);
                        }
                        else {
                            goToArticle(indexArticle, false);
                        }
                    }
                }
                else {
                    // No animation
                    if (goToPage != -1) {
                        // Pager not ready yet: jump without animation.
                        jumpToPage(indexArticle, goToPage);
                    }
                    else {
                        goToArticle(indexArticle, false);
                    }
                }
            }
        }
    }

    /**
     * Finds the page of the scene that first intersects the scene's rect, by laying the pages side
     * by side in a rect normalized to the scene size. Example: a two-page scene of equal widths
     * gives page 0 at x 0 with width 0.5 and page 1 at x 0.5 with width 0.5. A scene rect in the
     * right half first intersects at i = 1, so the loop exits with i = 2 and targetPage = 1. When
     * nothing intersects, targetPage is the last page.
     */
    private void scrollToScene(final String sceneId, boolean animated, final boolean less) {
        Spread scene = getAVEDocument().getScenes().get(sceneId);

        if (scene != null) {
            Constants.Rect targetRect = new Constants.Rect();

            boolean onScreen = false;
            List<Page> pages = scene.getPages();
            int i;
            for (i = 0; i < pages.size() && !onScreen; ++i) {
                Page page = pages.get(i);
                targetRect.origin.x = targetRect.origin.x + targetRect.size.width;
                targetRect.size.height = page.getSize().height / scene.getSize().height;
                targetRect.size.width = page.getSize().width / scene.getSize().width;

                Constants.Rect sceneRect = getAVEDocument().getSceneRect().get(sceneId);
                onScreen = targetRect.isIntersect(sceneRect);
            }

            int targetPage = i - 1;
            // Remembered so onFinishedLELoading applies the same landscape rule when the zoom runs
            // later.
            forceSceneNavigation = animated;

            if (scene != null) {
                int articleIndex = scene.getArticleIndex();

                // Different article: the scene is queued for that article and zoomed to after its
                // container loads. The less flag is passed on as the animated flag of the page
                // jump.
                if (articleIndex != getCurrentArticleIndex()) {
                    // go to scene
                    articleJumpPending = true;
                    pendingScenesByArticle.put(articleIndex, sceneId);
                    goToArticlePage(articleIndex, scene.getIndexInArticle(), targetPage, less);
                }
                else {
                    // Same article but its container has not loaded: only queue the zoom.
                    if (!getCurrentLayoutContainer().loaded) {
                        // container not loaded yet, zoom once it is
                        articleJumpPending = true;
                        pendingScenesByArticle.put(articleIndex, sceneId);
                    }
                    else {
                        // Loaded and current: zoom now, but only when forced or not in landscape,
                        // and only on a spread page. In the other cases nothing is queued, so no
                        // zoom follows.
                        if (forceSceneNavigation || getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                            // scene on screen
                            if (getCurrentLayoutContainer().getPageModel() instanceof Spread) {

                                getReadingMotionNavigator().zoomTo(getAVEDocument().getSceneRect().get(sceneId));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves to spread goTo of an article and then to page goToPageInSpread inside it. Pages that
     * are not spreads, and any missing spread, pager or container, fall back to goToPageAnimated.
     * A goTo of -1 means the article's start.
     */
    public final void goToArticlePage(final int indexArticle, final int goTo, final int goToPageInSpread, boolean animated) {
        if (!pagerReady) {
            animated = false;
        }

        Spread spread = null;
        try {
            // A cast failure means the target page is not a spread, so the plain page navigation
            // handles it.
            spread = (Spread) document.getArticles().get(indexArticle).getPage(getContext(), goTo);
        }
        catch (ClassCastException e) {
            goToPageAnimated(indexArticle, goTo, animated);
            return;
        }

        if (spread != null && spread.getPages() != null && pagerArticles != null
                && pagerArticles.getCurrentLayoutPager() != null && getCurrentLayoutContainer() != null) {
            int indexCurrentArticle = getCurrentArticleIndex();
            int indexCurrentPage = getCurrentPageIndex();
            int indexCurrentPageInSpread = getCurrentLayoutContainer().getCurrentPageIndexInSpread();

            final int totalPageCount = spread.getPages().size();
            boolean portrait = DeviceUtils.isInPortrait(getContext());
            // Kept for the deferred in-spread scroll run by onFinishedLECreated.
            pageChangeAnimated = animated;

            if (!animated) {
                final int indexCurrentArticleFinal = getCurrentArticleIndex();
                if (goTo != -1) {
                    if (indexArticle != getCurrentArticleIndex()) {
                        // Unanimated jump to another article: the pager scroll direction is RIGHT
                        // only when the target page in the spread is 1, and LEFT otherwise.
                        Direction direction = Direction.LEFT;
                        if (goToPageInSpread == 1) {
                            direction = Direction.RIGHT;
                        }

                        final Direction finalDirection = direction;

                        int currentArticle = getCurrentArticleIndex();
                        int currentPage = getCurrentPageIndex();
                        if (currentArticle == indexArticle && currentPage == goTo) {
                            LayoutContainer container = pagerArticles.getArticleItem(currentArticle)
                                    .getLayoutContainer();
                            globalListener.fireGoToPageInArticle(container, indexArticle, goTo);
                            revealView();
                        } else {
                            // We immediately disable the Event Well
                            EventWellLayout.getForContext(activity).eventsEnabled = false;

                            // Input stays blocked until the jump completes; the scroll itself
                            // waits for the fade-out when fades are enabled.
                            runAfterFade(new Runnable() {
                                @Override
                                public void run() {
                                    pagerArticles.scrollToArticle(indexArticle, goTo, finalDirection);
                                }
                            });
                        }
                    } else {
                        // On the same article
                        if (indexArticle == getCurrentArticleIndex()
                                && (pagerArticles.getArticleItem(indexCurrentArticleFinal).getLayoutContainer() == null || !pagerArticles
                                        .getArticleItem(indexCurrentArticleFinal).getLayoutContainer().loaded)) {
                            // Pager not ready for listener set.
                            listenersPending = true;
                            // Same article but its elements are not loaded: the in-spread scroll
                            // is parked and run by onFinishedLECreated.
                            pendingListenersByPoint.put(new Point(indexArticle, goToPageInSpread), null);
                            return;
                        }
                        // Same article and loaded: scroll inside the spread immediately, without
                        // animation.
                        scrollToPageWithListener(goToPageInSpread, indexCurrentArticleFinal, null, false);
                    }
                } else {
                    goToArticle(indexArticle, false);
                }
            } else {
                if (indexArticle == indexCurrentArticle && goTo != indexCurrentPage) {
                    // Animated, same article, different spread: handled as a page change inside
                    // the article.
                    goToPageInArticle(goTo);

                } else if (indexArticle == indexCurrentArticle && goTo == indexCurrentPage) {
                    // Animated, same spread: only the position inside the spread changes.
                    scrollToPageWithListener(goToPageInSpread, indexArticle, null, true);

                } else if (portrait && Math.abs(indexArticle - indexCurrentArticle) < 2
                        && ((goToPageInSpread == 0 && indexCurrentPageInSpread == totalPageCount - 1) || (goToPageInSpread == totalPageCount - 1 && indexCurrentPageInSpread == 0))) {
                    // Portrait neighbour crossing a spread edge: smooth article scroll. Example
                    // with a 3-page target spread: current in-spread index 2 (the last) with
                    // target index 0 qualifies, and so does current 0 with target 2.
                    // totalPageCount counts the target spread's pages, not the current one's.
                    goToArticle(indexArticle, true);
                } else if (!portrait && Math.abs(indexArticle - indexCurrentArticle) < 2) {
                    // In landscape any neighbouring article is reached with a smooth scroll.
                    goToArticle(indexArticle, true);
                } else {
                    // Distant target: the in-spread scroll is parked before the article jump so
                    // onFinishedLECreated can finish it. With overlays, parking waits until the
                    // frame animation starts.
                    if (animationsEnabled) {
                        animationFrame = new PagerAnimationFrame(getContext(), getAVEDocument(), indexCurrentArticle,
                                indexCurrentPage, indexCurrentPageInSpread, indexArticle, goTo, goToPageInSpread);
                        addView(animationFrame);

                        frameAnimationListener = new FrameAnimationListener(animationFrame) {

                            @Override
                            public void onAnimationStart(Animation animation) {
                                super.onAnimationStart(animation);

                                listenersPending = true;
                                pendingListenersByPoint.put(new Point(indexArticle, goToPageInSpread), null);

                                pagerArticles.scrollToArticle(indexArticle, goTo);
                            }

                        };
                        animationFrame.setAnimationListener(frameAnimationListener);
                    } else {
                        listenersPending = true;
                        pendingListenersByPoint.put(new Point(indexArticle, goToPageInSpread), null);

                        pagerArticles.scrollToArticle(indexArticle, goTo);
                    }
                }
            }

        }
        else {
            // Spread, pager or container unavailable: fall back to plain page navigation.
            goToPageAnimated(indexArticle, goTo, animated);
        }
    }

    private void scrollToPageWithListener(int goToPageInSpread,
            int articleIndex, AnimationMultiple.AnimationMultipleListener additionalListener, boolean animated) {
        // Acts only when the article is current and does nothing otherwise; the article item must
        // already have a layout container.
        if (articleIndex == getCurrentArticleIndex()) {
            LayoutContainer container = pagerArticles.getArticleItem(articleIndex).getLayoutContainer();
            container.scrollToPage(
                    goToPageInSpread,
                    additionalListener,
                    animated);
        }
    }

    final void jumpToPage(final int indexArticle, final int goTo) {
        // Already on the target: the go-to-page event is still fired and the view revealed,
        // because no load callback will follow to do it.
        int currentArticle = getCurrentArticleIndex();
        int currentPage = getCurrentPageIndex();

        if (currentArticle == indexArticle && currentPage == goTo) {
            LayoutContainer container = pagerArticles.getArticleItem(currentArticle).getLayoutContainer();
            globalListener.fireGoToPageInArticle(container, indexArticle, goTo);
            revealView();
        } else {
            // We immediately disable the Event Well
            EventWellLayout.getForContext(activity).eventsEnabled = false;

            // Input is blocked until the pager stops again; isAtIndex or an animation end turns
            // the well back on.
            runAfterFade(new Runnable() {
                @Override
                public void run() {
                    pagerArticles.scrollToArticle(indexArticle, goTo);
                }
            });
        }
    }

    /**
     * Already on the article's first page: fire the event and reveal. Otherwise reading motion is
     * stopped and input blocked before the move.
     */
    private void goToArticle(final int indexArticle, boolean animated) {
        final int currentArticle = getCurrentArticleIndex();
        final int currentPage = getCurrentPageIndex();

        if (currentArticle == indexArticle && currentPage == 0) {
            LayoutContainer container = pagerArticles.getArticleItem(currentArticle).getLayoutContainer();
            globalListener.fireGoToPageInArticle(container, indexArticle, 0);
            revealView();
        } else {
            readingMotionNavigator.stop();

            // We immediately disable the Event Well
            EventWellLayout.getForContext(activity).eventsEnabled = false;

            // Unanimated: fade out first when enabled, then jump without pager animation.
            if (!animated) {
                runAfterFade(new Runnable() {
                    @Override
                    public void run() {
                        pagerArticles.scrollToArticle(indexArticle, false);
                    }
                });
            } else {
                // Neighbouring article (distance below 2): smooth pager scroll.
                if (Math.abs(currentArticle - indexArticle) < 2) {
                    pagerArticles.scrollToArticle(indexArticle, true);
                } else {
                    if (animationsEnabled) {
                        // Distant article: overlay from the current position to page 0 of the
                        // target, with the jump done when the overlay starts.
                        animationFrame = new PagerAnimationFrame(
                                getContext(),
                                getAVEDocument(),
                                currentArticle,
                                currentPage,
                                getCurrentLayoutContainer().getCurrentPageIndexInSpread(),
                                indexArticle,
                                0,
                                -1);
                        addView(animationFrame);

                        frameAnimationListener = new FrameAnimationListener(animationFrame) {

                            @Override
                            public void onAnimationStart(Animation animation) {
                                super.onAnimationStart(animation);
                                pagerArticles.scrollToArticle(indexArticle, false);
                            }

                        };
                        animationFrame.setAnimationListener(frameAnimationListener);
                    } else {
                        pagerArticles.scrollToArticle(indexArticle, false);
                    }
                }
            }
        }
    }

    private void goToPageInArticle(int goTo) {
        // A page of -1 is ignored. Neighbouring pages (distance below 2) scroll smoothly; farther
        // pages use the overlay when enabled and an instant scroll otherwise.
        if (goTo != -1) {
            final int currentArticle = getCurrentArticleIndex();
            final int currentPage = getCurrentPageIndex();

            if (Math.abs(currentPage - goTo) < 2) {
                pagerArticles.scrollToPage(goTo, true);
            } else {
                if (animationsEnabled) {
                    final int goToFinal = goTo;

                    animationFrame = new PagerAnimationFrame(
                            getContext(),
                            getAVEDocument(),
                            currentArticle,
                            currentPage,
                            getCurrentLayoutContainer().getCurrentPageIndexInSpread(),
                            currentArticle,
                            goToFinal,
                            -1);
                    addView(animationFrame);

                    frameAnimationListener = new FrameAnimationListener(animationFrame) {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            super.onAnimationStart(animation);
                            pagerArticles.scrollToPage(goToFinal, false);
                        }
                    };
                    animationFrame.setAnimationListener(frameAnimationListener);
                } else {
                    pagerArticles.scrollToPage(goTo, false);
                }
            }
        }
    }

    private void revealView() {
        // Only with fade transitions. Cancelling the timeout first keeps it from running later,
        // and the visibility test makes repeated calls do nothing once the view is visible.
        if (document.hasFadeTransitionEnable()) {
            handler.removeCallbacks(revealRunnable);

            if (getVisibility() == View.INVISIBLE) {
                setVisibility(View.VISIBLE);
                startAnimation(fadeInAnimation);
            }
        }
    }

    private void runAfterFade(final Runnable action) {
        // Runs the action at once without fade transitions or when the view is already hidden.
        // Otherwise it fades out for 200 ms, hides the view, runs the action, and arms the 3000 ms
        // reveal timeout.
        if (!document.hasFadeTransitionEnable()) {
            action.run();

        } else {
            if (getVisibility() == View.VISIBLE) {
                fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        /* Do Nothing */
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        /* Do Nothing */
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        setVisibility(View.INVISIBLE);
                        action.run();
                    }
                });
                startAnimation(fadeOutAnimation);

                // Timeout if nothing happens for x ms
                handler.postDelayed(revealRunnable, 3000L);

            } else {
                action.run();
            }
        }
    }

    /**
     * Simple getter that return the current container
     * 
     * @return The current layout container.
     */
    public LayoutContainer getCurrentLayoutContainer() {
        // Resolves through the pager's current item; goToArticlePage checks the layout pager and
        // container for null before relying on this.
        return pagerArticles.getCurrentLayoutPager().getLayoutContainer();
    }

    /**
     * Get current article index.
     * 
     * @return The current article index.
     */
    @Override
    public int getCurrentArticleIndex() {
        // The article pager's current page is the article index.
        return pagerArticles.getCurrentPage();
    }

    /**
     * Get the current page index in article.
     * 
     * @return The current page index at article.
     */
    @Override
    public int getCurrentPageIndex() {
        // Page index inside the current article, taken from the article's nested pager; 0 when the
        // item or its pager is missing.
        PagerArticleItem articleItem = pagerArticles.getArticleItem(getCurrentArticleIndex());
        Pager container = articleItem != null ? articleItem.getPager() : null;

        return container != null ? container.getCurrentPage() : 0;
    }

    public Pager getPagerArticles() {
        return pagerArticles;
    }

    /**
     * Release the pager articles and unregister the articles container listener.
     */
    public final void release() {
        // Pairs with resume. It drops only the loading-elements registration, releases the pager,
        // clears the element store, flushes persisted data and resets the reader state store.
        DispatchListenersManager.getInstance().removeListener(LayoutContainer.OnFinishedLoadingElementsListener.class, this);
        pagerArticles.release();
        LayoutElementStore.instance = null;

        PersistenceStore.flush();
        ReaderStateStore.reset();
    }

    public final void resume() {
        // Re-registers for container loading, rebinds persistence to this document's folder and
        // recreates the reader state for this view before resuming the pager.
        DispatchListenersManager.getInstance().addListener(LayoutContainer.OnFinishedLoadingElementsListener.class, this);

        getContext();
        PersistenceStore.getInstance().setBasePath(getAVEDocument().getDocumentPath());
        ReaderStateStore.getInstance(this, getAVEDocument());

        pagerArticles.resume();
    }

    public static void stopTileWork() {
        // Clears the job of the first tile loader thread and wakes it. Object.notify must be
        // called while holding the worker's monitor, which is why it runs inside synchronized.
        TileLoader loader = TileLoader.getInstance();
        if (loader.loaders[0].current != null) {
            loader.loaders[0].current = null;
            int i = 0;
            while (i <= 0) {
                TileLoader.LoaderThread worker = loader.loaders[0];
                synchronized (worker) {
                    worker.notify();
                    i++;
                }
            }
        }
    }

    public static void placeholder() {
    }

    /**
     * Callback to receive a revelation that the Pager has just finished loading its container for a particular index
     * 
     * @param sender
     *            The object that sent this message.
     * @param index
     *            The index.
     * @param listener
     *            The gesture listener.
     */
    @Override
    public void isAtIndex(Pager sender, int index, GestureListener listener) {
        // The ready event fires once, on the first pager stop.
        if (!pagerReady) {
            pagerReady = true;
            globalListener.fireReady();
        }
        // Input is re-enabled unless reading motion is driving the pager.
        if (!readingMotionNavigator.active) {
            EventWellLayout.getForContext(activity).eventsEnabled = true;
        }

        // Each stop adds the detector listener to the now-current container while guided
        // navigation is on.
        if (document.getReaderSettings().isGuidedNavigationActivated()) {
            getCurrentLayoutContainer().getReadingMotionDetector().listeners.add(readingMotionDetectorListener);
        }

        super.isAtIndex(sender, index, listener);

        // For PDF-backed spreads, the preview cache first renders the pending requests ordered at
        // or after this page; an empty set is stored as null.
        Page pageModel = getCurrentLayoutContainer().getPageModel();
        if (pageModel instanceof Spread) {
            PagePreviewCache cache = PagePreviewCache.getInstance();

            if (pageModel.getBackgroundElements().size() > 0) {
                LayoutElementDescription backgroundDescription = pageModel
                        .getBackgroundElements().get(0);
                if (backgroundDescription instanceof LEBackgroundPDFDescription) {
                    // A request built from this page and its PDF background, with zero extra
                    // values, serves as a key. TreeSet.tailSet returns a live view of the pending
                    // requests ordered at or after it.
                    cache.currentRequest = cache.new PreviewRequest(null, pageModel,
                            (LEBackgroundPDFDescription) backgroundDescription, 0, 0, 0);
                    cache.priorityQueue = (TreeSet) cache.pendingRequests.tailSet(cache.currentRequest);
                    if (cache.priorityQueue.size() == 0) {
                        cache.priorityQueue = null;
                    }
                }
            }
        }
    }

    @Override
    public final void onScrollStarted() {
        // A scroll start pins the current orientation to its sensor variant and closes any open
        // popup.
        applyOrientation();
        dismissPopup();
    }

    @Override
    public final void onPageSelected(int position) {
        // Each selected page reapplies the document's orientation rule, unless locked.
        applyDocumentActions();
    }

    public final void applyOrientation() {
        // Landscape maps to sensor landscape and portrait to sensor portrait; any other value
        // clears the request.
        if (!orientationLocked) {
            // Check orientation of device
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                activity.setRequestedOrientation(AFMultiOSWrapper.getScreenOrientationLandscapeSensor());
            }
            else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(AFMultiOSWrapper.getScreenOrientationPortraitSensor());
            }
            else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    }
    
    public final void applyDocumentActions() {
        // Skipped while onReaderStart holds the orientation lock.
        if (!orientationLocked) {
            // Apply the orientation of the document
            LayoutElementUtils.applyOrientation(activity, getAVEDocument());
        }
    }

    /**
     * This method animate to the specified rect.
     * 
     * @param animationRect
     *            The animation rect.
     */
    public final void animateToRect(Constants.Rect animationRect, double dillRatio) {
        // This view becomes the animator's external listener, so onAnimationMultipleEnded
        // re-enables input and completes a pending restoreNavigation refresh. dillRatio is passed
        // through unchanged.
        LayoutContainer layoutContainer = getCurrentLayoutContainer();
        layoutContainer.getAnimationsManager().setExternalListener(this);

        layoutContainer.getAnimationsManager().zoomToRect(animationRect, dillRatio);
    }

    /* ANIMATION MULTIPLE LISTENER ===================================================== */
    // Zooms to the pending scene once the page scroll has ended
    AnimationMultiple.AnimationMultipleListener scrollEndListener = new AnimationMultiple.AnimationMultipleListener() {

        // Empty callbacks: only the end of the spread scroll matters here.
        @Override
        public final void onAnimationMultipleStopped(Object caller) {
        }

        @Override
        public final void onAnimationMultipleStarted(Object caller) {

        }

        @Override
        public final void onAnimationMultipleEnded(final Object sender) {
            ((PageAnimator) sender).setExternalListener(null);
            // Detaches itself first so later animations on the same animator do not trigger the
            // zoom again. The zoom then waits 350 ms so the scrolled page has been drawn before
            // the rect is computed.
            final Runnable waitForDraw = new Runnable() {

                @Override
                public final void run() {
                    // Reads the pending scene of pendingArticleIndex at run time and removes it
                    // after zooming, so each parked scene zooms once.
                    String pendingSceneId = pendingScenesByArticle.get(pendingArticleIndex);
                    final Constants.Rect animationRect = getAVEDocument().getSceneRect().get(pendingSceneId);
                    getReadingMotionNavigator().zoomTo(animationRect);
                    pendingScenesByArticle.remove(pendingArticleIndex);
                }
            };

            // Allow the view to be rendered before computing zoom
            handler.postDelayed(waitForDraw, 350);
        }

        @Override
        public final void onAnimationMultipleChanged(Object caller, float[] values) {
        }
    };

    public final boolean isAnimating() {
        // Reports only the current container's zoom and scroll animations, not pager or overlay
        // transitions.
        return getCurrentLayoutContainer().getAnimationsManager().isAnimating();
    }

    /**
     * Allows to add a bottom offset
     * 
     * @param bottomOffset
     *            The offset to add
     */
    public void setBottomOffset(int bottomOffset) {
        // Applies to the current container only, so it must be reapplied after the article
        // changes.
        getCurrentLayoutContainer().setBottomOffset(bottomOffset);
    }

    @Override
    public void dialogCancelled(Object tag) {
        // The "ActionDialogError" dialog closes the activity whether it is cancelled or answered.
        if (tag.equals("ActionDialogError")) {
            activity.finish();
        }
    }

    @Override
    public void dialogResponse(boolean confirmed, Object tag) {
        if (tag.equals("ActionDialogError")) {
            activity.finish();
        } else if (tag instanceof AveActionGoToWeb && confirmed) {
            final AveActionGoToWeb actionGoToWeb = (AveActionGoToWeb) tag;
            LayoutElementUtils.openWebExternal(activity, actionGoToWeb);
        }
    }

    protected final void showPopup(View anchor, AveActionShowPopup action) {
        int popupType = action.getPopupType();

        // Popups of type 0 are not stacked: a new one opens only when none is showing. Other types
        // open each time and replace the stored reference.
        if (popupType != 0 || actionPopup == null || !actionPopup.isShowing()) {
            actionPopup = LayoutElementUtils.showPopup(activity, anchor, action, getAVEDocument(),
                    aveActionController, getCurrentLayoutContainer().getScreenFitScale());
        }
    }

    private void dismissPopup() {
        if (actionPopup != null && actionPopup.isShowing()) {
            actionPopup.dismiss();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {

        // Motion is stopped before the base class handles the change. Afterwards the current
        // container is cleared and hidden until the pager lays out again; both steps need a ready
        // pager.
        if (pagerReady) {
            readingMotionNavigator.stop();
        }
        super.onConfigurationChanged(newConfig);

        if (pagerReady) {
            getCurrentLayoutContainer().clearElements();

            getCurrentLayoutContainer().setVisibility(View.GONE);
            dismissPopup();
        }
    }

    public static boolean isOverlayAction(int action) {
        // Fixed set of four action codes treated as overlay actions.
        return action == 5113 || action == 4900 || action == 6000 || action == 1;
    }

    /* BEHAVIOR ==================================================== */
    /**
     * Animation section
     */
    @Override
    public void onAnimationMultipleStarted(Object caller) {
    }

    /**
     * Empty: only the end of a zoom animation matters for this listener.
     */
    @Override
    public void onAnimationMultipleStopped(Object caller) {
    }

    @Override
    public void onAnimationMultipleChanged(Object caller, float[] values) {

    }

    @Override
    public void onAnimationMultipleEnded(Object caller) {
        ((PageAnimator) caller).setExternalListener(null);
        // Completes a zoom started by animateToRect: input is re-enabled, and if restoreNavigation
        // left navigation unfinished, the pager is marked done and refreshed once.
        EventWellLayout.getForContext(activity).eventsEnabled = true;

        if (!pagerArticles.navigationDone) {
            pagerArticles.navigationDone = true;
            pagerArticles.refreshLayout();
            pagerArticles.refreshPage();
        }

    }

    public final void restoreNavigation(PageIndexListener listener, String goToPageID) {
        // Registers the caller's index listener, marks navigation as not done so the next
        // animation end refreshes the pager, and scrolls to the article holding the page.
        final int goToArticle = findArticleIndexForPage(goToPageID);
        pagerArticles.addPageIndexListener(listener);
        pagerArticles.navigationDone = false;
        pagerArticles.scrollToArticle(goToArticle, true);
    }

    public final int findArticleIndexForPage(String pageID) {
        // Searches the document's best layout for the activity and returns the index of the last
        // article containing the page id, or 0 when none does. Example: a page id found in
        // articles 1 and 4 returns 4.
        int goToArticle = 0;
        int articleIndex = 0;
        LayoutDescription description = document.getBestLayout(activity);

        for (Article article : document.getArticles()) {
            Layout layout = article.getLayout(description);
            List<Page> pages = layout.getPages();
            for (Page page : pages) {
                if (page.getIndex().equals(pageID)) {
                    goToArticle = articleIndex;
                }
            }
            articleIndex++;
        }

        return goToArticle;
    }

    /**
     * Setup of Event Listeners system
     */
    @Override
    public void onFinishedLECreated(LayoutContainer container,
                                    List<LayoutElement<? extends LayoutElementDescription>> list) {
        for (LayoutElement<? extends LayoutElementDescription> element : list) {
            // Every new element gets the action controller as its action listener.
            LayoutElementUtils.setActionListener(element, aveActionController);
        }

        // First checks that some parked scroll belongs to the article of the container that just
        // built its elements.
        if (listenersPending) {
            int articleIndex = container.getPageModel().getArticleIndex();
            boolean set = false;
            for (Map.Entry<Point, AnimationMultiple.AnimationMultipleListener> entry : pendingListenersByPoint.entrySet()) {
                Point point = entry.getKey();
                if (articleIndex == point.x) {
                    set = true;
                    break;
                }
            }

            if (set) {
                // Holds the current article index; it selects the parked entry, and the last match
                // wins.
                int pageIndex = getCurrentArticleIndex();

                Point pointKey = null;
                AnimationMultiple.AnimationMultipleListener listener = null;
                for (Map.Entry<Point, AnimationMultiple.AnimationMultipleListener> entry : pendingListenersByPoint.entrySet()) {
                    Point point = entry.getKey();
                    if (pageIndex == point.x) {
                        pointKey = point;
                        listener = entry.getValue();
                    }
                }

                if (pointKey != null) {
                    // The entry is removed before scrolling so it runs once, with the animated
                    // flag of the request that parked it. listenersPending is cleared even when
                    // the current article had no entry.
                    pendingListenersByPoint.remove(pointKey);
                    scrollToPageWithListener(pointKey.y, pointKey.x, listener, pageChangeAnimated);
                }

                listenersPending = false;
            }
        }
    }

    @Override
    public void onFinishedLELoading(LayoutContainer container,
                                    List<LayoutElement<? extends LayoutElementDescription>> list) {
        /* BEHAVIOR ============================================================== */
        for (LayoutElement<? extends LayoutElementDescription> element : list) {
            // Attaches the dispatcher's media and sublayout listeners to each loaded element.
            element.addMediaListener(_mediaListener);
            element.addSubLayoutListener(_subLayoutListener);
        }
        // Document orientation is reapplied except during swipe navigation or reading motion.
        if (pagerArticles.getSwitchPageEventType() != AVEDocument.NavigationModeType.SWIPE && !readingMotionNavigator.active) {
            applyDocumentActions();
        }

        // The following steps only concern the container of the position now showing.
        boolean isOnCurrentPage = container.getPageModel().getArticleIndex() == getCurrentArticleIndex()
                && container.getPageModel().getIndexInArticle() == getCurrentPageIndex();
        if (isOnCurrentPage) {
            if (markerNavigationPending) {
                markerNavigationPending = false;
            }
            // Runs any marker queued by goToAnchor for this position.
            applyPendingMarker();

            // While an overlay is still animating, the notification is deferred; the overlay's end
            // handler sends it when layoutPending is set.
            if (frameAnimationListener != null) {
                if (frameAnimationListener.animationEnded) {
                    notifyCurrentPageLoaded(container);
                    frameAnimationListener = null;
                } else {
                    frameAnimationListener.layoutPending = true;
                }
            } else {
                notifyCurrentPageLoaded(container);
            }
        }

        // Scene handling runs when a jump is flagged or a scene is parked for this container's
        // article.
        boolean isWaitingScene = articleJumpPending
                || pendingScenesByArticle.containsKey(container.getPageModel().getArticleIndex());
        if (isWaitingScene) {
            int articleIndex = container.getPageModel().getArticleIndex();
            if (pendingScenesByArticle.containsKey(articleIndex)) {
                String sceneId = pendingScenesByArticle.get(articleIndex);
                Page pageModel = getCurrentLayoutContainer().getPageModel();

                if (pageModel instanceof Spread) {
                    /*
                     * for spread
                     */
                    Spread spread = (Spread) pageModel;
                    // On a spread, zoom now if the visible page intersects the scene and the
                    // landscape rule allows it. Otherwise scroll to the mirrored page and let
                    // scrollEndListener zoom after the scroll. Example: in a 2-page spread at
                    // index 0 the target is 2 - 1 - 0 = 1; the scene entry stays parked until
                    // then.
                    int indexInArticle = getCurrentLayoutContainer().getCurrentPageIndexInSpread();
                    Constants.Rect pageRect = getCurrentLayoutContainer().getPageRect(indexInArticle);
                    boolean onScreen = pageRect.isIntersect(getAVEDocument().getSceneRect().get(sceneId));
                    if (onScreen && (forceSceneNavigation
                                    || getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)) {
                        getReadingMotionNavigator().zoomTo(getAVEDocument().getSceneRect().get(sceneId));

                        pendingScenesByArticle.remove(articleIndex);
                    }
                    else {
                        pendingArticleIndex = articleIndex;
                        getCurrentLayoutContainer().scrollToPage(spread.getPages().size() - 1 - indexInArticle, scrollEndListener, false);
                    }
                }
                else {
                    // Single pages zoom directly to the scene rect.
                    final Constants.Rect animationRect = getAVEDocument().getSceneRect().get(sceneId);
                    getReadingMotionNavigator().zoomTo(animationRect);
                    pendingScenesByArticle.remove(articleIndex);
                }
            }
            // Cleared after one pass, even when no scene was parked for this article.
            articleJumpPending = false;
        }

        // Each finished load ends a pending fade by revealing the view.
        revealView();
    }

    /**
     * Tracks one overlay transition. animationEnded tells onFinishedLELoading whether the overlay
     * is gone, and layoutPending records that the page loaded while it still played.
     */
    class FrameAnimationListener implements Animation.AnimationListener {
        public PagerAnimationFrame animationFrame;
        public boolean animationEnded;
        public boolean layoutPending;

        public FrameAnimationListener(PagerAnimationFrame animationFrameP) {
            animationEnded = false;
            layoutPending = false;
            animationFrame = animationFrameP;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // Subclasses call this first and then start the real scroll, so input is off before
            // the pager moves.
            EventWellLayout.getForContext(activity).eventsEnabled = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Cleanup is posted instead of run inside the animation callback, so the overlay is
            // removed outside the view's animation step.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    animationEnded = true;
                    removeView(animationFrame);
                    // Clears the shared field only if it still refers to this listener, so a newer
                    // transition's listener is kept.
                    if (frameAnimationListener == FrameAnimationListener.this) {
                        frameAnimationListener = null;
                    }

                    // Delivers the page-load notification that onFinishedLELoading deferred while
                    // the overlay played.
                    if (layoutPending) {
                        notifyCurrentPageLoaded(getCurrentLayoutContainer());
                    }

                    EventWellLayout.getForContext(activity).eventsEnabled = true;
                }
            });

        }

    }

    private void notifyCurrentPageLoaded(LayoutContainer container) {
        // Page-specific listeners for the current (article, page) are removed before being called,
        // so they fire once, and global ones under (-1, -1) fire on every load. Example: a
        // listener added for a page of article 2 is keyed (2, 0) and fires when article 2 page 0
        // is current; a negative page index counts as 0.
        if (pageLoadListeners != null && pageLoadListeners.size() > 0) {
            int articleIndex = getCurrentArticleIndex();
            int pageIndex = getCurrentPageIndex();
            if (pageIndex < 0) {
                pageIndex = 0;
            }

            Point pointKey = new Point(articleIndex, pageIndex);
            List<PageLoadListener> listeners = pageLoadListeners.get(pointKey);

            if (listeners != null) {
                pageLoadListeners.remove(pointKey);
            }

            if (listeners != null) {
                for (PageLoadListener listener : listeners) {
                    listener.currentPageLoaded(container, getCurrentArticleIndex());
                }
            }

            pointKey = new Point(-1, -1);
            listeners = pageLoadListeners.get(pointKey);
            if (listeners != null) {
                for (PageLoadListener listener : listeners) {
                    listener.currentPageLoaded(container, getCurrentArticleIndex());
                }
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Any property change writes all five settings back to preferences, whichever property
        // changed, under the same menu bar condition as the constructor.
        if (hasMenuBarItem()) {
            ReaderSettings2 settings = readerPreferences;
            ReaderSettings readerSettings = document.getReaderSettings();

            settings.setValue("ZoomMax", readerSettings.getZoomMax());
            settings.setValue("ContentMode", readerSettings.getPageDisplay().getValue());
            settings.setValue("SnapActivated", readerSettings.isSnapActivated());
            settings.setValue("GuidedNavigationActivated", readerSettings.isGuidedNavigationActivated());
            settings.setValue("ShowRMBarAuto", readerSettings.isRMDetectorActivated());
        }
    }

    @Override
    protected final void notifyPageSelected(int articleIndex, int pageIndex, boolean isAtWaterMark, int pageAfterInSpread) {
        // After the base handling, the go-to-page event is fired with the container now current.
        super.notifyPageSelected(articleIndex, pageIndex, isAtWaterMark, pageAfterInSpread);
        LayoutContainer layoutContainer = getCurrentLayoutContainer();
        globalListener.fireGoToPageInArticle(layoutContainer, articleIndex, pageIndex);
    }

    public EventWellLayout getEventWellLayout() {
        return eventWellLayout;
    }

    public final void goToAnchor(String anchorName) {
        // Unknown anchors are ignored. Sublayout-marker anchors also queue a marker action,
        // triggered as FinishedGoToArticlePage, for their position, with a negative page clamped
        // to 0.
        AVEDocument document = this.getAVEDocument();
        Anchor anchor = document.getAnchor(anchorName);
        if (anchor != null) {
            int articleIndex = anchor.getArticleIndex();
            int pageIndex = anchor.getPageIndexInArticle();

            AveActionGoToMarker actionGoToMarker = null;
            if (anchor.getAnchorType() == Anchor.AnchorType.SublayoutMarker) {
                actionGoToMarker = new AveActionGoToMarker();
                actionGoToMarker.setTriggerType(AveActionDescription.TriggerType.FinishedGoToArticlePage);
                actionGoToMarker.setContentId(anchor.getLayoutElementID());
                actionGoToMarker.setMarkerId(anchor.getName());
            }

            if (actionGoToMarker != null) {
                // mark marker for function on page selected
                int pageIndexValue = pageIndex < 0 ? 0 : pageIndex;
                markersByPoint.put(new Point(articleIndex, pageIndexValue), actionGoToMarker);
            }

            // Same page: the marker runs now. Otherwise onFinishedLELoading runs it after the
            // jump; the pending flag is set only when the target container was already loaded.
            if (articleIndex == getCurrentArticleIndex() && pageIndex == getCurrentPageIndex()) {
                // same page : go to pending marker
                applyPendingMarker();
            }
            else if (pagerArticles.getArticleItem(articleIndex) != null
                    && pagerArticles.getArticleItem(articleIndex).getLayoutContainer() != null
                    && pagerArticles.getArticleItem(articleIndex).getLayoutContainer().loaded) {
                goToPageAnimated(articleIndex, pageIndex, true);
                markerNavigationPending = true;
            }
            else {
                goToPageAnimated(articleIndex, pageIndex, true);
            }
        }
    }

    private void applyPendingMarker() {
        // Takes the marker queued for the current (article, page), removing it first so it runs
        // once. If the sublayout cannot handle it, the view falls back to an unanimated scroll to
        // the scene holding the anchor's element.
        Point pointKey = null;
        AveActionGoToMarker actionGoToMarker = null;
        int articleIndex = getCurrentArticleIndex();
        int pageIndex = getCurrentPageIndex();
        if (pageIndex < 0) {
            pageIndex = 0;
        }
        for (Map.Entry<Point, AveActionGoToMarker> entry : markersByPoint.entrySet()) {
            Point key = entry.getKey();
            if (articleIndex == key.x && pageIndex == key.y) {
                pointKey = key;
                actionGoToMarker = entry.getValue();
            }
        }

        if (pointKey != null && actionGoToMarker != null) {
            markersByPoint.remove(pointKey);

            if (!LayoutElementUtils.goToMarker(aveActionController, this.getAVEDocument(), actionGoToMarker)) {
                String anchorName = actionGoToMarker.getMarkerId();
                Anchor anchor = getAVEDocument().getAnchors().get(anchorName);
                String sceneId = getAVEDocument().getSceneIdOfLayoutElement(anchor.getLayoutElementID());
                scrollToScene(sceneId, false, false);
            }
        }
    }

    public final void addPageLoadListener(String pageID, PageLoadListener listener) {
        // The key uses page 0 whatever page the id names, so the listener fires when its article's
        // first page is current.
        int articleIndex = this.findArticleIndexForPage(pageID);

        Point point = new Point(articleIndex, 0);
        List<PageLoadListener> pageListeners = pageLoadListeners.get(point);

        if (pageListeners != null) {
            pageListeners.add(listener);
        }
        else {
            pageListeners = new ArrayList<PageLoadListener>();
            pageListeners.add(listener);
            pageLoadListeners.put(point, pageListeners);
        }
    }

    public final void addGlobalPageLoadListener(PageLoadListener listener) {
        // Global listeners share the (-1, -1) key and are never removed by
        // notifyCurrentPageLoaded.
        Point point = new Point(-1, -1);
        List<PageLoadListener> pageListeners = pageLoadListeners.get(point);

        if (pageListeners != null) {
            pageListeners.add(listener);
        }
        else {
            pageListeners = new ArrayList<PageLoadListener>();
            pageListeners.add(listener);
            pageLoadListeners.put(point, pageListeners);
        }
    }

    public final void removeGlobalPageLoadListener(PageLoadListener listener) {
        // Does nothing when no global list exists; an emptied list stays in the map.
        Point point = new Point(-1, -1);
        List<PageLoadListener> pageListeners = pageLoadListeners.get(point);

        if (pageListeners != null) {
            pageListeners.remove(listener);
        }
    }

    public static void setProgressBarFactory(OverlayFactory factory) {
        // Static: the factory applies to every pager page, not just this view.
        LayoutPagerPage.setOverlayFactory(factory);
    }

    public final int[] restoreLocation(ReaderLocation location, boolean animated) {
        // Returns {article index, page index, total pages in article}, or null when the location
        // cannot be resolved.
        int[] result = null;
        if (location instanceof SceneLocation) {
            SceneLocation sceneLocation = (SceneLocation) location;
            Spread scene = getAVEDocument().getScenes().get(sceneLocation.getSceneId());

            if (scene != null) {
                // Scenes are reached through scrollToScene, with the animated flag also used for
                // its page jump.
                scrollToScene(sceneLocation.getSceneId(), animated, animated);
                AVEDocument document = getAVEDocument();
                int articleIndex = scene.getArticleIndex();

                result = new int[] {
                        articleIndex, scene.getIndexInArticle(), document.getArticle(articleIndex).getNbrTotalPages() };
            }
        } else if (location instanceof ElementLocation) {
            ElementLocation elementL = (ElementLocation) location;
            String elementId = elementL.getElementID();
            // Elements inside a scene go to that scene. Otherwise the element's page position is
            // used, and the returned page count is 0 because it is not looked up.
            String sceneId = getAVEDocument().getSceneIdOfLayoutElement(elementId);
            Spread scene = getAVEDocument().getScenes().get(sceneId);
            Point pageIndexes = getAVEDocument().getLayoutElementByPage().get(elementId);

            if (scene != null) {
                scrollToScene(sceneId, animated, animated);
                AVEDocument document = getAVEDocument();
                int articleIndex = scene.getArticleIndex();
                result = new int[] {
                        articleIndex, scene.getIndexInArticle(), document.getArticle(articleIndex).getNbrTotalPages() };

            } else if (pageIndexes != null) {
                Point targetIndexes = getAVEDocument().getLayoutElementByPage().get(elementId);
                if (targetIndexes != null) {
                    goToPageAnimated(targetIndexes.x, targetIndexes.y, true);
                } else {
                    scrollToScene(getAVEDocument().getSceneIdOfLayoutElement(elementId), false, animated);
                }
                result = new int[] { pageIndexes.x, pageIndexes.y, 0 };
            }
        }
        else if (location instanceof PagePositionLocation) {
            PagePositionLocation pageLocation = (PagePositionLocation) location;
            AVEDocument document = getAVEDocument();

            // An article index past the end falls back to 0; for example, section 9 in a 5-article
            // document restores article 0. The spread index is passed as the article page and the
            // page index as the page inside the spread.
            int articleIndex = pageLocation.getNumSection();
            int pageIndex = pageLocation.getNumPage();
            int spreadIndex = pageLocation.getNumSpread();

            if (articleIndex >= getAVEDocument().getArticles().size()) {
                articleIndex = 0;
            }

            int nbPageInArticle = document.getArticle(articleIndex).getNbrTotalPages();
            goToArticlePage(articleIndex, spreadIndex, pageIndex, animated);
            result = new int[] { articleIndex, pageIndex, nbPageInArticle };
        }
        else if (location instanceof AnchorLocation) {
            AnchorLocation anchorLocation = (AnchorLocation) location;
            AVEDocument document = this.getAVEDocument();
            Anchor anchor = document.getAnchor(anchorLocation.getAnchorName());

            if (anchor != null) {
                // Anchors are resolved by goToAnchor, which may also queue a marker for the target
                // page.
                this.goToAnchor(anchorLocation.getAnchorName());
                int articleIndex = anchor.getArticleIndex();
                int indexInArticle = anchor.getPageIndexInArticle();
                int totalPages = document.getArticle(articleIndex).getNbrTotalPages();

                result = new int[] { articleIndex, indexInArticle, totalPages };
            }
        }
        return result;
    }

    /**
     * Called with the loaded container and the current article index when a watched position
     * finishes loading.
     */
    public interface PageLoadListener {
        void currentPageLoaded(LayoutContainer container, int currentArticle);
    }

    /**
     * Sets the previews resolution.
     * 
     * @param previewsResolution
     *            The previews resolution.
     */
    public void setPreviewsResolution(Point previewsResolution) {

        // Stored only when previews are enabled in the global configuration.
        if (ReaderConfig.previewsEnabled) {
            getAVEDocument().getReaderSettings().setPreviewsResolution(previewsResolution);
        }
    }

    @Override
    public final void onReaderStart() {
        // Locks to the exact current orientation, not the sensor variant, and the flag keeps
        // scroll and load events from changing it until onReaderStop.
        orientationLocked = true;
        // Check orientation of device
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override 
    public final void onReaderStop() {
        applyDocumentActions();
        // Clearing the lock lets later scrolls and page loads reapply orientations.
        orientationLocked = false;
    }

    public final void animateBitmapTransition(Bitmap bmp, Rect firstPlace, Rect finalPlace, int duration, int pause,
            final Runnable callback) {

        // Needs a parent view group; otherwise nothing is drawn and the callback never runs.
        if (!(getParent() instanceof ViewGroup)) {
            return;
        }

        this.applyOrientation();
        this.applyOrientation();

        // Offsets and scale factors map firstPlace onto finalPlace. Example: 100x50 at (10, 20) to
        // 400x200 at (0, 0) gives scale 4 on both axes and a translation of (-10, -20). The scale
        // pivots on the image's top-left corner, the default for this ScaleAnimation constructor.
        final float xTranslate = finalPlace.left - firstPlace.left;
        final float yTranslate = finalPlace.top - firstPlace.top;
        final float xScale = ((float) finalPlace.width() / firstPlace.width());
        final float yScale = ((float) finalPlace.height() / firstPlace.height());

        final ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The image is placed at firstPlace through frame-layout margins and a fixed size.
        imageView.setLayoutParams(new FrameLayout.LayoutParams(firstPlace.width(), firstPlace.height()));
        ((FrameLayout.LayoutParams) imageView.getLayoutParams()).setMargins(firstPlace.left, firstPlace.top, 0, 0);
        imageView.setImageBitmap(bmp);
        imageView.bringToFront();
        addView(imageView);

        final ScaleAnimation scale = new ScaleAnimation(1, xScale, 1, yScale);
        scale.setDuration(duration);
        scale.setInterpolator(new LinearInterpolator());

        final TranslateAnimation translate = new TranslateAnimation(0, xTranslate, 0, yTranslate);
        translate.setDuration(duration);
        translate.setInterpolator(new LinearInterpolator());

        final AnimationSet animSet = new AnimationSet(true);
        animSet.addAnimation(scale);
        animSet.addAnimation(translate);
        // Fill-after keeps the image at its final place until it is removed after the pause.
        animSet.setFillAfter(true);
        animSet.setFillEnabled(true);
        animSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The callback runs as soon as the motion ends. After the pause the image is
                // removed, input is re-enabled, and the orientation lock is released and the
                // document orientation reapplied.
                if (animation == animSet) {
                    callback.run();

                    postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            imageView.clearAnimation();
                            removeView(imageView);

                            EventWellLayout.getForContext(getContext()).eventsEnabled = true;
                            orientationLocked = false;
                            applyDocumentActions();
                            orientationLocked = false;
                            applyDocumentActions();
                        }
                    }, pause);
                }
            }
        });

        // Input is disabled right after the animation starts and re-enabled only once the image is
        // removed.
        imageView.startAnimation(animSet);

        // We immediately disable the Event Well
        EventWellLayout.getForContext(getContext()).eventsEnabled = false;
    }

    /**
     * Listener for fullscreen actions
     */
    @Override
    public final void onLayoutElement(final LayoutElement<?> element) {

        // Fullscreen listeners are told first, then the element's current state is injected into
        // its description so the fullscreen activity opens in the same state.
        DispatchListenersManager.getInstance().perform(new DispatchEvent(FullscreenListener.class) {

            @Override
            public void dispatch(Object object) {
                ((FullscreenListener) object).onLEStartFullscreen();
            }
        });

        final Intent intent = new Intent(getContext(), FullscreenLEActivity.class);
        intent.putExtra("leDescription", element.getLayoutElementDescription());
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        element.getLayoutElementDescription().injectState(element.createElementState());

        // Without a parent view group the transition and the activity start are both skipped,
        // though listeners were already notified.
        if (!(getParent() instanceof ViewGroup)) {
            return;
        }

        // Snapshot of the element rendered into a pooled bitmap of its size; the same bitmap is
        // reused for the closing snapshot.
        final Bitmap firstBmp = BitmapPool.getInstance().obtain(element.getWidth(), element.getHeight(), Bitmap.Config.ARGB_8888);
        final Bitmap bmp = element.renderToBitmap(firstBmp, 512);
        // Fit scale is the smaller of the screen-to-element ratios. Example: a 540x300 element on
        // a 1080x1920 screen gives 2.0 and 6.4, so 2.0 and a 1080x600 target, centered in this
        // view's bounds.
        float xScale = (float) getContext().getResources().getDisplayMetrics().widthPixels / element.getWidth();
        float yScale = (float) getContext().getResources().getDisplayMetrics().heightPixels / element.getHeight();
        float fitScale = xScale < yScale ? xScale : yScale;
        final int[] loc = new int[2];
        element.getLocationOnScreen(loc);

        // The live element is hidden while its snapshot animates, and shown again after the
        // closing transition.
        element.setVisibility(View.GONE);
        final Rect firstPlace = new Rect(loc[0], loc[1], loc[0] + element.getWidth(), loc[1] + element.getHeight());
        final Rect rectTo = new Rect(0, 0, getWidth(), getHeight());
        final Rect finalPlace = new Rect();

        Gravity.apply(Gravity.CENTER, (int) Math.floor(element.getWidth() * fitScale),
                (int) Math.floor(element.getHeight() * fitScale), rectTo, finalPlace);

        // Opening transition: 250 ms of motion, the activity start, then a 750 ms pause before the
        // snapshot is removed.
        animateBitmapTransition(bmp, firstPlace, finalPlace, 250, 750, new Runnable() {

            @Override
            public void run() {
                getContext().startActivity(intent);
            }
        });

        // One-shot listener for the fullscreen result: restores the returned state when present,
        // unregisters itself, renders a fresh snapshot and animates it back over 250 ms before
        // showing the element again.
        DispatchListenersManager.getInstance().addListener(
                FullscreenLEActivity.LayoutElementStateListener.class,
                new FullscreenLEActivity.LayoutElementStateListener() {
                    @Override
                    public void onLayoutElementState(LayoutElementState layoutElementState) {
                        if (layoutElementState != null) {
                            element.restoreState(layoutElementState);
                        }
                        DispatchListenersManager.getInstance().removeListener(FullscreenLEActivity.LayoutElementStateListener.class, this);

                        final Bitmap startBmp = element.renderToBitmap(bmp, 512);

                        animateBitmapTransition(startBmp, finalPlace, firstPlace, 250, 0, new Runnable() {
                            @Override
                            public void run() {
                                element.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
    }

    @Override
    public final void onImageTransition(final Rect rect, final String sceneId, final Bitmap bmp, final Runnable callback) {
        // Finds the element whose id equals the scene id in the current container and animates the
        // bitmap from rect to the element's screen position: 1000 ms of motion, then 1000 ms
        // before cleanup.
        final LayoutElement<?> element = LayoutElementUtils.findElementById(sceneId, getCurrentLayoutContainer().getLayoutElements());

        final int[] loc = new int[2];
        element.getLocationOnScreen(loc);
        final Rect position = new Rect(loc[0], loc[1], loc[0] + element.getWidth(), loc[1] + element.getHeight());
        animateBitmapTransition(bmp, rect, position, 1000, 1000, new Runnable() {
            @Override
            public void run() {
                // The caller's callback runs first; an image element then takes over the same
                // bitmap so it shows what was animated.
                if (callback != null) {
                    callback.run();
                }

                if (element instanceof LEImage) {
                    ((LEImage) element).setImageBitmap(bmp);
                }
            }
        });
    }
}
