/*
 * Groups the opening view of a map: a center point, an integer zoom and the span in meters on each
 * axis, all filled by plain setters.
 */
package com.ralvavan.dp.reader.model.layoutelements.map;

import java.io.Serializable;

/**
 * Where a map opens: its center, zoom and the span shown in meters.
 */
public class MapStartPosition implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setLatLng is called, so callers of getLatLng must handle that case; zoom and the
	 * spans default to 0.
	 */
	private MapCoordinatesGPS _latLng;
	private int _zoom;
	private float _latitudinalMeters;
	private float _longitudinalMeters;

	public MapCoordinatesGPS getLatLng() {
		return _latLng;
	}

	public void setLatLng(MapCoordinatesGPS latLng) {
		_latLng = latLng;
	}

	public int getZoom() {
		return _zoom;
	}

	public void setZoom(int zoom) {
		_zoom = zoom;
	}

	public void setLatitudinalMeters(float latitudinalMeters) {
		_latitudinalMeters = latitudinalMeters;
	}

	public void setLongitudinalMeters(float longitudinalMeters) {
		_longitudinalMeters = longitudinalMeters;
	}
}
