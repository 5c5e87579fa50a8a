package com.ralvavan.utils.greendroid;

import android.graphics.Bitmap;

/**
 * Shadow shown on the right and bottom sides of the bitmap only.
 */
public class RightBottomShadowImageProcessor extends ShadowImageProcessor {

    @Override
    public Bitmap processImage(Bitmap bitmap) {
        if (bitmap == null || _shadowSize <= 0) {
            return bitmap;
        }
        // No left or top margin: the bitmap stays at the origin and the shadow grows only right
        // and down.
        return drawWithShadow(bitmap, 0, 0, _shadowSize, _shadowSize);
    }
}
