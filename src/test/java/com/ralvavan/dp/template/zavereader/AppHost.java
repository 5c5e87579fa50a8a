package com.ralvavan.dp.template.zavereader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.reader.ReaderActivityTest;
import com.ralvavan.tasks.TasksManagerProxy;
import com.ralvavan.tasks.TasksManagerService;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a start: the launcher activity taken from the manifest, then the main looper
 * run, with each service and activity that the app asks for created as the system would.
 */
final class AppHost {

	final Application application = RuntimeEnvironment.getApplication();
	final List<Activity> activities = new ArrayList<Activity>();

	AppHost() throws Exception {
		// a device with its storage mounted
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// the singletons of a previous start in this process
		for (Class<?> type : new Class<?>[] { ConnectionHelper.class, ConnectionErrorFactory.class, ZaveDownloadManager.class,
				TasksManagerProxy.class, TasksManagerService.class }) {
			for (Field field : type.getDeclaredFields()) {
				if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
	}

	Activity launch() throws Exception {
		Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
		return start(launcher);
	}

	@SuppressWarnings("unchecked")
	private Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		activities.add(activity);
		return activity;
	}

	/** Runs the main looper until the condition holds, or fails after the timeout. */
	void runUntil(BooleanSupplier condition, long timeoutMillis) throws Exception {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
				throw new AssertionError("timed out; activities " + activities + (d == null ? "" : " dialog: " + shadowOf(d).getMessage()));
			}
			shadowOf(Looper.getMainLooper()).idle();
			Intent service;
			while ((service = shadowOf(application).getNextStartedService()) != null) {
				@SuppressWarnings("unchecked")
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
				Robolectric.buildService(type, service).create().startCommand(0, 1);
			}
			Intent activity;
			while ((activity = shadowOf(application).getNextStartedActivity()) != null) {
				start(activity);
			}
			Thread.sleep(10);
		}
	}

	<T extends Activity> T find(Class<T> type) {
		for (Activity activity : activities) {
			if (type.isInstance(activity)) {
				return type.cast(activity);
			}
		}
		return null;
	}

	/** The view of the given type on the screen of the activity of the given type, or null. */
	<T> T view(Class<? extends Activity> activity, Class<T> type) {
		Activity shown = find(activity);
		return shown == null ? null : ReaderActivityTest.find(shown.getWindow().getDecorView(), type);
	}
}
