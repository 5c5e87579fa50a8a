package com.ralvavan.utils.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.Html;
import android.text.TextUtils;

import com.ralvavan.utils.JsonExplorer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

/**
 * Stacks the notifications posted on a same channel into a single inbox-style notification.<br/>
 * The displayed notifications are kept per channel and cleared when the notification is clicked or dismissed.<br/>
 * <br/>
 * Add in your manifest :<br/>
 * <receiver android:name="com.ralvavan.utils.notifications.NotificationStackWrapper" ><br/>
 *	<br/>
 *       <intent-filter ><br/>
 *           <action android:name="ralvavan_notification_cancelled"/><br/>
 *           <action android:name="ralvavan_notification_clicked"/><br/>
 *       </intent-filter><br/>
 *   </receiver><br/>
 *
 */
public class NotificationStackWrapper extends BroadcastReceiver {
    
    /**
     * A channel id is used both as the notification id passed to notify and as the key of its
     * stored list. A new post on the same channel replaces the shown notification.
     */
    public static final int NOTIFICATION_CHANNEL_PUSH_ALERT = 11721611;
    public static final int NOTIFICATION_CHANNEL_PUSH_NEW_CONTENT = 11721612;
    
    public static final int NOTIFICATION_CHANNEL_DOWNLOAD_FINISHED = 11721613;
    public static final int NOTIFICATION_CHANNEL_CURRENT_DOWNLOAD = 11721614;
    private static final String LOG_TAG = "NotificationStackWrapper";
    
    private static final String BUNDLE_KEY_CHANNEL = "notification_stack_wrapper_channel";
    
    // INTENTS
    private static final String BUNDLE_KEY_CONTENT_INTENT = "notification_stack_wrapper_content_intent";
    private static final String BUNDLE_KEY_DELETE_INTENT = "notification_stack_wrapper_delete_intent";
    public static final String INTENT_ACTION_CANCELLED = "ralvavan_notification_cancelled";
    public static final String INTENT_ACTION_CLICKED = "ralvavan_notification_clicked";
    
    /**
     * Save the list of notifications of a given channel id
     * (channel is tied to a notification)
     */
    // Exemple
    // {
    // 	"11721611" : [
    // 		{
    // 			"title" : "<title>",
    // 			"content" : "<content>"
    // 		},
    // 		{
    // 			"title" : "<title>",
    // 			"content" : "<content>"
    // 		}
    // 		]
    // }
    private static final String SHARED_PREFS = "NotificationStackWrapperPrefs";
    private static final String SHARED_PREFS_DISPLAYED_NOTIFICATIONS_LIST_KEY = "displayed_notifications_list";
    private static final String SHARED_PREFS_DISPLAYED_NOTIFICATION_TITLE_KEY = "title";
    private static final String SHARED_PREFS_DISPLAYED_NOTIFICATION_CONTENT_KEY = "content";
    
