/*
 * Stand-in for Amazon Maps' MyLocationOverlay: shows the device location, here the last fix the
 * system location service knows.
 */
package com.amazon.geo.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class MyLocationOverlay extends Overlay {

    private final Context context;

    private boolean myLocationEnabled;

    public MyLocationOverlay(Context context, MapView mapView) {
        this.context = context;
    }

    /**
     * Always returns true and starts no location updates, unlike the library, which returns false
     * when no provider can be enabled.
     */
    public boolean enableMyLocation() {
        myLocationEnabled = true;
        return true;
    }

    public void disableMyLocation() {
        myLocationEnabled = false;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public Location getLastFix() {
        if (!myLocationEnabled) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        try {
            return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }
}
