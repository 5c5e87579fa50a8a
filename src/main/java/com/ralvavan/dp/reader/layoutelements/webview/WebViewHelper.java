/*
 * Applies one fixed set of WebSettings to a web view: scripts and script-opened windows, file and
 * content access, DOM and database storage, and overview-mode layout with a wide view port and no
 * zoom buttons.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Gives a web view the settings the reader's HTML content needs: scripts, local files, storage
 * and a wide view port.
 */
public final class WebViewHelper {

    private WebViewHelper() {
    }

    public static void configure(WebView webView) {
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);

        // The two file-URL setters exist from API 16 on, so the guard keeps them off older
        // versions; pages loaded from file URLs may then not reach other files or other origins by
        // script.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setDisplayZoomControls(false);
    }
}
