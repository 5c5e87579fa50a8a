package com.ralvavan.utils.widgets.galleryview;

import android.view.animation.Animation;

/**
 * Static transformation of a gallery item, given by its distance from the center of the gallery (in items width).
 * Subclasses given to {@link GalleryAbsSpinner#setAnimationClass(Class)} need a public constructor taking a View.
 */
public abstract class AbsGalleryAnimation extends Animation {

    /**
     * Distance of the item from the center of the gallery
     */
    protected float _distanceFromCenter;

    public AbsGalleryAnimation(float distanceFromCenter) {
        _distanceFromCenter = distanceFromCenter;
    }

    /**
     * Only replaces the stored distance; the new value takes effect from the next
     * applyTransformation call.
     */
    public void setDistanceFromCenter(float distanceFromCenter) {
        _distanceFromCenter = distanceFromCenter;
    }
}
