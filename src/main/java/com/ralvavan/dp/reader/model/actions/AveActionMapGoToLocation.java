/*
 * Carries the values of a map move action: the constructor fixes the special map-goto type code
 * through the base constructor, and each field is then filled by its own setter, with no checks.
 */
package com.ralvavan.dp.reader.model.actions;

import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;

/**
 * Moves a map to a location, a zoom and a map type.
 */
public class AveActionMapGoToLocation extends AveActionDescription {
    private static final long serialVersionUID = 1L;

    /**
     * Latitude and longitude are doubles here, unlike the float pair of MapCoordinatesGPS; no
     * range is checked.
     */
    private double _latitude;
    private double _longitude;
    /**
     * Float zoom, while MapStartPosition keeps an int zoom.
     */
    private float _zoom;
    /**
     * Stays null until setMapType is called.
     */
    private LEMapDescription.LEMapType _mapType;

    public AveActionMapGoToLocation() {
        super(SPECIAL_ACTION_TYPE_MAP_GOTO_LOCATION);
    }

    public double getLatitude() {
        return _latitude;
    }

    public void setLatitude(double latitude) {
        _latitude = latitude;
    }

    public double getLongitude() {
        return _longitude;
    }

    public void setLongitude(double longitude) {
        _longitude = longitude;
    }

    public float getZoom() {
        return _zoom;
    }

    public void setZoom(float zoom) {
        _zoom = zoom;
    }

    public LEMapDescription.LEMapType getMapType() {
        return _mapType;
    }

    public void setMapType(LEMapDescription.LEMapType mapType) {
        _mapType = mapType;
    }
}
