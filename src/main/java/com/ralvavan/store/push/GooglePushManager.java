package com.ralvavan.store.push;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.android.gms.b.a_2;
import com.google.android.gms.common.b;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Push manager backed by Google Play services; the handle is created once per instance from the
 * stored context.
 */
public class GooglePushManager extends PushManager {
	
	private static final String LOG_TAG = "GooglePushManager";
	private a_2 _googleCloudMessaging;

	public GooglePushManager(Context context) {
		super(context);
		_googleCloudMessaging = a_2.a(_context);
	}

	@Override
	public PushManagerFactory.PushStoreProfile getPushStoreProfile() {
		return PushManagerFactory.PushStoreProfile.GOOGLE;
	}

	@Override
	public boolean isPushSupported() {
		// Any exception while checking availability counts as unsupported rather than propagating.
		boolean supported = false;
		try {
			// 0 means Google Play services are available
			supported = (b.a(_context) == 0);
		} catch (Exception e) {
			supported = false;
		}
		return supported;
	}

	@Override
	public void requestRegister(final String senderId, final PushRegisterListener pushRegisterListener) {
		
		// Registration does blocking I/O, so it runs off the main thread; listeners are called
		// back on the main thread in onPostExecute.
		new AsyncTask<Void, Void, Void>() {
			
			private String _token;
			private boolean _success = true;

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// On IOException the token stays null and the failure path is taken instead.
					_token = _googleCloudMessaging.a(senderId);
				} catch (IOException e) {
					_success = false;
				}

				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				
				if (_success)
				{
					// A null listener silently drops the result.
					if (pushRegisterListener != null)
						pushRegisterListener.onPushRegisterCompleted(_token);
				}
				else
				{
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
					a_2 gcm = _googleCloudMessaging;
					// This blocks on a queue, so it refuses to run on the main thread.
					if (Looper.getMainLooper() == Looper.myLooper()) {
						throw new IOException("MAIN_THREAD");
					}
					Intent intent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
					intent.setPackage("com.google.android.gms");
					// Cleared first so a stale reply from an earlier request is not taken as this
					// one's answer.
					gcm.c.clear();
					intent.putExtra("google.messenger", gcm.d);
					gcm.a(intent);
					gcm.b.startService(intent);
					// Waits at most 5000 ms; a timeout is reported as SERVICE_NOT_AVAILABLE.
					try {
						// wait for the unregistration response
						Intent response = gcm.c.poll(5000L, TimeUnit.MILLISECONDS);
						if (response == null) {
							throw new IOException("SERVICE_NOT_AVAILABLE");
						}
						// A reply without "unregistered" is a failure, carrying its error text
						// when present.
						if (response.getStringExtra("unregistered") == null) {
							String error = response.getStringExtra("error");
							if (error != null) {
								throw new IOException(error);
							}
							throw new IOException("SERVICE_NOT_AVAILABLE");
						}
					} catch (InterruptedException e) {
						// Interruption is turned into an IOException so it ends in the same
						// failure path.
						throw new IOException(e.getMessage());
					}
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
	
	/**
	 * Re-queries Play services at failure time; any code not listed maps to the generic
	 * PUSH_SERVICE_ERROR.
	 */
	private int getPushErrorCode() {
		int pushErrorCode = PUSH_SERVICE_ERROR;
		int resultCode = b.a(_context);
		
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
