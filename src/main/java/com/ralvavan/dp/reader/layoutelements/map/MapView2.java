package com.ralvavan.dp.reader.layoutelements.map;

import android.os.Bundle;
import android.view.View;

import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.MapAnnotationDescription;

/**
 * Abstraction over a map implementation so the layout element can drive a map without depending on
 * one provider's API.
 */
public interface MapView2 {

	public void initialize();

	/**
	 * Lifecycle calls are meant to be forwarded from the hosting screen in the usual Android
	 * order: onCreate, onStart, onResume, then onPause, onStop, onDestroy.
	 */
	public void onCreate(Bundle savedInstanceState);

	public void onResume();

	public void onPause();

	public void onDestroy();
	
	public void onStart();
	
	public void onStop();

	/**
	 * Sets the map type
	 * 
	 * @param mapType
	 *            The type of map
	 */
	public void setMapType(LEMapDescription.LEMapType mapType);

	/**
	 * Move the camera to the specified coordinates and zoom
	 * 
	 * @param latitude
	 *            The latitude
	 * @param longitude
	 *            The longitude
	 * @param zoom
	 *            The zoom
	 */
	public void moveCamera(double latitude, double longitude, float zoom);

	/**
	 * Animate the camera to the specified coordinates and zoom
	 * 
	 * @param latitude
	 *            The latitude
	 * @param longitude
	 *            The longitude
	 * @param zoom
	 *            The zoom
	 */
	public void animateCamera(double latitude, double longitude, float zoom);

	/**
	 * Add an annotation to the map
	 * @param latitude The latitude of the position
	 * @param longitude The longitude of the position
	 * @param title The title of the annotation
	 * @param details The details the annotation
	 * @param pinColor The color of the pin of the annotation
	 */
	public void addAnnotation(double latitude, double longitude,
		String title, String details,
		MapAnnotationDescription.MapPinColor pinColor);

	/**
	 * Shows or hides the current location of the user
	 * @param showMyPosition
	 * @param isFineLocalisationActivated
	 */
	public void setGeolocalisation(boolean showMyPosition, boolean isFineLocalisationActivated);

	/**
	 * Defines the settings of the map controls toolbar
	 * 
	 * @param zoomControls
	 *            Show the zoom controls
	 * @param compass
	 *            Show the compass
	 * @param myLocationButton
	 *            Show the myLocationButton
	 */
	public void setMapControlsSettings(boolean zoomControls, boolean compass, boolean myLocationButton);

	/**
	 * Defines the settings of the gestures possible on the map
	 * 
	 * @param scroll
	 *            enable scroll gesture
	 * @param zoom
	 *            enable zoom gesture
	 * @param tilt
	 *            enable tilt gesture
	 * @param rotate
	 *            enable rotate gesture
	 */
	public void setMapGesturesSettings(boolean scroll, boolean zoom,
		boolean tilt, boolean rotate);

	/**
	 * Set the listener for the camera change event
	 * 
	 * @param onCameraChangeListener
	 *            The listener
	 */
	public void setOnCameraChangeListener(OnCameraChangeListener onCameraChangeListener);

	/**
	 * Set the listener for the location change event
	 * 
	 * @param onMyLocationChangeListener
	 *            The listener
	 */
	public void setOnMyLocationChangeListener(OnMyLocationChangeListener onMyLocationChangeListener);

	/**
	 *
	 * @return the details of the current position
	 */
	public CameraPosition2 getCameraPosition();

	/**
	 *
	 * @return the view of the map
	 */
	public View getView();

	/**
	 * Tells if the map v2 is ready and can interact with it
	 * @return true if it is ready. Else return false
	 */
	public boolean isMapReady ();
}
