/*
 * Holds one process-wide screen-bright wake lock that nested callers share. Each acquire raises a
 * counter, and the lock is released only when enough releases have brought the counter back to
 * zero. The instance is created lazily from the first Context passed in, and later Contexts are
 * ignored.
 */
package com.ralvavan.utils;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockManager
{
    private static WakeLockManager _instance;
    private PowerManager.WakeLock _wakeLock;

    /**
     * Used to create or release wakeLock
     */
    private int wakeLockStackSize = 0;

    private WakeLockManager(Context context) 
    {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        _wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getName());
        // Nesting is tracked by wakeLockStackSize, so a single release must free the lock
        _wakeLock.setReferenceCounted(false);
    }

    public static WakeLockManager getInstance(Context context) 
    {
        if (_instance == null) 
        {
            _instance = new WakeLockManager(context);
        }
        return _instance;
    }

    public void acquireWakeLock()
    {
        _wakeLock.acquire();
        wakeLockStackSize ++;
    }

    public void releaseWakeLock()
    {
        wakeLockStackSize --;
        if(wakeLockStackSize == 0)
            _wakeLock.release();
    }
}
