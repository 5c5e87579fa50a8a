/*
 * Stand-in for Amazon Maps' MapController: moves the centre and the zoom of its map.
 */
package com.amazon.geo.maps;

public class MapController {

    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void animateTo(GeoPoint point) {
        mapView.center = point;
    }

    public int setZoom(int zoomLevel) {
        mapView.zoomLevel = Math.max(1, Math.min(21, zoomLevel));
        return mapView.zoomLevel;
    }
}
