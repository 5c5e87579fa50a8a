/*
 * Runs a Runnable on the calling thread and logs its elapsed uptime in milliseconds at debug
 * level.
 */
package com.ralvavan.utils;

import android.os.SystemClock;
import android.util.Log;

public class ProfilingUtils {

	private final static String LOG_TAG = "ProfilingUtils";

	public static void profileExecutionTime(Runnable runner, String message) {
		final long start = SystemClock.uptimeMillis();

		runner.run();

		final long end = SystemClock.uptimeMillis();
        // A 12 ms run with message "load" logs "[Profiling => 12 ms]load", with no space before
        // the message.
        Log.d(LOG_TAG, new StringBuilder("[Profiling => ").append(end - start).append(" ms]").append(message).toString());
	}
}
