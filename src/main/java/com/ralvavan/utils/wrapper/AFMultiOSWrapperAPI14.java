package com.ralvavan.utils.wrapper;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.ViewConfiguration;

/**
 * Implementations used by AFMultiOSWrapper from API level 14.
 */
@TargetApi(14)
public class AFMultiOSWrapperAPI14
{

    /**
     * Return true if the device has a permanent menu key
     */
    public static boolean deviceHasPersistantMenuKey(Context context)
    {
        // Only for API level 14 or higher, where hasPermanentMenuKey exists.
        return ViewConfiguration.get(context).hasPermanentMenuKey();
    }
}
