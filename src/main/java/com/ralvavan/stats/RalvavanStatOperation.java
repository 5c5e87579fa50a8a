package com.ralvavan.stats;

import android.content.Context;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.dp.reader.model.stats.StatsType;
import com.ralvavan.utils.web.HTTPRequest;

import java.util.HashMap;

/**
 * Operation to send stats to the portal: the event dictionary goes in an "addStats" request of the
 * connection helper.
 */
public class RalvavanStatOperation extends WebStatOperation {

	/**
	 * Used for operations rebuilt from a stored map, whose "stats" entry is reused.
	 */
	public RalvavanStatOperation(Context context, StatsType type, HashMap<String, Object> params) {
		super(context, type, params);
	}

	/**
	 * Used for live events, whose dictionary is built from the event.
	 */
	public RalvavanStatOperation(Context context, StatEvent event, StatsType type, StatSettings settings) {
		super(context, event, type, settings);
	}

	@Override
	protected final HashMap<String, Object> createParams() {
		final HashMap<String, Object> result = super.createParams();
		// The "stats" key is what getUrl reads back when the operation is rebuilt from a stored map.
		result.put("stats", params != null ? params.get("stats") : event.toDictionnary());
		return result;
	}

	@Override
	public boolean restoreIfNoService() {
		// This answer is the same for every operation, whatever its content.
		return true;
	}

	@Override
	protected final void handleRequest(HTTPRequest request) {
		// Responses go through the connection helper's common parsing.
		ConnectionHelper.getInstance(context).parseResponse(request);
	}

	@Override
	protected final String getUrl() {
		HashMap<String, Object> fields = new HashMap<String, Object>();
		// A replayed operation takes its dictionary from the map; a live one takes it from the event.
		if (params != null) {
			fields.put("stats", params.get("stats"));
		} else if (event != null) {
			fields.put("stats", event.toDictionnary());
		}
		// When neither params nor event is set, the request is built with no "stats" field.
		return ConnectionHelper.getInstance(context).buildURLRequest(ConnectionHelper.AFDPConnectionRequest.AFDPConnectionRequestStats, fields);
	}
}
