package com.ralvavan.stats;

import android.content.Context;

import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.dp.reader.model.stats.StatsType;

import java.util.HashMap;

/**
 * Abstract class for all Stats OperationFactory
 */
public abstract class StatOperationFactory {
    /**
     * Filled only by registerFactory; it stays null until the first registration, so create and
     * getFactory throw before StatsController's static block has run.
     */
    protected static HashMap<StatsType, StatOperationFactory> factories;
    
    /**
     * Select the factory according to type associated with the given type
     * and if exists, creates the new operation
     * @param context
     * @param type
     * @param event
     * @param settings
     * @return
     */
    public static final StatOperation create(Context context, StatsType type, StatEvent event, StatSettings settings) {
        StatOperation result = null;
        if (factories.containsKey(type))
        {
            result = factories.get(type).createEventOperation(context, type, event, settings);
        }
        return result;
    }
    
    /**
     * Select the factory according to type associated with the params type
     * and if exists, creates the new operation with the given map
     * @param context
     * @param params
     * @return
     */
    public static final StatOperation create(Context context, HashMap<String, Object> params) {
        StatOperation result = null;
        // A map without "statsType" gives a null key, which finds no factory and yields null.
        StatsType type = (StatsType) params.get("statsType");
        if (factories.containsKey(type))
        {
            result = factories.get(type).createMapOperation(context, type, params);
        }
        return result;
    }
    
    static final void registerFactory(StatsType type, StatOperationFactory factory)
    {
        if (factories == null)
        {
            factories = new HashMap<StatsType, StatOperationFactory>();
        }
        // A second registration for the same type replaces the earlier factory.
        factories.put(type, factory);
    }
    
    public StatOperationFactory getFactory(StatsType type)
    {
        StatOperationFactory result = null;
        if (factories.containsKey(type)) {
            result = factories.get(type);
        }
        return result;
    }
    
    protected abstract StatOperation createEventOperation(Context context, StatsType type, StatEvent event, StatSettings settings);
    
    protected abstract StatOperation createMapOperation(Context context, StatsType type, HashMap<String, Object> params);
}
