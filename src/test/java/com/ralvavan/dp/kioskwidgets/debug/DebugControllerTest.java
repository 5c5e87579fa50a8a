package com.ralvavan.dp.kioskwidgets.debug;

import static org.junit.Assert.assertEquals;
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

import com.ralvavan.dp.kioskwidgets.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
		view = new DebugView(activity);
		DebugController controller = new DebugController(new DebugViewModel(false), view, activity, () -> ReportActivity.class);
		activity.setContentView(view);
		controller.onResume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showReportOpensTheReportScreen() {
		tap(view.findViewById(R.id.debug_popup_show_report));

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReportActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void monitoringCheckboxTurnsRequestMonitoringOnAndSavesIt() {
		view.findViewById(R.id.debug_monitoring_layout).setVisibility(View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idle();

		tap(view.findViewById(R.id.debug_popup_toggle_monitoring));

		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_request_monitor", false));
	}

	private static void tap(View target) {
		long time = SystemClock.uptimeMillis();
		target.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, target.getWidth() / 2f, target.getHeight() / 2f, 0));
		target.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, target.getWidth() / 2f, target.getHeight() / 2f, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
