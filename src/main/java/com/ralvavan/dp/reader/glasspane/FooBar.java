/*
 * Shows web content in a sliding panel that fills the glasspane content area. When the FOO feature
 * is shown with a non-null extra, extra.toString() is loaded into the panel's WebView. Taps on
 * links are intercepted: only URLs beginning with "http" are loaded, in the same WebView, and
 * other schemes are dropped. Any fade-out of the glasspane closes the panel. Every method other
 * than the constructors and initView uses _view without a null check.
 */
package com.ralvavan.dp.reader.glasspane;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvavan.dp.reader.engine.ReaderConfig;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.utils.widgets.SlidingView;

public class FooBar extends Glasspane.GlasspaneBar {

    protected FooView _view;

    /**
     * Lets a subclass reuse the web panel under another feature or group code.
     */
    public FooBar(Glasspane associatedGlasspane, int featureCode, int groupCode) {
        super(associatedGlasspane, featureCode, groupCode);
    }

    /**
     * This is the constructor Glasspane calls reflectively for names in its bar class list.
     */
    public FooBar(Glasspane associatedGlasspane) {
        super(associatedGlasspane, Glasspane.FEATURE_FOO, Glasspane.GROUP_READERUI);
    }

    @Override
    public View initView(Context context, String tourPath, final AVEDocument currentDocument, final ReaderView readerView) {
        if (_view == null) {
            // The instance initializer of an anonymous subclass sets layout params that make the
            // panel fill the CONTENT area of GlasspaneLayout.
            _view = new FooView(context){{setLayoutParams(new GlasspaneLayout.LayoutParams(GlasspaneLayout.LayoutParams.MATCH_PARENT, GlasspaneLayout.LayoutParams.MATCH_PARENT, GlasspaneLayout.LayoutParams.Position.CONTENT));}};
        }
        return _view;
    }

    @Override
    public View getView() {
        return _view;
    }

    @Override
    public void onFadeOut(boolean fadingOut) {
        // Closes the panel without looking at the flag. Glasspane calls this both when a fade-out
        // starts and when it ends.
        _view.setState(false);
    }

    @Override
    public void setFeatureState(boolean shown, boolean animate, Object extra) {
        super.setFeatureState(shown, animate, extra);
        // The panel slides first; a null extra, as sent by toggleFoo or hideAllFeatures, keeps the
        // page already loaded.
        _view.setState(shown, animate);
        if (extra != null) {

            // setFooVisibility passes a Uri here, so its string form becomes the URL.
            _view.getInternalView().loadUrl(extra.toString());
        }
    }

    @Override
    public void toggleBarState() {
        _view.toggle();
    }

    @Override
    public boolean getBarState() {
        return _view.isShown();
    }



    public static class FooView extends SlidingView {
        /**
         * Assigned inside the setContentView argument, so it refers to the same WebView the panel
         * displays.
         */
        WebView _webView;

        @TargetApi(19)
        public FooView(Context context) {
            super(context);
                setContentView(_webView = new WebView(context) {{
                    // setWebContentsDebuggingEnabled is static and exists only from API 19, so it
                    // is guarded by the version check and applies to all WebViews in the process.
                    if (ReaderConfig.debugMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
                        WebView.setWebContentsDebuggingEnabled(true);
                    }
                    // JavaScript, file access, app cache, database and DOM storage are all turned
                    // on for loaded pages.
                    getSettings().setJavaScriptEnabled(true);
                    getSettings().setAllowFileAccess(true);
                    getSettings().setAppCacheEnabled(true);
                    getSettings().setDatabaseEnabled(true);
                    getSettings().setDomStorageEnabled(true);
                    // These two setters exist only from API 16, and both keep file-URL pages from
                    // reaching other file or cross-origin content.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        getSettings().setAllowFileAccessFromFileURLs(false);
                        getSettings().setAllowUniversalAccessFromFileURLs(false);
                    }
                    if (ReaderConfig.debugMode) {
                        setWebChromeClient(new WebChromeClient(){
                            @Override
                            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                                // The message text includes source and line of the page's console
                                // call.
                                String logMsg = "Console message from " + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + " : " + consoleMessage.message();
                                // Returning true marks the console message as handled by this
                                // client.
                                return true;
                            }
                        });
                    } else {
                        setWebChromeClient(new WebChromeClient());
                    }
                    setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // The prefix test matches both http and https; the URL is loaded in
                            // this same view.
                            if (url.startsWith("http")) {
                                view.loadUrl(url);
                            }
                            // Always returning true means the WebView never navigates by itself,
                            // so non-http links do nothing.
                            return true;
                        }
                    });
                }});
            setSlidingSide(3);
        }

        public WebView getInternalView() {
            return _webView;
        }
    }
}
