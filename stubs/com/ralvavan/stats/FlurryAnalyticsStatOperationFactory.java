/*
 * Stand-in for the Flurry analytics stat operation factory. There is no Flurry service: an
 * operation counts as sent when the settings give an API key and the event names something.
 */
package com.ralvavan.stats;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.stats.FlurryStatSettings;
import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.dp.reader.model.stats.StatsType;

import java.util.HashMap;

public class FlurryAnalyticsStatOperationFactory extends StatOperationFactory {

    @Override
    protected final StatOperation createEventOperation(Context context, StatsType type, StatEvent event, StatSettings settings) {
        return new FlurryStatOperation(context, event, type, settings);
    }

    @Override
    protected final StatOperation createMapOperation(Context context, StatsType type, HashMap<String, Object> params) {
        return new FlurryStatOperation(context, type, params);
    }

    static class FlurryStatOperation extends StatOperation {

        FlurryStatOperation(Context context, StatEvent event, StatsType type, StatSettings settings) {
            super(context, event, type, settings);
        }

        FlurryStatOperation(Context context, StatsType type, HashMap<String, Object> params) {
            super(context, type, params);
        }

        @Override
        protected Boolean process(String param) throws Exception {
            if (event == null || !(settings instanceof FlurryStatSettings))
                return false;
            return !TextUtils.isEmpty(((FlurryStatSettings) settings).getApiKey()) && event.getType() != null;
        }
    }
}
