/*
 * Caches featured items per key in a process-wide singleton and pushes them to registered
 * listeners. requestFeaturedItems asks KioskKitController for the key in the device language,
 * unless that key was fetched successfully within DELAY_BETWEEN_TWO_REQUESTS_IN_MS. In that case
 * the cached list goes straight to the listeners. getFeaturedItems only reads the cache.
 */
package com.ralvavan.dp.kioskwidgets.featureditem;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.OnConnectionHelperFeaturedItemsListener;
import com.ralvavan.dp.connection.model.FeaturedItem;
import com.ralvavan.dp.kioskkit.KioskKitController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@Deprecated
public class FeaturedItemController {

	/**
	 * 1000 * 60 * 15 = 900000 ms. After a successful fetch, the key is not fetched again for 15
	 * minutes of uptime.
	 */
	public static long DELAY_BETWEEN_TWO_REQUESTS_IN_MS = 1000 * 60 * 15;
	private static FeaturedItemController instance = null;
	private static String logTag = FeaturedItemController.class.getSimpleName();
	
	public interface FeaturedItemControllerListener
	{
		public void onFeaturedItemRetrieved(List<FeaturedItem> items);
	}
	
	private List<FeaturedItemControllerListener> listeners = new ArrayList<FeaturedItemControllerListener>();
	
	public static final FeaturedItemController getInstance()
	{
		if (instance == null)
		{
			instance = new FeaturedItemController();
		}
		return instance;
	}
	
	private HashMap<String, List<FeaturedItem>> itemsByKey = new HashMap<String, List<FeaturedItem>>();
	/**
	 * Uptime in ms of the last successful fetch per key. It is set only together with itemsByKey,
	 * so any key found here also has cached items.
	 */
	private HashMap<String, Long> lastRequestTimes = new HashMap<String, Long>();
	
	private FeaturedItemController()
	{
		
	}
	
	public void addFeaturedItemControllerListener(FeaturedItemControllerListener listener)
	{
		if (!listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}
	
	public void removeFeaturedItemControllerListener(FeaturedItemControllerListener listener)
	{
		listeners.remove(listener);
	}
	
	public List<FeaturedItem> getFeaturedItems(Context context, String key)
	{
		List<FeaturedItem> result = new ArrayList<FeaturedItem>();
		if(itemsByKey.containsKey(key))
		{
			// A new list is returned, so callers changing it leave the cache as it is. An unknown
			// key gives an empty list.
			result.addAll(itemsByKey.get(key));
		}
		return result;
	}
	
	public void requestFeaturedItems( Context context,
									  final String key)
	{
		boolean needUpdate = true;
		// An empty key is never throttled. Example: a key fetched at 1000 ms and asked for again
		// at 600000 ms gives diff 599000, below 900000, so the cache is used.
		if (!TextUtils.isEmpty(key) && lastRequestTimes.containsKey(key))
		{
			long diff = SystemClock.uptimeMillis() - lastRequestTimes.get(key);
			needUpdate = diff >= DELAY_BETWEEN_TWO_REQUESTS_IN_MS;
			if (!needUpdate)
			{
				StringBuilder sb = new StringBuilder();
				sb.append("Doesn't need update, request already made ");
				sb.append(SystemClock.uptimeMillis() - lastRequestTimes.get(key));
				sb.append("ms ago.");
			}
		}

		if (!needUpdate)
		{
			notifyListeners(itemsByKey.get(key));
		}
		else
		{
			KioskKitController.getInstance(context).requestFeaturedItems( key, Locale.getDefault().getLanguage(), new OnConnectionHelperFeaturedItemsListener() {
				
				@Override
				public void onGetFeaturedItems(List<FeaturedItem> items, ConnectionError error) {
					// On an error nothing is cached, no time is recorded and no listener is
					// called, so the next call requests again.
					if (error.getType() == ConnectionError.ConnectionErrorType.NoError)
					{
						StringBuilder sb = new StringBuilder();
						sb.append("Featured items retrieved (");
						sb.append(key);
						sb.append(" : ");
						sb.append(items.size());
						sb.append(" item");
						sb.append(items.size() > 1 ? "s" : "");
						sb.append(")");
						itemsByKey.put(key, items);
						lastRequestTimes.put(key, SystemClock.uptimeMillis());
						notifyListeners(items);
					}
				}
			});
		}
		
	}
	
	private void notifyListeners(List<FeaturedItem> items) 
	{
		for (FeaturedItemControllerListener l: listeners)
		{
			l.onFeaturedItemRetrieved(items);
		}
	}
}
