/*
 * Supplies Xiti operations for the stats factory: the event form and the map form each build a new
 * XitiStatOperation, passing the context, type and either the event with settings or the parameter
 * map unchanged.
 */
package com.ralvavan.stats;

import android.content.Context;

import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.dp.reader.model.stats.StatsType;

import java.util.HashMap;

public class XitiStatOperationFactory extends StatOperationFactory {

    @Override
    protected final StatOperation createEventOperation(Context context, StatsType type, StatEvent event, StatSettings statSettings) {
        return new XitiStatOperation(context, event, type, statSettings);
    }

    @Override
    protected final StatOperation createMapOperation(Context context, StatsType type, HashMap<String, Object> params) {
        return new XitiStatOperation(context, type, params);
    }
}
