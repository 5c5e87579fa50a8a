/*
 * Callback set through MapView2.setOnMyLocationChangeListener; it receives no location data.
 */
package com.ralvavan.dp.reader.layoutelements.map;

public interface OnMyLocationChangeListener {

    public void onMyLocationChanged();

}
