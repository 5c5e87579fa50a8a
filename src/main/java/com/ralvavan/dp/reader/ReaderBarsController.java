/*
 * Decides which reader bars sit in the activity's frame container, and moves them in and out as
 * the reader's UI state changes. The constructor builds every bar once from the document's layout
 * description. Four shared BarState objects then form a small state machine: each transition
 * pushes a new state, records the state it came from, and calls updateBarVisibility, which adds or
 * removes views to match the new state's flags. A 3-second handler message is the auto-hide timer;
 * menu touches and most visibility updates re-arm it. Most requests are ignored while a bar is
 * mid-animation, as reported by isTransitioning.
 */
package com.ralvavan.dp.reader;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvavan.dp.bookmarks.menubar.BookmarkBar;
import com.ralvavan.dp.reader.glasspane.OnFooRequest;
import com.ralvavan.dp.reader.glasspane.OnSearchRequest;
import com.ralvavan.dp.reader.glasspane.OnTocRequest;
import com.ralvavan.dp.reader.gui.browsebar.BrowseBar;
import com.ralvavan.dp.reader.gui.browsebar.FooBarOld;
import com.ralvavan.dp.reader.gui.browsebar.TocBarOld;
import com.ralvavan.dp.reader.gui.browsebar.stackbar.SearchBarOld;
import com.ralvavan.dp.reader.gui.guidednavbar.RMDetectorBar;
import com.ralvavan.dp.reader.gui.guidednavbar.RMNavigationBar;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.dp.reader.gui.menubar.MenuBar.LayoutType;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.AVEDocumentStatus.Properties;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;
import com.ralvavan.dp.reader.reflow.ReflowButtonMenuBar;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.DeviceUtils.DeviceType;
import com.ralvavan.utils.DisplayStateType;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;
import com.ralvavan.utils.widgets.SlidingView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

@SuppressLint("HandlerLeak")
public final class ReaderBarsController implements ReadingMotionController.DetectorBarHost, ReadingMotionController.NavBarHost, OnFooRequest, OnSearchRequest, OnTocRequest, ReflowButtonMenuBar.ReaderBarManager {

    /**
     * Created only when the bookmark manager is initialized at construction; every use in this
     * class checks for null first.
     */
    BookmarkBar bookmarkBar;

    private TextView progressText;
    private ProgressBar progressBar;
    /**
     * Holds the resource download progress bar and its percent label, and is shown only while the
     * document's resources are not yet available.
     */
    private LinearLayout progressContainer;
    /**
     * Stacks the progress container above the browse bar at the bottom of the screen; the two are
     * added to and removed from the container as one unit.
     */
    private RemoveableLinearLayout bottomContainer;

    /**
     * Message 0 is the auto-hide timer. scheduleAutoHide and the menu-bar touch listener remove
     * any pending copy before posting it with a 3000 ms delay, so only the latest request counts.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (browseBar != null) {
                        browseBar.getBrowseBarListener().onBrowserBarStateTypeChanged(browseBar.getDisplayStateType());

                        // When the guard returns true, the bars go back to the default state
                        // unless a bar is mid-animation. When it returns false, the timer is
                        // re-armed, so the check repeats every 3 seconds until it passes.
                        if (guard.shouldKeepBars()) {
                            if (!isTransitioning()) {
                                currentState.goDefault();
                            }

                            // Reported a second time because goDefault runs updateBarVisibility,
                            // which may have changed the browse bar's display state.
                            if (browseBar != null) {
                                browseBar.getBrowseBarListener().onBrowserBarStateTypeChanged(browseBar.getDisplayStateType());
                            }

                            // Any popup open on the browse bar is closed along with the bars.
                            browseBar.dismissPopup();

                        } else {
                            scheduleAutoHide();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Asked each time the auto-hide timer fires whether the state change should happen now or be
     * put off for another cycle.
     */
    public interface BarGuard {
        public boolean shouldKeepBars();
    }

    // Housekeeping
    private ReaderActivity activity;
    private FrameLayout container;
    private AVEDocument document;

    // Bars
    MenuBar menuBar;
    /**
     * The constructor builds it only when browseBarPresent is true; otherwise it stays null.
     */
    BrowseBar browseBar;
    RMNavigationBar navigationBar;
    RMDetectorBar detectorBar;

