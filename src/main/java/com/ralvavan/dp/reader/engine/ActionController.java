/*
 * Carries out the reader actions described by AveActionDescription objects. Page and anchor
 * navigation, web links, mail, broadcasts, popups, galleries, drawing, modal documents, quitting
 * and screenshots are handled inline in onAction. Action types that target elements are looked up
 * in a SparseArray of ActionHandler objects that the private constructor fills. runProcess
 * resolves their targets by content ID, group or channel, then calls prepare, processWithView for
 * each target, and complete. Navigation is asynchronous: while navigationPending is set, incoming
 * actions are queued per article/page Point and replayed by flushPendingActions once
 * onPageSelected fires.
 */
package com.ralvavan.dp.reader.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.MailTo;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import com.ralvavan.dp.reader.engine.clipping.ClippingToolActivity;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.SubLayoutContainer;
import com.ralvavan.dp.reader.gallery.GalleryActivity;
import com.ralvavan.dp.reader.gallery.GalleryLayoutHelper;
import com.ralvavan.dp.reader.gallery.detail.GalleryDetailActivity;
import com.ralvavan.dp.reader.gallery.fullscreen.LEImageListFullScreenActivity;
import com.ralvavan.dp.reader.layoutelements.ActionListener;
import com.ralvavan.dp.reader.layoutelements.GenActionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactoryRegistry;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.layoutelements.LayoutElementStore;
import com.ralvavan.dp.reader.layoutelements.cameracapture.PhotoCaptureListener;
import com.ralvavan.dp.reader.layoutelements.draw.SimpleDrawActivity;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.map.LEMap;
import com.ralvavan.dp.reader.layoutelements.sound.LESound;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.layoutelements.webview.LEWebView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.actions.AveActionBindSubLayout;
import com.ralvavan.dp.reader.model.actions.AveActionBroadcastNotification;
import com.ralvavan.dp.reader.model.actions.AveActionChangeContentIndex;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionGoToAnchor;
import com.ralvavan.dp.reader.model.actions.AveActionGoToArticle;
import com.ralvavan.dp.reader.model.actions.AveActionGoToMarker;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.dp.reader.model.actions.AveActionHideElement;
import com.ralvavan.dp.reader.model.actions.AveActionMapGoToLocation;
import com.ralvavan.dp.reader.model.actions.AveActionMediaGoTo;
import com.ralvavan.dp.reader.model.actions.AveActionPhotoCapture;
import com.ralvavan.dp.reader.model.actions.AveActionQuit;
import com.ralvavan.dp.reader.model.actions.AveActionReadModalAVE;
import com.ralvavan.dp.reader.model.actions.AveActionSendMail;
import com.ralvavan.dp.reader.model.actions.AveActionSetImageFileSource;
import com.ralvavan.dp.reader.model.actions.AveActionShowPopup;
import com.ralvavan.dp.reader.model.actions.AveActionStartGallery;
import com.ralvavan.dp.reader.model.actions.AveActionStartGame;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.actions.IAveActionXML;
import com.ralvavan.dp.reader.model.actions.draw.AveActionSimpleDraw;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;
import com.ralvavan.dp.reader.model.layoutelements.states.LayoutElementState;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.support.IntentSupport;

import lib.text.format.util.TextFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Serves as the action sink for layout elements, as the page-selection callback target during
 * pending navigation, and as the events listener of the reader factory that openReaderModal
 * starts.
 */
public final class ActionController implements IReaderFactory.EventsListener, PageSelectionListener, ActionListener {
    /**
     * Finds the width-to-height ratio of the element in the layout of the requested orientation.
     * It takes the parent page's reference layout for that orientation, finds the page with the
     * same page index in that layout of the same article, then finds the description with the same
     * element ID there. For example, a relative frame of 0.5 by 0.25 on an original page of 1000
     * by 800 gives (0.5*1000)/(0.25*800) = 500/200 = 2.5.
     */
    private static float computeOrientationRatio(ActionController actionController, LayoutElement<?> layoutElement, int orientation) {
        List<Page> pages;
        Page page = null;
        LayoutElementDescription layoutElementDescription = layoutElement.getLayoutElementDescription();
        Page parentPage = layoutElementDescription.getParentPage();
        LayoutDescription refLayout = parentPage.findRefLayoutByOrientation(orientation);
        // With no layout for this orientation or no document, page stays null and the method falls
        // through to return 0.
        if (!(refLayout == null || actionController.document == null)) {
            pages = actionController.document.getArticle(parentPage.getArticleIndex()).getLayout(refLayout).getPages();
            if (pages != null) {
                // The loop condition stops at the first page whose index equals the parent page's
                // index.
                for (int i = 0; i < pages.size() && page == null; i++) {
                    Page candidate = pages.get(i);
                    if (candidate.getPageIndex().equals(parentPage.getPageIndex())) {
                        page = candidate;
                    } else {
                        page = page;
                    }
                }
            }
        }
        if (page != null) {
            Iterator<LayoutElementDescription> iterator = page.getLayoutElements().iterator();
            while (iterator.hasNext()) {
                LayoutElementDescription description = iterator.next();
                // The element's own description belongs to the layout currently shown, so its ID
                // is used to find the counterpart description in the other orientation's page.
                if (description.getID().equals(layoutElement.getLayoutElementDescription().getID())) {
                    Constants.Rect relativeFrame = description.getRelativeFrame();
                    Constants.Size originalPageSize = description.getOriginalPageSize();
                    // Both dimensions are scaled by the original page size so the ratio is in page
                    // units rather than relative units. The result is then narrowed to float.
                    return (float) ((relativeFrame.size.width * originalPageSize.width) / (relativeFrame.size.height * originalPageSize.height));
                }
            }
        }
        // Zero is the "no ratio" value; the photo capture handler replaces a zero with the other
        // orientation's ratio.
        return 0.0f;
    }

    /**
     * Callback of the factory started in openReaderModal; the argument is the Intent for the
     * reader to open. An intent aimed at the reader activity is redirected to the private reader
     * activity, and the current activity is finished before the new one starts. Both steps are
     * posted with runOnUiThread so they happen on the UI thread whatever thread the factory calls
     * from. The context must be an Activity for the casts here.
     */
    @Override
    public final void onDocTypeDetermined(Object intent) {
        boolean finishCurrent = false;
        Intent readerIntent = (Intent) intent;
        if (readerIntent.getComponent().getShortClassName().equals("com.ralvavan.dp.reader.ReaderActivity")) {
            finishCurrent = true;
            readerIntent.setClassName(this.context, "com.ralvavan.dp.reader.ReaderPrivateActivity");
        }
        // Copied into a final local so the anonymous Runnable can read it.
        final boolean finishFirst = finishCurrent;
        ((Activity) this.context).runOnUiThread(new Runnable() {
            public final void run() {
                // Finishing comes before startActivity, so the redirected reader replaces the
                // current one instead of stacking on it.
                if (finishFirst) {
                    ((Activity) ActionController.this.context).finish();
                }
                ActionController.this.context.startActivity(readerIntent);
            }
        });
    }

