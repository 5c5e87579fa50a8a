/*
 * Stand-in for Google Play services' GooglePlayServicesUtil: the GoogleCloudMessaging stand-in is
 * the only service used, and it is always there.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    public static final int SUCCESS = 0;

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return SUCCESS;
    }
}