    /**
     * Null when the document has no search index.
     */
    SearchBarOld searchBar;
    /**
     * Null when the document's table of contents is missing or has no entries.
     */
    private TocBarOld tocBar;
    private FooBarOld fooBar;

    /**
     * True when the best layout declares a browse bar that is not a StackBarDescription; fixed at
     * construction.
     */
    boolean browseBarPresent;

    // Guards
    BarGuard guard;

    /**
     * All flags are false, so no bar is shown. Back, hide, detector and menu requests push the
     * matching state, and that state records normalState as its parent.
     */
    final BarState normalState = new BarState(this) {
        {
            menuVisible = false;
            browseVisible = false;
            detectorVisible = false;
            navVisible = false;
            tocVisible = false;
            searchVisible = false;
            fooVisible = false;
        }

        @Override
        public void goHidden() {
            pushState(hiddenState);
        }

        @Override
        public void goDetector() {
            pushState(detectorState);
        }

        @Override
        public void goMenu() {
            pushState(menuState);
        }

        @Override
        public void onBack() {
            goHidden();
        }
    };

    /**
     * Shows the menu and browse bars. It is the only state that handles table-of-contents, search
     * and foo requests; in every other state those calls fall through to the empty base methods.
     * Its flags live on this shared object, so a panel left open stays marked open until it is
     * hidden.
     */
    final BarState hiddenState = new BarState(this) {
        {
            menuVisible = true;
            browseVisible = true;
            navVisible = false;
            detectorVisible = false;
            tocVisible = false;
            searchVisible = false;
            fooVisible = false;
        }

        @Override
        public void onBack() {
            goDefault();
        }

        @Override
        public void goMenu() {
            pushState(menuState);
        }

        @Override
        public void exitMenu() {
            // Clearing the parent makes a later goDefault return to normalState instead of the
            // guided navigation menu that was just closed.
            if (parentState == menuState) {
                parentState = null;
            }
        }

        @Override
        public void goDetector() {
            pushState(detectorState);
        }

        @Override
        public void exitDetector() {
            if (parentState == detectorState) {
                parentState = null;
            }
        }

        @Override
        public void goDefault() {
            // Closing both panels first clears their flags on this reused object, so coming back
            // to this state later does not reopen them.
            hideToc();
            hideSearch();
            // Return to the guided navigation state we came from, otherwise to the normal one
            if (parentState != detectorState && parentState != menuState) {
                pushState(normalState);
            } else {
                // Example: menuState.goHidden pushed this state with menuState as its parent, so
                // goDefault pushes menuState back, and this state becomes menuState's parent.
                pushState(parentState);
            }
        }

        @Override
        public void reset() {
            hideToc();
            hideSearch();
            pushState(normalState);
        }

        @Override
        public void showToc() {
            hideSearch();
            tocVisible = true;
            // Order matters here: hideSearch re-arms the auto-hide timer, so the cancel must come
            // after it, or the bars would hide while the table of contents is open.
            cancelAutoHide();
        }

        @Override
        public void hideToc() {
            tocVisible = false;
            scheduleAutoHide();
        }

        @Override
        public void showSearch() {
            hideToc();
            searchVisible = true;
            // Cancelled after hideToc for the same reason, because hideToc re-arms the timer.
            cancelAutoHide();
        }

        @Override
        public void hideSearch() {
            searchVisible = false;
            if (searchBar != null) {
                searchBar.hide();
            }
            scheduleAutoHide();
        }

        @Override
        public void showFoo() {
            // Unlike the table-of-contents and search hooks, the foo hooks neither cancel nor
            // re-arm the auto-hide timer.
            fooVisible = true;
        }

        @Override
        public void hideFoo() {
            fooVisible = false;
        }

    };

    /**
     * Shows only the guided navigation bar. Leaving it by exitMenu or reset goes to normalState,
     * while back goes to hiddenState.
     */
    final BarState menuState = new BarState(this) {
        {
            menuVisible = false;
            browseVisible = false;
            detectorVisible = false;
            navVisible = true;
            tocVisible = false;
            searchVisible = false;
            fooVisible = false;
        }

        @Override
        public void goDetector() {
            pushState(detectorState);
        }

        @Override
        public void onBack() {
            goHidden();
        }

        @Override
        public void goHidden() {
            pushState(hiddenState);
        }

        @Override
        public void exitMenu() {
            pushState(normalState);
        }

        @Override
        public void reset() {
            pushState(normalState);
        }

    };

