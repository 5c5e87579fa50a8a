/*
 * Builds, for one gallery item, a matrix that turns it around a vertical axis through the given
 * center, by an angle that grows with its distance from the gallery center.
 */
package com.ralvavan.utils.widgets.galleryview;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Transformation;

/**
 * Cover flow transformation: the items beside the center are turned around their vertical axis.
 */
public class RotateGalleryAnimation extends AbsGalleryAnimation {

    /**
     * Maximum rotation of an item
     */
    private static final float MAX_ROTATION_ANGLE = 60;

    private final Camera _camera = new Camera();

    private final float _centerX;

    private final float _centerY;

    public RotateGalleryAnimation(float distanceFromCenter, float centerX, float centerY) {
        super(distanceFromCenter);
        _centerX = centerX;
        _centerY = centerY;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The angle is clamped to plus or minus 60 degrees: a distance of 0.5 gives 30, -0.25
        // gives -15, 2 gives 120 clamped to 60; the time argument plays no part.
        float angle = Math.max(-MAX_ROTATION_ANGLE, Math.min(MAX_ROTATION_ANGLE, _distanceFromCenter * MAX_ROTATION_ANGLE));
        Matrix matrix = t.getMatrix();

        _camera.save();
        _camera.rotateY(angle);
        _camera.getMatrix(matrix);
        _camera.restore();

        // The camera rotates around the origin, so the item is moved to the origin first and back
        // after, which makes (_centerX, _centerY) the pivot.
        matrix.preTranslate(-_centerX, -_centerY);
        matrix.postTranslate(_centerX, _centerY);
    }
}
