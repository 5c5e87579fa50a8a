/*
 * ImageView that, after drawing its image, asks a BufferBitmapDecorator to fill a buffer the size
 * of its content area and draws that buffer over the image at the top-left padding corner. The
 * decorator is given the image's size on screen, so it can place its drawing relative to the shown
 * image.
 */
package com.ralvavan.utils.widgets.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralvavan.utils.widgets.imageview.decorator.BufferBitmapDecorator;

/**
 * ImageView drawing a decoration (icons...) over its image.
 */
public class AQImageView extends ImageView {

    private BufferBitmapDecorator _decorator;

    private final RectF _imageRect = new RectF();

    public AQImageView(Context context) {
        super(context);
    }

    public AQImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param decorator
     *            decoration drawn over the image, null for none
     */
    public void setImageDecorator(BufferBitmapDecorator decorator) {
        _decorator = decorator;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Drawable drawable = getDrawable();
        // Nothing is decorated without a decorator or a drawable, or before layout has given the
        // view a positive size.
        if (_decorator == null || drawable == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // size of the image as shown
        _imageRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // The image matrix holds the scaling of the scale type, so mapping the intrinsic bounds
        // gives the size as drawn; a 100x50 image scaled by 3 maps to 300x150.
        getImageMatrix().mapRect(_imageRect);
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        _decorator.setup((int) _imageRect.width(), (int) _imageRect.height(), new int[] { availableWidth, availableHeight },
            getResources().getConfiguration().orientation, availableWidth, availableHeight);
        Bitmap decoration = _decorator.decorate();
        if (decoration != null) {
            canvas.drawBitmap(decoration, getPaddingLeft(), getPaddingTop(), null);
        }
    }
}