    /**
     * Reports a failed document-type lookup, or any exception from openReaderModal, as a simple
     * dialog whose text is the fatal-error string formatted with the exception message.
     */
    @Override
    public final void onDocTypeDeterminationException(final Exception exc) {
        ((Activity) this.context).runOnUiThread(new Runnable() {
            public final void run() {
                exc.getMessage();
                DialogUtils.showSimpleDialog(ActionController.this.context, -1, "", String.format(ActionController.this.context.getString(EngineResources.string.afdpreaderengine_fatal_error_cant_find_reader), exc.getMessage()), null);
            }
        });
    }

    /**
     * Actions queued for one article page, together with the view that queued the first of them.
     * The actions are replayed through onAction with that view when the page is shown.
     */
    final class PendingAction {
        List<AveActionDescription> descriptions;
        View view;

        public PendingAction(View view, List<AveActionDescription> descriptions) {
            this.view = view;
            this.descriptions = descriptions;
        }
    }

    /**
     * Receives actions this controller cannot carry out itself, mostly navigation when there is no
     * reader view, so an embedding host can handle them.
     */
    public interface ActionFailureListener {
        void onExecuteActionsFailed(AveActionDescription aveActionDescription);
    }

    /**
     * Queues keyed by Point(articleIndex, pageIndex). Point compares by value, so the reused
     * pendingKey finds entries stored under other Point instances.
     */
    private HashMap<Point, PendingAction> pendingActions;
    /**
     * Article and page of the navigation in flight; both are -1 when none is pending. Queued
     * actions go to this pair.
     */
    private int pendingArticleIndex;
    /**
     * True from the start of an animated page change until onPageSelected. While it is set,
     * onAction queues every action instead of running it.
     */
    private AtomicBoolean navigationPending;
    /**
     * Reusable lookup key that is mutated before each get or remove. It is never stored as a map
     * key itself, because mutating a stored key would break its hash bucket.
     */
    private Point pendingKey;
    private int pendingPageIndex;

    /**
     * Also used as an Activity in several places (runOnUiThread, finish,
     * overridePendingTransition), so it must be one for those paths.
     */
    Context context;
    /**
     * Maps an action type to the handler that runProcess applies to the target elements. Any type
     * with an entry here, and not matched earlier in onAction, goes through runProcess.
     */
    private SparseArray<ActionHandler> processes;

    /**
     * Takes the context and document from the reader view. readerView is assigned only after the
     * chained constructors run, so the document constructor sees it as null.
     */
    public ActionController(ReaderView readerView) {
        this(readerView.getContext(), readerView.getAVEDocument());
        this.readerView = readerView;
    }

    /**
     * Used without a reader view; navigation actions then fall back to document-only paths or to
     * the failure listener. The document's anchor map is cached for the marker handler. With a
     * null document, anchors stays null.
     */
    public ActionController(Context context, AVEDocument document) {
        this(context);
        this.document = document;
        if (this.document != null) {
            this.anchors = this.document.getAnchors();
        }
    }

    /**
     * Runs the actions in list order through onAction, so when an early action starts navigation,
     * the later ones are queued for the target page instead of running on the current one.
     */
    @Override
    public final void onActions(View view, List<AveActionDescription> descriptions) {
        for (AveActionDescription aveActionDescription : descriptions) {
            onAction(view, aveActionDescription);
        }
    }

    public AVEDocument document;

    /**
     * Null when built from a context and document only. Every reader-view path checks this field
     * first.
     */
    private ReaderView readerView;


