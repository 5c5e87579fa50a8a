/*
 * Callback set through MapView2.setOnCameraChangeListener; it receives a CameraPosition2.
 */
package com.ralvavan.dp.reader.layoutelements.map;

public interface OnCameraChangeListener {

    public void onCameraChange (CameraPosition2 cameraPosition2);

}
