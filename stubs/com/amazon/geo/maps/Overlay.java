/*
 * Stand-in for Amazon Maps' Overlay: something drawn over a map that may take taps.
 */
package com.amazon.geo.maps;

public abstract class Overlay {

    public boolean onTap(GeoPoint point, MapView mapView) {
        return false;
    }
}
