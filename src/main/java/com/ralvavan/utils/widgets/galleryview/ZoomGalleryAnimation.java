package com.ralvavan.utils.widgets.galleryview;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Transformation;

/**
 * Moves the items away from the viewer as they leave the center of the gallery.
 */
public class ZoomGalleryAnimation extends AbsGalleryAnimation {

    /**
     * Depth of an item one item away from the center
     */
    private static final float MAX_ZOOM = 120;

    private final Camera _camera = new Camera();

    private final float _centerX;

    private final float _centerY;

    public ZoomGalleryAnimation(float distanceFromCenter, float centerX, float centerY) {
        super(distanceFromCenter);
        _centerX = centerX;
        _centerY = centerY;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        Matrix matrix = t.getMatrix();

        _camera.save();
        // Pushes the item back 120 per item of distance, capped at one item: 0.5 gives 60, and 2
        // gives 120.
        _camera.translate(0, 0, Math.min(1f, Math.abs(_distanceFromCenter)) * MAX_ZOOM);
        _camera.getMatrix(matrix);
        _camera.restore();

        // Moving the center to the origin and back makes the depth shrink toward the item center,
        // not its corner.
        matrix.preTranslate(-_centerX, -_centerY);
        matrix.postTranslate(_centerX, _centerY);
    }
}
