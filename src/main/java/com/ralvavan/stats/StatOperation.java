package com.ralvavan.stats;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.dp.reader.model.stats.StatsType;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.Task;

import java.util.HashMap;

/**
 * Base class for all stats. Builds on Task so the operation can be executed asynchronously.
 */
public abstract class StatOperation extends Task<String, SimpleProgress, Boolean>
{
    protected final String defaultUserId = "anonymous";
    protected StatsType statsType;
    protected Context context;
    protected StatSettings settings;
    protected StatEvent event;
    protected HashMap<String, Object> params;

    /**
     * Used when replaying a stored params map; no event or settings are set on this path.
     */
    public StatOperation(Context context, StatsType type, HashMap<String, Object> params)
    {
        super();
        this.statsType = type;
        this.params = params;
        this.context = context;
    }

    public StatOperation(Context context, StatEvent event, StatsType type, StatSettings settings)
    {
        super();        
        this.event = event;
        if (this.event != null)
        {
            // An empty or null user id falls back to "anonymous" so the "%u" substitution always
            // inserts something.
            String userId = TextUtils.isEmpty(event.getUserId()) ? defaultUserId : event.getUserId();
            
            // replace %u by the current event userId
            if (!TextUtils.isEmpty(event.getStatsInfo()))
            {
                // This rewrites the caller's event in place, so every operation built later from
                // the same event sees the already substituted text.
                event.setStatsInfo(event.getStatsInfo().replace("%u", userId));
            }
        }
        this.statsType = type;
        this.settings = settings;
        this.context = context;
    }

    /**
     * When creating sub params, the stat type has to be stored for outside factory.
     */
    protected HashMap<String, Object> createParams()
    {
        // The "statsType" key is what StatOperationFactory.create(Context, HashMap) reads to pick
        // the factory on replay, so subclasses must keep it when they add keys.
        final HashMap<String, Object> result = new HashMap<String, Object>();
        result.put("statsType", statsType);
        return result;
    }

    /**
     * Whether the operation is kept for a later retry if the service is not working
     */
    public boolean restoreIfNoService()
    {
        // Returning false means a failed send is dropped instead of being queued in
        // StatsController's pending events.
        return false;
    }
    
    /**
     * Releases the operation's resources
     */
    public void release()
    {
        
    }

}
