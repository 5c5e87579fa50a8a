/*
 * Stand-in for Amazon Maps' OverlayItem: a point with a title and a snippet.
 */
package com.amazon.geo.maps;

public class OverlayItem {

    private final GeoPoint point;

    private final String title;

    private final String snippet;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
