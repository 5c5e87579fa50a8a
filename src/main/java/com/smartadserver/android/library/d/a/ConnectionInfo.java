/*
 * An abstract holder for a device id, an operator name, a network name and a ConnectivityManager,
 * all set in the constructor.
 */
package com.smartadserver.android.library.d.a;

import android.net.ConnectivityManager;

public abstract class ConnectionInfo {
    public String deviceId;
    public String operatorName;
    public String networkName;
    protected ConnectivityManager connectivityManager;
    private long lastRefreshTime = 0;

    public ConnectionInfo(String deviceId, String operatorName, String networkName, ConnectivityManager connectivityManager) {
        this.deviceId = deviceId;
        this.operatorName = operatorName;
        this.networkName = networkName;
        this.connectivityManager = connectivityManager;
    }
}
