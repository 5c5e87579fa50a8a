/*
 * Shows DebugView with its DebugViewModel and DebugController on a visible activity and presses
 * its buttons with touch events sent to the window. The report button must start the class that
 * the controller's supplier returns. The monitoring test rebuilds the connection singletons and
 * starts a PortalStandIn, then points the helper at it through a certificate carrying its port. It
 * binds RequestMonitor and connects twice. With the checkbox ticked, the monitored list grows and
 * the report names the portal's base URL. With it unticked, the count stays the same. All waiting
 * is done by polling an AtomicReference while idling the main looper.
 */
package com.ralvavan.dp.kioskwidgets.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionError.ConnectionErrorType;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.dp.kioskwidgets.monitoring.packet.RequestMonitor;
import com.ralvavan.portal.PortalStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The debug panel as a host application shows it: its view, model and controller on an activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DebugControllerTest {

	/** The host application's report screen. */
	public static class ReportActivity extends Activity {
	}

	private Activity activity;

	private DebugView view;

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private PortalStandIn portal;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
		view = new DebugView(activity);
		// The last argument supplies the report screen's class; false is passed to the view model
		// as it stands.
		DebugController controller = new DebugController(new DebugViewModel(false), view, activity, () -> ReportActivity.class);
		activity.setContentView(view);
		// onResume is called directly once the view is attached, and the looper is idled so that
		// whatever it posted has run before any tap.
		controller.onResume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showReportOpensTheReportScreen() {
		tap(view.findViewById(R.id.debug_popup_show_report));

		// Robolectric records started intents instead of launching them; the next one must target
		// ReportActivity.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReportActivity.class.getName(), started.getComponent().getClassName());
	}

	@After
	public void tearDown() {
		// Only the monitoring test starts a portal, so the field can still be null here.
		if (portal != null)
			portal.stop();
	}

	@Test
	public void monitoringCheckboxRecordsTheRequestsInTheReportUntilUnticked() throws Exception {
		// Clears both singletons so they are rebuilt on this activity's application; the helper's
		// field is sInstance and the factory's is _instance.
		for (Class<?> type : new Class<?>[] { ConnectionHelper.class, ConnectionErrorFactory.class }) {
			Field field = type.getDeclaredField(type == ConnectionHelper.class ? "sInstance" : "_instance");
			field.setAccessible(true);
			field.set(null, null);
		}
		portal = new PortalStandIn(temp.newFolder("portal"));
		// Port 0 is passed; the port actually used is read back with getPort for the certificate.
		portal.start(0);
		ConnectionHelper helper = ConnectionHelper.getInstance(activity.getApplication());
		// the helper first reads the shipped certificate, which points at the default port; the test portal has its own
		for (long end = System.currentTimeMillis() + 10000; !helper.isInitialized() && System.currentTimeMillis() < end; Thread.sleep(5))
			shadowOf(Looper.getMainLooper()).idle();
		File certificate = temp.newFile("certificat.aveapp");
		PortalStandIn.writeCertificate(certificate, portal.getPort());
		AtomicReference<Boolean> initialized = new AtomicReference<Boolean>();
		helper.initialize(certificate.getPath(), initialized::set);
		// A null result after 10 s fails the test inside await.
		await(initialized);
		// the host application binds the request monitor as its kiosk starts
		RequestMonitor.bindToPreferences(activity.getApplication());
		RequestMonitor.bindToDPConnection(activity.getApplication());
		// Counted before monitoring is ticked, so the later check covers only the requests made
		// while it is on.
		int before = RequestMonitor.getInstance().getMonitored().size();

		tap(view.findViewById(R.id.debug_popup_toggle_monitoring));
		// The tap must have stored true under pref_request_monitor, the key the monitor was bound
		// to just above.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_request_monitor", false));
		connect(helper);
		int monitored = RequestMonitor.getInstance().getMonitored().size();
		assertTrue(monitored > before);
		String report = new String(Files.readAllBytes(RequestMonitor.getInstance().getReport().toPath()), StandardCharsets.UTF_8);
		// The report file must name the portal's base URL, so the request itself was written and
		// not only counted.
		assertTrue(report.contains(portal.getBaseUrl()));

		tap(view.findViewById(R.id.debug_popup_toggle_monitoring));
		// The read defaults to true, so only a stored false passes this assert.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_request_monitor", true));
		connect(helper);
		// The same count as before: the second connection was not recorded.
		assertEquals(monitored, RequestMonitor.getInstance().getMonitored().size());
	}

	/**
	 * Connects and waits for the callback's error object; anything but NoError fails the test.
	 */
	private static void connect(ConnectionHelper helper) throws InterruptedException {
		AtomicReference<ConnectionError> connected = new AtomicReference<ConnectionError>();
		helper.connect(connected::set);
		assertEquals(ConnectionErrorType.NoError, await(connected).getType());
	}

	/**
	 * Polls every 5 ms for up to 10 s, idling the main looper so that callbacks posted there can
	 * run. After a timeout, assertNotNull fails the test; otherwise the value is returned.
	 */
	private static <T> T await(AtomicReference<T> result) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (result.get() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertNotNull(result.get());
		return result.get();
	}

	/** A finger down and up on the window, at the centre of where the target is on the screen. */
	private void tap(View target) {
		int[] at = new int[2];
		target.getLocationInWindow(at);
		float x = at[0] + target.getWidth() / 2f;
		float y = at[1] + target.getHeight() / 2f;
		View window = activity.getWindow().getDecorView();
		long time = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up is stamped 50 ms after the down, short of a long press, so the gesture is a plain
		// click; idling afterwards runs the click handlers.
		window.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
