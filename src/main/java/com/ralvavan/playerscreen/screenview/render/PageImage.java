package com.ralvavan.playerscreen.screenview.render;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

/**
 * The page bitmap shown by the player, with its position and scale on the screen.
 */
public final class PageImage {

	public Bitmap bitmap;
	public Matrix matrix = new Matrix();
	public Paint paint = new Paint();

	public float translateX = 0;
	public float translateY = 0;
	public float scale = 1.0f;
	public float baseScale = 1.0f;
	public float width;
	public float height;

	/**
	 * Pinch in progress: factor and centre of the gesture.
	 */
	public float zoom = 1.0f;
	public Point zoomCenter = new Point(0, 0);

	public PageImage(Bitmap bitmap) {
		this.bitmap = bitmap;
		// bitmap must not be null. width and height are copies that stay set after recycle().
		this.width = bitmap.getWidth();
		this.height = bitmap.getHeight();
		// The constructor calls release(), so drawing starts with filtering and dithering on.
		release();
	}

	public final void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	/**
	 * Back to the quality drawing once an animation ends.
	 */
	public final void release() {
		paint.setFilterBitmap(true);
		paint.setDither(true);
	}

	public final void recycle() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		// bitmap is null after this call, so code that draws must check it.
		bitmap = null;
	}

	/**
	 * Distance from the page origin to a screen coordinate.
	 */
	public static float pageDelta(float offset, int position) {
		// For example, an offset of 40 and a position of 100 give 60.
		return position - offset;
	}
}
