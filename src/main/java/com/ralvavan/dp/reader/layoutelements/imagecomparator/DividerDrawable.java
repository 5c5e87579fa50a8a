package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A clipped bitmap drawable that draws a vertical divider line at the clipping position given by the current level.
 */
public final class DividerDrawable extends ClippedBitmapDrawable {

	private int clipX;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	DividerDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public final void draw(Canvas canvas) {
		super.draw(canvas);
		// Drawn after the clipped bitmap, unclipped, at the same x the clip used.
		canvas.drawLine(clipX, gravityBounds.top, clipX, gravityBounds.bottom, paint);
	}

    /**
     * {@inheritDoc}
     */
	@Override
	protected final void clipCanvas(Canvas canvas) {
        // The level runs 0 to 10000 and scales the right edge, e.g. right 800 at level 5000 gives
        // clipX 400.
        clipX = (int) (gravityBounds.right * (getLevel() / 10000f));
        canvas.clipRect(gravityBounds.left, gravityBounds.top, clipX, gravityBounds.bottom);
	}
	
}
