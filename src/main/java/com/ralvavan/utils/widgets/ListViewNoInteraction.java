package com.ralvavan.utils.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * {@link ListView} that ignores the touch events given by the system: its owner hands them on through
 * {@link #simulateTouchEvent(MotionEvent)}.
 */
public class ListViewNoInteraction extends ListView {

    public ListViewNoInteraction(Context context) {
        super(context);
    }

    public ListViewNoInteraction(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches from the system are refused, so the list neither scrolls nor clicks on its own.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never takes events from the children.
        return false;
    }

    /**
     * Handles a touch event as if the list had been touched.
     * 
     * @param event
     *            event in the coordinates of the list
     * @return true if the event was handled
     */
    public boolean simulateTouchEvent(MotionEvent event) {
        // super bypasses the override above that refuses everything.
        return super.onTouchEvent(event);
    }
}