    /**
     * Shows only the guided navigation detector bar. Its transitions mirror menuState's, with
     * exitDetector returning to normalState.
     */
    final BarState detectorState = new BarState(this) {
        {
            menuVisible = false;
            browseVisible = false;
            navVisible = false;
            detectorVisible = true;
            tocVisible = false;
            searchVisible = false;
            fooVisible = false;
        }

        @Override
        public void onBack() {
            goHidden();
        }

        @Override
        public void goHidden() {
            pushState(hiddenState);
        }

        @Override
        public void goMenu() {
            pushState(menuState);
        }

        @Override
        public void exitDetector() {
            pushState(normalState);
        }

        @Override
        public void reset() {
            pushState(normalState);
        }


    };

    // State
    BarState currentState;

    /**
     * Builds every bar up front. Which optional bars exist depends on the document (search index,
     * table of contents, declared browse bar) and on whether bookmarks are initialized. The menu
     * bar's layout params are set before the search and table-of-contents panels are built,
     * because both read its height for their top padding.
     */
    public ReaderBarsController(ReaderActivity activity, FrameLayout container, AVEDocument document) {
        this.activity = activity;
        this.container = container;
        this.document = document;

        // A stack-style browse bar description does not count, so no BrowseBar is built for it
        // here.
        this.browseBarPresent = this.document.getBestLayout(this.activity).getBrowseBar() != null
                && !(this.document.getBestLayout(this.activity).getBrowseBar() instanceof StackBarDescription);

        // MENUBAR

        // BOTTOMCONTAINER
        // -> PROGRESS
        // -> BROWSEBAR
        FrameLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(this.activity, 55));
        // These 55 dip, bottom-aligned params are shared by the guided navigation bar and its
        // detector bar.
        lp.gravity = Gravity.BOTTOM;
        LayoutParams bottomContainerLayoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        this.bottomContainer = new RemoveableLinearLayout(this.activity);
        this.bottomContainer.setLayoutParams(bottomContainerLayoutParam);
        this.bottomContainer.setOrientation(LinearLayout.VERTICAL);

        // PRGRESS STUFF
        android.widget.LinearLayout.LayoutParams containerLayoutParam = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        containerLayoutParam.gravity = Gravity.RIGHT;
        // These margins are raw pixels, unlike the dip-converted sizes used elsewhere in this
        // constructor.
        containerLayoutParam.setMargins(0, 0, 10, 10);

