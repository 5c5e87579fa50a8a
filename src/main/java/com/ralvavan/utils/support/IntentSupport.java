package com.ralvavan.utils.support;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Intent helpers.
 */
public class IntentSupport {

	/**
	 * Starts from the low 16 bits of the clock, so the first id lies between 1 and 65536 and
	 * depends on the launch time.
	 */
	private static final AtomicInteger sRequestId = new AtomicInteger((int) (System.currentTimeMillis() & 0xffff));

	/**
	 * @return true when an activity can handle the intent
	 */
	public static boolean isIntentAvailable(Context context, Intent intent)
	{
		// MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, as startActivity
		// requires.
		return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	/**
	 * @return a request code not yet given during this run of the application
	 */
	public static int getUniqueRequestId()
	{
		return sRequestId.incrementAndGet();
	}
}
