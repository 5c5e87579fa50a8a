/*
 * Wraps the BitmapFactory.Options field inPreferQualityOverSpeed, which exists from API level 10,
 * in a static setter.
 */
package com.ralvavan.utils.wrapper;

import android.annotation.TargetApi;
import android.graphics.BitmapFactory;

/**
 * Implementations used by AFMultiOSWrapper from API level 10.
 */
@TargetApi(10)
public class AFMultiOSWrapperAPI10
{

    public static void setBitmapOptionQualityOverSpeed(BitmapFactory.Options options, boolean flag)
    {
        options.inPreferQualityOverSpeed = flag;
    }
}
