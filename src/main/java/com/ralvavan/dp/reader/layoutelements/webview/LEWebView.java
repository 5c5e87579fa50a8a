/*
 * Hosts a WebView inside a reader page and bridges it to the reader's actions, dialogs and touch
 * routing. onLoad or onStartContent creates and configures the view on webViewHandler and sets
 * needsLoad; onLayout calls loadContent once the view has a size, and onPageFinished shows the
 * page, fades it in and marks it Loaded. The page talks to Java through three registered bridge
 * objects: dict values requested by ID with getDictValue come back through passDictValue. While
 * the reader rescales, a bitmap snapshot replaces the live view until showWebViewTask restores it.
 * CustomWebView decides per touch whether the page or the surrounding EventWellLayout handles the
 * gesture.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.engine.HighscoreDialog;
import com.ralvavan.dp.reader.engine.ReaderConfig;
import com.ralvavan.dp.reader.layoutelements.GenActionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.layoutelements.draw.LEDraw;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.webview.server.ServerRunner;
import com.ralvavan.dp.reader.layoutelements.webview.server.WebViewServer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEWebViewDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWebViewDescription.ScrollableZone;
import com.ralvavan.dp.reader.model.layoutelements.quizz.QuizzConnectionData;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.ViewUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * LayoutElement de type WebView
 */
@TargetApi(19)
public class LEWebView extends LayoutElement<LEWebViewDescription> implements Animation.AnimationListener, HighscoreDialog.CloseListener, GenActionListener<AveActionDescription> {

    //region [ Variable ]

    public WebView webView;

    /**
     * Indeterminate spinner centred over the element; loadContent shows it and onPageFinished
     * hides it again.
     */
    protected ProgressBar progressBar;
    /**
     * Deferred work runs through this handler in the order it was posted: web view setup, bridge
     * callbacks and the delayed showWebViewTask.
     */
    public Handler webViewHandler;

    /**
     * Set only when fadeIn finishes and cleared in destroyWebView; setFactorScale takes a snapshot
     * only while it is true, so no snapshot is taken of a page that has not faded in.
     */
    private boolean animationEnded;

    /**
     * Displays the alternate image from onLoad, the scaling snapshot, or the fallback after a load
     * error. It is not a child until setFactorScale or onReceivedError adds it.
     */
    LEImage placeholderImage;

    /**
     * Last bitmap from renderToBitmap, passed back into it on the next scale change and recycled
     * in onReset.
     */
    protected Bitmap snapshot;

    /**
     * Page zoom reported by onScaleChanged; touch handling and the debug overlay multiply view
     * sizes by it to map points to zone fractions.
     */
    private float zoomScale = 1;

    /**
     * Next ID handed out by getDictValue, starting at 0 and rising by one per request.
     */
    protected Integer requestCounter = 0;
    /**
     * Starts true and is cleared by onStartContent. A page that finishes loading while it is still
     * true, such as a preload, appears without the fade-in.
     */
    protected AtomicBoolean loadDeferred = new AtomicBoolean(true);

    /**
     * Listeners waiting for a dict value, keyed by request ID; getDictValue adds an entry and
     * passDictValue removes it after the callback.
     */
    @SuppressLint("UseSparseArrays")
    protected Map<Integer, DictRequestListener> dictListeners = new HashMap<Integer, DictRequestListener>();

    /**
     * Set by loadContent and cleared when the fade-in starts, so only the first finish after a
     * load fades in.
     */
    protected boolean pageLoading;
    /**
     * When false, setFactorScale leaves the live web view in place; the page can switch it through
     * WebViewOptionsInterface.
     */
    private boolean scaleFeatureEnabled;
    /**
     * True from the snapshot swap until showWebViewTask runs, so a burst of scale changes takes
     * only one snapshot.
     */
    private boolean transitioning;

