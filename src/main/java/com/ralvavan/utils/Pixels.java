package com.ralvavan.utils;

import android.content.Context;

public class Pixels {

    /**
     * Rounds to the nearest pixel, e.g. 10 dip at density 1.5 gives 15.5 and truncates to 15; at
     * 2.25 it gives 23.
     */
    public static int convertDipsToPixels(Context context, int nDipValue)
    {
        // Get the screen's density scale
        final float scale = context.getResources().getDisplayMetrics().density;
        // Calculate the actual pixels
        return (int) (nDipValue * scale + 0.5f);
    }
    
    /**
     * This method converts pixel value to its equivalent in DIPS
     * 
     * @param pixelValue
     *            - The pixel value which has to be converted
     * @param scale
     *            - Density which can be fetched using
     *            getResources().getDisplayMetrics().density
     * @return The calculated DIP value
     */
    public static int convertPixelsToDips(int pixelValue, float scale)
    {
        // The 1.0f forces float division; adding 0.5 rounds, e.g. 15 px at scale 2 gives 8.
        return ((int) ((pixelValue * 1.0f / scale) + 0.5f));
    }

    public static int convertPixelsToDips(Context context, int pixelValue)
    {
        // Get the screen's density scale
        final float scale = context.getResources().getDisplayMetrics().density;

        // Multiplying by the float scale makes the division floating point too, so this rounds the
        // same way as the overload above.
        return (int) ((pixelValue * 1 / scale) + 0.5f);
    }
}
