/*
 * Serializable holder of one map camera state (latitude, longitude, zoom and LEMapDescription map
 * type), the value MapView2.getCameraPosition returns and OnCameraChangeListener receives.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;

import java.io.Serializable;

public final class CameraPosition2 implements Serializable{

    public double latitude;

    public double longitude;

    public float zoom;

    public LEMapDescription.LEMapType mapType;

    /**
     * Leaves the fields at their Java defaults: coordinates 0, zoom 0 and a null mapType.
     */
    public CameraPosition2(){
    }

    public CameraPosition2(double latitude, double longitude, float zoom, LEMapDescription.LEMapType mapType){
        this.latitude = latitude;
        this.longitude = longitude;
        this.zoom = zoom;
        this.mapType = mapType;
    }
}
