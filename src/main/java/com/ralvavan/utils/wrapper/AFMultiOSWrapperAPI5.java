package com.ralvavan.utils.wrapper;

import android.app.ActivityManager;

/**
 * Implementations used by AFMultiOSWrapper from API level 5.
 */
public class AFMultiOSWrapperAPI5
{

    /**
     * Return the memory class of the device
     *
     * @param activityManager The system activity manager
     * @return The memory class in megabytes
     */
    public static int getLargerMemoryClass(ActivityManager activityManager)
    {
        // Same signature as the API level 11 version. Here it returns the standard memory class.
        return activityManager.getMemoryClass();
    }
}
