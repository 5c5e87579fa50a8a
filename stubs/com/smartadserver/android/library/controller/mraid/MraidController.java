/*
 * Stand-in for the Smart AdServer SDK's MRAID controller (com.smartadserver.android.library.controller.mraid.MraidController):
 * holds the bridge that runs JavaScript in the ad's WebView and the last tilt of the device.
 */
package com.smartadserver.android.library.controller.mraid;

import android.webkit.WebView;

public class MraidController {

    /**
     * Runs JavaScript in the WebView of the ad.
     */
    public static class MraidBridge {

        private final WebView webView;

        public MraidBridge(WebView webView) {
            this.webView = webView;
        }

        public void executeJavascript(String javascript) {
            if (webView != null) {
                webView.loadUrl("javascript:" + javascript);
            }
        }
    }

    public MraidBridge bridge;

    /**
     * Last tilt of the device, from the accelerometer
     */
    public float tiltX;

    public float tiltY;

    public float tiltZ;

    public MraidController(WebView webView) {
        bridge = new MraidBridge(webView);
    }
}