    /**
     * Undoes the snapshot swap: resizes the web view to the current bounds, shows it and fades the
     * placeholder out over 200 ms. setFactorScale removes and reposts it on each call, so it runs
     * 1 s after the last scale change.
     */
    private Runnable showWebViewTask = new Runnable() {

        @Override
        public void run() {
            if (webView != null) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) bounds.size.width,
                        (int) bounds.size.height);
                webView.setLayoutParams(layoutParams);
                webView.setVisibility(View.VISIBLE);
                webView.requestLayout();
            }

            placeholderImage.setVisibilityWithAnimation(View.INVISIBLE, 200);
            transitioning = false;
        }
    };

    /**
     * 375 ms fade from transparent to opaque, started in onPageFinished; this element listens so
     * onAnimationEnd can set animationEnded.
     */
    protected AlphaAnimation fadeIn;

    /**
     * Set when a web view has been prepared; onLayout consumes it to call loadContent exactly once
     * per preparation.
     */
    private boolean needsLoad = false;

    /**
     * Local server started for quiz pages that have connection data and a controller listener;
     * stopped and dropped in onReset.
     */
    protected WebViewServer webServer;

    /**
     * Receives the touch events that EventWellLayout routes to this element; CustomWebView
     * compares it with the receiver found for each touch.
     */
    protected LEWebViewDefaultHandler eventWellListener;

    //endregion

    public LEWebView(Context context) {
        super(context);

        // The web view is created lazily by setUpWebView, never in the constructor.
        transitioning = false;
        webView = null;

        fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(375L);
        fadeIn.setInterpolator(new AccelerateInterpolator());
        fadeIn.setAnimationListener(this);
        // With fill-before enabled the starting alpha of 0 applies before the animation begins, so
        // the page does not flash fully opaque.
        fadeIn.setFillBefore(true);
        fadeIn.setFillEnabled(true);
        pageLoading = false;

        scaleFeatureEnabled = true;

        eventWellListener = new LEWebViewDefaultHandler(this);

        // Created before initViews and before any setup runnable is posted to it.
        webViewHandler = SafeHandler.getInstance().createHandler();
        initViews();
    }

    private void initViews() {
        // Only the progress bar is added as a child here; the placeholder stays detached until it
        // is needed.
        placeholderImage = new LEImage(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        placeholderImage.setLayoutParams(layoutParams);
        placeholderImage.setBackgroundColor(Color.TRANSPARENT);
        placeholderImage.setVisibility(View.VISIBLE);

        progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        progressBar.setLayoutParams(layoutParams);
        addView(progressBar);
    }

    public final void setUpWebView() {
        // Reuses an existing web view: on a second call it is detached and reattached with fresh
        // settings and clients, so two setup runnables racing each other still yield one view.
        if (webView == null) {
            webView = new CustomWebView(getContext());
        } else {
            removeView(webView);
        }


        // Size comes from bounds in pixels, truncated to int, e.g. 512.7 × 300.2 becomes 512 ×
        // 300.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) bounds.size.width,
                (int) bounds.size.height);
        webView.setLayoutParams(layoutParams);

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setPadding(0, 0, 0, 0);

        webView.setFocusable(true);

        // Installs the client that filters navigation, handles errors and runs the page-finished
        // steps; it is replaced on every setup.
        webView.setWebViewClient(new LEWebViewClient());

        if (ReaderConfig.debugMode) {
            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    return super.onJsAlert(view, url, message, result);
                }

                // console messages are consumed in debug mode
                @Override
                public boolean onConsoleMessage(ConsoleMessage message) {
                    return true;
                }
            });
        } else {
            webView.setWebChromeClient(new WebChromeClient());
        }

        // Index 0 places the web view beneath the progress bar and beneath a placeholder added
        // later, so both draw on top of it.
        addView(webView, 0);
    }

    @SuppressLint("NewApi")
    protected final void destroyWebView() {
        try {
            if (webView != null) {
                // The pending show task is removed first so it cannot touch the web view after
                // destroy.
                webViewHandler.removeCallbacks(showWebViewTask);
                removeView(webView);
                webView.stopLoading();
                webView.removeAllViews();
                // The view is detached and stopped before destroy; setting the field to null lets
                // setUpWebView build a fresh one next time.
                webView.destroy();
                webView = null;
                // Cleared so the next scale change waits for the new page to fade in before
                // snapshotting.
                animationEnded = false;

                removeView(placeholderImage);
            }
        } catch (Exception err) {
        }
    }


    @Override
    public void setBounds(Constants.Rect rect) {
        super.setBounds(rect);

        // Only resizes an existing web view; a later setUpWebView reads the new bounds itself.
        if (webView != null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) bounds.size.width,
                    (int) bounds.size.height);
            webView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void setFactorScale(double factorScale) {
        super.setFactorScale(factorScale);

        if (scaleFeatureEnabled) {

            // Cancelling first means each call pushes the restore back to 1 s after the latest
            // scale change.
            webViewHandler.removeCallbacks(showWebViewTask);

            // Example: three rapid calls while a page is shown take one snapshot on the first; the
            // other two only repost the restore task.
            if (!transitioning && animationEnded) {
                transitioning = true;
                try {
                    snapshot = renderToBitmap(snapshot);
                    placeholderImage.setImageBitmap(snapshot);
                    
                    // First transition: the placeholder is not yet a child, so it is added visible
                    // while the web view is hidden.
                    if(placeholderImage != null && placeholderImage.getParent() == null){
                        placeholderImage.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.INVISIBLE);
                        addView(placeholderImage);
                    }
                    else if (placeholderImage != null && placeholderImage.getParent() != null && placeholderImage.getVisibility() == View.INVISIBLE) {
                        placeholderImage.setVisibilityWithAnimation(View.VISIBLE, 0);
                        webView.setVisibility(View.INVISIBLE);
                    } else if (placeholderImage == null) {
                        initViews();
                        addView(placeholderImage);
                        webView.setVisibility(View.INVISIBLE);
                    }
                    else if (placeholderImage != null && placeholderImage.getParent() != null && placeholderImage.getVisibility() == View.VISIBLE && webView.getVisibility() == View.VISIBLE) {
                        placeholderImage.resetVisibilityAnimation();
                        placeholderImage.setVisibility(View.INVISIBLE);
                        placeholderImage.setVisibilityWithAnimation(View.VISIBLE, 0);
                        webView.setVisibility(View.INVISIBLE);
                    }



                } catch (OutOfMemoryError ooe) {

                }
            }

            webViewHandler.postDelayed(showWebViewTask, 1000L);
        }
    }

    @SuppressLint("NewApi")
    public final void applyWebViewSettings() {
        // The view accepts input only when the description allows interaction and gestures are not
        // blocked.
        webView.setEnabled(layoutElementDescription.isUserInteractionEnable() && !blockGesture);

        // Runs after setUpWebView, so these zoom settings override the fixed zoom off set in the
        // CustomWebView constructor.
        webView.getSettings().setSupportZoom(layoutElementDescription.canScale());
        webView.getSettings().setBuiltInZoomControls(layoutElementDescription.canScale());

        webView.setBackgroundColor(layoutElementDescription.isBackgroundTransparent() ?
                                    Color.TRANSPARENT : layoutElementDescription.getBackgroundColor());
    }

    @SuppressLint("NewApi")
    public final void loadContent() {

        FileSource fileSource = layoutElementDescription.getFileSource();

        // A directory source is redirected to its index.html, and only when that file exists; e.g.
        // "/data/book/page" becomes "/data/book/page/index.html", with the relative path updated
        // the same way.
        if(new File(fileSource.getAbsoluteFilePath()).isDirectory()) {
            String absoluteDir = fileSource.getAbsoluteFilePath();
            String relativeDir = fileSource.getRelativePath();

            if(!absoluteDir.endsWith("/")) {
                absoluteDir += "/";
            }

            if(!relativeDir.endsWith("/")) {
                relativeDir += "/";
            }

            if(new File(absoluteDir + "index.html").exists()) {
                String fullPath = absoluteDir+"index.html";
                String relativePath = relativeDir+"index.html";
                fileSource.setRelativePath(relativePath);
                fileSource.setAbsoluteFilePath(fullPath);
            }
        }

        String fullPath = fileSource.getAbsoluteFilePath();

        // Quiz elements get their connection parameters appended to the page path and, once per
        // element, a local web view server configured with the endpoint and credentials.
        if ("com.ralvavan.quizz2".equals(layoutElementDescription.getTypeID())) {
            // Without a connection from the host the quiz page is loaded without its parameters.
            if (fullPath.contains("index.html") && new File(fullPath).exists()
                    && getLayoutElementDescription().getReaderSettings().getQuizzConnectionData() != null) {
                QuizzConnectionData connectionData = getLayoutElementDescription().getReaderSettings().getQuizzConnectionData();
                fullPath += connectionData.getQuizzConnectionParams();
                fileSource.setAbsoluteFilePath(fullPath);

                if(webServer == null && getLayoutElementDescription().getReaderSettings().getWebServerControllerListener() != null) {
                    webServer = new WebViewServer(getContext());
                    WebViewServer.setControllerListener(getLayoutElementDescription().getReaderSettings().getWebServerControllerListener());
                    webServer.endPoint = connectionData.getEndPoint();
                    webServer.userName = connectionData.getUserName();
                    webServer.password = connectionData.getPassword();
                    ServerRunner.run(webServer);
                }
            }
        }

        // Re-read because the quiz branch may have changed the path stored in the file source.
        fullPath = fileSource.getAbsoluteFilePath();

        if (fileSource.getType() == Constants.FileSourceType.File || fileSource.getType() == Constants.FileSourceType.Folder) {
            fullPath = "file://" + fullPath;
        }

        // Remote PDF, DOC and PPT URLs are wrapped in an online document viewer address; the check
        // uses endsWith, so a URL with a query after the extension is loaded as is.
        if ((fullPath.endsWith(".pdf") || fullPath.endsWith(".doc") || fullPath.endsWith(".ppt"))
                && fileSource.getType() == Constants.FileSourceType.URL) {
            fullPath = "https://docs.google.com/viewer?embedded=true&url=" + fullPath;
        }

        // Lets onPageFinished know this finish belongs to a fresh load that may fade in.
        pageLoading = true;

        webView.loadUrl(fullPath);
        // The page stays hidden behind the spinner until onPageFinished shows it.
        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    //region [ LayoutElement ]

    @Override
    public void onLoad() {
        // Stays Loading until onPageFinished sets Loaded.
        setLoadContentState(Status.LoadState.Loading);

        // The alternate image loads into the placeholder now, so it is ready for scaling or a
        // failed load.
        if (layoutElementDescription.isAlternativeImageEnabled()) {
            placeholderImage.setLayoutElementDescription(layoutElementDescription.getAlternateImageDescription());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            placeholderImage.setLayoutParams(layoutParams);
            placeholderImage.doLoad();
        }

        // Preload only prepares the web view; the page loads from onLayout once the view has a
        // size.
        if (layoutElementDescription.hasRequestedPreload()) {
            webViewHandler.post(new Runnable() {

                @Override
                public void run() {
                    setUpWebView();
                    computeRoundedBounds();
                    applyWebViewSettings();
                    needsLoad = true;
                }
            });
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Layout runs before the size test, so right - left and bottom - top reflect the new
        // frame.
        super.onLayout(changed, left, top, right, bottom);

        // load the content once the view has a non-empty size
        if (needsLoad && webView != null && right - left > 0 && bottom - top > 0) {
            loadContent();
            needsLoad = false;
        }
    }

    @Override
    public void prepareContent() {

    }

    @Override
    public void onStartContent() {
        // Cleared before any setup so a page that finishes from now on fades in.
        loadDeferred.set(false);

        // A preloaded web view is left as it is; only an element that never preloaded builds its
        // view here.
        if (webView == null) {

            webViewHandler.post(new Runnable() {

                @Override
                public void run() {
                    setUpWebView();
                    computeRoundedBounds();
                    applyWebViewSettings();
                    needsLoad = true;
                    // The new view is resumed right away; loading itself still waits for onLayout.
                    webView.onResume();
                }
            });
        }

    }

    @Override
    public final void onPause() {
        // Pause is forwarded only when a web view exists.
        if (webView != null) {
            try {
                webView.onPause();
            } catch (NullPointerException npe) {
            }
        }
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onReset() {
        // Order: the web view is torn down first, then the snapshot is recycled, then the quiz
        // server is stopped.
        destroyWebView();

        if (snapshot != null) {
            snapshot.recycle();
        }

        if(webServer != null) {
            ServerRunner.stopInstance(webServer);
            webServer = null;
        }
    }

    @Override
    public final void onBeforeLoad() {
        super.onBeforeLoad();

        // The web view is paused while the reader loads and resumed in onAfterLoad.
        onPause();
    }

    @Override
    public final void onAfterLoad() {
        super.onAfterLoad();

        if (webView != null) {
            try {
                // Resume mirrors the pause done in onBeforeLoad.
                webView.onResume();
            } catch (NullPointerException npe) {
            }
        }
    }

    @Override
    public LayoutElementTouchListener<?> getEventWellListener() {
        return eventWellListener;
    }

    // fixed estimate of the memory used by the web view
    @Override
    protected final long computeMemorySize() {
        // 1048576 is 1024 × 1024, whatever page is shown.
        return 1048576;
    }

    //endregion

    //region [ Events ]

    protected final void computeRoundedBounds() {
        // Registers the bridges under the JavaScript names the page uses. Both setup runnables
        // call this before the page loads, because an object added through addJavascriptInterface
        // becomes visible to the page only from the next load.
        webView.addJavascriptInterface(new LEWebView.WebViewJavascriptInterface(), "WebViewJsInterface");
        webView.addJavascriptInterface(new LEWebView.WebViewOptionsJavascriptInterface(), "WebViewOptionsInterface");
        webView.addJavascriptInterface(touchResult, "afdp_android_touch");
    }

    //endregion

    protected void onPageLoaded(WebView view, String url) {

    }

    //region [ Js actions ]

    public final void sendActionToJs(final String action) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {

            // Runs on the Activity's UI thread, so the context must be an Activity.
            @Override
            public void run() {
                // Skips the call once the web view is destroyed or detached, e.g. after
                // onReceivedError removed it.
                if (webView != null && webView.getParent() != null) {
                    // The action is placed inside a double-quoted JavaScript string, which is why
                    // handleAction turns double quotes into single ones first.
                    ViewUtils.evaluateJavascript(webView, "afdp.callInAction(\"" + action + "\");");
                }
            }
        });
    }

    //endregion

    //region [ Actions ]

    public void startLoadTask(final String source) {
        // JavaScript calls JsActionToAndroid on a bridge thread; posting the loader moves the work
        // onto webViewHandler.
        Runnable task = new Runnable() {

            @Override
            public void run() {
                LEWebViewActionsLoader loader = new LEWebViewActionsLoader(source);
                loader.webView = LEWebView.this;
                loader.execute();
            }
        };

        webViewHandler.post(task);
    }

    public void handleAction(final AveGenAction action) {
        // Score saving: a score above zero opens the high-score dialog, whose close sends
        // didSaveScore; zero or less sends didSaveScore directly. E.g. "120" opens the dialog, "0"
        // does not, and a value that is not a number is ignored.
        if (action.getActionName().equals("saveScore")) {
            final LEWebView thisRef = this;
            getDictValue("score", false, new DictRequestListener() {

                @Override
                public void onValueRetreived(String value) {
                    try {
                        long val = Long.valueOf(value);
                        if (val > 0) {
                            HighscoreDialog dialog = new HighscoreDialog(getContext(), action.getContentID(),
                                    thisRef, val);
                            dialog.show();
                        } else {
                            sendActionToJs("<action targetId='self' name='didSaveScore' />");
                        }
                    } catch (NumberFormatException parseE) {

                    }
                }
            });
        } else if (action.getActionName().equals("webAction") && action.getActionKey() != null) {
            // Web actions are named by key and resolved against the description's action lists; an
            // unknown key or an empty list does nothing.
            List<AveActionDescription> aveActionsList = layoutElementDescription
                    .getAveActionsList(action.getActionKey());

            if (aveActionsList == null || aveActionsList.isEmpty()) {
                return;
            }

            for (AveActionDescription aveAction : aveActionsList) {
                if (aveAction != null && aveAction instanceof AveActionDescription) {
                    dispatchAction(aveAction);
                }
            }
        } else {
            // Any other action is sent to the page as flattened XML, posted to webViewHandler.
            Runnable task = new Runnable() {

                @Override
                public void run() {
                    // Example: `<action name="x">` then a newline becomes `<action name='x'>`, so
                    // the text fits in one JavaScript string literal.
                    String xml = action.getActionXml().replace("\"", "'");
                    xml = xml.replace("\n", "");
                    xml = xml.replace("\t", "");
                    sendActionToJs(xml);
                }
            };

            webViewHandler.post(task);
        }
    }

    @Override
    public void onViewAction(View v, AveGenAction action) {
        handleAction(action);
    }

    @Override
    public final void onResult(AveGenAction action, List<AveActionDescription> actions) {

    }

    @SuppressLint("UseSparseArrays")
    public void getDictValue(String dictKey, boolean isJSONStringify, DictRequestListener listener) {
        int newRequestId;

        // Each request gets its own ID, so answers that come back in any order reach the right
        // listener.
        synchronized (requestCounter) {
            newRequestId = requestCounter;
            requestCounter += 1;
        }

        // Example: ID 3, key "score", no stringify gives `WebViewJsInterface.passDictValue(3,
        // afdp.afDict['score']);`; with stringify the lookup is wrapped in JSON.stringify(...).
        // The key is inserted between single quotes as given.
        StringBuilder objectValue = new StringBuilder();
        objectValue.append("WebViewJsInterface.passDictValue(");
        objectValue.append(newRequestId);
        objectValue.append(", ");

        if (isJSONStringify) {
            objectValue.append("JSON.stringify(");
        }

        objectValue.append("afdp.afDict['");
        objectValue.append(dictKey);
        objectValue.append("']");

        if (isJSONStringify) {
            objectValue.append(")");
        }

        objectValue.append(")");

        objectValue.append(";");

        // The listener is stored before the script runs, so the answer cannot arrive before it is
        // registered.
        synchronized (dictListeners) {
            dictListeners.put(newRequestId, listener);
        }

        ViewUtils.evaluateJavascript(webView, objectValue.toString());
    }

    //endregion

    //region [ HighscoreDialog.CloseListener ]

    @Override
    public final void onClose() {
        // Closing the high-score dialog, saved or not, tells the page the score step is done.
        sendActionToJs("<action targetId='self' name='didSaveScore' />");
    }

    //endregion

    //region [ AnimationListener ]

    @Override
    public void onAnimationStart(Animation animation) {
        super.onAnimationStart(animation);


    }

    @Override
    public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);

        // Only the page fade-in counts; other animations on this element leave the flag unchanged.
        if (animation.equals(fadeIn)) {
            animationEnded = true;
        }
    }

    //endregion

    //region [ Classes ]

    protected class WebViewOptionsJavascriptInterface {

        WebViewOptionsJavascriptInterface() {

        }

        @JavascriptInterface
        public void setScaleFeatureEnabled(final boolean flag) {

            // Bridge methods are called off the UI thread, so the view change is posted to
            // webViewHandler.
            Runnable task = new Runnable() {

                @Override
                public void run() {
                    scaleFeatureEnabled = flag;
                    // Besides the flag, the web view is switched to fill its parent instead of the
                    // fixed bounds size.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    webView.setLayoutParams(layoutParams);
                    webView.requestLayout();
                }
            };

            webViewHandler.post(task);
        }

        @JavascriptInterface
        public void setScrollBarEnabled(final boolean flag) {
            Runnable task = new Runnable() {

                @Override
                public void run() {
                    // Both scroll bars follow the same flag.
                    webView.setVerticalScrollBarEnabled(flag);
                    webView.setHorizontalScrollBarEnabled(flag);
                }
            };

            webViewHandler.post(task);
        }
    }

    public class WebViewJavascriptInterface {

        WebViewJavascriptInterface() {

        }

        @JavascriptInterface
        public void JsActionToAndroid(String source) {
            // Hands the page's action source to LEWebViewActionsLoader through webViewHandler.
            startLoadTask(source);
        }

        @JavascriptInterface
        public void passDictValue(final String key, final String value) {
            Runnable task = new Runnable() {

                @Override
                public void run() {
                    // The key is the decimal request ID produced by getDictValue; an ID with no
                    // listener, such as one answered twice, is ignored.
                    Integer requestId = Integer.valueOf(key);
                    DictRequestListener listener;

                    synchronized (dictListeners) {
                        listener = dictListeners.get(requestId);
                    }

                    if (listener != null) {
                        listener.onValueRetreived(value);
                    }

                    // Removal after the callback means each ID is answered at most once.
                    synchronized (dictListeners) {
                        dictListeners.remove(requestId);
                    }
                }
            };

            webViewHandler.post(task);
        }
    }

    public interface DictRequestListener {

        /**
         * Called on webViewHandler with the raw value the page passed back, or with JSON text when
         * getDictValue asked for stringify.
         */
        @JavascriptInterface
        public void onValueRetreived(String value);
    }

    public final class LEWebViewClient extends WebViewClient {
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {

            // HTTP and HTTPS links load in this same view and tel: links open the dialer;
            // returning true keeps the WebView from loading any URL itself, so every other scheme
            // is ignored.
            if (url.startsWith("http")) {
                view.loadUrl(url);
            } else if (url.startsWith("tel:")) {
                view.getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            }

            return true;
        }

        @Override
        public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // cancel() stops the load for any certificate error.
            handler.cancel();
        }

        @Override
        public final void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);

            // Keeps the zoom used to map touches to scrollable-zone fractions.
            zoomScale = newScale;

            // Redraw so the debug overlay follows the new zoom.
            webView.invalidate();
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Subclass hook, called before the scroll-test script is injected.
            onPageLoaded(view, url);

            // Defines afdp_android_scroll_test on every finished load, since a new document loses
            // functions from the previous one. Starting at the element under the point, it walks
            // up the parents, checks whether each can move in the requested direction, tries the
            // scroll and, if the element moved, restores its position and stops; the result goes
            // to afdp_android_touch.cb and is also returned.
            String jsFunc = "function afdp_android_scroll_test(touch_x, touch_y, dir_x, dir_y) {" + "var el = document.elementFromPoint(touch_x, touch_y);"
                    + "var result;while(el && !(el instanceof Document)) {result = false;" + "var scrollX = el.scrollLeft;" + "var scrollY = el.scrollTop;"
                    + "var maxScrollX = (el.scrollWidth - el.clientWidth);" + "var maxScrollY = (el.scrollHeight - el.clientHeight);"
                    + "if(dir_x > 0) result = scrollX < 0;else if(dir_x < 0) result = (scrollX + dir_x) > maxScrollX;" + "else if(dir_y < 0) result = scrollY > 0;"
                    + "else if(dir_y > 0) result = (scrollY + dir_y) < maxScrollY;" + "if(result) {"
                    + "el.scrollLeft = Math.min(el.scrollLeft + dir_x, maxScrollX);" + "el.scrollTop = Math.min(el.scrollTop + dir_y, maxScrollY);"
                    + "if(el.scrollLeft != 0 || el.scrollTop != 0) {" + "el.scrollLeft = scrollX;el.scrollTop = scrollY;break;}}" + "el = el.parentNode;}"
                    + "afdp_android_touch.cb(result);return result;" + "};";

            ViewUtils.evaluateJavascript(webView, jsFunc);

            // show the web view
            webView.setVisibility(View.VISIBLE);

            progressBar.setVisibility(View.GONE);

            // fade the web view in
            if (pageLoading && !loadDeferred.get()) {
                webView.startAnimation(fadeIn);
                pageLoading = false;
            }

            // Every finished page, including pages reached through links, reports Loaded.
            setLoadContentState(Status.LoadState.Loaded);

        }


        @Override
        public final void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            final LayoutElement<LEWebViewDescription> thisView = LEWebView.this;

            // On a load error the web view is detached from whatever parent holds it.
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }

            // The placeholder replaces the failed page, added only if it is not already a child of
            // this element.
            if (placeholderImage.getParent() != thisView) {
                addView(placeholderImage);
            }
        }
    }

    //endregion

    // asks the page whether the element under the touch can still scroll in the given direction
    final boolean canScrollInDirection(float touch_x, float touch_y, float dx, float dy) {
        // Skips the page query when both deltas are below 1, such as 0 and 0.5 or -5 and 0, and
        // answers true.
        if (dx < 1 && dy < 1) {
            return true;
        }

        // The lock is taken before the script runs; TouchResult.cb unlocks it when the page
        // answers, and tryLock waits at most 20 ms for that answer.
        scrollLock.lock();
        ViewUtils.evaluateJavascript(webView, "afdp_android_scroll_test(" + (int) touch_x + "," + (int) touch_y + ","
                + (int) dx + "," + (int) dy + ");");

        try {
            scrollLock.tryLock(20, TimeUnit.MILLISECONDS);

            // Returns the value in consumed after the wait.
            return touchResult.consumed;
        } catch (InterruptedException e) {

        } finally {
            scrollLock.unlock();
        }

        // Reached only after an interruption, which counts as scrollable.
        return true;
    }

    private final class TouchResult {

        /**
         * Written by the page's callback on a bridge thread and read by the touch handler after
         * the wait.
         */
        public boolean consumed;

        @JavascriptInterface
        public void cb(boolean result) {
            consumed = result;
            scrollLock.unlock();
        }
    }

    private final TouchResult touchResult = new LEWebView.TouchResult();
    private LEDraw.BooleanLock scrollLock = new LEDraw.BooleanLock(false);

    public class CustomWebView extends WebView {

        /**
         * downPoint and rawDownPoint hold the ACTION_DOWN position in view and screen coordinates;
         * lastPoint is the last move the page kept.
         */
        protected PointF downPoint = new PointF(), lastPoint = new PointF();
        protected PointF rawDownPoint = new PointF();
        protected Paint debugPaint = new Paint();

        public CustomWebView(Context context) {
            super(context);

            if (ReaderConfig.debugMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }

            // Page scripts, file and content access, DOM storage and databases are enabled for
            // every element.
            getSettings().setJavaScriptEnabled(true);
            getSettings().setAllowFileAccess(true);
            getSettings().setSaveFormData(true);
            getSettings().setAllowContentAccess(true);
            getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Only the quiz page, which posts its results to the local web view server,
                // keeps cross-origin access from its file URL.
                boolean quizz = "com.ralvavan.quizz2".equals(layoutElementDescription.getTypeID());
                getSettings().setAllowFileAccessFromFileURLs(quizz);
                getSettings().setAllowUniversalAccessFromFileURLs(quizz);
            }

            getSettings().setDisplayZoomControls(false);
            getSettings().setLoadWithOverviewMode(true);
            getSettings().setUseWideViewPort(true);

            // 100 means the page starts at 100 percent; zoom support stays off here until
            // applyWebViewSettings applies canScale.
            setInitialScale(100);
            getSettings().setSupportZoom(false);

            getSettings().setAppCacheEnabled(true);

            getSettings().setDomStorageEnabled(true);
            getSettings().setGeolocationEnabled(true);

            getSettings().setDatabaseEnabled(true);

        }

        private void forwardTouchToWell(MotionEvent event) {
            // The container skips its next intercept and receives a synthetic ACTION_DOWN at the
            // original screen down point and down time, so its own gesture starts where the finger
            // first landed; the current event is not forwarded.
            EventWellLayout.getForContext(getContext()).skipNextIntercept();

            MotionEvent newEvent = MotionEvent.obtain(event.getDownTime(), event.getDownTime(), MotionEvent.ACTION_DOWN,
                    rawDownPoint.x, rawDownPoint.y, event.getMetaState());
            EventWellLayout.getForContext(getContext()).onTouchEvent(newEvent);
            newEvent.recycle();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // With interaction disabled the event is not consumed and the page never sees it.
            if (!layoutElementDescription.isUserInteractionEnable()) {
                return false;
            }

            // Each gesture measures its movement from this down point.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downPoint.set(event.getX(), event.getY());
                rawDownPoint.set(event.getRawX(), event.getRawY());
                lastPoint.set(downPoint);
            }

            boolean isFilteredTap = false;
            // A touch that stays within the touch slop on both axes counts as a tap and skips
            // every routing branch; e.g. with slop 16 a move of 10 × 4 is a tap.
            float tapDelta = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            float dx = Math.abs(event.getX() - downPoint.x);
            float dy = Math.abs(event.getY() - downPoint.y);

            if (Math.max(dx, dy) < tapDelta) {
                isFilteredTap = true;
            }

            if (layoutElementDescription != null) {
                // filter the event for the basic actions
                EventWellLayout wellLayout = EventWellLayout.getForContext(getContext());
                float touch_x = event.getRawX();
                float touch_y = event.getRawY();

                // screenPoint is shared with the well layout; the first receiver whose
                // isPointValid accepts it owns the touch.
                wellLayout.screenPoint.x = touch_x;
                wellLayout.screenPoint.y = touch_y;

                GestureListener listener = null;
                for (GestureListener curListener : wellLayout.eventReceivers) {
                    if (curListener.isPointValid(wellLayout.screenPoint)) {
                        listener = curListener;
                        break;
                    }
                }

                // events aimed at another receiver are dropped, except moves
                if (listener != getEventWellListener() && event.getActionMasked() != MotionEvent.ACTION_MOVE) {
                    return false;
                }

                // if we have a fixed page, route the event as usual
                if (!layoutElementDescription.canScroll() && layoutElementDescription.canScale() && event.getPointerCount() == 1 && !isFilteredTap) {
                    return super.onTouchEvent(event);
                } else if (!layoutElementDescription.canScale() && event.getActionMasked() == MotionEvent.ACTION_MOVE
                        && event.getPointerCount() > 1 && !isFilteredTap) {
                    forwardTouchToWell(event);
                    return false;
                } else // if the page does not scroll, hand the move over to the container
                    if (!layoutElementDescription.canScroll() && event.getActionMasked() == MotionEvent.ACTION_MOVE
                        && event.getPointerCount() == 1 && !isFilteredTap) {
                    forwardTouchToWell(event);
                    return false;
                }
                // if we have multiple scrollable areas
                else if (layoutElementDescription.getScrollableZones().size() > 0
                        && event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !isFilteredTap) {
                    touch_x = event.getX();
                    touch_y = event.getY();

                    float normalizedX = (touch_x + getScrollX()) / (webView.getWidth() * zoomScale);
                    float normalizedY = (getScrollY() + touch_y) / (webView.getHeight() * zoomScale);

                    ScrollableZone.Dir elementDir = ScrollableZone.Dir.NONE;
                    // find a zone which can be scrolled
                    for (ScrollableZone zone : layoutElementDescription.getScrollableZones()) {
                        if (normalizedX > zone.x1 && normalizedX < zone.x2 && normalizedY > zone.y1
                                && normalizedY < zone.y2) {
                            elementDir = zone.dir;
                            break;
                        }
                    }

                    switch (elementDir) {
                        case NONE:
                            forwardTouchToWell(event);
                            return false;
                        case HORIZONTAL:
                            // A horizontal zone gives up mostly vertical drags: e.g. slop 16, dx
                            // 5, dy 30 gives 25 > 16, so the container takes it. VERTICAL mirrors
                            // this.
                            if ((dy - dx) > tapDelta) {
                                forwardTouchToWell(event);
                                return false;
                            }
                            break;
                        case VERTICAL:
                            if ((dx - dy) > tapDelta) {
                                forwardTouchToWell(event);
                                return false;
                            }
                            break;
                        default:
                            break;
                    }

                    // The scroll step is measured from the last kept point and is positive when
                    // the finger moves left or up; a BOTH zone leaves both at 0 and skips the page
                    // query.
                    float dXScroll = 0, dYScroll = 0;
                    if (elementDir == ScrollableZone.Dir.HORIZONTAL)
                        dXScroll = lastPoint.x - event.getX();
                    if (elementDir == ScrollableZone.Dir.VERTICAL)
                        dYScroll = lastPoint.y - event.getY();

                    if (elementDir == ScrollableZone.Dir.HORIZONTAL || elementDir == ScrollableZone.Dir.VERTICAL) {
                        // The down point is scaled by the zoom and offset by the scroll before the
                        // page checks the element under it; if that element cannot scroll, the
                        // container takes the move.
                        if (!canScrollInDirection(downPoint.x * zoomScale + getScrollX(),
                                downPoint.y * zoomScale + getScrollY(), dXScroll, dYScroll)) {
                            forwardTouchToWell(event);
                            return false;
                        }
                    }

                    // Updated only when the page keeps the move, so a forwarded move does not
                    // shift the reference point.
                    lastPoint.set(event.getX(), event.getY());
                }

            }

            // Taps, moves the page keeps, and anything no branch claimed go to the WebView's own
            // handling.
            return super.onTouchEvent(event);

        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Debug overlay: flags and size as text, then each scrollable zone, or the whole view
            // crossed out when there are none.
            if (ReaderConfig.debugMode) {

                debugPaint.setColor(Color.GREEN);

                canvas.drawText("canScroll: " + layoutElementDescription.canScroll(), 0, 24, debugPaint);
                canvas.drawText("canScale: " + layoutElementDescription.canScale(), 0, 36, debugPaint);
                canvas.drawText("Dim: " + getWidth() + " " + getHeight(), 0, 48, debugPaint);

                if (layoutElementDescription.getScrollableZones().size() > 0) {
                    for (ScrollableZone zone : layoutElementDescription.getScrollableZones()) {
                        // Zone corners are fractions times view size times zoom, then times the
                        // view's own scale, the inverse of the mapping used in onTouchEvent.
                        float x0 = zone.x1 * getWidth() * zoomScale;
                        float x0Scaled = x0 * getScaleX();
                        float x1 = zone.x2 * getWidth() * zoomScale;
                        float x1Scaled = x1 * getScaleX();
                        float y0 = zone.y1 * getHeight() * zoomScale;
                        float y0Scaled = y0 * getScaleY();
                        float y1 = zone.y2 * getHeight() * zoomScale;
                        float y1Scaled = y1 * getScaleY();

                        // The translucent fill colour depends on the zone direction; horizontal
                        // and vertical share one.
                        switch (zone.dir) {
                            case NONE:
                                debugPaint.setColor(0x33FF0000);
                                break;
                            case HORIZONTAL:
                            case VERTICAL:
                                debugPaint.setColor(0x330000FF);
                                break;
                            case BOTH:
                                debugPaint.setColor(0x3300FF00);
                                break;
                        }

                        canvas.drawRect(x0Scaled, y0Scaled, x1Scaled, y1Scaled, debugPaint);

                        // Each zone gets an outline and both diagonals, with its direction name
                        // drawn at the top left.
                        debugPaint.setColor(0x33000000);

                        canvas.drawLine(x0Scaled, y0Scaled, x1Scaled, y0Scaled, debugPaint);
                        canvas.drawLine(x1Scaled - 1, y0Scaled, x1Scaled - 1, y1Scaled, debugPaint);
                        canvas.drawLine(x1Scaled, y1Scaled - 1, x0Scaled, y1Scaled - 1, debugPaint);
                        canvas.drawLine(x0Scaled, y1Scaled, x0Scaled, y0Scaled, debugPaint);
                        canvas.drawLine(x0Scaled, y0Scaled, x1Scaled, y1Scaled, debugPaint);
                        canvas.drawLine(x1Scaled, y0Scaled, x0Scaled, y1Scaled, debugPaint);

                        debugPaint.setColor(Color.GREEN);
                        canvas.drawText(zone.dir.toString(), x0Scaled, y0Scaled + 15, debugPaint);
                    }
                } else {
                    // With no zones the whole view is filled and crossed out.
                    debugPaint.setColor(0x66FF0000);
                    canvas.drawRect(0, 0, getWidth(), getHeight(), debugPaint);
                    canvas.drawLine(0, 0, getWidth(), getHeight(), debugPaint);
                    canvas.drawLine(getWidth(), 0, 0, getHeight(), debugPaint);
                }
            }
        }

    }

}
