/*
 * Implements the MapView2 interface on top of the Amazon maps MapView. Coordinates in degrees are
 * turned into integer microdegrees for GeoPoint. Annotations go into one of three MarkerOverlay
 * instances, chosen by pin color. Tapping a marker opens a MapMarkerInfoWindow anchored at its
 * point, and tapping elsewhere removes the window. Location display relies on MyLocationOverlay,
 * whose last fix drives getMyLocation, isMapReady and the recentring in onStop.
 * setOnMyLocationChangeListener registers a separate LocationManager listener, which onDestroy
 * unregisters.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.amazon.geo.maps.GeoPoint;
import com.amazon.geo.maps.ItemizedOverlay;
import com.amazon.geo.maps.MapController;
import com.amazon.geo.maps.MapView;
import com.amazon.geo.maps.MyLocationOverlay;
import com.amazon.geo.maps.OverlayItem;
import com.amazon.geo.maps.Projection;
import com.ralvavan.dp.reader.engine.EngineResources.DrawableIds;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription.LEMapType;
import com.ralvavan.dp.reader.model.layoutelements.map.MapAnnotationDescription.MapPinColor;
import com.ralvavan.utils.DeviceUtils;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class MapAmazonMapView extends MapView implements MapView2 {

	/**
	 * Created in the constructor but only added to the overlay list when setGeolocalisation is
	 * called with showMyLocation true.
	 */
	private MyLocationOverlay myLocationOverlay;
	/**
	 * Package-visible so the inner MarkerOverlay can animate the map to a tapped marker.
	 */
	MapController controller;
	private MarkerOverlay redMarkers;
	private MarkerOverlay violetMarkers;
	private MarkerOverlay greenMarkers;
	/**
	 * Holds only the item created by the latest addAnnotation call.
	 */
	private OverlayItem overlayItem;
	/**
	 * The single location listener currently registered with the LocationManager, or null when
	 * none is registered.
	 */
	private LocationListener myLocationListener;

	public MapAmazonMapView(Context context, String apiKey) {
		super(context, apiKey);

		controller = this.getController();
		myLocationOverlay = new MyLocationOverlay(getContext(), this);

		setBuiltInZoomControls(true);
		displayZoomControls(true);
		setClickable(true);

		// Each overlay's insertion index is fixed here from the overlay list size at construction.
		// Math.max keeps it non-negative: an empty list gives size - 1 = -1, which becomes 0.
		redMarkers = new MarkerOverlay(getResources().getDrawable(DrawableIds.afdpreaderengine_marker_red),
				Math.max(getOverlays().size() - 1, 0));

		violetMarkers = new MarkerOverlay(getResources().getDrawable(DrawableIds.afdpreaderengine_marker_purple),
				Math.max(getOverlays().size() - 1, 0));

		greenMarkers = new MarkerOverlay(getResources().getDrawable(DrawableIds.afdpreaderengine_marker_green),
				Math.max(getOverlays().size() - 1, 0));

	}


	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		return super.onTrackballEvent(ev);
	}

	@Override
	public View getView() {
		return this;
	}

	/**
	 * The Amazon view only has a satellite on/off switch, so SATELLITE, HYBRID and TERRAIN all
	 * turn satellite imagery on. A null or unmatched type leaves the map unchanged.
	 */
	@Override
	public final void setMapType(LEMapType mapType) {
		if (mapType == LEMapType.STANDARD) {
			this.setSatellite(false);
		}

		else if (mapType == LEMapType.SATELLITE) {
			this.setSatellite(true);
		}

		else if (mapType == LEMapType.HYBRID) {
			this.setSatellite(true);
		}

		else if (mapType == LEMapType.TERRAIN) {
			this.setSatellite(true);
		}
	}

	@Override
	public final void addAnnotation(double latitude, double longitude, String title, String description, MapPinColor pinColor) {
		// Degrees are scaled by 1E6 and truncated toward zero, so 1.5 becomes 1500000 and anything
		// finer than a microdegree is dropped.
		GeoPoint point = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
		overlayItem = new OverlayItem(point, title, description);

		if (pinColor == MapPinColor.RED) {
			redMarkers.addItem(overlayItem);
			// addItem has already called populate, so the overlay reports its new size when it is
			// inserted into the map's overlay list at its stored index.
			this.getOverlays().add(redMarkers.overlayIndex, redMarkers);
		}

		else if (pinColor == MapPinColor.VIOLET) {
			violetMarkers.addItem(overlayItem);
			this.getOverlays().add(violetMarkers.overlayIndex, violetMarkers);
		}

		else if (pinColor == MapPinColor.GREEN) {
			greenMarkers.addItem(overlayItem);
			this.getOverlays().add(greenMarkers.overlayIndex, greenMarkers);
		}

	}

	@Override
	public void setGeolocalisation(boolean showMyLocation, boolean moveToCurrentLocation) {
		// Passing true starts fixes and adds the overlay. Passing false only stops fixes; an
		// overlay added earlier stays in the list.
		if (showMyLocation) {
			// Add the MyLocationOverlay to the map
			myLocationOverlay.enableMyLocation();
			getOverlays().add(myLocationOverlay);
		} else {
			myLocationOverlay.disableMyLocation();
		}
	}

	/**
	 * Returns the overlay's most recent fix, or null when no fix has arrived yet.
	 */
	public Location getMyLocation() {
		return myLocationOverlay.getLastFix();
	}

	@Override
	public final void initialize() {

	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {

	}

	@Override
	public final void onResume() {

	}

	@Override
	public final void onStop() {

		// Recentres on the last fix at zoom level 17. Nothing happens without a fix.
		if (getMyLocation() != null) {

			double lat = getMyLocation().getLatitude();
			double lon = getMyLocation().getLongitude();

			GeoPoint point = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
			controller.animateTo(point);
			controller.setZoom(17);
		}

	}

	@Override
	public final void onPause() {

	}

	@Override
	public final void onStart() {

	}

	@Override
	public final void onDestroy() {
		// The field is cleared after unregistering so a repeated call does nothing.
		if (myLocationListener != null) {
			((LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE))
					.removeUpdates(myLocationListener);
			myLocationListener = null;
		}
	}

	@Override
	public final boolean isMapReady() {
		// Ready means the my-location overlay is enabled, which is true after
		// setGeolocalisation(true, ...).
		return myLocationOverlay.isMyLocationEnabled();
	}

	@Override
	public final void moveCamera(double lat, double lng, float zoom) {
		GeoPoint point = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));

		controller.animateTo(point);
		// The float zoom is truncated to the integer levels this API uses, so 12.9 becomes 12.
		controller.setZoom((int) zoom);
	}

	@Override
	public final void animateCamera(double lat, double lng, float zoom) {
		GeoPoint point = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
		controller.animateTo(point);
		controller.setZoom((int) zoom);
	}

	/**
	 * Same degrees-to-microdegrees conversion as the inline casts, used by MarkerOverlay.onTap.
	 */
	static int toE6Coordinate(double coordinate) {
		return (int) (coordinate * 1E6);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		return super.onTouchEvent(ev);
	}

	@Override
	public void setMapGesturesSettings(boolean zoomGesturesEnabled, boolean scrollGesturesEnabled,
			boolean rotateGesturesEnabled, boolean tiltGesturesEnabled) {

	}

	@Override
	public void setMapControlsSettings(boolean zoomControlEnabled, boolean compassControlEnabled,
			boolean myLocationControlEnabled) {

	}

	@Override
	public CameraPosition2 getCameraPosition() {
		return null;
	}

	@Override
	public void setOnCameraChangeListener(OnCameraChangeListener listener) {

	}

	@Override
	public void setOnMyLocationChangeListener(final OnMyLocationChangeListener listener) {
		// Registers a new listener on every call with 0 ms and 0 m thresholds, so every fix
		// triggers the callback. The previous listener is removed first, and onDestroy
		// unregisters the current one.
		LocationManager locationManager = (LocationManager) getContext().getSystemService(
				Context.LOCATION_SERVICE);
		if (myLocationListener != null) {
			locationManager.removeUpdates(myLocationListener);
		}
		// The provider is the best match for an empty Criteria, with enabledOnly false, so a
		// disabled provider can also be picked.
		locationManager.requestLocationUpdates(locationManager.getBestProvider(new Criteria(), false), 0L, 0.0f,
				myLocationListener = new LocationListener() {

					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {
					}

					@Override
					public void onProviderEnabled(String provider) {
					}

					@Override
					public void onProviderDisabled(String provider) {
					}

					@Override
					public void onLocationChanged(Location location) {
						// The Location is not forwarded; callers learn only that a change happened
						// and read the position through getMyLocation.
						listener.onMyLocationChanged();
					}
				});
	}

	/**
	 * Item overlay for one marker color, backed by its own list. It manages one info window, added
	 * to and removed from the enclosing map view.
	 */
	public final class MarkerOverlay extends ItemizedOverlay<OverlayItem> {

		private ArrayList<OverlayItem> items;
		/**
		 * Position in the map's overlay list where addAnnotation inserts this overlay.
		 */
		int overlayIndex;
		private MapMarkerInfoWindow infoWindow;
		private LinearLayout infoLayout;
		private Drawable marker;
		/**
		 * True while infoLayout is attached to the map; it lets onTap(GeoPoint) remove the window
		 * only once.
		 */
		private boolean infoShown;

		public MarkerOverlay(Drawable marker, int overlaIndex) {
			// boundCenterBottom anchors the drawable at its bottom centre, so the pin's tip sits
			// on the point.
			super(ItemizedOverlay.boundCenterBottom(marker));
			items = new ArrayList<OverlayItem>();
			this.overlayIndex = overlaIndex;
			this.marker = marker;
			infoShown = false;
		}

		@Override
		protected final OverlayItem createItem(int i) {
			return items.get(i);
		}

		@Override
		public final int size() {
			return items.size();
		}

		public final void addItem(OverlayItem item) {
			items.add(item);
			// populate must follow every change to items so ItemizedOverlay rebuilds its items
			// through size and createItem.
			populate();
		}

		@Override
		public final boolean onTap(GeoPoint p, MapView map) {

			for (OverlayItem item : items) {

				// An open info window is removed, and the built-in zoom controls are restored,
				// when an item's point is a different object from p. super.onTap then runs, and
				// for a hit item it dispatches to onTap(int), which can open a new window.
				if (item.getPoint() != p) {

					if (infoLayout != null && infoShown) {
						infoShown = false;
						((MapView) getView()).removeView(infoLayout);
						MapAmazonMapView.this.setBuiltInZoomControls(true);
						MapAmazonMapView.this.displayZoomControls(true);

					}

				}

			}

			return super.onTap(p, map);
		}

		@Override
		protected final boolean onTap(int index) {

			// Builds a bubble info window for the tapped item, attaches it to the map at the
			// item's point, and animates the map to centre on that point.
			infoShown = true;
			final OverlayItem item = createItem(index);
			Projection proj = MapAmazonMapView.this.getProjection();
			Point out = new Point();
			proj.toPixels(item.getPoint(), out);

			infoWindow = new MapMarkerInfoWindow(getContext());
			infoWindow.setInfo(item.getTitle(), item.getSnippet(), true);

			infoLayout = new LinearLayout(getContext());
			infoLayout.setGravity(Gravity.CENTER);
			infoLayout.addView(infoWindow);

			// The window is half the display width, so a 1080-pixel-wide display gives 540. Its
			// layout offsets use the bubble size and the marker drawable's height, aligned
			// bottom-centre on the point.
			Point pt = DeviceUtils.getDisplaySize(getContext());
			MapView.LayoutParams mapParams = new MapView.LayoutParams(pt.x / 2, ViewGroup.LayoutParams.WRAP_CONTENT,
					item.getPoint(), infoWindow.getWidth() / 2, infoWindow.getHeight() - (marker.getBounds().height()),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

			((MapView) getView()).addView(infoLayout, mapParams);

			// The point is converted to degrees and back to microdegrees before the camera
			// animates to it.
			double latitude = item.getPoint().getLatitudeE6() / 1E6;
			double longitude = item.getPoint().getLongitudeE6() / 1E6;

			GeoPoint Gpoint = new GeoPoint(toE6Coordinate(latitude), toE6Coordinate(longitude));
			controller.animateTo(Gpoint);


			return super.onTap(index);
		}

	}

}
