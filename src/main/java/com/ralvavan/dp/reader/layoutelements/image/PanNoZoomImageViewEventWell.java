/*
 * A variant of PanZoomImageViewEventWell that pans and flings the same way but answers false to
 * Scale gestures in handleGesture.
 */
package com.ralvavan.dp.reader.layoutelements.image;

import android.content.Context;

import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.model.Constants;

public class PanNoZoomImageViewEventWell extends PanZoomImageViewEventWell
{
    public PanNoZoomImageViewEventWell(Context context)
    {
        super(context);
    }

    @Override
    public final boolean handleGesture( final GestureListener.GestureType gestureType,
                                        final GestureListener.SwipeDirection swipeDirection,
                                        final Constants.Point downPoint )
    {
        // Only handleGesture refuses Scale; the inherited canHandleGesture still lists Scale, and
        // hitTestZone still applies a scale factor when it is called.
        if (gestureType == GestureListener.GestureType.Scale)
            return false;
        else
            return super.handleGesture(gestureType, swipeDirection, downPoint);
    }

}
