/*
 * Holds the system ConnectivityManager, which Tracker.processHit queries for Wi-Fi and mobile
 * state, and a connected flag that processHit sets when either one is up.
 */
package com.jalravia;

import android.content.Context;
import android.net.ConnectivityManager;

public final class NetworkMonitor {
    public final ConnectivityManager connectivityManager;
    boolean connected = false;

    public enum Reachability {
        NotReachable(0),
        ReachableViaWiFi(1),
        ReachableViaWWAN(2);

        private int code;
        
        private Reachability(int code) {
            this.code = code;
        }
    }


    public NetworkMonitor(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
