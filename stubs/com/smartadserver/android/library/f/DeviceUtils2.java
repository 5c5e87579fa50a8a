/*
 * Stand-in for the Smart AdServer SDK's device helper (com.smartadserver.android.library.f.DeviceUtils2):
 * the device and network lookups read from the Android system services.
 */
package com.smartadserver.android.library.f;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceUtils2 {

    private static boolean loggingEnabled = false;

    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    /**
     * @return the Android id of the device
     */
    public static String getDeviceIdentifier(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceId(Context context) {
        return getDeviceIdentifier(context);
    }

    public static String getOperatorName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null ? telephonyManager.getNetworkOperatorName() : null;
    }

    public static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
