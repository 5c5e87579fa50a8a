/*
 * Stand-in for the AT Internet (Xiti) stat operation factory: its hits are the Xiti hits that
 * XitiStatOperation builds from the same settings.
 */
package com.ralvavan.stats;

import android.content.Context;

import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.dp.reader.model.stats.StatsType;

import java.util.HashMap;

public class ATXitiStatOperationFactory extends StatOperationFactory {

    @Override
    protected final StatOperation createEventOperation(Context context, StatsType type, StatEvent event, StatSettings settings) {
        return new XitiStatOperation(context, event, type, settings);
    }

    @Override
    protected final StatOperation createMapOperation(Context context, StatsType type, HashMap<String, Object> params) {
        return new XitiStatOperation(context, type, params);
    }
}
