package com.ralvavan.dp.reader.model.layoutelements.map;

import java.io.Serializable;

/**
 * This class describes a point of interest on the map {@link LEMapDescription}
 *
 */
public class MapAnnotationDescription implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Possible map pin color
	 */
	public enum MapPinColor
	{		
		RED(0),
		VIOLET(1),
		GREEN(2);
		
		private int _value;
		
		MapPinColor(int value) {
			_value = value;
		}
				
		public final int getValue() {
			return _value;
		}
		
		public static MapPinColor getPinColor(int value)
		{
			// Any value other than 0 or 1 yields GREEN, so unknown codes never fail.
			return (value == 0) ? RED : (value == 1) ? VIOLET : GREEN;
		}
	};

	// latitude, longitude for this annotation
	private MapCoordinatesGPS _latLng;
	// color the pin
	private MapPinColor _pinColor;
	// whether the information window is shown
	private boolean _isCallOutShowed;
	// title of the information window
	private String _title;
	// subtitle of the information window
	private String _subTitle;
	
	public MapCoordinatesGPS getLatLng() {
		return _latLng;
	}

	public void setLatLng(MapCoordinatesGPS latLng) {
		_latLng = latLng;
	}
	
	public MapPinColor getPinColor() {
		return _pinColor;
	}

	public void setPinColor(MapPinColor pinColor) {
		_pinColor = pinColor;
	}
	
	public boolean isCallOutShowed() {
		return _isCallOutShowed;
	}

	public void setShowCallOut(boolean isShowCallOut) {
		_isCallOutShowed = isShowCallOut;
	}
	
	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		_title = title;
	}
	
	public String getSubTitle() {
		return _subTitle;
	}
	
	public void setSubTitle(String subTitle) {
		_subTitle = subTitle;
	}
	
	@Override
	public String toString() {
		return "MapAnnotationDescription [_latLng=" + _latLng
				+ ", _pinColor=" + _pinColor
				+ ", _isShowCallOut=" + _isCallOutShowed
				+ ", _title=" + _title
				+ ", _subTitle=" + _subTitle
				+ "]";
	}

}
