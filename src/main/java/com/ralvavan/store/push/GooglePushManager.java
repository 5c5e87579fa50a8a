/*
 * Google Play implementation of PushManager: it checks Play services availability and registers or
 * unregisters with GoogleCloudMessaging on background AsyncTasks. Results reach the caller's
 * listener on the main thread. On failure, the current Play services status is turned into one of
 * the PushManager error codes.
 */
package com.ralvavan.store.push;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GooglePushManager extends PushManager {
	
	private static final String LOG_TAG = "GooglePushManager";
	private GoogleCloudMessaging _googleCloudMessaging;

	public GooglePushManager(Context context) {
		super(context);
		// Uses _context, which the super constructor has just stored.
		_googleCloudMessaging = GoogleCloudMessaging.getInstance(_context);
	}

	@Override
	public PushManagerFactory.PushStoreProfile getPushStoreProfile() {
		return PushManagerFactory.PushStoreProfile.GOOGLE;
	}

	@Override
	public boolean isPushSupported() {
		boolean supported = false;
		// Any exception thrown by the availability check is reported as unsupported, the same as a
		// non-zero result.
		try {
			// 0 means Google Play services are available
			supported = (GooglePlayServicesUtil.isGooglePlayServicesAvailable(_context) == 0);
		} catch (Exception e) {
			supported = false;
		}
		return supported;
	}

	@Override
	public void requestRegister(final String senderId, final PushRegisterListener pushRegisterListener) {
		
		new AsyncTask<Void, Void, Void>() {
			
			private String _token;
			private boolean _success = true;

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// Blocking network call, kept in doInBackground; only an IOException marks
					// failure, and _token is what the listener later receives.
					_token = _googleCloudMessaging.register(senderId);
				} catch (IOException e) {
					_success = false;
				}

				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				
				// Runs on the main thread after doInBackground finishes; a null listener is
				// allowed, and the result is then dropped.
				if (_success)
				{
					if (pushRegisterListener != null)
						pushRegisterListener.onPushRegisterCompleted(_token);
				}
				else
				{
					// The error code is computed at this point from the Play services status, not
					// from the caught exception.
					if (pushRegisterListener != null)
						pushRegisterListener.onPushRegisterFailed(getPushErrorCode());
				}
				
				super.onPostExecute(result);
			}
		}.execute();

	}

	@Override
	public void requestUnregister(final PushUnregisterListener pushUnregisterListener) {
		new AsyncTask<Void, Void, Void>() {
			
			private boolean _success = true;
			
			@Override
			protected Void doInBackground(Void... params) {
				try {
					// This blocks until the service answers, so it refuses to run on the main thread.
					if (Looper.getMainLooper() == Looper.myLooper()) {
						throw new IOException("MAIN_THREAD");
					}
					_googleCloudMessaging.unregister();
				} catch (IOException e) {
					_success = false;
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				
				if (_success)
				{
					if (pushUnregisterListener != null)
						pushUnregisterListener.onPushUnregisterCompleted();
				}
				else
				{
					if (pushUnregisterListener != null)
						pushUnregisterListener.onPushUnregisterFailed(getPushErrorCode());
				}
				
				super.onPostExecute(result);
			}
		}.execute();
	}
	
	private int getPushErrorCode() {
		// Starts as the generic error and is replaced only when the status matches one of the
		// listed values; any other status, success included, yields PUSH_SERVICE_ERROR.
		int pushErrorCode = PUSH_SERVICE_ERROR;
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(_context);
		
		// maps Google Play services result codes to push error codes
		if (resultCode == 9)
			pushErrorCode = PUSH_SERVICE_INVALID;
		else if (resultCode == 3)
			pushErrorCode = PUSH_SERVICE_DISABLED;
		else if (resultCode == 2)
			pushErrorCode = PUSH_SERVICE_VERSION_UPDATE_REQUIRED;
		else if (resultCode == 1)
			pushErrorCode = PUSH_SERVICE_MISSING;
		
		return pushErrorCode;
	}

}
