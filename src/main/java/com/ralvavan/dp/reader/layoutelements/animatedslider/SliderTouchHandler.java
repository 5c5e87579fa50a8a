/*
 * Turns engine gestures on a slider layout element into synthetic MotionEvents fed to its slider
 * view. A handled OnDown starts a touch stream with ACTION_DOWN, and vertical scrolling forwards
 * ACTION_MOVE through handleVerticalScroll. TouchUp ends the stream with ACTION_UP, while a
 * horizontal scroll or scale cancels it and hands control back to the element's gesture detection.
 * downTime, the cached screen location and touchActive are shared across these calls and tie the
 * events of one touch together.
 */
package com.ralvavan.dp.reader.layoutelements.animatedslider;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.GestureListener.GestureState;
import com.ralvavan.dp.reader.engine.GestureListener.GestureType;
import com.ralvavan.dp.reader.engine.GestureListener.SwipeDirection;
import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.model.Constants.Point;

public final class SliderTouchHandler extends LayoutElementTouchListener<LEAnimatedSlider> 
{	
	/**
	 * Start time of the current touch stream; every synthetic event reuses it so the view sees
	 * them as one gesture.
	 */
	private long downTime = 0;
	private int[] screenLocation = new int[2];
	/**
	 * True between a dispatched DOWN and the matching UP or CANCEL; it blocks a second DOWN and an
	 * UP with no DOWN before it.
	 */
	private boolean touchActive = false;
	
    public SliderTouchHandler(LEAnimatedSlider layoutElement) 
    {
        super(layoutElement);
    }
    
    @Override
    public final boolean handleGesture(GestureType aGestureType, SwipeDirection aSwipeDirection, Point aPoint) 
    {		
		boolean handled = super.handleGesture(aGestureType, aSwipeDirection, aPoint);

    	// The UP is sent whatever the superclass decided, so an open stream is always closed; it
    	// uses the screen location cached by the last handled gesture.
    	if (aGestureType == GestureType.TouchUp && touchActive)
    	{
    		dispatchSimulatedTouch(MotionEvent.ACTION_UP, (float) aPoint.x, (float) aPoint.y);   		
    		touchActive = false;
    		
    		if (!handled)
				layoutElement.restoreGestureDetection();
    	}
		
		if (handled) {
			
			// Refresh the element's on-screen position so the conversions below use where it is
			// now.
			layoutElement.getLocationOnScreen(screenLocation);
            	
			if (aGestureType == GestureType.OnDown && !touchActive) {
		    	downTime = SystemClock.uptimeMillis();

		    	dispatchSimulatedTouch(MotionEvent.ACTION_DOWN, (float) aPoint.x, (float) aPoint.y);
		    	touchActive = true;
            } 
            else if (aGestureType == GestureType.ScrollVertical || aGestureType == GestureType.SingleTapUpConfirmed || aGestureType == GestureType.SingleTapUp) {
            	// Pass directly vertical gestures to the LE
            }
            else if (aGestureType == GestureType.ScrollHorizontal || aGestureType == GestureType.Scale) {
            	// Simulate a cancel when we scroll horizontally
            	dispatchSimulatedTouch(MotionEvent.ACTION_CANCEL, (float) aPoint.x, (float) aPoint.y);
    			touchActive = false;
    			
				layoutElement.restoreGestureDetection();
				// Reporting not handled lets the engine process the horizontal scroll or scale
				// itself.
				handled = false;
            }
            else
                return false;
        }
		
		return handled;
    }

	@Override
	public final boolean onGestureDetected(GestureType aGestureType, SwipeDirection aSwipeDirection)
	{
		// No gesture is reported as consumed here; all the work happens in handleGesture.
		return false;
	}

	@Override
	public final int handleVerticalScroll(MotionEvent e1, float distance)
	{
		int direction = GestureState.NOT_HANDLED;
		
		// e1's coordinates are converted like the other points; HANDLED is returned only when the
		// slider view accepted the MOVE.
		if (dispatchSimulatedTouch(MotionEvent.ACTION_MOVE, e1.getX(), e1.getY()))
			direction = GestureState.HANDLED;
		
		return direction;
	}
	
	private boolean dispatchSimulatedTouch(int actionType, float x, float y)
	{
		// Converts the point from screen to element coordinates and adds the element's scroll
		// offset: a touch at x=500 on an element placed at x=200 with scrollX 0 becomes 300.
		float translatedX = x - screenLocation[0] + layoutElement.getScrollX();
		float translatedY = y - screenLocation[1] + layoutElement.getScrollY();

		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), actionType, translatedX, translatedY, 0);
		boolean ret = layoutElement.sliderView.simulateTouchEvent(event);
		// The event was taken from MotionEvent's pool, so it is handed back once dispatched.
		event.recycle();
		
		return ret;
	}
}
