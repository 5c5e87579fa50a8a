/*
 * Sends a stats event to the URL carried in its statsInfo and hands the response to
 * ConnectionHelper. Because it asks to be restored, a failed send is kept as a map holding the URL
 * and later rebuilt through the map constructor.
 */
package com.ralvavan.stats;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.dp.reader.model.stats.StatsType;
import com.ralvavan.utils.web.HTTPRequest;

import java.util.HashMap;

/**
 * Operation to send stats to the URL given by the event stats info.
 */
public class URLBasedStatOperation extends WebStatOperation {

	public URLBasedStatOperation(Context context, StatsType type, HashMap<String, Object> params) {
		super(context, type, params);
	}

	public URLBasedStatOperation(Context context, StatEvent event, StatsType type, StatSettings settings) {
		super(context, event, type, settings);

	}
	
	@Override
	protected final HashMap<String, Object> createParams() {
		final HashMap<String, Object> result = new HashMap<String, Object>();
		result.putAll(super.createParams());
		// The "&amp;" entity is decoded when the map is built, so a replayed operation gets a
		// ready URL under "url"; an empty statsInfo leaves the key out.
		if (!TextUtils.isEmpty(event.getStatsInfo()))
		    result.put("url", event.getStatsInfo().replaceAll("&amp;", "&"));
		return result;
	}
	
	/**
	 * Returning true makes StatsController queue this operation's params whenever it fails or
	 * throws.
	 */
	@Override
	public boolean restoreIfNoService() {
		return true;
	}
	
	@Override
	protected final void handleRequest(HTTPRequest request) {
		ConnectionHelper connectionHelper = ConnectionHelper.getInstance(context);
		connectionHelper.parseResponse(request);
	}
	
	/**
	 * An operation built from a map reads "url" from params; one built from an event decodes
	 * statsInfo, turning "a?x=1&amp;y=2" into "a?x=1&y=2". An empty statsInfo yields null.
	 */
	@Override
	protected final String getUrl() {
		String url = null;
		if (params != null) {
			url = (String) params.get("url");
		} else if (event != null) {
			if (event.getStatsInfo() != null && event.getStatsInfo().length()>0) {
				url = event.getStatsInfo().replaceAll("&amp;", "&");
			}
		}

		return url;
	}
}
