/*
 * Stand-in for com.crashlytics.android.Crashlytics (Crashlytics crash reporting): keeps the
 * values set for the next crash report in memory; nothing is sent anywhere.
 */
package com.crashlytics.android;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;

public class Crashlytics {
	private static final Map<String, Integer> values = new HashMap<String, Integer>();
	private static Context context;

	public static synchronized void start(Context ctx) {
		// Installs no crash handler, unlike Crashlytics.
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
	}

	public static synchronized void setInt(String key, int value) {
		values.put(key, value);
	}
}
