/*
 * Stand-in for Amazon Maps' MapView: a view group that keeps the centre, the zoom, the satellite
 * switch and the overlays of a map (no tiles are drawn).
 */
package com.amazon.geo.maps;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    GeoPoint center = new GeoPoint(0, 0);

    int zoomLevel = 1;

    private boolean satellite;

    private boolean builtInZoomControls;

    private final List<Overlay> overlays = new ArrayList<Overlay>();

    private final MapController controller = new MapController(this);

    private final Projection projection = new Projection(this);

    public MapView(Context context, String apiKey) {
        super(context);
    }

    public MapController getController() {
        return controller;
    }

    public Projection getProjection() {
        return projection;
    }

    /**
     * Overlays added here are never drawn or given taps, unlike the library's MapView.
     */
    public List<Overlay> getOverlays() {
        return overlays;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public void setSatellite(boolean satellite) {
        this.satellite = satellite;
    }

    public boolean isSatellite() {
        return satellite;
    }

    public void setBuiltInZoomControls(boolean on) {
        builtInZoomControls = on;
    }

    /**
     * Empty, and setBuiltInZoomControls only stores its flag, so no zoom controls ever appear,
     * unlike the library.
     */
    public void displayZoomControls(boolean takeFocus) {
    }

    /**
     * Places a child view at a point of the map.
     */
    public static class LayoutParams extends FrameLayout.LayoutParams {

        public GeoPoint point;

        public int x;

        public int y;

        public int alignment;

        public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
            super(width, height);
            this.point = point;
            this.x = x;
            this.y = y;
            this.alignment = alignment;
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
