/*
 * Shows a block of HTML text inside a web view. The text comes from the element's description,
 * whose HTML template has its viewport, body style and body text placeholders filled in by
 * buildHtml. onLoad marks the element loaded at once. onStartContent builds and configures the web
 * view, attaches it, then posts the first page load to the UI handler. A "setText" action runs an
 * ActionExecutor whose result comes back through onResult, which rebuilds the HTML and reloads it.
 * onRelease stops, detaches and destroys the web view.
 */
package com.ralvavan.dp.reader.layoutelements.text;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.EngineResources;
import com.ralvavan.dp.reader.layoutelements.ActionExecutor;
import com.ralvavan.dp.reader.layoutelements.GenActionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.layoutelements.webview.WebViewHelper;
import com.ralvavan.dp.reader.layoutelements.webview.WebViewTouch;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LETextDescription;
import com.ralvavan.utils.SafeHandler;

import java.util.List;
import java.util.Map;

/**
 * Displays a text.
 */
@SuppressLint("NewApi")
public class LEText extends LayoutElement<LETextDescription> implements GenActionListener<Map<String, String>> {

    // Display
    protected boolean hasHtmlContent = false;

    // Attributes
    WebViewTouch webView = null;

    // Listener
    protected TextTouchListener eventWellListener = new TextTouchListener(this);

    // scale screen fit
    private double screenScale = 1;

    // Handler
    protected Handler uiHandler = SafeHandler.getInstance().createHandler();

    public LEText(Context context) {
        super(context);

        // Transparent background to have the text on the page background
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected final long computeMemorySize() {
        // Reports no memory footprint for this element, whatever its content.
        return 0;
    }

    @Override
    public LayoutElementTouchListener<?> getEventWellListener() {
        // Hands no listener to the element framework; the TextTouchListener field is only given to
        // the web view in onStartContent.
        return null;
    }

    @Override
    public final void onLoad() {

        // No asynchronous loading is needed here: the HTML is only built and loaded once
        // onStartContent runs.
        setLoadContentState(Status.LoadState.Loaded);
    }

    @Override
    public final void prepareContent() {

        // nothing
    }

    @Override
    public final void onStartContent() {

        // A fresh web view is inflated from the engine layout on each start and sized to fill the
        // element; it is inflated without a parent and attached further down with addView.
        webView = (WebViewTouch) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                EngineResources.layout.afdpreaderengine_webview, null);
        webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // add event well
        webView.setLayoutElementEventWellRef(eventWellListener);

        WebViewHelper.configure(webView);

        // No available scale
        webView.getSettings().setSupportZoom(false);
        webView.setInitialScale(1);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Pages with SSL certificate errors are refused instead of being loaded.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // make it visible!
                LEText.this.webView.setVisibility(View.VISIBLE);

                // Runs after every finished load, including reloads from onResult, so the web view
                // is shown again each time.
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        webView.setWebChromeClient(new WebChromeClient());

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        addView(webView);

        // Possible user interaction
        if (!layoutElementDescription.isUserInteractionEnable()) {
            // The description decides whether the web view reacts to gestures at all.
            webView.setGestureEnable(false);
        } else {
            webView.setGestureEnable(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Background color
        webView.setBackgroundColor(layoutElementDescription.getBackgroundColor());

        /*
         * Load HTML content
         */
        uiHandler.post(new Runnable() {

            @Override
            public void run() {

                // Avoid to manage empty content
                if (layoutElementDescription.getHTMLContentWithStyle() != null) {

                    // The load is posted rather than done inline. A description with no HTML
                    // template skips the load entirely and leaves the empty web view attached.
                    String html = buildHtml(layoutElementDescription.getContentText());

                    // If the raw content is empty, the web view is detached and the element paints
                    // the description's background color itself. onResult re-attaches the web view
                    // if a later setText arrives.
                    if (!TextUtils.isEmpty(layoutElementDescription.getBrutContent())) {
                        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                    } else {
                        removeView(webView);
                        setBackgroundColor(layoutElementDescription.getBackgroundColor());
                    }
                }
            }
        });
    }

    @Override
    public final void onPause() {

        // nothing
    }

    @Override
    public final void onRelease() {

        // Teardown exceptions are swallowed so release never throws; the null check covers a
        // release before onStartContent created the web view.
        try {
            if (webView != null) {
                webView.stopLoading();
                removeView(webView);
                webView.destroy();
            }
        } catch (Exception e) {

            // nothing to do
        }
    }

    @Override
    public final void onReset() {

        // nothing
    }

    /**
     * Fills the description's HTML template with a viewport width, a body size and the given text.
     * The size is the element bounds divided by the parent scale and the screen fit scale,
     * truncated to int. For example, a width of 1000 with parentScale 2 and screenScale 1.25 gives
     * 1000 / 2 / 1.25 = 400 px.
     */
    final String buildHtml(final String contentText) {

        // Refreshed on every call so a changed screen fit scale is picked up by each rebuild.
        screenScale = getLayoutContainerParent().getScreenFitScale();

        int width = (int) (bounds.size.width / parentScale / screenScale);
        int height = (int) (bounds.size.height / parentScale / screenScale);

        String htmlSansStyle = layoutElementDescription.getHTMLContentWithStyle();

        // Plain string replacement on the three fixed markers; a template lacking a marker is
        // returned with that part unchanged.
        return htmlSansStyle
                .replace("--afdpaddviewport--", "<meta name=\"viewport\" content=\"width=" + width + "\" />")
                .replace("--afdpbodystyle--", "width:" + width + "px;height:" + height + "px;margin-left:2px;margin-top:0px;margin-right:12px;margin-bottom:2px;")
                .replace("--afdpbodytext--", contentText);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ralvavan.dp.reader.layoutelements.GenActionListener#onViewAction
     * (android.view.View, com.ralvavan.dp.reader.model.actions.AveGenAction)
     */
    @Override
    public final void onViewAction(View view, final AveGenAction action) {

        // Only "setText" actions are handled; any other action name is ignored. The executor runs
        // on the UI handler, and its result is delivered to onResult through resultListener.
        if (action.getActionName().equals("setText")) {

            uiHandler.post(new Runnable() {

                @Override
                public void run() {

                    ActionExecutor myAveActionExecutor = new ActionExecutor(action);
                    myAveActionExecutor.resultListener = LEText.this;
                    myAveActionExecutor.execute();
                }
            });
        }
    }

    @Override
    public final void onResult(AveGenAction action, List<Map<String, String>> dataResultList) {

        // Only the first result map is used, and only its "text" entry; null or empty lists, maps
        // or text leave the current page as it is. This relies on onStartContent having already
        // created webView.
        if (action.getActionName().equals("setText")) {
            if (dataResultList != null && dataResultList.size() > 0) {
                Map<String, String> dataResult = dataResultList.get(0);
                if (dataResult != null && dataResult.size() > 0) {
                    if (dataResult.get("text") != null) {

                        // generate the new html content
                        String html = buildHtml(dataResult.get("text"));

                        // Re-attaches the web view if onStartContent removed it because the
                        // initial content was empty.
                        if (webView.getParent() == null) {
                            addView(webView);
                        }

                        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                    }
                }
            }
        }
    }
}
