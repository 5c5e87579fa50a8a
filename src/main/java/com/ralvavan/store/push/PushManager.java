/*
 * Base class for store-specific push providers: subclasses report support and register or
 * unregister asynchronously through the two listener interfaces. Failures are reported as the
 * PUSH_SERVICE_* codes. The static decodePushData turns the extras of a received push into a
 * PushData and is used by the intent service when a message arrives.
 */
package com.ralvavan.store.push;

import android.content.Context;
import android.os.Bundle;

import com.ralvavan.store.push.model.PushData;
import com.ralvavan.utils.JsonExplorer;

import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

public abstract class PushManager {

	private static final String LOG_TAG = "PushManager";

	protected Context _context;
	
	public interface PushRegisterListener
	{
		public abstract void onPushRegisterCompleted(String token);
		public abstract void onPushRegisterFailed(int errorCode);
	}
	
	public interface PushUnregisterListener
	{
		public abstract void onPushUnregisterCompleted();
		public abstract void onPushUnregisterFailed(int errorCode);
	}

	public static final int PUSH_SERVICE_ERROR = 1;
	public static final int PUSH_SERVICE_MISSING = 2;
	public static final int PUSH_SERVICE_VERSION_UPDATE_REQUIRED = 3;
	public static final int PUSH_SERVICE_DISABLED = 4;
	public static final int PUSH_SERVICE_INVALID = 5;

	public PushManager(Context context) {
		_context = context;
	}

	public abstract PushManagerFactory.PushStoreProfile getPushStoreProfile();

	public abstract boolean isPushSupported();

	public abstract void requestRegister(String accountId, PushRegisterListener pushRegisterListener);

	public abstract void requestUnregister(PushUnregisterListener pushUnregisterListener);
	
	/**
	 * Branches are tried in order: an "aps" payload, then a "message" starting with "issue", then
	 * one starting with "alert". Extras matching none of these give an empty PushData.
	 */
	public static PushData decodePushData(Bundle extras) {
		
		PushData pushData = new PushData();
		
		if (extras.containsKey("aps"))
		{
			// The alert text and content-available flag come from the JSON string in "aps"; every
			// other field is read directly from the bundle.
			JsonExplorer jsExpAPS = new JsonExplorer(extras.getString("aps", null));
			pushData.setMessage(jsExpAPS.optString("alert", null));
			pushData.setContentAvailable(jsExpAPS.optBoolean("content-available", false));
			pushData.setNewContent(extras.getBoolean("new_content", false));
			pushData.setIssueName(extras.getString("issue_name", null));
			pushData.setSubscriber(extras.getBoolean("subscriber", false));
			pushData.setTitleId(extras.getString("titleId", null));
			String issueId = extras.getString("issueId", null);
			pushData.setIssueId(issueId != null ? issueId.trim() : null);
			// getLong yields -1 when the key is absent, and any non-positive value leaves the
			// sending date null.
			Long timestamp = extras.getLong("date_sent", -1);
			pushData.setSendingDate((timestamp > 0) ? new Date(timestamp) : null);
			
			HashMap<String, String> addFields = new HashMap<String, String>();
			// Every extra, "aps" included, is also copied in its string form so callers can read
			// keys not mapped above.
			for (String key : extras.keySet()) {
				addFields.put(key, extras.get(key).toString());
			}
			pushData.setAdditionalFields(addFields);
			
		}
		// fake message (issue)
		else if (extras.containsKey("message") && extras.getString("message").startsWith("issue")) {
				
				pushData.setMessage("(issue test)");
				pushData.setContentAvailable(true);
				pushData.setNewContent(true);

				String message = extras.getString("message");
				// The first token is skipped: "issue:123:456" gives issue ID "123" and title ID
				// "456", and missing tokens leave the IDs null.
				StringTokenizer st = new StringTokenizer(message, ":");
				if (st.hasMoreElements())
				{
					st.nextToken();
				}
				String issueId = st.hasMoreElements() ? st.nextToken() : null;
				String titleId = st.hasMoreElements() ? st.nextToken() : null;
				
				pushData.setIssueId(issueId);
				pushData.setTitleId(titleId);
				pushData.setSubscriber(false);
		}
		// fake message (alert)
		else if (extras.containsKey("message") && extras.getString("message").startsWith("alert")) {
			String message = extras.getString("message");
			// substring(5) drops the five-letter "alert" prefix, so "alertHello" becomes "(alert
			// test) Hello".
			pushData.setMessage("(alert test) " + message.substring(5, message.length()));
		}
		
		return pushData;
	}

}
