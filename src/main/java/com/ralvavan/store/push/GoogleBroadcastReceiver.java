package com.ralvavan.store.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.ralvavan.utils.StringUtils;

/**
 * Receives push intents and hands them to GoogleIntentService under a wake lock.
 */
public class GoogleBroadcastReceiver extends WakefulBroadcastReceiver {

	private String LOG_TAG = "GoogleBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {

        // Explicitly specify that GoogleIntentService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(),
                GoogleIntentService.class.getName());

        // Start the service, keeping the device awake while it is launching.
        Bundle bundle = intent.getExtras();

        // The returned string is discarded, so this call has no effect on the intent.
        StringUtils.bundleToString(bundle);

        // Setting the component routes the same intent, extras included, to GoogleIntentService in
        // this package.
        startWakefulService(context, (intent.setComponent(comp)));
			setResultCode(Activity.RESULT_OK);
	}
}
