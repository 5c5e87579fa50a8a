package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;

/**
 * A drawable that draws a clipped view of a bitmap at a position dictated by the gravity, and with a level
 * that sets the clipping point.
 */
public abstract class ClippedBitmapDrawable extends BitmapDrawable {

	protected Rect gravityBounds = new Rect();
	protected boolean layoutDirty = true;
	
	public ClippedBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public void draw(Canvas canvas) {
		// Gravity bounds are only recomputed after a bounds change, so clipCanvas can rely on them
		// being current.
		if (layoutDirty) {
			Gravity.apply(Gravity.LEFT, getIntrinsicWidth(), getIntrinsicHeight(), getBounds(), gravityBounds);
			layoutDirty = false;
		}

		// Save so the clip set by the subclass is undone by restore and does not leak into later
		// drawing on the canvas.
		canvas.save(Canvas.CLIP_SAVE_FLAG);

		clipCanvas(canvas);
		
		super.draw(canvas);
		
		canvas.restore();
	}
	
	/**
	 * Clip the drawing canvas according to the current drawable's level.
	 * @param canvas the canvas on which the drawable is drawn
	 */
	protected abstract void clipCanvas(Canvas canvas);
	
    /**
     * {@inheritDoc}
     */
	@Override
	protected boolean onLevelChange(int level) {
		// Returning true reports a visual change, so the new level, and with it the clip point, is
		// redrawn.
		invalidateSelf();
		return true;
	}
	
    /**
     * {@inheritDoc}
     */
	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		layoutDirty = true;
	}
}
