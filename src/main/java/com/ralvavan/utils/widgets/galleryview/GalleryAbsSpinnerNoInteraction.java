package com.ralvavan.utils.widgets.galleryview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * {@link GalleryAbsSpinner} that ignores the touch events given by the system: its owner hands them on through
 * {@link #simulateTouchEvent(MotionEvent)}.
 */
public class GalleryAbsSpinnerNoInteraction extends GalleryAbsSpinner {

    public GalleryAbsSpinnerNoInteraction(Context context) {
        super(context);
    }

    public GalleryAbsSpinnerNoInteraction(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryAbsSpinnerNoInteraction(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returning false here and in onInterceptTouchEvent leaves system touches to the parent; the
     * gallery moves only through simulateTouchEvent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Handles a touch event as if the gallery had been touched.
     * 
     * @param event
     *            event in the coordinates of the gallery
     * @return true if the event was handled
     */
    public boolean simulateTouchEvent(MotionEvent event) {
        // Calls the GalleryAbsSpinner handling directly, going round the override above that
        // ignores every event.
        return super.onTouchEvent(event);
    }
}
