/*
 * Stand-in for Google Play services maps' MapsInitializer: there is nothing to set up.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) throws GooglePlayServicesNotAvailableException {
        if (context == null) {
            throw new GooglePlayServicesNotAvailableException(1);
        }
    }
}
