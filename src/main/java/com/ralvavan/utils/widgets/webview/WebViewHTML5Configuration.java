package com.ralvavan.utils.widgets.webview;

import android.os.Build;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Settings a WebView needs for HTML5 pages: JavaScript, DOM storage and databases, media played without a gesture.
 */
public final class WebViewHTML5Configuration {

    private WebViewHTML5Configuration() {
    }

    /**
     * Replaces any chrome client already set on the view.
     */
    public static void applyHTML5Configuration(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Lays the page out at its viewport width and zooms out to fit the view.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // This setting exists from API level 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        // HTML5 video, alerts and progress need a chrome client
        webView.setWebChromeClient(new WebChromeClient());
    }
}
