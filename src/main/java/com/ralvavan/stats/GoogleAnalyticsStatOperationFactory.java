/*
 * Builds the concrete operations for the StatOperationFactory base class. Event-driven stats
 * become Google Analytics operations that carry the given event and settings.
 */
package com.ralvavan.stats;

import android.content.Context;

import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.dp.reader.model.stats.StatsType;

import java.util.HashMap;

public class GoogleAnalyticsStatOperationFactory extends StatOperationFactory {

	@Override
	protected final StatOperation createEventOperation(final Context context,
			final StatsType statsType, final StatEvent event,
			final StatSettings settings) {
		// Because this method is final, subclasses cannot reroute events. The settings passed in
		// are later compared with the shared lastSettings.
		return new GoogleAnalyticsStatOperation(context, event, statsType,
				settings);
	}

	/**
	 * Map-based stats use RalvavanStatOperation rather than the Google operation, so this factory
	 * mixes two back ends.
	 */
	@Override
	protected final StatOperation createMapOperation(final Context context,
			final StatsType statsType, final HashMap<String, Object> data) {
		return new RalvavanStatOperation(context, statsType, data);
	}

}
