package com.ralvavan.dp.reader.layoutelements.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.RemoteException;
import android.view.View;

import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription.LEMapType;
import com.ralvavan.dp.reader.model.layoutelements.map.MapAnnotationDescription.MapPinColor;
import com.google.android.gms.internal.av;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.a.j;
import com.google.android.gms.maps.a.w;
import com.google.android.gms.maps.c$1;
import com.google.android.gms.maps.c$2;
import com.google.android.gms.maps.c$3;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.h;
import com.google.android.gms.maps.model.l;

/**
 * Google Play services implementation of MapView2; every method fetches the map again through
 * getMap.
 */
@SuppressLint("ViewConstructor")
public class MapGoogleMapView extends MapView implements MapView2 {

	private Location lastLocation;
	private boolean mapReady = false;
	private MarkerOptions markerOptions;
	private com.google.android.gms.maps.c map;
	private CameraPosition2 cameraPosition;
	
	public MapGoogleMapView(Context context) {
		super(context, createOptions());
	}

	private static GoogleMapOptions createOptions() {
		GoogleMapOptions options = new GoogleMapOptions();
		// The initial camera is set at zoom 10 on a fixed coordinate.
		options.d_3 = 1;
		CameraPosition.a_2 cameraBuilder = new CameraPosition.a_2();
		cameraBuilder.b = 10.0f;
		cameraBuilder.a = new LatLng(43.60000, 3.8833);
		options.e = cameraBuilder.a();
		return options;
	}
	
	@Override
	public MapView getView() {
		return this;
	}

	@Override
	public final void setMapType(LEMapType mapType) {
		map = this.getMap();
		if (mapType == LEMapType.STANDARD) {
			// Map type codes: 1 standard, 2 satellite, 4 hybrid, 3 terrain. getCameraPosition maps
			// them back the same way.
			map.a(1); 
		}

		else if (mapType == LEMapType.SATELLITE) {
			map.a(2);
		}

		else if (mapType == LEMapType.HYBRID) {
			map.a(4);
		}

		else if (mapType == LEMapType.TERRAIN) {
			map.a(3);
		}
	}

	@Override
	public final void addAnnotation(double latitude, double longitude, String title, String description, MapPinColor pinColor) {
		map = this.getMap();

		if (pinColor == MapPinColor.RED) {
			MarkerOptions options = new MarkerOptions();
			options.b_3 = new LatLng(latitude, longitude);
			options.c_3 = title;
			options.d = description;
			// Marker hues in degrees: 0 for red, 270 for violet, 120 for green.
			options.e = com.google.android.gms.maps.model.b.a(0.0f);
			markerOptions = options;
		}

		else if (pinColor == MapPinColor.VIOLET) {
			MarkerOptions options = new MarkerOptions();
			options.b_3 = new LatLng(latitude, longitude);
			options.c_3 = title;
			options.d = description;
			options.e = com.google.android.gms.maps.model.b.a(270.0f);
			markerOptions = options;
		}

		else if (pinColor == MapPinColor.GREEN) {
			MarkerOptions options = new MarkerOptions();
			options.b_3 = new LatLng(latitude, longitude);
			options.c_3 = title;
			options.d = description;
			options.e = com.google.android.gms.maps.model.b.a(120.0f);
			markerOptions = options;
		}
		

		// With an unknown color, the previous call's options are reused, so a null here happens
		// only if the first call has an unknown color.
		map.a(markerOptions);
		com.google.android.gms.maps.c.b infoWindowAdapter = new com.google.android.gms.maps.c.b() {
			@Override
			public View a(h marker) {
				MapMarkerInfoWindow infoWindow = new MapMarkerInfoWindow(getContext());
				infoWindow.setInfo(marker.a(), marker.b(), false);
				return infoWindow;
			}

			
		};
		try {
			// The info-window adapter is replaced on every add, and all markers share it.
			map.a.a(new c$1(map, infoWindowAdapter));
		} catch (RemoteException e) {
			throw new l(e);
		}
		
	}

	@Override
	public void setGeolocalisation(boolean showMyLocation, boolean moveToCurrentLocation) {
		map = this.getMap();
		try {
			map.a.c(showMyLocation);
		} catch (RemoteException e) {
			throw new l(e);
		}
		map.e().a(moveToCurrentLocation);

	}

	@Override
	public final void onStop() {
		map = this.getMap();
		lastLocation = getMyLocation();
		if (lastLocation != null) {
			com.google.android.gms.maps.a_2 cameraUpdate = com.google.android.gms.maps.b.a(
					new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 13.0f);
			try {
				map.a.b(cameraUpdate.a);
			} catch (RemoteException e) {
				throw new l(e);
			}
		}

	}

	public Location getMyLocation() {
	
		map = this.getMap();
		// Enables my-location first, because the map reports no fix while it is disabled. The
		// fallback uses the last known fix from the system provider.
		if (!this.isMapReady()) {
			setGeolocalisation(true, false);
		}
		lastLocation = map.d();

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
		return map.c();
	}

