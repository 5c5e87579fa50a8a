/*
 * A DefaultGestureHandler variant that ignores taps and double taps and makes the end of a scroll
 * depend on whether the container can still move. Taps return false before the parent sees them,
 * so they neither begin nor end an interaction. Both scroll handlers stop any running fling before
 * the parent's zone test.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.GestureListener.GestureType;
import com.ralvavan.dp.reader.engine.GestureListener.SwipeDirection;
import com.ralvavan.dp.reader.model.Constants;

public final class FilteredGestureHandler extends DefaultGestureHandler
{
	public FilteredGestureHandler(LayoutContainer layoutContainer)
	{
		super(layoutContainer);
	}

	@Override
	public final boolean handleGesture(GestureType gestureType, SwipeDirection swipeDirection, Constants.Point point)
	{
		if (gestureType != GestureType.DoubleTap && gestureType != GestureType.SingleTapUpConfirmed) {
			return super.handleGesture(gestureType, swipeDirection, point);
		}
		return false;
	}

	@Override
	public final boolean canHandleGesture(GestureType gestureType, SwipeDirection swipeDirection)
	{
		boolean canHandle = super.canHandleGesture(gestureType, swipeDirection);
		if (canHandle) {
			// The parent returns true after its side effects have run. By operator precedence, a
			// vertical scroll is gated for any direction, and a horizontal scroll only when a
			// direction is given.
			if ((swipeDirection != SwipeDirection.None && gestureType == GestureType.ScrollHorizontal) || gestureType == GestureType.ScrollVertical) {
				canHandle = layoutContainer.canScrollInDirection(swipeDirection);
			}
		}
		return canHandle;
	}

	@Override
	public final int handleVerticalScroll(MotionEvent motionEvent, float boundSize)
	{
		layoutContainer.getAnimationsManager().stopFling();
		return super.handleVerticalScroll(motionEvent, boundSize);
	}

	@Override
	public final int handleHorizontalScroll(MotionEvent motionEvent, float boundSize)
	{
		layoutContainer.getAnimationsManager().stopFling();
		return super.handleHorizontalScroll(motionEvent, boundSize);
	}
}
