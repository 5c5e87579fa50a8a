package com.ralvavan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A single location request on the network provider, as the kiosk asks for the push location.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationUtilsTest {

	@Test
	public void requestWithoutAFixEndsAsAFailure() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		final List<String> events = new ArrayList<String>();

		LocationUtils.getCurrentLocationWithNetwork(app, new LocationUtils.GetCurrentLocationListener() {
			@Override
			public void onGetCurrentLocation(Location location) {
				events.add("location");
			}

			@Override
			public void onGetCurrentLocationFailed() {
				events.add("failed");
			}
		});
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());

		// The provider never gets a fix.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));

		assertEquals("[failed]", events.toString());
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}
}
