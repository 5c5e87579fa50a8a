package com.ralvavan.utils.widgets.viewpager.transformer;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * This class define the animations of transition for the different pages motions in a ViewPager.
 * Using this implementation you will put at your ViewPager the effect of Zoom when you swipe the ViewPager to change views.
 */
@SuppressLint("NewApi")
public class ZoomOutPageTransformer implements ViewPager.PageTransformer
{
    /**
     * These are static but not final, so a change here affects every transformer instance.
     */
    private static float MIN_SCALE = 0.85f;
    private static float MIN_ALPHA = 0.5f;

    /**
     * This method define the behaviour of each changes happening when the position(tag) of each view inside the ViewPager was changed.
     *
     * @param view     The view of which define the behaviour of the transition effect.
     * @param position The position with some float number of each view changed when pager is scroll by user.
     */
    @Override
    public void transformPage(View view, float position)
    {
        // Only API 12 and above apply the effect; older devices get the plain slide.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
        {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            if (position < -1)
            { // [-Infinity,-1)
                ///This page is way off-screen to the left.
                view.setAlpha(0);
            } else if (position <= 1)
            { // [-1,1]
                ///Modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // Example with MIN_SCALE 0.85 and a 1000 pixel high page: scaleFactor stays at
                // least 0.85, so the vertical margin is at most 1000 * 0.15 / 2 = 75.
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;

                ///Shift horizontally to compensate for the scaling
                if (position < 0)
                {
                    // A page to the left is pushed right, towards the centre, to close the gap
                    // left by shrinking.
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else
                {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }

                ///Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(scaleFactor);
                // At position 0 scaleFactor is 1, so the centred page is drawn at full size.
                view.setScaleY(scaleFactor);

                ///Fade the page relative to its size.
                view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
            } else
            { // (1,+Infinity]
                ///This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }
}
