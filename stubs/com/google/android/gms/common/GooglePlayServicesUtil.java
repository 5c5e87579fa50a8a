/*
 * Stand-in for Google Play services' GooglePlayServicesUtil: the Play services stood in for
 * here are always present.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    public static final int SUCCESS = 0;

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS, context ignored.
        return SUCCESS;
    }
}
