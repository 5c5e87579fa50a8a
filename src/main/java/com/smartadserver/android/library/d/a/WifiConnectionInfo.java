/*
 * A concrete ConnectionInfo that adds nothing beyond the superclass constructor.
 */
package com.smartadserver.android.library.d.a;

import android.net.ConnectivityManager;

public final class WifiConnectionInfo extends ConnectionInfo {
    public WifiConnectionInfo(String deviceId, String operatorName, String networkName, ConnectivityManager connectivityManager) {
        super(deviceId, operatorName, networkName, connectivityManager);
    }
}
