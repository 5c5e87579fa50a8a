package com.ralvavan.utils;

import android.os.SystemClock;

public class ProfilingUtils {

	private final static String LOG_TAG = "ProfilingUtils";

	/**
	 * Runs the task on the calling thread and measures elapsed uptime around it.
	 */
	public static void profileExecutionTime(Runnable runner, String message) {
		// Uptime clock is monotonic and is not affected by wall-clock changes.
		final long start = SystemClock.uptimeMillis();

		runner.run();

		final long end = SystemClock.uptimeMillis();
        new StringBuilder("[Profiling => ").append(end - start).append(" ms]").append(message);
	}
}
