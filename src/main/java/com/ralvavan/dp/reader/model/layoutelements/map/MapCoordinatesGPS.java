/*
 * Stores a latitude and longitude pair as floats, both 0 until set; values are kept as given, with
 * no range check.
 */
package com.ralvavan.dp.reader.model.layoutelements.map;

import java.io.Serializable;

/**
 * A GPS position in degrees.
 */
public class MapCoordinatesGPS implements Serializable {

	private static final long serialVersionUID = 1L;

	private float _latitude;
	private float _longitude;

	public float getLatitude() {
		return _latitude;
	}

	public void setLatitude(float latitude) {
		_latitude = latitude;
	}

	public float getLongitude() {
		return _longitude;
	}

	public void setLongitude(float longitude) {
		_longitude = longitude;
	}
}
