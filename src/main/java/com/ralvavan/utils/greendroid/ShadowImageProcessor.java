package com.ralvavan.utils.greendroid;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws the bitmap over a blurred shadow of its size, the shadow showing on every side.
 */
public class ShadowImageProcessor implements ImageProcessor {

    /**
     * Blur radius and margin in pixels; 0 or less leaves the bitmap unchanged.
     */
    protected int _shadowSize;

    protected int _shadowColor;

    public void setShadowSize(int shadowSize) {
        _shadowSize = shadowSize;
    }

    public void setShadowColor(int shadowColor) {
        _shadowColor = shadowColor;
    }

    @Override
    public Bitmap processImage(Bitmap bitmap) {
        if (bitmap == null || _shadowSize <= 0) {
            return bitmap;
        }
        return drawWithShadow(bitmap, _shadowSize, _shadowSize, _shadowSize, _shadowSize);
    }

    /**
     * Draws the bitmap at (left, top) of a bitmap larger by the margins, over a shadow of its size.
     */
    protected Bitmap drawWithShadow(Bitmap bitmap, int left, int top, int right, int bottom) {
        // For example, a 100x50 bitmap with a size of 4 on every side gives a 108x58 result.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth() + left + right, bitmap.getHeight() + top + bottom, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(_shadowColor);
        shadowPaint.setMaskFilter(new BlurMaskFilter(_shadowSize, BlurMaskFilter.Blur.OUTER));
        // the shadow lies under the bitmap, pushed towards the sides that have a margin
        float dx = (right - left) / 2f;
        float dy = (bottom - top) / 2f;
        // With margins 0, 0, 4, 4, dx = dy = 2, so the shadow sits 2 pixels right of and below the
        // bitmap. With equal margins it is centred.
        canvas.drawRect(left + dx, top + dy, left + dx + bitmap.getWidth(), top + dy + bitmap.getHeight(), shadowPaint);

        canvas.drawBitmap(bitmap, left, top, null);
        return result;
    }

    @Override
    public String getProcessId() {
        // Size and color are part of the id, so every setter call changes it.
        return getClass().getName() + _shadowSize + "_" + _shadowColor;
    }
}