	@Override
	public final void moveCamera(double lat, double lng, float zoom) {
		map = this.getMap();
		CameraPosition cameraPos = map.a();
		// Positions are compared after flooring to 4 decimals, about 11 m. Closer targets cause no
		// move, for example 43.60004 against 43.60001.
		double floorCamLat = Math.floor(cameraPos.b_3.b_3 * 10000) / 10000;
		double floorCamLon = Math.floor(cameraPos.b_3.c * 10000) / 10000;
		if (floorCamLat != Math.floor(lat * 10000) / 10000 || floorCamLon != Math.floor(lng * 10000) / 10000) {
			// Rotation is switched off during the animation. Only completion turns it back on;
			// cancel sets a different setting.
			map.e().b(false);
			com.google.android.gms.maps.a_2 cameraUpdate = com.google.android.gms.maps.b.a(new LatLng(lat, lng), zoom);
			com.google.android.gms.maps.c.a_2 callback = new com.google.android.gms.maps.c.a_2() {
				@Override
				public void a() {
					map.e().b(true);
				}

				@Override
				public void b() {
					com.google.android.gms.maps.e uiSettings = map.e();
					try {
						uiSettings.a.h(true);
					} catch (RemoteException e) {
						throw new l(e);
					}
				}
			};
			try {
				map.a.a(cameraUpdate.a, new com.google.android.gms.maps.c.e(callback));
			} catch (RemoteException e) {
				throw new l(e);
			}
		}
	}

	@Override
	public final void animateCamera(double lat, double lng, float zoom) {
		map = this.getMap();
		com.google.android.gms.maps.a_2 cameraUpdate = com.google.android.gms.maps.b.a(new LatLng(lat, lng), zoom);
		try {
			map.a.a(cameraUpdate.a);
		} catch (RemoteException e) {
			throw new l(e);
		}
	}

	@Override
	public void setMapGesturesSettings(boolean zoomGesturesEnabled, boolean scrollGesturesEnabled,
			boolean rotateGesturesEnabled, boolean tiltGesturesEnabled) {

		map = this.getMap();
		com.google.android.gms.maps.e zoomSettings = map.e();
		try {
			zoomSettings.a.e(zoomGesturesEnabled);
		} catch (RemoteException e) {
			throw new l(e);
		}
		com.google.android.gms.maps.e scrollSettings = map.e();
		try {
			scrollSettings.a.g(scrollGesturesEnabled);
		} catch (RemoteException e) {
			throw new l(e);
		}
		map.e().b(rotateGesturesEnabled);
		com.google.android.gms.maps.e tiltSettings = map.e();
		try {
			tiltSettings.a.f(tiltGesturesEnabled);
		} catch (RemoteException e) {
			throw new l(e);
		}

	}

	@Override
	public void setMapControlsSettings(boolean zoomControlEnabled, boolean compassControlEnabled,
			boolean myLocationControlEnabled) {
		map = this.getMap();
		com.google.android.gms.maps.e zoomSettings = map.e();
		try {
			zoomSettings.a.a(zoomControlEnabled);
		} catch (RemoteException e) {
			throw new l(e);
		}
		com.google.android.gms.maps.e compassSettings = map.e();
		try {
			compassSettings.a.b(compassControlEnabled);
		} catch (RemoteException e) {
			throw new l(e);
		}
		map.e().a(myLocationControlEnabled);
	}

	@Override
	public final void onDestroy() {
		try {
			Context context = this.getContext();
			av.a(context);
			j mapsInitializer = w.a(context);
			try {
				com.google.android.gms.maps.a.a_2 cameraUpdateDelegate = mapsInitializer.a();
				// Fills the static factories only when they are unset. A missing Play services
				// install is ignored silently.
				if (com.google.android.gms.maps.b.a == null) {
					com.google.android.gms.maps.b.a = av.a(cameraUpdateDelegate);
				}
				com.google.android.gms.maps.model.a.b bitmapDescriptorDelegate = mapsInitializer.b();
				if (com.google.android.gms.maps.model.b.a == null) {
					com.google.android.gms.maps.model.b.a = av.a(bitmapDescriptorDelegate);
				}
			} catch (RemoteException localRemoteException) {
				throw new l(localRemoteException);
			}
		} catch (com.google.android.gms.common.a_2 localGooglePlayServicesNotAvailableException) {
		}
	}

	@Override
	public CameraPosition2 getCameraPosition() {
		map = this.getMap();
		// An unknown type code yields a null map type.
		LEMapType mapType = !(map.b() == 1) ? (!(map.b()  == 2)? (!(map.b()  == 4)? (map.b()  == 3)?LEMapType.TERRAIN:null:LEMapType.HYBRID):LEMapType.SATELLITE):LEMapType.STANDARD;
		cameraPosition = new CameraPosition2(map.a().b_3.b_3,map.a().b_3.c,map.a().c_3,mapType);
		return cameraPosition;
	}

	
	@Override
	public void setOnMyLocationChangeListener(final OnMyLocationChangeListener listener) {

		map = this.getMap();
		com.google.android.gms.maps.c.d myLocationListener = new com.google.android.gms.maps.c.d() {

			@Override
			public void a() {
				listener.onMyLocationChanged();
			}
		};
		try {
			map.a.a(new c$2(map, myLocationListener));
		} catch (RemoteException e) {
			throw new l(e);
		}

	}

	@Override
	public void setOnCameraChangeListener(final OnCameraChangeListener listener) {
		map = this.getMap();
		com.google.android.gms.maps.c.c_2 cameraListener = new com.google.android.gms.maps.c.c_2() {

			@Override
			public void a() {

				// Reads the map's camera afresh for each camera change.
				listener.onCameraChange(getCameraPosition());

			}
		};
		try {
			map.a.a(new c$3(map, cameraListener));
		} catch (RemoteException e) {
			throw new l(e);
		}

	}

	

}