    /**
     * Create a new Android-specific notification
     * @param context
     * @param channelId
     * @param notificationBuilder
     * @param iconResId
     * @param broadNotifTitle
     * @param smallTitle
     * @param notifTitle
     * @param notifBody
     * @param contentIntent
     * @param deleteIntent
     */
	public static void postStackedNotification(Context context, int channelId, NotificationCompat.Builder notificationBuilder, final int iconResId, final String broadNotifTitle, 
    		final String smallTitle, final String notifTitle, final String notifBody, final Intent contentIntent, final Intent deleteIntent) {
    	
    	/**
    	 * Validation
    	 */
    	if (notificationBuilder != null) {
    		notificationBuilder
    			.setDeleteIntent(createPendingDeleteIntent(context, channelId, deleteIntent))
    			.setContentIntent(createPendingContentIntent(context, channelId, contentIntent));
    		
    		// The list holds only the notifications already shown on this channel. The one being
    		// posted is appended later.
    		JsonArray notificationsList = loadDisplayedNotifications(context, channelId);
    		
    		// The inbox style is used only when earlier notifications exist. The count includes
    		// the new one: with 2 stored, the number shown is 3.
    		if (notificationsList.size() > 0) {
    			notificationBuilder
    				.setNumber(notificationsList.size() + 1)
    				.setGroupSummary(true);
    			
    			Bitmap icon = BitmapFactory.decodeResource(context.getResources(), iconResId);
    			if (icon != null) {
    				notificationBuilder.setLargeIcon(icon);
    			}
    			
	        	NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
	        	inboxStyle.setBigContentTitle(broadNotifTitle).setSummaryText(notifBody).addLine(Html.fromHtml("<strong>" + smallTitle + "</strong>" + notifTitle));
	        	// The current notification is the first line, then the stored ones from newest to
	        	// oldest.
	        	for (int i = notificationsList.size() - 1; i >= 0; --i) {
	        		inboxStyle.addLine(Html.fromHtml("<strong>" + new JsonExplorer(notificationsList).find(i).optString(SHARED_PREFS_DISPLAYED_NOTIFICATION_TITLE_KEY, "") + "</strong>" + new JsonExplorer(notificationsList).find(i).optString(SHARED_PREFS_DISPLAYED_NOTIFICATION_CONTENT_KEY, "")));
	        	}
	
	    		// The extender sets the collapsed text to the newest title, while the summary
	    		// shows notifBody.
	    		notificationBuilder.setStyle(inboxStyle).extend(new NotificationCompat.Extender() {
	
	    			@Override
	    			public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
	    				return builder.setContentText(notifTitle);
	    			}
	    		});
    		}
    		
    		// The current entry is appended after the style is built, so it is not listed twice.
    		JsonObject notificationJsonData = new JsonObject();
    		notificationJsonData.addProperty(SHARED_PREFS_DISPLAYED_NOTIFICATION_TITLE_KEY, smallTitle);
    		notificationJsonData.addProperty(SHARED_PREFS_DISPLAYED_NOTIFICATION_CONTENT_KEY, notifTitle);
    		notificationsList.add(notificationJsonData);
    		
    		// Saving happens before notify, so a click or dismissal always finds this entry
    		// stored.
    		saveDisplayedNotifications(context, channelId, notificationsList);
    		
    		Notification notification = notificationBuilder.build();
    		NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context);
    		managerCompat.notify(channelId, notification);
    	}
    }
    
    public static JsonArray loadDisplayedNotifications(Context context, int channelId) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);

		final String notificationsListStr = sharedPrefs.getString(SHARED_PREFS_DISPLAYED_NOTIFICATIONS_LIST_KEY, null);
		
		final JsonExplorer explorer = new JsonExplorer(notificationsListStr);
		// The key is the channel id in decimal, e.g. "11721611". A missing or non-array entry
		// gives an empty list.
		final JsonExplorer jsonArray = explorer.findArray(Integer.valueOf(channelId).toString());
		
		final JsonElement result = jsonArray.getCurrentJsonElement();
		
		if (result != null && result instanceof  JsonArray) {
			return result.getAsJsonArray();
		}
		
		return new JsonArray();
    }
    
    private static void saveDisplayedNotifications(Context context, int channelId, JsonArray notifications) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		
		final String notificationsListStr = sharedPrefs.getString(SHARED_PREFS_DISPLAYED_NOTIFICATIONS_LIST_KEY, null);
		
		JsonObject allNotifications = new JsonObject();
		
		// Stored data that is missing or fails to parse starts from an empty object, so all other
		// channels' lists are lost in that case.
		if (!TextUtils.isEmpty(notificationsListStr)) {
			try {
				allNotifications = new Gson().fromJson(notificationsListStr, JsonObject.class);
			}
			catch (JsonSyntaxException e) {
				// malformed stored data: start again from an empty object
			}
		}
		
		// Only this channel's entry is replaced. Other channels keep their lists.
		allNotifications.add(((Integer) channelId).toString(), notifications);
		
		editor.putString(SHARED_PREFS_DISPLAYED_NOTIFICATIONS_LIST_KEY, new Gson().toJson(allNotifications));
		editor.commit();
    }
    
    private static PendingIntent createPendingDeleteIntent(Context context, int channelId, Intent intent) {
    	Intent deleteIntent = new Intent(context, NotificationStackWrapper.class);
    	deleteIntent.putExtra(NotificationStackWrapper.BUNDLE_KEY_CHANNEL, channelId);
    	
    	
    	deleteIntent.setAction(NotificationStackWrapper.INTENT_ACTION_CANCELLED);
    	
    	if (intent != null) {
    		deleteIntent.putExtra(NotificationStackWrapper.BUNDLE_KEY_DELETE_INTENT, createPendingActivityIntent(context, ~channelId, intent));
    	}
    	
    	return PendingIntent.getBroadcast(context, channelId, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
    
    private static PendingIntent createPendingContentIntent(Context context, int channelId, Intent intent) {
    	Intent contentIntent = new Intent(context, NotificationStackWrapper.class);
    	contentIntent.putExtra(NotificationStackWrapper.BUNDLE_KEY_CHANNEL, channelId);
    	
    	contentIntent.setAction(NotificationStackWrapper.INTENT_ACTION_CLICKED);
    	
    	if (intent != null) {
    		contentIntent.putExtra(NotificationStackWrapper.BUNDLE_KEY_CONTENT_INTENT, createPendingActivityIntent(context, channelId, intent));
    	}
    	
    	return PendingIntent.getBroadcast(context, channelId, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    private static PendingIntent createPendingActivityIntent(Context context, int channelId, Intent intent) {
    	Intent activityIntent = new Intent(intent);
    	// NEW_TASK is needed because the activity is started from a broadcast, outside any
    	// activity.
    	activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	return PendingIntent.getActivity(context, channelId, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
	/*
	 * (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Parcelable extra = null;
		
		String action = intent.getAction();
		if (action.contentEquals(INTENT_ACTION_CANCELLED)) {
			extra = intent.getParcelableExtra(NotificationStackWrapper.BUNDLE_KEY_DELETE_INTENT);
		}
		else if (action.contentEquals(INTENT_ACTION_CLICKED)) {
			extra = intent.getParcelableExtra(NotificationStackWrapper.BUNDLE_KEY_CONTENT_INTENT);
		}
		
		// Without the extra the channel is -1, and an empty entry is stored under "-1".
		int channelId = intent.getIntExtra(NotificationStackWrapper.BUNDLE_KEY_CHANNEL, -1);
		// After a click or a dismissal, the channel's stack starts again from an empty list.
		saveDisplayedNotifications(context, channelId, new JsonArray());
		
		// The caller's intent is sent only if one was supplied when posting.
		if (extra instanceof PendingIntent) {
			try {
				((PendingIntent) extra).send();
			}
			catch (PendingIntent.CanceledException e) {
				// the target activity intent is no longer available
			}
		}
	}
}
