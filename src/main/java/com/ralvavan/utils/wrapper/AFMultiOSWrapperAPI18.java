/*
 * Returns the USER_PORTRAIT and USER_LANDSCAPE orientations of ActivityInfo, added in API level
 * 18, which follow the sensor within one orientation but respect the user's rotation lock.
 */
package com.ralvavan.utils.wrapper;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;

/**
 * Implementations used by AFMultiOSWrapper from API level 18.
 */
@TargetApi(18)
public class AFMultiOSWrapperAPI18
{

    public static int getScreenOrientationPortraitSensor()
    {
        return ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
    }

    public static int getScreenOrientationLandscapeSensor()
    {
        return ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
    }
}
