/*
 * Stand-in for Google Play services maps' BitmapDescriptor: the look of a marker, here its hue.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
