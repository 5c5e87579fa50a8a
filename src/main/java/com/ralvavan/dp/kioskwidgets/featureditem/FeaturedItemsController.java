/*
 * Keeps featured items per group in a singleton cache and delivers them to a per-call listener and
 * to registered listeners. In all three public lookups an empty group id is replaced by
 * KioskKitController's default key. updateFeaturedItemsFromServer throttles per group. Within
 * DELAY_BETWEEN_TWO_REQUESTS_IN_MS of the last successful fetch, it reloads the group from
 * KioskKitController's stored items through updateFeaturedItemsFromDb. Otherwise it requests the
 * group in the device language and caches the answer.
 */
package com.ralvavan.dp.kioskwidgets.featureditem;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitFeaturedItemListener;
import com.ralvavan.dp.kioskkit.model.FeaturedItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class FeaturedItemsController {

	public static long DELAY_BETWEEN_TWO_REQUESTS_IN_MS = 1000 * 60 * 15;
	private static FeaturedItemsController instance = null;
	private static String logTag = FeaturedItemsController.class.getSimpleName();

	public static FeaturedItemsController getInstance()
	{
		if (instance == null)
		{
			instance = new FeaturedItemsController();
		}
		return instance;
	}
	
	public interface FeaturedItemListener
	{
		public void onFeaturedItemRetrieved(List<FeaturedItem> items);
		public void onFeaturedItemRequestFailed(ConnectionError error);
	}
	
	private List<FeaturedItemListener> listeners = new ArrayList<FeaturedItemListener>();
	/**
	 * Uptime of the last successful server fetch per group. Failures leave it unchanged, so the
	 * next call retries.
	 */
	private HashMap<String, Long> lastRequestTimes = new HashMap<String, Long>();
	private HashMap<String, List<FeaturedItem>> itemsByKey = new HashMap<String, List<FeaturedItem>>();

	
	private FeaturedItemsController()
	{
		
	}
	
	public void addFeaturedItemControllerListener(FeaturedItemListener listener)
	{
		if (!listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}
	
	public void removeFeaturedItemControllerListener(FeaturedItemListener listener)
	{
		listeners.remove(listener);
	}
	
	public List<FeaturedItem> getFeaturedItemsFromCache(Context context, String groupId)
	{
		if(TextUtils.isEmpty(groupId)) 
		{
			groupId = KioskKitController.getInstance(context).getDefaultFeaturedItemKey();
		}
		
		// Returns a new list. An unknown group gives an empty one without any request.
		List<FeaturedItem> result = new ArrayList<FeaturedItem>();
		if(itemsByKey.containsKey(groupId))
		{
			result.addAll(itemsByKey.get(groupId));
		}
		return result;
	}
	
	public List<FeaturedItem> updateFeaturedItemsFromDb(Context context, String groupId)
	{
		if(TextUtils.isEmpty(groupId)) 
		{
			groupId = KioskKitController.getInstance(context).getDefaultFeaturedItemKey();
		}
		
		// Unlike getFeaturedItemsFromCache, this overwrites the cache entry with whatever
		// KioskKitController returns for the group.
		List<FeaturedItem> featuredItems = KioskKitController.getInstance(context).getFeaturedItems(groupId);

		itemsByKey.put(groupId, featuredItems);
		
		return featuredItems;
	}
	
	public void updateFeaturedItemsFromServer( Context context,
									  String groupId,
									  final FeaturedItemListener listener)
	{
		if(TextUtils.isEmpty(groupId)) 
		{
			groupId = KioskKitController.getInstance(context).getDefaultFeaturedItemKey();
		}
		
		boolean needUpdate = true;
		// Checked again because the default key may itself be empty, and then no throttling
		// applies.
		if (!TextUtils.isEmpty(groupId) && lastRequestTimes.containsKey(groupId))
		{
			long diff = SystemClock.uptimeMillis() - lastRequestTimes.get(groupId);
			needUpdate = diff >= DELAY_BETWEEN_TWO_REQUESTS_IN_MS;
			if (!needUpdate)
			{
				StringBuilder sb = new StringBuilder();
				sb.append("Doesn't need update, request already made ");
				sb.append(SystemClock.uptimeMillis() - lastRequestTimes.get(groupId));
				sb.append("ms ago.");
			}
		}

		if (!needUpdate)
		{
			List<FeaturedItem> items = updateFeaturedItemsFromDb(context, groupId);
			if (listener != null)
			{
				listener.onFeaturedItemRetrieved(items);
			}
			// The per-call listener is told first, then every registered one. A listener that is
			// both passed in and registered is called twice.
			notifyListeners(items);
		}
		else
		{
			KioskKitController.getInstance(context).requestFeaturedItems( groupId, Locale.getDefault().getLanguage(), new KioskKitFeaturedItemListener()
			{
				@Override
				public void onFeaturedItemsRetrieved(String groupId2, String language, List<FeaturedItem> items, ConnectionError error)
				{
					if (error.getType() == ConnectionError.ConnectionErrorType.NoError)
					{
						StringBuilder sb = new StringBuilder();
						sb.append("Featured items retrieved (");
						sb.append(groupId2);
						sb.append(" : ");
						sb.append(items.size());
						sb.append(" item");
						sb.append(items.size() > 1 ? "s" : "");
						sb.append(")");
						// Time and cache are keyed by the group id from the response, not by the
						// one requested.
						lastRequestTimes.put(groupId2, SystemClock.uptimeMillis());
						
						itemsByKey.put(groupId2, items);
						
						if (listener != null) 
						{
							listener.onFeaturedItemRetrieved(items);
						}
						
						notifyListeners(items);
					}
					else
					{
						// Failures go only to the per-call listener. Registered listeners hear
						// nothing.
						if (listener != null) 
						{
							listener.onFeaturedItemRequestFailed(error);
						}
					}
				}
			});
		}
		
	}
	
	private void notifyListeners(List<FeaturedItem> items) 
	{
		for (FeaturedItemListener l: listeners)
		{
			l.onFeaturedItemRetrieved(items);
		}
	}
}
