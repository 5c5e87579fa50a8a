package com.ralvavan.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * This class is useful to get the remaining free storage.
 */
public class MemoryUtils
{

    /**
     * Get the Percentage of free storage left on this device
     * @return The free percentage
     */
    public static int getDeviceFreeSpacePercentage()
    {
        // Multiplies before dividing so integer division keeps precision, e.g. 30 GB free of 120
        // GB gives 25. A total of zero would throw ArithmeticException.
        return (int) (100 * getDeviceFreeBytes() / getDeviceTotalBytes());
    }

    /**
     * Get the remaining free storage in bytes
     * @return The free storage in bytes
     */
    @SuppressLint("NewApi")
    public static long getDeviceFreeBytes()
    {
        File sdCardDir = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(sdCardDir.getPath());
        // Before API 18 there is no getAvailableBytes, so block size times block count is used;
        // the long cast avoids int overflow on large volumes.
        long available = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ?
                (long) sf.getBlockSize() * sf.getAvailableBlocks() :
                sf.getAvailableBytes();
        return available;
    }

    @SuppressLint("NewApi")
    public static long getDeviceTotalBytes()
    {
        File sdCardDir = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(sdCardDir.getPath());
        // Same API 18 split as the free-space figure, using the total block count.
        long capacity = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ?
                (long) sf.getBlockSize() * sf.getBlockCount() :
                sf.getTotalBytes();
        return capacity;
    }

}
