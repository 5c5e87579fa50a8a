package com.ralvavan.utils.wrapper;

import android.annotation.TargetApi;
import android.app.ActivityManager;

/**
 * Implementations used by AFMultiOSWrapper from API level 11.
 */
@TargetApi(11)
public class AFMultiOSWrapperAPI11
{

    /**
     * Return the memory class of the device for an application with a large heap
     *
     * @param activityManager The system activity manager
     * @return The memory class in megabytes
     */
    public static int getLargerMemoryClass(ActivityManager activityManager)
    {
        // API level 11 or higher: the heap limit in megabytes for an app declaring a large heap.
        return activityManager.getLargeMemoryClass();
    }
}
