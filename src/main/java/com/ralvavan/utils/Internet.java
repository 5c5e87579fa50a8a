/*
 * Reports network state through ConnectivityManager: whether the active network is available and
 * connected, and whether the Wi-Fi network is connected.
 */
package com.ralvavan.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Internet {

    /**
     * Checks access to the internet
     */
    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // All three checks must hold; a null active network short-circuits to false before the
        // other two calls.
        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks access to the wifi network
     */
    public static boolean checkWifiConnection(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (connManager != null)
            networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A missing ConnectivityManager and missing Wi-Fi NetworkInfo both end here as false.
        if (networkInfo == null)
            return false;

        return networkInfo.isConnected();
    }
}
