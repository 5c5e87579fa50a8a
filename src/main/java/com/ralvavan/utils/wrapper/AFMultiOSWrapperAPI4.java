package com.ralvavan.utils.wrapper;

import android.app.ActivityManager;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * Baseline implementations used by AFMultiOSWrapper for the oldest supported API levels.
 */
public class AFMultiOSWrapperAPI4
{

    public static int getDensityDPI(DisplayMetrics metrics)
    {
        return metrics.densityDpi;
    }

    /**
     * Return the memory available of a device. Default value for API4 is 16
     *
     * @param activityManager Unused
     * @return 16
     */
    public static int getLargerMemoryClass(ActivityManager activityManager)
    {
        // Constant value; the ActivityManager is never read.
        return 16;
    }

    public static void setBitmapOptionQualityOverSpeed(BitmapFactory.Options options, boolean flag)
    {
        // Useless for API 4
    }

    public static int getScreenOrientationPortraitSensor()
    {
        // The fixed orientation is returned because sensor-based variants are not used at this
        // level.
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public static int getScreenOrientationLandscapeSensor()
    {
        return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }
}
