/*
 * Returns the SENSOR_PORTRAIT and SENSOR_LANDSCAPE orientations of ActivityInfo, added in API
 * level 9, which follow the sensor within one orientation whatever the user's rotation lock.
 */
package com.ralvavan.utils.wrapper;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;

/**
 * Implementations used by AFMultiOSWrapper from API level 9.
 */
@TargetApi(9)
public class AFMultiOSWrapperAPI9
{

    public static int getScreenOrientationPortraitSensor()
    {
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    }

    public static int getScreenOrientationLandscapeSensor()
    {
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }
}
