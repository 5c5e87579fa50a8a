package com.ralvavan.dp.reader.layoutelements.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactoryRegistry;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.MapAnnotationDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.MapCoordinatesGPS;
import com.ralvavan.dp.reader.model.layoutelements.map.MapStartPosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LEMapTest {

	@Test
	public void aMapShowsItsStartPositionTypeAndPins() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(activity.getPackageName() + ".permission.MAPS_RECEIVE",
				"com.google.android.providers.gsf.permission.READ_GSERVICES");
		ConfigurationInfo gles2 = new ConfigurationInfo();
		gles2.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);

		LEMapDescription description = new LEMapDescription();
		description.setMapType(LEMapDescription.LEMapType.SATELLITE);
		MapStartPosition start = new MapStartPosition();
		start.setLatLng(coordinates(43.6f, 3.88f));
		start.setZoom(12);
		description.setStartPosition(start);
		MapAnnotationDescription pin = new MapAnnotationDescription();
		pin.setLatLng(coordinates(43.61f, 3.87f));
		pin.setTitle("Comédie");
		pin.setSubTitle("Place");
		pin.setPinColor(MapAnnotationDescription.MapPinColor.RED);
		pin.setShowCallOut(true);
		description.setAnnotations(pin);

		LEMap map = (LEMap) LayoutElementFactoryRegistry.createElement(description, activity);
		map.startLoading();

		GoogleMap googleMap = ((MapGoogleMapView) map.mapView).getMap();
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, googleMap.getMapType());
		assertEquals(43.6, googleMap.getCameraPosition().target.latitude, 0.001);
		assertEquals(12f, googleMap.getCameraPosition().zoom, 0f);
		Marker marker = googleMap.getMarkers().get(0);
		assertEquals("Comédie", marker.getTitle());
		assertEquals("Place", marker.getSnippet());
		assertTrue(map.getCameraPosition().mapType == LEMapDescription.LEMapType.SATELLITE);
	}

	private static MapCoordinatesGPS coordinates(float latitude, float longitude) {
		MapCoordinatesGPS coordinates = new MapCoordinatesGPS();
		coordinates.setLatitude(latitude);
		coordinates.setLongitude(longitude);
		return coordinates;
	}
}
