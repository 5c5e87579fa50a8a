/*
 * Supplies URL-based operations for the stats factory: the event form and the map form each build
 * a new URLBasedStatOperation, passing the event, type and settings, or the type and parameter
 * map, straight through.
 */
package com.ralvavan.stats;

import android.content.Context;

import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.dp.reader.model.stats.StatsType;

import java.util.HashMap;

public class URLBasedStatOperationFactory extends StatOperationFactory {

    @Override
    protected final StatOperation createEventOperation(Context context, StatsType type, StatEvent event, StatSettings settings)
    {
        return new URLBasedStatOperation(context, event, type, settings);
    }

    @Override
    protected final StatOperation createMapOperation(Context context, StatsType type, HashMap<String, Object> params) {
        return new URLBasedStatOperation(context, type, params);
    }
}
