/*
 * A pan-zoom image view driven by the reader's gesture engine instead of its own touch events.
 * handleGesture only reports whether a scroll could still move the image, and
 * handleHorizontalScroll and handleVerticalScroll do the actual move and apply the transform.
 * hitTestZone applies a pinch scale around a focus point, isInRange starts a fling, and OnDown
 * stops a running fling. applyLimitX and applyLimitY serve both as a test and as a clamp.
 */
package com.ralvavan.dp.reader.layoutelements.image;

import android.content.Context;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.utils.widgets.PanZoomImageView;

public class PanZoomImageViewEventWell extends PanZoomImageView implements GestureListener
{
    /**
     * Returning false leaves the view's own touch handling unused, so all movement arrives through
     * the GestureListener methods below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        //remove default touch listener
        return false;
    }

    @Override
    public final boolean isPointValid(final Constants.Point downPoint)
    {
        // Any down point is accepted, anywhere in the view.
        return true;
    }

    @Override
    public boolean handleGesture(final GestureListener.GestureType gestureType,
                                 final GestureListener.SwipeDirection swipeDirection,
                                 final Constants.Point downPoint)
    {
        boolean bRedraw = false;
        boolean bRet = true;

        // The step is a one-pixel probe, -1 for Left and 1 otherwise; a nonzero result means the
        // image still has room to move that way.
        if (gestureType == GestureListener.GestureType.ScrollHorizontal)
        {
            // Only reports whether the image can still move that way; the actual movement happens
            // in handleHorizontalScroll.
            bRedraw = applyLimitX(swipeDirection == SwipeDirection.Left ? -1 : 1) != 0;
        }

        if (gestureType == GestureListener.GestureType.ScrollVertical)
        {
            bRedraw = applyLimitY(swipeDirection == SwipeDirection.Top ? -1 : 1) != 0;
        }

        if (gestureType == GestureListener.GestureType.Scale)
        {
            bRedraw = true;
        }

        // OnDown always returns true once it has stopped the fling, so a touch freezes a moving
        // image. Other gestures return true only if the probe or Scale set bRedraw.
        if (gestureType == GestureListener.GestureType.OnDown)
        {
            stopAnimationFling();
        }
        else
        {
            //return true only for supported gesture
            bRet = bRedraw;
        }

        return bRet;
    }

    @Override
    public final boolean canHandleGesture(final GestureListener.GestureType gestureType,
                                          final GestureListener.SwipeDirection swipeDirection)
    {
        return (gestureType == GestureListener.GestureType.ScrollHorizontal) ||
                (gestureType == GestureListener.GestureType.ScrollVertical) ||
                (gestureType == GestureListener.GestureType.Scale);
    }

    @Override
    public final int hitTestZone(float delta,
                                 float focusX, float focusY)
    {
        // The name aside, this applies delta as a scale factor around the focus point and always
        // reports HANDLED.
        setScaleFactor(delta, focusX, focusY);

        return GestureListener.GestureState.HANDLED;
    }

    @Override
    public final boolean onGestureDetected( final GestureListener.GestureType gestureType,
                                            final GestureListener.SwipeDirection swipeDirection)
    {
        return true;
    }

    @Override
    public final int handleHorizontalScroll(MotionEvent event, float distance)
    {
        int bRedraw = 0;

        // The image moves by -distance, clamped by applyLimitX. At an edge the limit returns 0,
        // nothing moves and NOT_HANDLED is returned.
        bRedraw = applyLimitX(-distance) != 0 ? 1 : 0;
        if (bRedraw != 0)
        {
            move(-distance, 0);
            applyTransform();
        }

        return bRedraw != 0 ? GestureListener.GestureState.HANDLED : GestureListener.GestureState.NOT_HANDLED;
    }

    @Override
    public final int handleVerticalScroll(MotionEvent event, float distance)
    {
        int bRedraw = 0;

        // Vertical counterpart of handleHorizontalScroll, with the same edge rule.
        bRedraw  = applyLimitY(-distance) != 0 ? 1 : 0;
        if (bRedraw != 0)
        {
            move(0, -distance);
            applyTransform();
        }

        return bRedraw != 0 ? GestureListener.GestureState.HANDLED : GestureListener.GestureState.NOT_HANDLED;
    }

    @Override
    public final boolean isInRange(float velocityX, float velocityY)
    {
        // Starts a fling with the given velocities and redraws; it always returns true, whatever
        // the velocity.
        startAnimationFling(velocityX, velocityY);

        invalidate();

        return true;
    }

    public PanZoomImageViewEventWell(Context context) {
        super(context);
    }
}