    /**
     * Null descriptions are ignored. When no navigation is pending, the type chooses the effect.
     * Afterwards the action is broadcast to every registered ActionListener and to the reader
     * view's global listener, including for unknown types. When navigation is pending, the action
     * is only queued, and it is broadcast later when it is replayed.
     */
    @Override
    public final void onAction(final View view, final AveActionDescription aveActionDescription) {
        if (aveActionDescription != null) {
            if (!this.navigationPending.get()) {
                // The target is resolved in this order: a single page ID (first as an anchor, then
                // as a page ID), then an article ID with an explicit page index, then the page
                // index read as a document-wide page number, which leaves pageIndex at -1.
                if (aveActionDescription.getType() == AveActionDescription.ACTION_TYPE_GOTOARTICLE) {
                    if (this.readerView != null) {
                        AVEDocument currentDocument = this.readerView.getAVEDocument();
                        String singlePageId = ((AveActionGoToArticle) aveActionDescription).getSinglePageId();
                        int pageIndex = -1;
                        int articleIndex = -1;
                        if (singlePageId != null) {
                            Anchor anchor = currentDocument.getAnchor(singlePageId);
                            if (anchor != null) {
                                articleIndex = anchor.getArticleIndex();
                                pageIndex = anchor.getPageIndexInArticle();
                            } else {
                                // The page ID is not an anchor name, so the document is searched
                                // for a page carrying that ID.
                                Page pageWithPageId = currentDocument.getPageWithPageId(this.context, singlePageId);
                                if (pageWithPageId != null) {
                                    articleIndex = pageWithPageId.getArticleIndex();
                                    pageIndex = pageWithPageId.getIndexInArticle();
                                }
                            }
                        } else {
                            String articleID = ((AveActionGoToArticle) aveActionDescription).getArticleID();
                            if (articleID != null) {
                                articleIndex = currentDocument.getIndexForArticle(articleID);
                                pageIndex = ((AveActionGoToArticle) aveActionDescription).getPageIndex();
                            } else {
                                // Only the article is derived here; pageIndex stays -1. If it is
                                // queued, deferAction clamps it to page 0.
                                articleIndex = currentDocument.getIndexArticleFromPageIndexAVEPDF(((AveActionGoToArticle) aveActionDescription).getPageIndex());
                            }
                        }
                        // -1 means no article was resolved, so nothing is navigated and no state
                        // changes.
                        if (articleIndex != -1) {
                            // Pending state and the page-selection listener are set only when the
                            // target differs from the current page. Going to the page already
                            // shown (for example 2/0 while on 2/0) leaves later actions running
                            // immediately, since no page-selected callback may follow.
                            if (!(articleIndex == this.readerView.getCurrentArticleIndex() && pageIndex == this.readerView.getCurrentPageIndex())) {
                                this.navigationPending.set(true);
                                this.pendingArticleIndex = articleIndex;
                                this.pendingPageIndex = pageIndex;
                                this.readerView.addPageSelectionListener(this);
                            }
                            // Called even for the current page, so the reader still receives the
                            // animated go-to request.
                            this.readerView.goToPageAnimated(articleIndex, pageIndex, true);
                        } else {
                            new StringBuilder("performGoToArticle failed because article \"").append(((AveActionGoToArticle) aveActionDescription).getArticleID()).append("\" wasn't found.");
                        }
                    } else if (this.listener != null) {
                        notifyActionFailed(aveActionDescription);
                    }
                } else if (aveActionDescription.getType() != AveActionDescription.SPECIAL_ACTION_TYPE_GOTOSCENE) {
                    if (aveActionDescription.getType() == AveActionDescription.ACTION_TYPE_GOTOWEB) {
                        if (this.readerView != null) {
                            final AveActionGoToWeb aveActionGoToWeb = (AveActionGoToWeb) aveActionDescription;
                            // The link is always opened first. The global listener is told only
                            // for in-app, non-mailto links that a layout element raised.
                            LayoutElementUtils.openWeb(this.readerView.activity, aveActionGoToWeb);
                            String url = aveActionGoToWeb.getUrl();
                            if (!aveActionGoToWeb.isExternMode() && !MailTo.isMailTo(url) && (view instanceof LayoutElement)) {
                                this.readerView.globalListener.fireGoToWeb(aveActionGoToWeb);
                            }
                        } else {
                            LayoutElementUtils.openWeb(this.context, (AveActionGoToWeb) aveActionDescription);
                        }
                    } else if (aveActionDescription.getType() == AveActionDescription.ACTION_TYPE_SENDMAIL) {
                        // Subject and body pass through TextFormatter. The recipient lists become
                        // String arrays because the EXTRA_EMAIL, EXTRA_CC and EXTRA_BCC extras
                        // take arrays. The message/rfc822 type narrows the chooser to mail apps.
                        if (aveActionDescription != null && (aveActionDescription instanceof AveActionSendMail)) {
                            AveActionSendMail aveActionSendMail = (AveActionSendMail) aveActionDescription;
                            String subject = TextFormatter.format(aveActionSendMail.getSubject());
                            String body = TextFormatter.format(aveActionSendMail.getBody());
                            String[] to = aveActionSendMail.getTo().toArray(new String[0]);
                            String[] cc = aveActionSendMail.getCC().toArray(new String[0]);
                            String[] bcc = aveActionSendMail.getBCC().toArray(new String[0]);
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_TEXT, body);
                            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                            intent.putExtra(Intent.EXTRA_EMAIL, to);
                            intent.putExtra(Intent.EXTRA_CC, cc);
                            intent.putExtra(Intent.EXTRA_BCC, bcc);
                            intent.setType("message/rfc822");
                            // Availability is checked first because startActivity throws
                            // ActivityNotFoundException when no app resolves the intent. Without a
                            // mail app the user gets an error dialog instead.
                            if (IntentSupport.isIntentAvailable(this.context, intent)) {
                                this.context.startActivity(Intent.createChooser(intent, this.context.getString(EngineResources.string.afdpreaderengine_send_email)));
                            } else {
                                DialogUtils.showSimpleQuestionDial(this.context, android.R.drawable.ic_dialog_alert, this.context.getString(EngineResources.string.afdpreaderengine_dialog_title_error), this.context.getString(EngineResources.string.afdpreaderengine_error_mailapp_notfound), this.context.getString(EngineResources.string.afdpreaderengine_dialog_btn_close), null, null);
                            }
                        }
                    } else if (aveActionDescription.getType() == AveActionDescription.ACTION_TYPE_BROADCAST_NOTIFICATION) {
                        if (aveActionDescription != null && (aveActionDescription instanceof AveActionBroadcastNotification)) {
                            AveActionBroadcastNotification aveActionBroadcastNotification = (AveActionBroadcastNotification) aveActionDescription;
                            // The broadcast action is the app package name plus a fixed suffix.
                            // The extras carry a fixed notification type and the action's name and
                            // parameter.
                            Intent intent = new Intent(this.context.getPackageName() + ".intent.action.notification");
                            intent.putExtra("notificationType", "readerActionNotification");
                            intent.putExtra("notificationName", aveActionBroadcastNotification.getNotificationName());
                            intent.putExtra("notificationParameter", aveActionBroadcastNotification.getParameter());
                            this.context.sendBroadcast(intent);
                        }
                    } else if (aveActionDescription.getType() == AveActionDescription.ACTION_TYPE_SHOWPOPUP) {
                        // The reader view shows the popup itself; otherwise the static helper does
                        // it with this controller as the popup's action listener and a scale of
                        // 1.0.
                        if (this.readerView != null) {
                            this.readerView.showPopup(view, (AveActionShowPopup) aveActionDescription);
                        } else {
                            LayoutElementUtils.showPopup(this.context, view, (AveActionShowPopup) aveActionDescription, this.document, this, 1.0);
                        }
                    } else if (aveActionDescription.getType() == AveActionDescription.ACTION_TYPE_SHOWGALLERY) {
                        Intent intent = null;
                        // Opens only when the gallery singleton holds a gallery. Its changed and
                        // initialized flags are reset and its first category is selected, so each
                        // launch starts fresh. Mode 1 opens the full-screen list, mode 2 the
                        // detail screen, and any other mode the grid. The extra keys differ per
                        // activity.
                        if (aveActionDescription != null && GalleryLayoutHelper.getInstance().gallery != null) {
                            GalleryLayoutHelper.getInstance().changed = false;
                            GalleryLayoutHelper.getInstance().initialized = false;
                            GalleryLayoutHelper galleryLayoutHelper = GalleryLayoutHelper.getInstance();
                            String[] categories = galleryLayoutHelper.getCategories();
                            if (categories != null && categories.length > 0) {
                                galleryLayoutHelper.selectCategory(categories[0]);
                            }
                            AveActionStartGallery aveActionStartGallery = (AveActionStartGallery) aveActionDescription;
                            if (aveActionStartGallery.getMode() == 1) {
                                intent = new Intent(this.context, LEImageListFullScreenActivity.class);
                                intent.putExtra("ExtraDiaporamaIndex", aveActionStartGallery.getImageStarter());
                                intent.putExtra("ExtraGalleryDescription", GalleryLayoutHelper.getInstance().gallery);
                            } else if (aveActionStartGallery.getMode() == 2) {
                                intent = new Intent(this.context, GalleryDetailActivity.class);
                                intent.putExtra("ExtraDiaporamaIndex", aveActionStartGallery.getImageStarter());
                                intent.putExtra("ExtraGalleryDescription", GalleryLayoutHelper.getInstance().gallery);
                            } else {
                                intent = new Intent(this.context, GalleryActivity.class);
                                intent.putExtra("ExtraCurrentImage", aveActionStartGallery.getImageStarter());
                                intent.putExtra("ExtraGallery", GalleryLayoutHelper.getInstance().gallery);
                            }
                        } else if (GalleryLayoutHelper.getInstance().gallery != null) {
                            intent = new Intent(this.context, GalleryActivity.class);
                            intent.putExtra("name", "first Image");
                            intent.putExtra("mode", 0);
                        }
                        // With no gallery loaded no intent is built and nothing opens.
                        if (intent != null) {
                            this.context.startActivity(intent);
                        }
                    } else if (aveActionDescription.getType() == AveActionDescription.ACTION_TYPE_SHOWOVERLAYFULLSCREEN) {
                        Toast.makeText(this.context, "ACTION_TYPE_SHOWOVERLAYFULLSCREEN not implemented yet", Toast.LENGTH_LONG).show();
                    } else if (aveActionDescription.getType() == AveActionDescription.ACTION_TYPE_SIMPLEDRAW) {
                        // The draw action itself is passed as the extra, so the drawing screen
                        // receives its whole description. The fade-in transition needs the context
                        // to be an Activity.
                        Intent intent = new Intent(this.context, SimpleDrawActivity.class);
                        intent.putExtra("leDescription", (AveActionSimpleDraw) aveActionDescription);
                        this.context.startActivity(intent);
                        ((Activity) this.context).overridePendingTransition(android.R.anim.fade_in, 0);
                    } else if (aveActionDescription.getType() == AveActionDescription.ACTION_TYPE_READMODALAVE) {
                        openReaderModal(aveActionDescription);
                    } else if (aveActionDescription.getType() == AveActionDescription.ACTION_TYPE_GOTOREFLOW) {
                        Toast.makeText(this.context, "ACTION_TYPE_GOTOREFLOW not implemented yet", Toast.LENGTH_LONG).show();
                    } else if (aveActionDescription.getType() == AveActionDescription.ACTION_TYPE_QUIT) {
                        // Every registered quit listener is called. All readers quit only when an
                        // AveActionQuit asks to exit all; any other action of this type quits only
                        // the current reader.
                        DispatchListenersManager.getInstance().perform(new DispatchEvent(ReaderQuitListener.class) {
                            @Override
                            public final void dispatch(Object obj) {
                                ReaderQuitListener readerQuitListener = (ReaderQuitListener) obj;
                                if (aveActionDescription instanceof AveActionQuit) {
                                    if (((AveActionQuit) aveActionDescription).shouldExitAll()) {
                                        readerQuitListener.onQuitAllReadersRequest();
                                    } else {
                                        readerQuitListener.onQuitCurrentReaderRequest();
                                    }
                                } else {
                                    readerQuitListener.onQuitCurrentReaderRequest();
                                }
                            }
                        });
                    } else if (aveActionDescription.getType() == AveActionDescription.ACTION_TYPE_GOTOANCHOR) {
                        if (this.readerView != null) {
                            Anchor anchor = this.readerView.getAVEDocument().getAnchor(((AveActionGoToAnchor) aveActionDescription).getAnchorName());
                            if (anchor != null) {
                                int articleIndex = anchor.getArticleIndex();
                                int pageIndexInArticle = anchor.getPageIndexInArticle();
                                AveActionChangeContentIndex changeContentIndex = null;
                                if (anchor.getAnchorType() == Anchor.AnchorType.SublayoutMarker) {
                                    this.readerView.goToAnchor(((AveActionGoToAnchor) aveActionDescription).getAnchorName());
                                } else if (anchor.getAnchorType() == Anchor.AnchorType.ImgCollectionContentIndex) {
                                    AveActionChangeContentIndex aveActionChangeContentIndex = new AveActionChangeContentIndex();
                                    aveActionChangeContentIndex.setTriggerType(AveActionDescription.TriggerType.FinishedGoToArticlePage);
                                    aveActionChangeContentIndex.setContentId(anchor.getLayoutElementID());
                                    aveActionChangeContentIndex.setIndex(anchor.getIndexInLayoutElement());
                                    changeContentIndex = aveActionChangeContentIndex;
                                }
                                if (changeContentIndex != null) {
                                    // Queued before navigation starts, so the flush after the page
                                    // is shown finds it. This queueing happens even though no
                                    // navigation was pending.
                                    deferAction(view, articleIndex, pageIndexInArticle, changeContentIndex);
                                }
                                // Already on the anchor's page, so the queued change-index action
                                // runs now rather than waiting for a page-selected callback that
                                // may not come.
                                if (articleIndex == this.readerView.getCurrentArticleIndex() && pageIndexInArticle == this.readerView.getCurrentPageIndex()) {
                                    flushPendingActions();
                                } else {
                                    // Pending state and the listener are set before navigation
                                    // starts, so the page-selected callback finds them.
                                    this.pendingArticleIndex = articleIndex;
                                    this.pendingPageIndex = pageIndexInArticle;
                                    this.navigationPending.set(true);
                                    this.readerView.addPageSelectionListener(this);
                                    this.readerView.goToPageAnimated(articleIndex, pageIndexInArticle, true);
                                }
                            }
                        } else if (this.document != null) {
                            Anchor anchor = this.document.getAnchor(((AveActionGoToAnchor) aveActionDescription).getAnchorName());
                            if (anchor != null && anchor.getAnchorType() == Anchor.AnchorType.SublayoutMarker) {
                                anchor.getArticleIndex();
                                anchor.getPageIndexInArticle();
                                AveActionGoToMarker aveActionGoToMarker = new AveActionGoToMarker();
                                aveActionGoToMarker.setTriggerType(AveActionDescription.TriggerType.FinishedGoToArticlePage);
                                aveActionGoToMarker.setContentId(anchor.getLayoutElementID());
                                aveActionGoToMarker.setMarkerId(anchor.getName());
                                if (!LayoutElementUtils.goToMarker(this, this.document, aveActionGoToMarker) && this.listener != null) {
                                    this.listener.onExecuteActionsFailed(aveActionDescription);
                                }
                            }
                        } else if (this.listener != null) {
                            notifyActionFailed(aveActionDescription);
                        }
                    } else if (aveActionDescription.getType() == AveActionDescription.ACTION_TYPE_SCREENSHOT) {
                        // The clipping tool needs the reader view; without one this type does
                        // nothing here.
                        if (this.readerView != null) {
                            ClippingToolActivity.start(this.readerView.getContext(), this.readerView, null);
                        }
                    } else if (aveActionDescription.getType() == AveActionDescription.SPECIAL_ACTION_TYPE_GOTO_ROOT_SUMMARY) {
                        // Nested readers are asked to close, then the view jumps without animation
                        // to page 0 of the summary article. No pending state is set, so later
                        // actions run at once. Without a view, the host gets a go-to-article
                        // action for the summary article through the failure listener.
                        if (this.readerView != null) {
                            DispatchListenersManager.getInstance().perform(new DispatchEvent(ReaderQuitListener.class) {
                                @Override
                                public final void dispatch(Object obj) {
                                    ((ReaderQuitListener) obj).onQuitNestedReadersRequest();
                                }
                            });
                            this.readerView.goToPage(this.readerView.getAVEDocument().getIndexForSummaryArticle(), 0);
                        } else if (this.listener != null) {
                            AveActionGoToArticle aveActionGoToArticle = new AveActionGoToArticle();
                            aveActionGoToArticle.setArticleId(this.document.getArticle(this.document.getIndexForSummaryArticle()).getID());
                            notifyActionFailed(aveActionGoToArticle);
                        }
                    } else if (aveActionDescription.getType() == AveActionDescription.SPECIAL_ACTION_TYPE_GOTO_KIOSK) {
                        // Asks every registered reader to quit entirely.
                        DispatchListenersManager.getInstance().perform(new DispatchEvent(ReaderQuitListener.class) {
                            @Override
                            public final void dispatch(Object obj) {
                                ((ReaderQuitListener) obj).onQuitAllReadersRequest();
                            }
                        });
                    } else if (this.processes.get(aveActionDescription.getType()) != null) {
                        // Types with a registered handler apply that handler to each resolved
                        // target element.
                        runProcess(view, aveActionDescription);
                    } else {
                        Toast.makeText(this.context, "Unknown action : " + aveActionDescription.getType(), Toast.LENGTH_LONG).show();
                    }
                }
                // Runs for every non-null action handled here, whatever its type and whatever the
                // outcome above.
                DispatchListenersManager.getInstance().perform(new DispatchEvent(ActionListener.class) {
                    @Override
                    public final void dispatch(Object obj) {
                        ((ActionListener) obj).onAction(view, aveActionDescription);
                    }
                });
                if (this.readerView != null) {
                    this.readerView.globalListener.fireAction();
                }
            } else {
                // Queued for the page being navigated to; it runs and is broadcast only after
                // onPageSelected.
                deferAction(view, this.pendingArticleIndex, this.pendingPageIndex, aveActionDescription);
            }
        }
    }

    /**
     * A null target list, which comes only from the content ID "self", makes the sending view the
     * sole target, so the view must then be a LayoutElement. prepare runs once before the targets
     * and complete once after them, even when the list is empty. An exception from one target is
     * caught, so the remaining targets still run. onAction calls this only when a handler exists
     * for the type.
     */
    private void runProcess(View view, final AveActionDescription aveActionDescription) {
        List<LayoutElement<?>> targets = resolveTargets(view, aveActionDescription);
        if (targets == null) {
            targets = new ArrayList<>();
            targets.add((LayoutElement) view);
        }
        final ActionHandler actionHandler = this.processes.get(aveActionDescription.getType());
        actionHandler.prepare(aveActionDescription);
        for (LayoutElement<?> layoutElement : targets) {
            if (layoutElement != null) {
                if (actionHandler != null) {
                    try {
                        actionHandler.processWithView(this.context, view, layoutElement, aveActionDescription);
                    } catch (Exception e) {
                        new StringBuilder("AveAction throw exception with LayoutElement with id : ").append(layoutElement.getLayoutElementDescription().getID());
                    }
                } else {
                    new StringBuilder("Cannot define AveActionProcess for AveAction type : ").append(aveActionDescription.getType());
                }
            }
        }
        actionHandler.complete(this.context, aveActionDescription);
    }

    /**
     * With direction NONE, the element gets the absolute index. With PREVIOUS or NEXT, the
     * neighbouring index is computed from the element's current index (3 with NEXT gives 4) and
     * the element receives onStart or onStop. With a group, the resulting index is stored under
     * the group; for several targets the last one written stays.
     */
    private ActionHandler changeIndexProcess = new ActionHandler() {
        @Override
        public final void process(Context context, LayoutElement<?> layoutElement, AveActionDescription aveActionDescription) {
            int contentIndex;
            int index = ((AveActionChangeContentIndex) aveActionDescription).getIndex();
            if (((AveActionChangeContentIndex) aveActionDescription).getDirection() == AveActionChangeContentIndex.Direction.NONE) {
                layoutElement.onContentIndexSet(index);
                contentIndex = index;
            } else {
                if (((AveActionChangeContentIndex) aveActionDescription).getDirection() == AveActionChangeContentIndex.Direction.PREVIOUS) {
                    contentIndex = layoutElement.getContentIndex() - 1;
                    layoutElement.onStart();
                } else if (((AveActionChangeContentIndex) aveActionDescription).getDirection() == AveActionChangeContentIndex.Direction.NEXT) {
                    contentIndex = layoutElement.getContentIndex() + 1;
                    layoutElement.onStop();
                } else {
                    contentIndex = index;
                }
            }
            if (aveActionDescription.getGroupID() != null) {
                LayoutElementStore.getInstance().setGroupValue(aveActionDescription.getGroupID(), "change_content_index", contentIndex);
            }
        }
    };
    /**
     * Elements added from outside through addLayoutElements. They are searched before the page's
     * elements when targets are resolved.
     */
    public List<LayoutElement<?>> layoutElements;
    /**
     * May stay null; failures are then dropped.
     */
    public ActionFailureListener listener;
    /**
     * Anchor name to anchor, from the document. It is null when there is no document.
     */
    private Map<String, Anchor> anchors;
    /**
     * Hidden value 0 shows, 1 hides, and any other value toggles. For a toggle in a persistent
     * group, the group state computed in prepare decides for every member, so they switch together
     * instead of each flipping its own visibility. A positive fade duration animates over that
     * duration; otherwise the default animation is used.
     */
    private ActionHandler hideProcess = new ActionHandler() {
        // Visibility shared by the group, toggled through the persisted "hidden" value
        boolean shown = true;

        @Override
        public final void process(Context context, LayoutElement<?> layoutElement, AveActionDescription aveActionDescription) {
            boolean show;
            boolean visible = true;
            switch (((AveActionHideElement) aveActionDescription).getHidden()) {
                case 0:
                    show = true;
                    break;
                case 1:
                    show = false;
                    break;
                default:
                    // A plain toggle follows each element's own current visibility.
                    show = !layoutElement.isShown();
                    if (aveActionDescription.getGroupID() != null && ((AveActionHideElement) aveActionDescription).isPersistent()) {
                        show = this.shown;
                        break;
                    }
            }
            if (((AveActionHideElement) aveActionDescription).getFadeDuration() > 0.0f) {
                if (!show) {
                    visible = false;
                }
                // The fade duration is truncated to a whole number by the long cast, for example
                // 250.7 becomes 250.
                layoutElement.setVisibilityWithAnimation(!visible ? View.INVISIBLE : View.VISIBLE, (long) ((AveActionHideElement) aveActionDescription).getFadeDuration());
                return;
            }
            if (!show) {
                visible = false;
            }
            layoutElement.setVisibilityWithAnimation(!visible ? View.INVISIBLE : View.VISIBLE);
        }

        // Computes the group's next state once per action run. Hidden 0 gives true and 1 gives
        // false. A toggle reads the stored "hidden" group value, default true, which holds the
        // inverse of the last shown state, so reading it as the new state flips it. For example:
        // nothing stored gives shown; complete stores false; the next toggle reads false and
        // hides; complete stores true; and so on.
        @Override
        public final void prepare(AveActionDescription aveActionDescription) {
            if (aveActionDescription.getGroupID() != null) {
                this.shown = true;
                switch (((AveActionHideElement) aveActionDescription).getHidden()) {
                    case 0:
                        this.shown = true;
                        return;
                    case 1:
                        this.shown = false;
                        return;
                    default:
                        this.shown = LayoutElementStore.getInstance().getGroupBoolean(Arrays.asList(aveActionDescription.getGroupID()), "hidden", true);
                        return;
                }
            }
        }

        // Writes the group state only for persistent group actions; non-persistent ones leave the
        // store untouched. Persistent show or hide actions also write, so a later toggle flips
        // from them. For example, a hide stores true and the next toggle shows.
        @Override
        public final void complete(Context context, AveActionDescription aveActionDescription) {
            super.complete(context, aveActionDescription);
            if (aveActionDescription.getGroupID() != null && ((AveActionHideElement) aveActionDescription).isPersistent()) {
                LayoutElementStore.getInstance().setGroupValue(aveActionDescription.getGroupID(), "hidden", !this.shown);
            }
        }
    };
    private ActionHandler startAnimationProcess = new ActionHandler() {
        @Override
        public final void process(Context context, LayoutElement<?> layoutElement, AveActionDescription aveActionDescription) {
            layoutElement.scheduleAutoPlay();
        }
    };
    /**
     * The target is cast to LEMap without a check. A target of another kind throws, and runProcess
     * catches that per element. The camera moves first, then the map type is set.
     */
    private ActionHandler mapLocationProcess = new ActionHandler() {
        @Override
        public final void process(Context context, LayoutElement<?> layoutElement, AveActionDescription aveActionDescription) {
            AveActionMapGoToLocation aveActionMapGoToLocation = (AveActionMapGoToLocation) aveActionDescription;
            LEMap map = (LEMap) layoutElement;
            double latitude = aveActionMapGoToLocation.getLatitude();
            double longitude = aveActionMapGoToLocation.getLongitude();
            float zoom = aveActionMapGoToLocation.getZoom();
            LEMapDescription.LEMapType mapType = aveActionMapGoToLocation.getMapType();
            map.mapView.moveCamera(latitude, longitude, zoom);
            map.mapView.setMapType(mapType);
        }
    };
    private ActionHandler stopAnimationProcess = new ActionHandler() {
        @Override
        public final void process(Context context, LayoutElement<?> layoutElement, AveActionDescription aveActionDescription) {
            layoutElement.cancelAutoPlay();
        }
    };
    /**
     * Targets that are not media elements are skipped.
     */
    private ActionHandler mediaGoToProcess = new ActionHandler() {
        @Override
        public final void process(Context context, LayoutElement<?> layoutElement, AveActionDescription aveActionDescription) {
            if (layoutElement instanceof LayoutElementMedia) {
                ((LayoutElementMedia) layoutElement).handleGoTo((AveActionMediaGoTo) aveActionDescription);
            }
        }
    };
    private ActionHandler mediaPauseProcess = new ActionHandler() {
        @Override
        public final void process(Context context, LayoutElement<?> layoutElement, AveActionDescription aveActionDescription) {
            if (layoutElement instanceof LayoutElementMedia) {
                ((LayoutElementMedia) layoutElement).pauseMedia();
            }
        }
    };
    private ActionHandler mediaResumeProcess = new ActionHandler() {
        @Override
        public final void process(Context context, LayoutElement<?> layoutElement, AveActionDescription aveActionDescription) {
            if (layoutElement instanceof LayoutElementMedia) {
                ((LayoutElementMedia) layoutElement).resumeMedia();
            }
        }
    };
    /**
     * Moves a sublayout to the anchor named by the marker ID in the cached document anchors. A
     * name that is not found passes a null anchor on.
     */
    private ActionHandler subLayoutMarkerProcess = new ActionHandler() {
        @Override
        public final void process(Context context, LayoutElement<?> layoutElement, AveActionDescription aveActionDescription) {
            if (layoutElement instanceof LESubLayout) {
                String markerId = ((AveActionGoToMarker) aveActionDescription).getMarkerId();
                Anchor anchor = ActionController.this.anchors.get(markerId);
                ((LESubLayout) layoutElement).goToAnchor(anchor);
            }
        }
    };
    /**
     * Media elements start playing. Web views receive the action's XML in their JavaScript when
     * the action carries XML. Other targets are skipped.
     */
    private ActionHandler webStartProcess = new ActionHandler() {
        @Override
        public final void process(Context context, LayoutElement<?> layoutElement, AveActionDescription aveActionDescription) {
            if (layoutElement instanceof LayoutElementMedia) {
                ((LayoutElementMedia) layoutElement).startMedia();
            } else if ((aveActionDescription instanceof IAveActionXML) && (layoutElement instanceof LEWebView)) {
                ((LEWebView) layoutElement).sendActionToJs(((AveActionStartGame) aveActionDescription).getXML());
            }
        }
    };
    private ActionHandler mediaStopProcess = new ActionHandler() {
        @Override
        public final void process(Context context, LayoutElement<?> layoutElement, AveActionDescription aveActionDescription) {
            if (layoutElement instanceof LayoutElementMedia) {
                ((LayoutElementMedia) layoutElement).stopMedia();
            }
        }
    };
    private ActionHandler fullscreenProcess = new ActionHandler() {
        @Override
        public final void process(Context context, LayoutElement<?> layoutElement, AveActionDescription aveActionDescription) {
            layoutElement.launchFullscreen();
        }
    };
    private ActionHandler startRecordProcess = new ActionHandler() {
        @Override
        public final void process(Context context, LayoutElement<?> layoutElement, AveActionDescription aveActionDescription) {
            if (layoutElement instanceof LESound) {
                ((LESound) layoutElement).startRecording();
            }
        }
    };
    private ActionHandler stopRecordProcess = new ActionHandler() {
        @Override
        public final void process(Context context, LayoutElement<?> layoutElement, AveActionDescription aveActionDescription) {
            if (layoutElement instanceof LESound) {
                ((LESound) layoutElement).stopRecording();
            }
        }
    };
    private ActionHandler discardRecordProcess = new ActionHandler() {
        @Override
        public final void process(Context context, LayoutElement<?> layoutElement, AveActionDescription aveActionDescription) {
            if (layoutElement instanceof LESound) {
                ((LESound) layoutElement).discardRecording();
            }
        }
    };
    /**
     * process has no view, so it delegates with a null view and the same checks.
     */
    private ActionHandler photoCaptureProcess = new ActionHandler() {
        @Override
        public final void process(Context context, LayoutElement<?> layoutElement, AveActionDescription aveActionDescription) {
            processWithView(context, null, layoutElement, aveActionDescription);
        }

        @Override
        public final void processWithView(Context context, View view, LayoutElement<?> layoutElement, AveActionDescription aveActionDescription) {
            if ((layoutElement instanceof PhotoCaptureListener) && (aveActionDescription instanceof AveActionPhotoCapture) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // Each ratio comes from the element's counterpart in that orientation's layout, or
                // is 0 when there is none. For example, vertical 0 and horizontal 1.5 become 1.5
                // for both.
                float verticalRatio = ActionController.computeOrientationRatio(ActionController.this, layoutElement, LayoutDescription.LAYOUT_ORIENTATION_VERTICAL);
                float horizontalRatio = ActionController.computeOrientationRatio(ActionController.this, layoutElement, LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL);
                // If one orientation has no ratio, it borrows the other's, so both entries are set
                // whenever either layout has the element. The code needs SDK 14 or higher, an
                // PhotoCaptureListener target, and an AveActionPhotoCapture action. Otherwise only a
                // compatibility toast is shown.
                if (verticalRatio == 0.0f) {
                    verticalRatio = horizontalRatio;
                }
                if (horizontalRatio == 0.0f) {
                    horizontalRatio = verticalRatio;
                }
                ((AveActionPhotoCapture) aveActionDescription).addOrientationRatio(1, verticalRatio);
                ((AveActionPhotoCapture) aveActionDescription).addOrientationRatio(2, horizontalRatio);
                ((PhotoCaptureListener) layoutElement).handlePhotoCapture((AveActionPhotoCapture) aveActionDescription);
                return;
            }
            Toast.makeText(ActionController.this.context, EngineResources.string.afau_device_compatibility_error, Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Passes the triggering view to GenActionListener elements; reached through process, the view
     * is null. Other targets, or other action classes, are skipped.
     */
    private ActionHandler genActionProcess = new ActionHandler() {
        @Override
        public final void process(Context context, LayoutElement<?> layoutElement, AveActionDescription aveActionDescription) {
            processWithView(context, null, layoutElement, aveActionDescription);
        }

        @Override
        public final void processWithView(Context context, View view, LayoutElement<?> layoutElement, AveActionDescription aveActionDescription) {
            if ((layoutElement instanceof GenActionListener) && (aveActionDescription instanceof AveGenAction)) {
                ((GenActionListener) layoutElement).onViewAction(view, (AveGenAction)aveActionDescription);
            }
        }
    };
    /**
     * Hands the action description to the element as its new tap actions.
     */
    private ActionHandler tapActionsProcess = new ActionHandler() {
        @Override
        public final void process(Context context, LayoutElement<?> layoutElement, AveActionDescription aveActionDescription) {
            layoutElement.setTapActions(aveActionDescription);
        }
    };
    /**
     * Applies only to image elements with a set-image-file-source action; the image is loaded from
     * that action's file source.
     */
    private ActionHandler imageSourceProcess = new ActionHandler() {
        @Override
        public final void process(Context context, LayoutElement<?> layoutElement, AveActionDescription aveActionDescription) {
            if ((layoutElement instanceof LEImage) && (aveActionDescription instanceof AveActionSetImageFileSource)) {
                ((LEImage) layoutElement).setBitmapFromFileSource(((AveActionSetImageFileSource) aveActionDescription).getFileSource());
            }
        }
    };
    /**
     * Binds the target sublayout's current layout container to this sublayout's container. Nothing
     * happens until the target reports a ready layout. The target is found by ID the same way as
     * other targets, so it may be a freshly created element instead of one on the page.
     */
    private ActionHandler bindSubLayoutProcess = new ActionHandler() {
        @Override
        public final void process(Context context, LayoutElement<?> layoutElement, AveActionDescription aveActionDescription) {
            if ((layoutElement instanceof LESubLayout) && (aveActionDescription instanceof AveActionBindSubLayout)) {
                LESubLayout subLayout = (LESubLayout) layoutElement;
                LESubLayout targetSubLayout = (LESubLayout) ActionController.this.findLayoutElement(layoutElement, ((AveActionBindSubLayout) aveActionDescription).getTargetToBindTo());
                if (targetSubLayout.isLayoutReady()) {
                    targetSubLayout.getCurrentLayoutContainer().boundLayoutContainer = subLayout.getCurrentLayoutContainer();
                }
            }
        }
    };

    /**
     * Starts with no pending navigation (indices -1), empty queues, and one handler per
     * element-targeting type.
     */
    private ActionController(Context context) {
        this.layoutElements = new ArrayList();
        this.context = context;
        this.navigationPending = new AtomicBoolean(false);
        this.pendingActions = new HashMap<>();
        this.pendingKey = new Point(-1, -1);
        this.pendingArticleIndex = -1;
        this.pendingPageIndex = -1;
        this.processes = new SparseArray<>();
        // The mapping goes by handler, not by name: START runs the web/media start handler, RESET
        // resumes media, PAUSE stops media, and TOGGLE pauses media.
        this.processes.put(AveActionDescription.ACTION_TYPE_CHANGECONTENTINDEX, this.changeIndexProcess);
        this.processes.put(AveActionDescription.SPECIAL_ACTION_TYPE_GOTO_MARKER, this.subLayoutMarkerProcess);
        this.processes.put(AveActionDescription.ACTION_TYPE_HIDEELEMENT, this.hideProcess);
        this.processes.put(AveActionDescription.ACTION_TYPE_COLLECTIONSHOWFULLSCREEN, this.fullscreenProcess);
        this.processes.put(AveActionDescription.ACTION_TYPE_START, this.webStartProcess);
        this.processes.put(AveActionDescription.ACTION_TYPE_RESET, this.mediaResumeProcess);
        this.processes.put(AveActionDescription.ACTION_TYPE_PAUSE, this.mediaStopProcess);
        this.processes.put(AveActionDescription.ACTION_TYPE_TOGGLE, this.mediaPauseProcess);
        this.processes.put(AveActionDescription.ACTION_TYPE_STARTANIMATION, this.startAnimationProcess);
        this.processes.put(AveActionDescription.ACTION_TYPE_STOPANIMATION, this.stopAnimationProcess);
        this.processes.put(AveActionDescription.SPECIAL_ACTION_TYPE_MEDIA_GOTO, this.mediaGoToProcess);
        this.processes.put(AveActionDescription.ACTION_TYPE_STARTRECORD, this.startRecordProcess);
        this.processes.put(AveActionDescription.ACTION_TYPE_STOPRECORD, this.stopRecordProcess);
        this.processes.put(AveActionDescription.ACTION_TYPE_DELETERECORD, this.discardRecordProcess);
        this.processes.put(AveActionDescription.ACTION_TYPE_CAPTURE, this.photoCaptureProcess);
        this.processes.put(AveActionDescription.SPECIAL_ACTION_TYPE_MAP_GOTO_LOCATION, this.mapLocationProcess);
        this.processes.put(AveActionDescription.SPECIAL_ACTION_SET_IMAGE_FILESOURCE, this.imageSourceProcess);
        this.processes.put(AveActionDescription.SPECIAL_ACTION_SET_TAP_ACTIONS, this.tapActionsProcess);
        this.processes.put(AveActionDescription.SPECIAL_ACTION_BIND_SUBLAYOUT, this.bindSubLayoutProcess);
        this.processes.put(AveActionDescription.ACTION_TYPE_GENERIC, this.genActionProcess);
    }

    /**
     * Appended with no duplicate check. These elements are searched before the page's elements.
     */
    public final void addLayoutElements(List<LayoutElement<?>> list) {
        this.layoutElements.addAll(list);
    }

    /**
     * Priority is content ID, then group ID, then channel, where -1 means none; with none of them
     * the list is empty and no handler call runs. The content-ID lookup runs before the "self"
     * test, and "self" then returns null so runProcess targets the sender. An unknown ID puts a
     * null in the list, which runProcess skips.
     */
    public final List<LayoutElement<?>> resolveTargets(View view, AveActionDescription aveActionDescription) {
        List<LayoutElement<?>> list;
        if (aveActionDescription.getContentID() != null) {
            list = new ArrayList<>();
            list.add(findLayoutElement(view, aveActionDescription.getContentID()));
            if (aveActionDescription.getContentID().equals("self")) {
                list = null;
            }
        } else if (aveActionDescription.getGroupID() != null) {
            String groupID = aveActionDescription.getGroupID();
            list = new ArrayList<>();
            list.addAll(LayoutElementUtils.findElementsByGroup(groupID, collectLayoutElements(view)));
        } else if (aveActionDescription.getChannel() != -1) {
            int channel = aveActionDescription.getChannel();
            list = new ArrayList<>();
            list.addAll(LayoutElementUtils.findElementsByChannel(channel, collectLayoutElements(view)));
        } else {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * This builds a new list on each call: the externally added elements, then the elements of the
     * page of the element sending the action (a page may be loaded beside the shown one, or while
     * the pager makes it), or else of the reader view's current layout container. An element in
     * both appears twice.
     */
    private List<LayoutElement<?>> collectLayoutElements(View view) {
        ArrayList elements = new ArrayList();
        elements.addAll(this.layoutElements);
        if (this.readerView != null) {
            LayoutContainer page = view instanceof LayoutElement ? ((LayoutElement<?>) view).getLayoutContainerParent() : null;
            elements.addAll((page != null && !(page instanceof SubLayoutContainer) ? page : this.readerView.getCurrentLayoutContainer()).getLayoutElements());
        }
        return elements;
    }

    /**
     * Live elements are searched first. When none matches and a document exists, a new element is
     * built from the document's description with that ID, which is a different instance from any
     * collected element. Null is returned when neither source has the ID.
     */
    private LayoutElement<?> findLayoutElement(View view, String id) {
        LayoutElement<?> element = LayoutElementUtils.findElementById(id, collectLayoutElements(view));
        if (element == null && this.document != null) {
            LayoutElementDescription description = this.document.findLayoutElementDescriptionByID(id);
            if (description != null) {
                return LayoutElementFactoryRegistry.createElement(description, this.context);
            }
            return element;
        } else if (element != null) {
            return element;
        } else {
            return null;
        }
    }

    // Queues an action to be run once the given article page is displayed
    private void deferAction(View view, int articleIndex, int pageIndex, AveActionDescription aveActionDescription) {
        // A negative page, such as the -1 from a go-to-article by document-wide page index, is
        // queued under page 0. flushPendingActions clamps the same way, so the keys match.
        if (pageIndex < 0) {
            pageIndex = 0;
        }
        // The shared key is used only for the lookup; a new Point is stored because pendingKey is
        // mutated on later calls.
        this.pendingKey.set(articleIndex, pageIndex);
        PendingAction pendingAction = this.pendingActions.get(this.pendingKey);
        if (pendingAction == null) {
            // Only the first queuing call's view is kept for a page; later actions for that page
            // replay with it.
            pendingAction = new PendingAction(view, new ArrayList());
            this.pendingActions.put(new Point(articleIndex, pageIndex), pendingAction);
        }
        pendingAction.descriptions.add(aveActionDescription);
    }

    /**
     * Pending state is cleared and this listener removed before flushing, so the replayed actions
     * run instead of being queued again. A replayed navigation action can set the pending state
     * again.
     */
    @Override
    public final void onPageSelected(ReaderViewAbs readerView, int articleIndex, int pageIndex, boolean isDoublePage, int nextInnerPage) {
        this.navigationPending.set(false);
        this.pendingArticleIndex = -1;
        this.pendingPageIndex = -1;
        if (this.readerView != null) {
            this.readerView.listeners.remove(this);
        }
        flushPendingActions();
    }

    /**
     * Flushes the queue of the page now shown, which is not necessarily the pending target. A
     * queue for a page not reached stays in the map. The entry is removed before replay, so
     * actions queued during replay for the same page start a new entry. Entries without a view are
     * not replayed and stay queued.
     */
    private void flushPendingActions() {
        int pageIndex = 0;
        if (this.readerView != null) {
            int currentArticleIndex = this.readerView.getCurrentArticleIndex();
            int currentPageIndex = this.readerView.getCurrentPageIndex();
            if (currentPageIndex >= 0) {
                pageIndex = currentPageIndex;
            }
            this.pendingKey.set(currentArticleIndex, pageIndex);
            PendingAction pendingAction = this.pendingActions.get(this.pendingKey);
            if (pendingAction != null && pendingAction.view != null && pendingAction.descriptions != null) {
                this.pendingActions.remove(this.pendingKey);
                for (AveActionDescription aveActionDescription : pendingAction.descriptions) {
                    onAction(pendingAction.view, aveActionDescription);
                }
            }
        }
    }

    /**
     * Needs a document. The reader factory is built by reflection from the context and the
     * resolved path of the action's file source. A history entry records the current document path
     * and the states of the elements in the current container. A location is added only when both
     * its type and its value are non-empty. start(this) routes the outcome back to
     * onDocTypeDetermined or onDocTypeDeterminationException.
     */
    private void openReaderModal(final AveActionDescription aveActionDescription) {
        if (this.document != null) {
            try {
                FileSource fileSource = ((AveActionReadModalAVE) aveActionDescription).getFileSource();
                // The factory class is looked up by name at run time. If the class or its
                // constructor is absent, the exception goes to the catch and ends as the error
                // dialog.
                IReaderFactory factory = (IReaderFactory) Class.forName("com.ralvavan.dp.reader.ReaderFactory").getConstructor(Context.class, String.class).newInstance(this.context, this.document.getPathForFileSource(fileSource));
                DocumentHistoryEntry documentHistoryEntry = new DocumentHistoryEntry();
                documentHistoryEntry.setDocumentPath(this.document.getDocumentPath());
                if (this.readerView != null) {
                    // States come only from the current layout container; elements elsewhere are
                    // not recorded.
                    for (LayoutElement<?> layoutElement : this.readerView.getCurrentLayoutContainer().getLayoutElements()) {
                        LayoutElementState state = layoutElement.createElementState();
                        if (state != null) {
                            documentHistoryEntry.addLEState(layoutElement.getLayoutElementDescription().getID(), state);
                        }
                    }
                }
                if (!TextUtils.isEmpty(((AveActionReadModalAVE) aveActionDescription).getReaderLocationType()) && !TextUtils.isEmpty(((AveActionReadModalAVE) aveActionDescription).getReaderLocation())) {
                    ReaderLocation location = ReaderLocation.createReaderLocation(((AveActionReadModalAVE) aveActionDescription).getReaderLocationType());
                    location.setLocation(((AveActionReadModalAVE) aveActionDescription).getReaderLocation());
                    factory.putExtraLocation(location);
                }
                factory.putExtraHistoryEntry(documentHistoryEntry);
                factory.start(this);
            } catch (Exception e) {
                // Any failure while building or starting the factory is shown with the same dialog
                // as a failed document-type lookup.
                onDocTypeDeterminationException(e);
            }
        }
    }

    /**
     * Checks for a null listener, so callers can report without checking it themselves.
     */
    private void notifyActionFailed(AveActionDescription aveActionDescription) {
        if (this.listener != null) {
            this.listener.onExecuteActionsFailed(aveActionDescription);
        }
    }
}
