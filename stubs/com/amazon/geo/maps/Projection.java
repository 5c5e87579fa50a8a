/*
 * Stand-in for Amazon Maps' Projection: turns a point into view pixels (Web Mercator, 256 px tiles).
 */
package com.amazon.geo.maps;

import android.graphics.Point;

public class Projection {

    private final MapView mapView;

    Projection(MapView mapView) {
        this.mapView = mapView;
    }

    public Point toPixels(GeoPoint point, Point out) {
        if (out == null) {
            out = new Point();
        }
        double worldSize = 256.0 * Math.pow(2, mapView.zoomLevel);
        double x = worldX(point, worldSize) - worldX(mapView.center, worldSize);
        double y = worldY(point, worldSize) - worldY(mapView.center, worldSize);
        out.x = (int) Math.round(x + mapView.getWidth() / 2.0);
        out.y = (int) Math.round(y + mapView.getHeight() / 2.0);
        return out;
    }

    private static double worldX(GeoPoint point, double worldSize) {
        return (point.getLongitudeE6() / 1E6 + 180.0) / 360.0 * worldSize;
    }

    private static double worldY(GeoPoint point, double worldSize) {
        double sin = Math.sin(Math.toRadians(point.getLatitudeE6() / 1E6));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }
}
