/*
 * Wraps KioskKitController's push requests behind a lazily created instance, stores subscription
 * flags in a private SharedPreferences file and passes asynchronous results to registered
 * listeners. Each request passes the sender id (null until initialize runs) or a channel list,
 * together with an anonymous callback. On failure every listener receives onPushError. On success
 * the callback writes flags, and the subscribe and unsubscribe paths also add or remove
 * PushReceiverCreator and notify listeners. The isSubscribed flags reflect only what those
 * callbacks last wrote and default to false.
 */
package com.ralvavan.dp.kioskwidgets.push;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitPushNotificationsSubscriptionListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPushNotificationsUnsubscriptionListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPushNotificationsUpdateListener;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class PushController
{

	/**
	 * Created on the first getInstance call; later calls ignore their context argument.
	 */
	private static PushController	instance;

	/**
	 * Get the Singleton instance of PushController
	 * 
	 * @param context
	 * @return
	 */
	public static PushController getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new PushController(context);
		}
		return instance;
	}

	//

	protected Context					_context;
	protected String					_senderId;

	/**
	 * Listeners are held strongly until removed; add skips entries that are already present, and
	 * every callback skips null entries.
	 */
	private List<PushControllerListener>	listeners;

	protected PushController(Context context)
	{
		super();
		// Only the application context is kept, so an Activity passed in is not retained. The
		// context passed in must not be null.
		_context = context.getApplicationContext();
		listeners = new ArrayList<PushController.PushControllerListener>();
	}

	/**
	 * Store the SenderId used for push subscriptions
	 * 
	 * @param senderId
	 */
	public void initialize(String senderId)
	{
		_senderId = senderId;
	}

	/**
	 * Return true if the user is subscribed to push notifications
	 * 
	 * @param context
	 * @return true if the user is subscribed to push notifications
	 */
	public boolean isSubscribedToNotifications(Context context)
	{
		return readPrefFlag(context, "isSubscribedToPush");
	}

	public boolean isSubscribedToDownloadInBackground(Context context)
	{
		// Background-download permission is stored by PushReceiver, not in this class's
		// preferences file.
		return PushReceiver.isDownloadInBackgroundAllowed(context);
	}

	public boolean isSubscribedToLocalizedNotifications(Context context)
	{
		return readPrefFlag(context, "isSubscribedToLocalizedPush");
	}

	/**
	 * Subscribe to push without channels
	 */
	public void subscribeToNotification()
	{
		// On success the flag is written, PushReceiverCreator is registered and listeners receive
		// null as the tags, which marks a subscription without channels.
		KioskKitController.getInstance(_context).requestPushSubscribe(_senderId, new KioskKitPushNotificationsSubscriptionListener()
		{
			@Override
			public void onPushNotificationsSubscriptionFailed(ConnectionError error)
			{
				for (PushControllerListener listener : listeners)
				{
					if (listener != null)
					{
						listener.onPushError(error);
					}
				}
			}

			@Override
			public void onPushNotificationsSubscriptionCompleted()
			{
				writePrefFlag(_context, "isSubscribedToPush", true);

				KioskKitController.getInstance(_context).addPushNotificationListenerCreator(PushReceiverCreator.class);

				for (PushControllerListener listener : listeners)
				{
					if (listener != null)
					{
						listener.onPushSubscribed(null);
					}
				}
			}
		});
	}

	/**
	 * Subscribe to push with a list of channels
	 * 
	 * @param channels
	 */
	public void subscribeToNotifications(final List<String> channels)
	{
		KioskKitController.getInstance(_context).requestPushSubscribe(_senderId, channels, new KioskKitPushNotificationsSubscriptionListener()
		{
			@Override
			public void onPushNotificationsSubscriptionFailed(ConnectionError error)
			{
				for (PushControllerListener listener : listeners)
				{
					if (listener != null)
					{
						listener.onPushError(error);
					}
				}
			}

			@Override
			public void onPushNotificationsSubscriptionCompleted()
			{
				writePrefFlag(_context, "isSubscribedToPush", true);

				KioskKitController.getInstance(_context).addPushNotificationListenerCreator(PushReceiverCreator.class);

				for (PushControllerListener listener : listeners)
				{
					if (listener != null)
					{
						listener.onPushSubscribed(channels);
					}
				}
			}
		});
	}

	/**
	 * Update the current push notifications channels (tags)
	 * 
	 * @param channels
	 */
	public void updateNotificationsChannels(final List<String> channels)
	{
		// On success only the push flag is set: listeners are not notified and no creator is
		// added.
		KioskKitController.getInstance(_context).requestPushChannelUpdate(channels, new KioskKitPushNotificationsSubscriptionListener()
		{
			@Override
			public void onPushNotificationsSubscriptionFailed(ConnectionError error)
			{
				for (PushControllerListener listener : listeners)
				{
					if (listener != null)
					{
						listener.onPushError(error);
					}
				}

			}

			@Override
			public void onPushNotificationsSubscriptionCompleted()
			{
				writePrefFlag(_context, "isSubscribedToPush", true);
			}
		});
	}

	/**
	 * Update the current push notifications location
	 */
	public void updateNotificationsLocation()
	{
		// A successful location update sets both the push flag and the localized flag.
		KioskKitController.getInstance(_context).requestPushLocationUpdate(new KioskKitPushNotificationsUpdateListener()
		{
			@Override
			public void onPushNotificationsUpdateFailed(ConnectionError error)
			{
				for (PushControllerListener listener : listeners)
				{
					if (listener != null)
					{
						listener.onPushError(error);
					}
				}
			}

			@Override
			public void onPushNotificationsUpdateCompleted()
			{
				writePrefFlag(_context, "isSubscribedToPush", true);
				writePrefFlag(_context, "isSubscribedToLocalizedPush", true);
			}
		});
	}

	public void cancelNotificationsLocation()
	{
		// Cancelling clears only the localized flag; the general push flag stays as it was.
		KioskKitController.getInstance(_context).requestPushLocationCancel(new KioskKitPushNotificationsUpdateListener()
		{
			@Override
			public void onPushNotificationsUpdateFailed(ConnectionError error)
			{
				for (PushControllerListener listener : listeners)
				{
					if (listener != null)
					{
						listener.onPushError(error);
					}
				}
			}

			@Override
			public void onPushNotificationsUpdateCompleted()
			{
				writePrefFlag(_context, "isSubscribedToLocalizedPush", false);
			}
		});
	}

	/**
	 * Unsubscribe to last user subscribed to push notifications
	 */
	public void unsubscribeToNotification()
	{
		// On success both flags are cleared, background download is disabled and the receiver
		// creator is removed, all before listeners are told.
		KioskKitController.getInstance(_context).requestPushUnsubscribe(new KioskKitPushNotificationsUnsubscriptionListener()
		{
			@Override
			public void onPushNotificationsUnsubscriptionFailed(ConnectionError error)
			{
				for (PushControllerListener listener : listeners)
				{
					if (listener != null)
					{
						listener.onPushError(error);
					}
				}
			}

			@Override
			public void onPushNotificationsUnsubscriptionCompleted()
			{
				writePrefFlag(_context, "isSubscribedToPush", false);
				writePrefFlag(_context, "isSubscribedToLocalizedPush", false);

				PushReceiver.allowDownloadInBackground(_context, false);

				KioskKitController.getInstance(_context).removePushNotificationListenerCreator(PushReceiverCreator.class);

				for (PushControllerListener listener : listeners)
				{
					if (listener != null)
					{
						listener.onPushUnsubscribed();
					}
				}
			}
		});
	}

	public void allowDownloadInBackground(boolean downloadInBackground)
	{
		PushReceiver.allowDownloadInBackground(_context, downloadInBackground);
	}

	public void displayEnableNotificationsPopup(Activity activity, final DialogUtils.SimpleQuestionListener listener)
	{
		// Ask only once
		boolean _isStartupPopupQuestionAlreadyAsked = readPrefFlag(_context, "isStartupPopupQuestionAlreadyAsked");

		if (!_isStartupPopupQuestionAlreadyAsked)
		{
			DialogUtils.showSimpleQuestionDial(activity, 0, null,
					_context.getString(R.string.Do_you_want_to_enable_push_notifications_and_download_in_background_),
					_context.getString(R.string.yes), _context.getString(R.string.no), new DialogUtils.SimpleQuestionListener()
					{
						@Override
						public void dialogResponse(boolean answer, Object data)
						{
							if (answer)
							{
								List<String> channels = new ArrayList<String>();

								// Titles are read when "yes" is chosen, and each title id becomes
								// a channel. With no titles, the subscription goes out with an
								// empty list.
								List<Title> titles = KioskKitController.getInstance(_context).getTitles();
								for (Title title : titles)
								{
									channels.add(title.getId());
								}

								subscribeToNotifications(channels);
							}

							if (listener != null)
							{
								// The caller's listener runs after the subscription request has
								// been sent, not after it completes.
								listener.dialogResponse(answer, data);
							}

						}

						@Override
						public void dialogCancelled(Object data)
						{
							if (listener != null)
							{
								listener.dialogCancelled(data);
							}
						}
					});
			writePrefFlag(_context, "isStartupPopupQuestionAlreadyAsked", true);
		}
	}

	/**
	 * Subscribe for download in background for the current subscribed user with the list of tags
	 * 
	 * @param tags
	 */
	@Deprecated
	public void subscribeToDownloadInBackground(final List<String> tags)
	{

		// Background download is enabled only when tags are non-null and non-empty: ["a"] enables
		// it, while null or [] disables it, and either way the push flag is set true.
		KioskKitController.getInstance(_context).requestPushSubscribe(_senderId, tags, new KioskKitPushNotificationsSubscriptionListener()
		{
			@Override
			public void onPushNotificationsSubscriptionFailed(ConnectionError error)
			{
				for (PushControllerListener listener : listeners)
				{
					if (listener != null)
					{
						listener.onPushError(error);
					}
				}
			}

			@Override
			public void onPushNotificationsSubscriptionCompleted()
			{
				writePrefFlag(_context, "isSubscribedToPush", true);

				boolean activateDownloadInBackground = tags != null && (!tags.isEmpty()) ? true : false;
				PushReceiver.allowDownloadInBackground(_context, activateDownloadInBackground);

				KioskKitController.getInstance(_context).addPushNotificationListenerCreator(PushReceiverCreator.class);

				for (PushControllerListener listener : listeners)
				{
					if (listener != null)
					{
						listener.onPushSubscribed(tags);
					}
				}
			}
		});
	}

	/**
	 * Unsubscribe for download in background for the current subscribed user
	 */
	@Deprecated
	public void unsubscribeToDownloadInBackground()
	{
		// Sends a new subscription with null tags, which on success keeps the push flag true and
		// only turns background download off.
		subscribeToDownloadInBackground(null);
	}

	/**
	 * The read and write helpers share one private preferences file; a key that was never written
	 * reads as false.
	 */
	private static boolean readPrefFlag(Context context, String key)
	{
		SharedPreferences sharedPref = context.getSharedPreferences("KioskWidgetPushControllerSharedPrefs", Context.MODE_PRIVATE);
		return sharedPref.getBoolean(key, false);

	}

	private static void writePrefFlag(Context context, String key, boolean value)
	{
		SharedPreferences sharedPref = context.getSharedPreferences("KioskWidgetPushControllerSharedPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean(key, value);
		// commit() writes synchronously and blocks the calling thread until the write finishes.
		editor.commit();
	}

	/**
	 * At least one listener needs to be added to receive async response
	 * 
	 * @param listener
	 */
	public void addPushControllerListener(PushControllerListener listener)
	{
		// contains() uses equals, so an equal listener is not added twice; null can be added once
		// and is skipped when listeners are notified.
		if (!listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}

	public void removePushControllerListener(PushControllerListener listener)
	{
		listeners.remove(listener);
	}

	/**
	 * onPushSubscribed receives null from subscribeToNotification and a list from the other
	 * subscribe calls. Channel updates and location changes call nothing here on success.
	 */
	public interface PushControllerListener
	{
		/**
		 * Call when user is successfully subscribed
		 * 
		 * @param tags
		 */
		public void onPushSubscribed(List<String> tags);

		/**
		 * Call when the last user subscribed is unsubscribed
		 */
		public void onPushUnsubscribed();

		/**
		 * Called when an error occurs during push transaction
		 * 
		 * @param error
		 */
		public void onPushError(ConnectionError error);
	}
}
