/*
 * Builds a WifiConnectionInfo from DeviceUtils2 lookups when it is given a non-null context. A
 * null context leaves every field null.
 */
package com.smartadserver.android.library.d.a;

import android.content.Context;

import com.smartadserver.android.library.f.DeviceUtils2;

public class NetworkInfoProvider {
    private static final String TAG = NetworkInfoProvider.class.getSimpleName();
    private Context context;
    private ConnectionInfo connectionInfo;
    private String deviceIdentifier;

    public NetworkInfoProvider(Context context) {
        if (context != null) {
            this.context = context;
            deviceIdentifier = DeviceUtils2.getDeviceIdentifier(context);
            // The device identifier is passed in the networkName position.
            connectionInfo = new WifiConnectionInfo(DeviceUtils2.getDeviceId(context), DeviceUtils2.getOperatorName(context), deviceIdentifier, DeviceUtils2.getConnectivityManager(context));
            return;
        }
        if (connectionInfo != null) {
            connectionInfo.connectivityManager = null;
        }
    }
}
