/*
 * Lists the distinct types of the networks currently connected.
 */
package com.ralvavan.utils.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Network state helpers.
 */
public class NetworkUtils
{
	/**
	 * @return the types of the networks that are connected, an empty list when offline
	 */
	@SuppressWarnings("deprecation")
	public static List<ConnectionType> getAvailableConnection(Context context)
	{
		List<ConnectionType> result = new ArrayList<ConnectionType>();
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without a connectivity service, or without network info, the result stays empty.
		if (manager != null)
		{
			NetworkInfo[] infos = manager.getAllNetworkInfo();
			if (infos != null)
			{
				for (NetworkInfo info : infos)
				{
					if (info != null && info.isConnected())
					{
						ConnectionType type = ConnectionType.fromInt(info.getType());
						// Types that fromInt maps to NONE are skipped, and repeats are dropped, so
						// two connected networks of one type give a single entry.
						if (type != ConnectionType.NONE && !result.contains(type))
							result.add(type);
					}
				}
			}
		}
		return result;
	}
}
