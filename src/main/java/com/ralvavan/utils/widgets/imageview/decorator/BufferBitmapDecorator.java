package com.ralvavan.utils.widgets.imageview.decorator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

/**
 * Draws over an image through a buffer bitmap the size of the view showing it: {@link #setup} gives the sizes, then
 * {@link #decorate()} clears the buffer and lets the subclass draw in it with {@link #processBitmap(Bitmap, Canvas)}.
 * The view draws the buffer over its image at once, so views may share one decorator.
 */
public abstract class BufferBitmapDecorator {

    private Bitmap _buffer;

    private Canvas _canvas;

    public BufferBitmapDecorator() {
    }

    /**
     * @param desiredWidth
     *            width of the image as shown
     * @param desiredHeight
     *            height of the image as shown
     * @param bestBitmapSize
     *            width and height of the buffer
     * @param orientation
     *            orientation of the screen
     * @param availableWidth
     *            width of the view
     * @param availableHeight
     *            height of the view
     */
    public void setup(int desiredWidth, int desiredHeight, int[] bestBitmapSize, int orientation, int availableWidth, int availableHeight) {
        // Clamped to 1 because Bitmap.createBitmap throws for a zero or negative size, as with a
        // view narrower than its padding.
        int width = Math.max(1, bestBitmapSize[0]);
        int height = Math.max(1, bestBitmapSize[1]);
        // Only a size change allocates a new buffer; the old one is recycled and must not be drawn
        // afterward.
        if (_buffer == null || _buffer.getWidth() != width || _buffer.getHeight() != height) {
            if (_buffer != null) {
                _buffer.recycle();
            }
            _buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            _canvas = new Canvas(_buffer);
        }
    }

    /**
     * @return the buffer once drawn, null before {@link #setup}
     */
    public Bitmap decorate() {
        // There is no buffer until setup has run once.
        if (_buffer == null) {
            return null;
        }
        // CLEAR makes every pixel transparent, so nothing from the previous call stays under the
        // new drawing.
        _canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        return processBitmap(_buffer, _canvas);
    }

    /**
     * Draws the decoration.
     * 
     * @param source
     *            the buffer
     * @param canvas
     *            canvas drawing in the buffer
     * @return the bitmap to draw over the image
     */
    protected abstract Bitmap processBitmap(Bitmap source, Canvas canvas);
}
