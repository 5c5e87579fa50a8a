package com.ralvavan.dp.reader.layoutelements.synopsis;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.GestureListener.GestureState;
import com.ralvavan.dp.reader.engine.GestureListener.GestureType;
import com.ralvavan.dp.reader.engine.GestureListener.SwipeDirection;
import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.model.Constants.Point;

/**
 * GestureHandle of the synopsis which will dispatch a fake event to the list view inside.
 */
public final class SynopsisGestureHandler extends LayoutElementTouchListener<LESynopsis> {

    /** the time the view is tapped. */
    private long pressTime = 0;
    
    /** The view location on the screen. */
    private int[] screenLocation = new int[2];
    
    /** Whether a touch down has been dispatched to the list view. */
    private boolean pressed = false;

    /**
     * Constructor.
     *
     * @param layoutElement synopsis layout element related to this gesture handler.
     */
    public SynopsisGestureHandler(LESynopsis layoutElement) {
        super(layoutElement);
    }

    /**
     * Handle the gesture.
     * @param gestureType
     *      the gesture type
     * @param swipeDirection
     *      the gesture swipe direction
     * @param point the point (x, y) of the touch gesture
     * @return true if the gesture can be handle by this method
     */
    @Override
    public final boolean handleGesture(GestureType gestureType, SwipeDirection swipeDirection, Point point) {

        boolean result = super.handleGesture(gestureType, swipeDirection, point);

        // Whatever happened, if we have to lift a finger we should do so
        if (gestureType == GestureType.TouchUp && pressed) {
            dispatchSyntheticTouch(MotionEvent.ACTION_UP, (float) point.x, (float) point.y);
            pressed = false;
        }

        // If the gesture was an accepted gesture
        if (result) {
            // Refreshed on each accepted gesture, since the element may have moved on screen.
            layoutElement.getLocationOnScreen(screenLocation);
            // Interested in: On Down, vertical scroll and confirmed tap
            if (gestureType == GestureType.OnDown && !pressed) {
                pressTime = SystemClock.uptimeMillis();
                // Always dispatch touch down
                dispatchSyntheticTouch(MotionEvent.ACTION_DOWN, (float) point.x, (float) point.y);
                pressed = true;
            } else if (gestureType == GestureType.ScrollVertical || gestureType == GestureType.SingleTapUpConfirmed) {
                // Still accepted, nothing to dispatch here
            } else if (gestureType == GestureType.ScrollHorizontal || gestureType == GestureType.Scale) {
                // A horizontal scroll or scale belongs elsewhere, so the list's press is cancelled
                // and the gesture refused.
                dispatchSyntheticTouch(MotionEvent.ACTION_CANCEL, (float) point.x, (float) point.y);
                pressed = false;
                result = false;
            } else {
                // But no longer accepted
                result = false;
            }
        }

        return result;
    }

    @Override
    public final boolean onGestureDetected(GestureType gestureType, SwipeDirection swipeDirection) {
        return false;
    }

    @Override
    public final int handleVerticalScroll(MotionEvent event, float distanceY) {
        return dispatchSyntheticTouch(MotionEvent.ACTION_MOVE, event.getX(), event.getY())
                ? GestureState.HANDLED : GestureState.NOT_HANDLED;
    }

    /**
     * Dispatch the given request as a {@link MotionEvent} to the listview inside the synopsis.
     * @param action the action
     * @param toGlobalX position x on screen
     * @param toGlobalY position y on screen
     * @return true if event has been handled
     */
    private boolean dispatchSyntheticTouch(int action, float toGlobalX, float toGlobalY) {
        boolean returned;

        // Convert to coordinates relative to the synopsis, then execute
        float toMyX = toGlobalX - screenLocation[0] + layoutElement.getScrollX();
        float toMyY = toGlobalY - screenLocation[1] + layoutElement.getScrollY();

        long future = SystemClock.uptimeMillis();

        // Down time is the last press time so the list sees move and up as parts of the same
        // gesture.
        MotionEvent evt = MotionEvent.obtain(pressTime, future, action, toMyX, toMyY, 0);
        returned = layoutElement.listView.simulateTouchEvent(evt);
        evt.recycle();

        return returned;
    }
}
