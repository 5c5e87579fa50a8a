package com.ralvavan.utils.widgets.galleryview;

import android.view.View;
import android.view.animation.Transformation;

/**
 * Shows the item at the center of the gallery at full size and the others smaller.
 */
public class ZoomCenterGalleryAnimation extends AbsGalleryAnimation {

    /**
     * Scale of the items away from the center
     */
    private static final float MIN_SCALE = 0.7f;

    private final View _view;

    public ZoomCenterGalleryAnimation(View view) {
        super(0);
        _view = view;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Shrinks by 0.3 per item of distance, down to 0.7: 0 gives 1, 0.5 gives 0.85, and 1 or
        // more gives 0.7.
        float scale = Math.max(MIN_SCALE, 1f - (1f - MIN_SCALE) * Math.abs(_distanceFromCenter));
        t.getMatrix().setScale(scale, scale, _view.getWidth() / 2f, _view.getHeight() / 2f);
    }
}
