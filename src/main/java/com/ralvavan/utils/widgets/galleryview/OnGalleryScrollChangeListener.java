package com.ralvavan.utils.widgets.galleryview;

import android.view.MotionEvent;

/**
 * A view linked to a {@link GalleryAbsSpinner}: it receives the touch events and the scrolls of the gallery leading
 * the gesture, so that linked galleries move together.
 */
public interface OnGalleryScrollChangeListener {

    /**
     * @param isTouchFirst
     *            true if the view may lead the next gesture, false while another gallery leads it
     */
    void isTouchFirst(boolean isTouchFirst);

    /**
     * Touch event mirrored from the gallery leading the gesture
     */
    boolean dispatchTouchEventFromGallery(MotionEvent event);

    /**
     * Scroll started by the gallery leading the gesture
     */
    void startScrollFromGallery(int distance);

    /**
     * Scroll started by the gallery leading the gesture, with the duration it should take, so that
     * linked galleries move together.
     */
    void startScrollFromGallery(int distance, int duration);
}