        LinearLayout.LayoutParams pmParams = new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(this.activity, 80),
                Pixels.convertDipsToPixels(this.activity, 8));
        pmParams.gravity = Gravity.CENTER;

        this.progressContainer = new LinearLayout(this.activity);
        pmParams.setMargins(15, 7, 5, 7);

        this.progressContainer.setBackgroundResource(ResourceIds.DrawableIds.afdpreader_background_progress_bar);
        this.progressContainer.setLayoutParams(containerLayoutParam);
        this.progressContainer.setOrientation(LinearLayout.HORIZONTAL);

        // The horizontal style gives a determinate bar, and with a max of 100 the progress value
        // reads as a percentage.
        this.progressBar = new ProgressBar(this.activity, null, android.R.attr.progressBarStyleHorizontal);

        this.progressBar.setMax(100);
        Drawable progressDrawable = this.activity.getResources().getDrawable(ResourceIds.DrawableIds.afdpreader_progressbar);
        this.progressBar.setProgressDrawable(progressDrawable);

        this.progressBar.setLayoutParams(pmParams);

        LinearLayout.LayoutParams progressTextContainerLayoutParam = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        this.progressText = new TextView(this.activity);
        this.progressText.setLayoutParams(progressTextContainerLayoutParam);
        this.progressText.setTypeface(null, Typeface.BOLD);
        this.progressText.setTextColor(Color.WHITE);
        progressTextContainerLayoutParam.setMargins(15, 7, 15, 7);
        progressTextContainerLayoutParam.gravity = Gravity.CENTER;

        // Initial visibility matches the current status; the RESOURCESAVAILABLE listener below
        // keeps it in step afterwards.
        this.progressContainer.setVisibility(this.document.getDocumentStatus().isResourcesAvailable() ? View.GONE : View.VISIBLE);

        this.progressContainer.addView(this.progressBar);
        this.progressContainer.addView(this.progressText);

        // Example: a new value of 42 sets the label to "42%" and fills the bar to 42 of 100. The
        // value must be an Integer, or the cast throws ClassCastException.
        this.document.getDocumentStatus().addPropertyChangeListener(Properties.RESOURCESPROGRESS.toString(), new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent event) {
                progressText.setText(String.valueOf(event.getNewValue()) + "%");
                progressBar.setProgress((Integer) event.getNewValue());
            }
        });

        this.document.getDocumentStatus().addPropertyChangeListener(Properties.RESOURCESAVAILABLE.toString(), new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // The new value must be a non-null Boolean, since unboxing null throws.
                if ((Boolean) evt.getNewValue()) {
                    progressContainer.setVisibility(View.GONE);
                } else {
                    progressContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        // Added first, so the progress container sits above the browse bar in the vertical stack.
        this.bottomContainer.addView(this.progressContainer, containerLayoutParam);

        // MENU BAR
        int size = ((this.document.getMenuBar() == null) ? MenuBarDescription.getDefaultPDFMenubar(document) : this.document.getMenuBar()).getItems().size();
        // Devices not typed PHONE keep the default layout. Phones get the alternate layout, which
        // switches to a dropdown when the document has a V layout and more than four items.
        // Example: a phone with a V layout and 5 items gets LAYOUT_DROPDOWN, and with 4 items
        // LAYOUT_ALTERNATE.
        int layoutType = LayoutType.LAYOUT_DEFAULT;

        DeviceUtils.DeviceType deviceType = DeviceUtils.getDeviceType(this.activity);
        if (deviceType == DeviceType.PHONE) {
            layoutType = LayoutType.LAYOUT_ALTERNATE;
            if (this.document.isAvailableVLayout() && size > 4) {
                layoutType = LayoutType.LAYOUT_DROPDOWN;
            }
        }

        // Falls back to the default PDF menu bar when the document declares none; this is the same
        // description whose items were counted above.
        this.menuBar = new MenuBar(this.activity, layoutType, (document.getMenuBar() == null) ? MenuBarDescription.getDefaultPDFMenubar(document) : document.getMenuBar(),
                this.activity, this.activity, document.isRightToLeftMode());
        // An empty click listener still marks a standard view clickable, so taps on the bar are
        // taken by it rather than reaching views behind it.
        this.menuBar.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        // Any touch on the menu bar restarts the 3-second auto-hide timer, so the bars stay up
        // while in use. Returning false leaves the event unconsumed.
        this.menuBar.setOnActivityListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 3000);
                return false;
            }
        });

        this.menuBar.setLayoutParams(this.menuBar.createLayoutParams());

        // BROWSE BAR
        FrameLayout.LayoutParams browseBarLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        browseBarLp.gravity = Gravity.BOTTOM;

        // Added after the progress container, so it is the lower of the two in the bottom stack.
        if (this.browseBarPresent) {
            this.browseBar = BrowseBar.createBrowseBarFromDescription(activity, this.document.getBestLayout(activity).getBrowseBar(), document.isRightToLeftMode());
            this.browseBar.setLayoutParams(this.browseBar.createLayoutParams());
            this.browseBar.setBrowseBarListener(activity);
            this.bottomContainer.addView(this.browseBar);
        }

        // SEARCH BAR
        if (document.hasSearchIndexDB()) {
            // Top padding equal to the menu bar's height keeps the full-screen panel's content
            // below the menu bar.
            final int menuBarHeight = menuBar != null ? menuBar.getLayoutParams().height : 0;
            searchBar = new SearchBarOld(activity, document, activity) {

                {
                    setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    setPadding(0, menuBarHeight, 0, 0);
                    setListener(new SlidingView.Listener() {

                        @Override
                        public void onSlidingViewStateChanged(boolean visible) {
                            // Writes the panel's real state back into whichever state is current,
                            // so a panel closed by the panel itself is not reopened by the next
                            // visibility update.
                            currentState.searchVisible = visible;
                            updateBarVisibility();
                        }

                    });
                }

            };
        }

        // TOC BAR
        if (document.getTocContent() != null && document.getTocContent().getChildren().size() > 0) {
            // Built only when the table of contents has at least one entry.
            this.tocBar = new TocBarOld(activity, document, activity);
            tocBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            tocBar.setListener(new SlidingView.Listener() {
                @Override
                public void onSlidingViewStateChanged(boolean visible) {
                    currentState.tocVisible = visible;
                    updateBarVisibility();
                }
            });
            tocBar.setPadding(0, menuBar != null ? menuBar.getLayoutParams().height : 0, 0, 0);
            tocBar.setBackgroundFromDescription(document.getMenuBar());
        }

        // FOO BAR
        fooBar = new FooBarOld(activity);
        // Always built, unlike the search and table-of-contents panels, so fooBar is never null
        // after construction.
        fooBar.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // GUIDED NAV BAR
        navigationBar = new RMNavigationBar(activity);
        navigationBar.setLayoutParams(lp);
        navigationBar.setOnClickListener(new OnClickListener() {
            // Intentionally empty
            @Override
            public void onClick(View v) {

            }

        });

        // GUIDED NAV DETECTOR BAR
        detectorBar = new RMDetectorBar(activity);
        detectorBar.setLayoutParams(lp);

        // BOOKMARK BAR
        BookmarkController bookmarkController = activity.getBookmarkController();
        // The bookmark bar is created only if the bookmark manager exists and is already
        // initialized at this point.
        if (bookmarkController.bookmarkManager != null && bookmarkController.bookmarkManager.isInitialized()) {
            bookmarkBar = new BookmarkBar(activity, MenuBarDescription.sMenuBarHeight);
        }

        // Starts with every bar hidden and no parent state. Because the menu bar exists, applying
        // visibility here also starts the auto-hide timer.
        setState(normalState);

        // Registers for table-of-contents and search requests dispatched through the shared
        // listener manager.
        DispatchListenersManager.getInstance().addListener(OnTocRequest.class, this);
        DispatchListenersManager.getInstance().addListener(OnSearchRequest.class, this);
    }

    @Override
    public void setNavigationBarListener(RMNavigationBar.RMNavigationBarListener listener) {
        // Without guided navigation enabled, the listener is dropped and the bar's listener is
        // left unchanged.
        if (document.getReaderSettings().isGuidedNavigationActivated()) {
            navigationBar.setOnRMNavigationBarListener(listener);
        }
    }

    @Override
    public void setDetectorBarListener(RMDetectorBar.OnRMDetectorBarListener listener) {
        if (document.getReaderSettings().isGuidedNavigationActivated()) {
            detectorBar.setOnRMDetectorBarListener(listener);
        }
    }

    /**
     * Clearing the parent makes the next goDefault from hiddenState land on normalState rather
     * than on a guided navigation state.
     */
    public void resetState() {
        currentState.parentState = null;
    }

    @Override
    public void setPreviousRMButtonEnabled(boolean isEnabled) {
        navigationBar.enableGoToPreviousRMButton(isEnabled);
    }

    @Override
    public void setNextRMButtonEnabled(boolean isEnabled) {
        navigationBar.enableGoToNextRMButton(isEnabled);
    }

    @Override
    public void setDecreaseZoomRMButtonEnabled(boolean isEnabled) {
        navigationBar.enableDecreaseZoomRMButton(isEnabled);
    }

    @Override
    public void setIncreaseZoomRMButtonEnabled(boolean isEnabled) {
        navigationBar.enableIncreaseZoomRMButton(isEnabled);
    }

    /**
     * Converts the document menu bar's declared height from dips to pixels.
     */
    public int getMenuBarPixelHeight() {
        return Pixels.convertDipsToPixels(activity, document.getMenuBar().getHeight());
    }

    @Override
    public View getRMNavigationBar() {
        return navigationBar;
    }

    @Override
    public View getRMDetectorBar() {
        return detectorBar;
    }

    /**
     * Applies the current state's back action unless a bar is mid-animation, then always reports
     * the browse bar's display state to its listener. From normalState this pushes hiddenState,
     * and from hiddenState it calls goDefault.
     */
    public void updateBrowseBar() {
        if (!isTransitioning()) {
            currentState.onBack();
        }

        if (browseBar != null) {
            browseBar.getBrowseBarListener().onBrowserBarStateTypeChanged(browseBar.getDisplayStateType());
        }
    }

    /**
     * A declared browse bar that was never built counts as transitioning, which blocks every state
     * change guarded by this method.
     */
    boolean isTransitioning() {
        DisplayStateType detectorBarState = detectorBar.getDisplayStateType();
        DisplayStateType navigationBarState = navigationBar.getDisplayStateType();
        DisplayStateType menuBarState = menuBar.getDisplayStateType();
        // Example: with no browse bar declared, browseBarPresent is false and the last two terms
        // drop out, so only the detector, navigation and menu bars being ADDING or REMOVING count.
        DisplayStateType browseBarState = browseBar != null ? browseBar.getDisplayStateType() : null;

        return detectorBarState == DisplayStateType.REMOVING
                || detectorBarState == DisplayStateType.ADDING
                || navigationBarState == DisplayStateType.REMOVING
                || navigationBarState == DisplayStateType.ADDING
                || menuBarState == DisplayStateType.REMOVING
                || menuBarState == DisplayStateType.ADDING
                || (browseBarPresent && (browseBar == null || browseBarState == DisplayStateType.REMOVING))
                || (browseBarPresent && (browseBar == null || browseBarState == DisplayStateType.ADDING));
    }

    /**
     * Ignored while any bar is mid-animation, so a request made during an add or remove is lost
     * rather than queued.
     */
    @Override
    public void showGuidedNavBar(boolean isVisible) {
        if (!isTransitioning()) {
            if (isVisible) {
                currentState.goMenu();
            } else {
                currentState.exitMenu();
            }
        }
    }

    @Override
    public void showDetectorGuidedNavBar(boolean isVisible) {
        if (!isTransitioning()) {
            if (isVisible) {
                currentState.goDetector();
            } else {
                currentState.exitDetector();
            }
        }
    }

    /**
     * Every transition goes through here, so the views follow the new state's flags immediately.
     */
    protected void setState(BarState state) {
        currentState = state;
        updateBarVisibility();
    }

    /**
     * Reconciles each bar's view with the current state's flags. The auto-hide timer is re-armed
     * at the end only when the menu or browse bar was handled and no search, table-of-contents or
     * foo panel is open, because each open panel clears the flag. Example: in hiddenState with the
     * search panel open, the flag ends false, so the bars stay until the panel closes.
     */
    private void updateBarVisibility() {
        // Flag to make sure we showed bars, so we can schedule an auto-hide
        boolean needToScheduleHide = false;

        // Browse bar
        if (browseBar != null) {
            // A browse bar described as always visible is kept on screen in every state.
            if (currentState.isBrowseVisible() || browseBar.getBrowseBarDescription().isAlwaysVisible()) {
                // With browseBarPresent true, this is true only when the browse bar's state is
                // REMOVED, so a bar in any other state is left alone.
                boolean browseBarRemovedOrRemoving = (browseBar == null) ? true : !(browseBarPresent && browseBar.getDisplayStateType() != DisplayStateType.REMOVED);

                if (browseBarRemovedOrRemoving && browseBarPresent) {
                    // Removing before adding keeps the container from holding the view twice and
                    // places it last, where a FrameLayout draws it above the other children.
                    container.removeView(bottomContainer);
                    container.addView(bottomContainer);
                }
                needToScheduleHide = true;
            } else if (!browseBar.getBrowseBarDescription().isAlwaysVisible()) {
                // With browseBarPresent true, this is true only when the state is ADDED, so the
                // bottom stack is taken off only when fully shown.
                boolean browseBarAddedOrAdding = (browseBar == null) ? false : !(browseBarPresent && browseBar.getDisplayStateType() != DisplayStateType.ADDED);

                if (browseBarAddedOrAdding && browseBarPresent) {
                    bottomContainer.removeFromParentView();
                }
            }

        }

        // Menu bar
        if (menuBar != null) {
            if (currentState.isMenuVisible()) {
                // Only a fully removed menu bar is re-added; a menu bar that is still animating is
                // left as it is.
                if (menuBar.getDisplayStateType() == DisplayStateType.REMOVED) {
                    if (bookmarkBar != null) {
                        activity.getBookmarkController().cancelPendingCallbacks();
                        activity.getBookmarkController().navigating = true;
                        bookmarkBar.updateBookmarkBarVisibility();
                        // A bookmark bar caught mid-removal is marked REMOVED, so it takes the
                        // re-init and re-add path below instead of being pulled back down.
                        if (bookmarkBar.getDisplayStateType() == DisplayStateType.REMOVING) {
                            bookmarkBar.setDisplayStateType(DisplayStateType.REMOVED);
                        }
                        if (bookmarkBar.getDisplayStateType() != DisplayStateType.REMOVED) {
                            bookmarkBar.cancelRemovingBookmarkBar();
                            bookmarkBar.moveBookmarkBarDown();
                        } else {
                            bookmarkBar.initBookmarkBar(true);
                            container.removeView(bookmarkBar);
                            container.addView(bookmarkBar);
                        }
                    }

                    container.removeView(menuBar);
                    container.addView(menuBar);

                    // Without a browse bar, the bottom stack holds only the progress container, so
                    // it comes and goes with the menu bar instead.
                    if (browseBar == null) {
                        container.removeView(bottomContainer);
                        container.addView(bottomContainer);
                    }
                }
            } else if (menuBar.getDisplayStateType() == DisplayStateType.ADDED) {
                menuBar.removeFromParentView();
                if (browseBar == null) {
                    bottomContainer.removeFromParentView();
                }

                if (bookmarkBar != null) {
                    bookmarkBar.forceHide();
                }
            }
            needToScheduleHide = true;
        }

        // Search Bar
        if (searchBar != null) {
            if (currentState.isSearchVisible()) {
                // An index of -1 means the panel is not yet in the container. It is added once and
                // afterwards only slid in or out with setState.
                if (container.indexOfChild(searchBar) == -1) {
                    container.addView(searchBar);
                    searchBar.setState(true, true);
                } else if (container.indexOfChild(searchBar) != -1 && !searchBar.isShown()) {
                    searchBar.setState(true, true);
                }
                needToScheduleHide = false;
            } else {
                if (container.indexOfChild(searchBar) != -1 && searchBar.isShown()) {
                    searchBar.setState(false, true);
                }
            }
        }

        // Toc Bar
        if (tocBar != null) {
            if (currentState.isTocVisible()) {
                if (container.indexOfChild(tocBar) == -1) {
                    container.addView(tocBar);
                    tocBar.setState(true, true);
                } else if (container.indexOfChild(tocBar) != -1 && !tocBar.isShown()) {
                    tocBar.setState(true, true);
                }
                needToScheduleHide = false;
            } else {
                if (container.indexOfChild(tocBar) != -1 && tocBar.isShown()) {
                    tocBar.setState(false, true);
                }
            }
        }

        // Foo Bar
        if (fooBar != null) {
            if (currentState.isFooVisible()) {
                fooBar.setState(true, true);
                needToScheduleHide = false;
            } else {
                if (fooBar.isShown()) {
                    fooBar.setState(false, true);
                }
            }
        }

        // Scheduled before the guided navigation bars are handled; those bars never affect the
        // flag.
        if (needToScheduleHide) {
            scheduleAutoHide();
        }

        // Navigation Detector
        if (detectorBar != null) {
            // Uses the same rule as the menu bar: add only when REMOVED and remove only when
            // ADDED, so bars mid-animation are left untouched.
            if (currentState.isDetectorVisible()) {
                if (detectorBar.getDisplayStateType() == DisplayStateType.REMOVED) {
                    container.removeView(detectorBar);
                    container.addView(detectorBar);
                }
            } else {
                if (detectorBar.getDisplayStateType() == DisplayStateType.ADDED) {
                    detectorBar.removeFromParentView();
                }
            }
        }

        // Navigation
        if (navigationBar != null) {
            if (currentState.isNavVisible()) {
                if (navigationBar.getDisplayStateType() == DisplayStateType.REMOVED) {
                    container.removeView(navigationBar);
                    container.addView(navigationBar);
                }
            } else {
                if (navigationBar.getDisplayStateType() == DisplayStateType.ADDED) {
                    navigationBar.removeFromParentView();
                }
            }
        }
    }

    // Bar Mechanics

    public void scheduleAutoHide() {
        // Removing the pending message first means repeated calls push the deadline back instead
        // of stacking timers.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 3000);
    }

    public void cancelAutoHide() {
        handler.removeMessages(0);
    }

    /**
     * Shows the bookmark bar and schedules its removal after 2000 ms. The bar is added to the
     * container when it has no parent, and animated back in when it already has one.
     */
    public void showBookmarkBar() {
        if (bookmarkBar != null) {
            bookmarkBar.initBookmarkBar(false);
            bookmarkBar.updateBookmarkBarVisibility();
            if (bookmarkBar.getParent() == null) {
                container.addView(bookmarkBar);
            } else {
                bookmarkBar.displayWithAnimation();
            }
            bookmarkBar.removeBookmarkBarAfter(2000);
        }
    }

    // OnTocRequest Implementation

    @Override
    public void setTocVisibility(boolean showIt, boolean animated) {
        // Only hiddenState acts on these hooks. In other states the call does nothing, and the
        // update just re-applies the current flags.
        if (showIt) {
            this.currentState.showToc();
        } else {
            this.currentState.hideToc();
        }
        updateBarVisibility();
    }

    @Override
    public void toggleToc() {
        setTocVisibility(!currentState.isTocVisible(), true);
    }

    // OnSearchRequest

    @Override
    public void setSearchVisibility(boolean showIt, boolean animated) {
        if (showIt) {
            this.currentState.showSearch();
        } else {
            this.currentState.hideSearch();
        }
        updateBarVisibility();
    }

    @Override
    public void toggleSearch() {
        setSearchVisibility(!(currentState.isSearchVisible()), true);
    }

    // OnFooRequest

    @Override
    public void setFooVisibility(Uri url, boolean showIt, boolean animated) {
        // A null url keeps the page already loaded, which toggleFoo relies on.
        if (url != null) {
            fooBar.getInternalView().loadUrl(url.toString());
        }

        if (showIt) {
            this.currentState.showFoo();
        } else {
            this.currentState.hideFoo();
        }

        updateBarVisibility();
    }

    @Override
    public void toggleFoo() {
        setFooVisibility(null, !currentState.isFooVisible(), true);
    }

    // ReaderBarManager

    @Override
    public int getMenuBarHeight() {
        // Returns pixels, through the same dip conversion as getMenuBarPixelHeight.
        return getMenuBarPixelHeight();
    }

    @Override
    public void setReaderUIVisibility(boolean visible) {
        // Example: true from normalState pushes hiddenState, which shows the menu and browse bars.
        // False calls goDefault, which only hiddenState implements, so in other states it changes
        // nothing.
        if (!isTransitioning()) {
            if (visible) {
                currentState.goHidden();
            } else {
                currentState.goDefault();
            }
        }
        // The browse bar's state is reported even when the request was ignored.
        if (browseBar != null) {
            browseBar.getBrowseBarListener().onBrowserBarStateTypeChanged(browseBar.getDisplayStateType());
        }
    }

    /**
     * One shared object per UI mode. Each flag says whether a bar should be shown, and every
     * transition and panel hook does nothing unless a concrete state overrides it. parentState
     * records the state that pushed this one and is overwritten on every push.
     */
    public abstract class BarState {

        protected boolean menuVisible = false;
        protected boolean browseVisible = false;
        protected boolean detectorVisible = false;
        protected boolean navVisible = false;
        protected boolean tocVisible = false;
        protected boolean searchVisible = false;
        protected boolean fooVisible = false;
        protected BarState parentState;
        protected ReaderBarsController owner;

        BarState(ReaderBarsController owner) {
            this.owner = owner;
        }

        public void onBack() {

        }

        public void goHidden() {

        }

        public void goDetector() {

        }

        public void goMenu() {

        }

        public void showToc() {

        }

        public void hideToc() {

        }

        public void showSearch() {

        }

        public void hideSearch() {

        }

        public void showFoo() {

        }

        public void hideFoo() {

        }

        public void goDefault() {

        }

        public void exitDetector() {

        }

        public void exitMenu() {

        }

        /**
         * The default reset closes the table of contents. hiddenState, menuState and detectorState
         * replace it, so only normalState uses it, and there hideToc is the empty base method.
         */
        public void reset() {
            hideToc();
        }

        public final boolean isMenuVisible() {
            return menuVisible;
        }

        public final boolean isBrowseVisible() {
            return browseVisible;
        }

        public final boolean isDetectorVisible() {
            return detectorVisible;
        }

        public final boolean isNavVisible() {
            return navVisible;
        }

        public final boolean isTocVisible() {
            return tocVisible;
        }

        public final boolean isSearchVisible() {
            return searchVisible;
        }

        public final boolean isFooVisible() {
            return fooVisible;
        }

        /**
         * Example: menuState.goHidden sets hiddenState.parentState to menuState, then calls
         * setState(hiddenState), which updates every bar. Because states are shared, this
         * overwrites any parent hiddenState kept from an earlier visit.
         */
        protected final void pushState(BarState bs) {
            bs.parentState = this;
            owner.setState(bs);
        }

    }

}
