package com.ralvavan.utils.wrapper;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * This class contains wrapper to support multiple version of Android
 */
public class AFMultiOSWrapper
{

    private static int apiLevel()
    {
        return Build.VERSION.SDK_INT;
    }

    public static int getDensityDPI(DisplayMetrics metrics)
    {
        // API 4 added densityDpi; below it the default density is assumed.
        if (apiLevel() >= Build.VERSION_CODES.DONUT)
        {
            return AFMultiOSWrapperAPI4.getDensityDPI(metrics);
        }
        return DisplayMetrics.DENSITY_DEFAULT;
    }

    /**
     * Return the memory available of a device. >= API11, use direct ActivityManager method.
     *
     * @param activityManager The system activity manager
     * @return The memory class in megabytes
     */
    public static int getLargerMemoryClass(ActivityManager activityManager)
    {
        // Every level from 11 upward goes to the API 11 wrapper; below 4 a fixed 16 is returned.
        if (apiLevel() == Build.VERSION_CODES.DONUT)
        {
            return AFMultiOSWrapperAPI4.getLargerMemoryClass(activityManager);
        } else if (apiLevel() >= Build.VERSION_CODES.ECLAIR && apiLevel() < Build.VERSION_CODES.HONEYCOMB)
        {
            return AFMultiOSWrapperAPI5.getLargerMemoryClass(activityManager);
        } else if (apiLevel() >= Build.VERSION_CODES.HONEYCOMB)
        {
            return AFMultiOSWrapperAPI11.getLargerMemoryClass(activityManager);
        } else
        {
            // 16 is taken as the memory class in megabytes for devices below API 4.
            return 16;
        }
    }

    /**
     * Return the screen orientation portrait override constants
     *
     * @return The portrait orientation constant for the running API level
     */
    public static int getScreenOrientationPortraitSensor()
    {
        // Checks run from the newest level down so each device gets the most recent constants it
        // supports.
        if (apiLevel() >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            return AFMultiOSWrapperAPI18.getScreenOrientationPortraitSensor();
        } else if (apiLevel() >= Build.VERSION_CODES.GINGERBREAD)
        {
            return AFMultiOSWrapperAPI9.getScreenOrientationPortraitSensor();
        }
        return AFMultiOSWrapperAPI4.getScreenOrientationPortraitSensor();
    }

    /**
     * Return the screen orientation landscape override constants
     *
     * @return The landscape orientation constant for the running API level
     */
    public static int getScreenOrientationLandscapeSensor()
    {
        if (apiLevel() >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            return AFMultiOSWrapperAPI18.getScreenOrientationLandscapeSensor();
        } else if (apiLevel() >= Build.VERSION_CODES.GINGERBREAD)
        {
            return AFMultiOSWrapperAPI9.getScreenOrientationLandscapeSensor();
        }
        return AFMultiOSWrapperAPI4.getScreenOrientationLandscapeSensor();
    }

    public static void setBitmapOptionQualityOverSpeed(BitmapFactory.Options options, boolean flag)
    {
        // QualityOverSpeed exists only from API 10; on older levels the options are left as they
        // are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1)
        {
            AFMultiOSWrapperAPI10.setBitmapOptionQualityOverSpeed(options, flag);
        }
    }

    /**
     * Show the system bars or switch them to low profile mode, for Honeycomb and later
     */
    @SuppressLint("NewApi")
    public static void setSystemUiStatusBarVisible(View view, boolean visible)
    {
        if (view != null)
        {
            // Both branches set the same flags; below API 11 nothing is changed, since
            // setSystemUiVisibility does not exist there.
            if (apiLevel() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            {
                if (visible)
                {
                    view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                } else
                {
                    view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }
            } else if (apiLevel() >= Build.VERSION_CODES.HONEYCOMB)
            {
                if (visible)
                {
                    view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                } else
                {
                    view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }
            }
        }
    }

    /**
     * Return true if the device has a persistent menu key. Below API 11 this is always true, from API 11 to 13 always false,
     * and from API 14 the check is delegated to the API 14 wrapper.
     *
     * @return true if a persistent menu key is assumed
     */
    public static boolean deviceHasPersistantMenuKey(Context context)
    {
        if (apiLevel() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            return AFMultiOSWrapperAPI14.deviceHasPersistantMenuKey(context);
        } else if (apiLevel() < Build.VERSION_CODES.HONEYCOMB)
        {
            return true;
        }
        return false;
    }
}
