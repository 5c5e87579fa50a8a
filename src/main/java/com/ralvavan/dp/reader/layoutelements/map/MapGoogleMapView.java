/*
 * Implements MapView2 on the Google Maps Android API MapView. Almost every method fetches the
 * GoogleMap with getMap() and stores it in the map field before using it, so these calls rely on
 * getMap returning a map. The view starts as a normal map at zoom 10 over a fixed point.
 * Annotations become hue-tinted default markers, shown through an info window adapter that renders
 * MapMarkerInfoWindow. Readiness is tied to the my-location layer being enabled, and getMyLocation
 * falls back to the LocationManager's last known location.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription.LEMapType;
import com.ralvavan.dp.reader.model.layoutelements.map.MapAnnotationDescription.MapPinColor;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

@SuppressLint("ViewConstructor")
public class MapGoogleMapView extends MapView implements MapView2 {

	/**
	 * Last value found by getMyLocation, which onStop reads right after refreshing it.
	 */
	private Location lastLocation;
	private boolean mapReady = false;
	private MarkerOptions markerOptions;
	private GoogleMap map;
	/**
	 * Most recent snapshot built by getCameraPosition.
	 */
	private CameraPosition2 cameraPosition;
	
	public MapGoogleMapView(Context context) {
		// The options come from a static helper because they must exist before the superclass
		// constructor runs.
		super(context, createOptions());
	}

	private static GoogleMapOptions createOptions() {
		GoogleMapOptions options = new GoogleMapOptions();
		options.mapType(GoogleMap.MAP_TYPE_NORMAL);
		CameraPosition.Builder cameraBuilder = new CameraPosition.Builder();
		cameraBuilder.zoom(10.0f);
		// Initial camera target and zoom, shown until moveCamera or animateCamera changes them.
		cameraBuilder.target(new LatLng(43.60000, 3.8833));
		options.camera(cameraBuilder.build());
		return options;
	}
	
	@Override
	public MapView getView() {
		return this;
	}

	@Override
	public final void setMapType(LEMapType mapType) {
		// Each LEMapType maps to the matching GoogleMap type constant; a null or unmatched type
		// leaves the map unchanged.
		map = this.getMap();
		if (mapType == LEMapType.STANDARD) {
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL); 
		}

		else if (mapType == LEMapType.SATELLITE) {
			map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		}

		else if (mapType == LEMapType.HYBRID) {
			map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		}

		else if (mapType == LEMapType.TERRAIN) {
			map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
		}
	}

	@Override
	public final void addAnnotation(double latitude, double longitude, String title, String description, MapPinColor pinColor) {
		map = this.getMap();

		// defaultMarker takes a hue in degrees: 0 gives red, 270 violet and 120 green.
		if (pinColor == MapPinColor.RED) {
			MarkerOptions options = new MarkerOptions();
			options.position(new LatLng(latitude, longitude));
			options.title(title);
			options.snippet(description);
			options.icon(BitmapDescriptorFactory.defaultMarker(0.0f));
			markerOptions = options;
		}

		else if (pinColor == MapPinColor.VIOLET) {
			MarkerOptions options = new MarkerOptions();
			options.position(new LatLng(latitude, longitude));
			options.title(title);
			options.snippet(description);
			options.icon(BitmapDescriptorFactory.defaultMarker(270.0f));
			markerOptions = options;
		}

		else if (pinColor == MapPinColor.GREEN) {
			MarkerOptions options = new MarkerOptions();
			options.position(new LatLng(latitude, longitude));
			options.title(title);
			options.snippet(description);
			options.icon(BitmapDescriptorFactory.defaultMarker(120.0f));
			markerOptions = options;
		}
		

		// When pinColor matches none of the three colors, markerOptions still holds the previous
		// call's options, and those are added again.
		map.addMarker(markerOptions);
		// The adapter is set again on every call. The map keeps one adapter for all markers, which
		// builds a plain info window without the bubble background.
		GoogleMap.InfoWindowAdapter infoWindowAdapter = new GoogleMap.InfoWindowAdapter() {
			@Override
			public View getInfoWindow(Marker marker) {
				MapMarkerInfoWindow infoWindow = new MapMarkerInfoWindow(getContext());
				infoWindow.setInfo(marker.getTitle(), marker.getSnippet(), false);
				return infoWindow;
			}

			
		};
		map.setInfoWindowAdapter(infoWindowAdapter);
		
	}

	@Override
	public void setGeolocalisation(boolean showMyLocation, boolean moveToCurrentLocation) {
		map = this.getMap();
		// showMyLocation toggles the blue-dot layer, and moveToCurrentLocation toggles the button
		// that recentres on it.
		map.setMyLocationEnabled(showMyLocation);
		map.getUiSettings().setMyLocationButtonEnabled(moveToCurrentLocation);

	}

	@Override
	public final void onStop() {
		map = this.getMap();
		// Jumps without animation to the current location at zoom 13. Nothing happens when no
		// location is found.
		lastLocation = getMyLocation();
		if (lastLocation != null) {
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
					new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 13.0f);
			map.moveCamera(cameraUpdate);
		}

	}

	public Location getMyLocation() {
	
		map = this.getMap();
		// Calling this has a side effect: if the my-location layer is off, it is turned on and the
		// location button is hidden.
		if (!this.isMapReady()) {
			setGeolocalisation(true, false);
		}
		// The map has no location before its first fix. The fallback asks the best provider,
		// including disabled ones, for its last known location, which can still be null.
		lastLocation = map.getMyLocation();

		if (lastLocation != null) {
			return lastLocation;
		}

		else {

			LocationManager locationManager = (LocationManager) getContext().getSystemService(
					Context.LOCATION_SERVICE);
			String provider = locationManager.getBestProvider(new Criteria(), false);
			lastLocation = locationManager.getLastKnownLocation(provider);
			return lastLocation;
		}

	}

	@Override
	public final boolean isMapReady() {
		map = this.getMap();
		return map.isMyLocationEnabled();
	}

	@Override
	public final void moveCamera(double lat, double lng, float zoom) {
		map = this.getMap();
		CameraPosition cameraPos = map.getCameraPosition();
		// Positions are compared after flooring to four decimals, and the camera only moves when
		// they differ. For example, 43.60004 and 43.60009 both floor to 43.6, so nothing moves and
		// the requested zoom is ignored too.
		double floorCamLat = Math.floor(cameraPos.target.latitude * 10000) / 10000;
		double floorCamLon = Math.floor(cameraPos.target.longitude * 10000) / 10000;
		if (floorCamLat != Math.floor(lat * 10000) / 10000 || floorCamLon != Math.floor(lng * 10000) / 10000) {
			// Rotation is blocked during the animation and re-enabled in onFinish. A cancelled
			// animation enables every gesture.
			map.getUiSettings().setRotateGesturesEnabled(false);
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom);
			GoogleMap.CancelableCallback callback = new GoogleMap.CancelableCallback() {
				@Override
				public void onFinish() {
					map.getUiSettings().setRotateGesturesEnabled(true);
				}

				@Override
				public void onCancel() {
					UiSettings uiSettings = map.getUiSettings();
					uiSettings.setAllGesturesEnabled(true);
				}
			};
			map.animateCamera(cameraUpdate, callback);
		}
	}

	@Override
	public final void animateCamera(double lat, double lng, float zoom) {
		map = this.getMap();
		// Unlike moveCamera, this always animates, even to the current position.
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom);
		map.animateCamera(cameraUpdate);
	}

	@Override
	public void setMapGesturesSettings(boolean zoomGesturesEnabled, boolean scrollGesturesEnabled,
			boolean rotateGesturesEnabled, boolean tiltGesturesEnabled) {

		map = this.getMap();
		UiSettings zoomSettings = map.getUiSettings();
		zoomSettings.setZoomGesturesEnabled(zoomGesturesEnabled);
		UiSettings scrollSettings = map.getUiSettings();
		scrollSettings.setScrollGesturesEnabled(scrollGesturesEnabled);
		map.getUiSettings().setRotateGesturesEnabled(rotateGesturesEnabled);
		UiSettings tiltSettings = map.getUiSettings();
		tiltSettings.setTiltGesturesEnabled(tiltGesturesEnabled);

	}

	@Override
	public void setMapControlsSettings(boolean zoomControlEnabled, boolean compassControlEnabled,
			boolean myLocationControlEnabled) {
		map = this.getMap();
		UiSettings zoomSettings = map.getUiSettings();
		zoomSettings.setZoomControlsEnabled(zoomControlEnabled);
		UiSettings compassSettings = map.getUiSettings();
		compassSettings.setCompassEnabled(compassControlEnabled);
		map.getUiSettings().setMyLocationButtonEnabled(myLocationControlEnabled);
	}

	@Override
	public final void initialize() {
		// MapsInitializer prepares factories such as CameraUpdateFactory and
		// BitmapDescriptorFactory, so this should run before markers or camera updates are built.
		try {
			Context context = this.getContext();
			// A missing Play services install is ignored silently.
			MapsInitializer.initialize(context);
		} catch (GooglePlayServicesNotAvailableException e) {
		}
	}

	@Override
	public CameraPosition2 getCameraPosition() {
		map = this.getMap();
		// Maps the map's type constant back to LEMapType: NORMAL gives STANDARD, and any type
		// outside the four gives null.
		LEMapType mapType = !(map.getMapType() == GoogleMap.MAP_TYPE_NORMAL) ? (!(map.getMapType()  == GoogleMap.MAP_TYPE_SATELLITE)? (!(map.getMapType()  == GoogleMap.MAP_TYPE_HYBRID)? (map.getMapType()  == GoogleMap.MAP_TYPE_TERRAIN)?LEMapType.TERRAIN:null:LEMapType.HYBRID):LEMapType.SATELLITE):LEMapType.STANDARD;
		// Takes a snapshot of target latitude, longitude, zoom and map type; the snapshot does not
		// follow later camera changes.
		cameraPosition = new CameraPosition2(map.getCameraPosition().target.latitude,map.getCameraPosition().target.longitude,map.getCameraPosition().zoom,mapType);
		return cameraPosition;
	}

	
	@Override
	public void setOnMyLocationChangeListener(final OnMyLocationChangeListener listener) {

		map = this.getMap();
		// The Location is dropped. Setting this replaces any earlier listener because the map
		// holds only one.
		GoogleMap.OnMyLocationChangeListener myLocationListener = new GoogleMap.OnMyLocationChangeListener() {

			@Override
			public void onMyLocationChange(Location location) {
				listener.onMyLocationChanged();
			}
		};
		map.setOnMyLocationChangeListener(myLocationListener);

	}

	@Override
	public void setOnCameraChangeListener(final OnCameraChangeListener listener) {
		map = this.getMap();
		GoogleMap.OnCameraChangeListener cameraListener = new GoogleMap.OnCameraChangeListener() {

			@Override
			public void onCameraChange(CameraPosition position) {

				// The listener receives a fresh CameraPosition2 from getCameraPosition, which
				// includes the map type, rather than the raw position argument.
				listener.onCameraChange(getCameraPosition());

			}
		};
		map.setOnCameraChangeListener(cameraListener);

	}

	

}
