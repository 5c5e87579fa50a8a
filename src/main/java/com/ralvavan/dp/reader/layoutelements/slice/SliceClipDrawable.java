/*
 * Wraps a drawable and draws only one strip of it, moved to the top-left corner: a column when
 * vertical, a row otherwise, starting at offset and finalSize long, both as fractions of the
 * bounds. Bounds, alpha and colour filter go to the wrapped drawable, and its redraw and
 * scheduling requests are passed on as this drawable's own.
 */
package com.ralvavan.dp.reader.layoutelements.slice;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class SliceClipDrawable extends Drawable implements Drawable.Callback {

	private final Drawable drawable;
	float offset;
	float finalSize;
	boolean vertical;

	SliceClipDrawable(Drawable dr, float offset, float finalSize, boolean vertical) {
		// The wrapped drawable must be non-null here, since its callback is set at once.
		dr.setCallback(this);
		drawable = dr;
		this.offset = offset;
		this.finalSize = finalSize;
		this.vertical = vertical;
	}

	@Override
	public final void draw(Canvas canvas) {
		int clipX, clipY = clipX = 0;
        Rect rect = getBounds();
        int actualWidth = rect.width();
        int actualHeight = rect.height();
        int clipWidth;
        int clipHeight;

        // With width 100, offset 0.25 and finalSize 0.25, a vertical slice shifts left by 25 and
        // clips x from 25 to 50, so image columns 25 to 50 show at x 0 to 25; offset 0 with
        // finalSize 1 draws the whole image.
        int offsetWidth = (int) Math.floor(offset * actualWidth);
        int sizeWidth = (int) Math.ceil(actualWidth * (offset + finalSize));
        int offsetHeight = (int) Math.floor(offset * actualHeight);
        int sizeHeight = (int) Math.ceil(actualHeight * (offset + finalSize));

		if (vertical) {
			clipX = offsetWidth;
			clipWidth = sizeWidth;
			clipHeight = actualHeight;
		} else {
			clipY = offsetHeight;
			clipHeight = sizeHeight;
			clipWidth = actualWidth;
		}

        canvas.save();
        canvas.translate(clipX * -1, clipY * -1);
        canvas.clipRect(clipX, clipY, clipWidth, clipHeight);
		if (drawable != null) {
			drawable.draw(canvas);
		}
		canvas.restore();
	}

	@Override
	public final void setAlpha(int alpha) {
		if (drawable != null) {
			drawable.setAlpha(alpha);
		}
	}

	@Override
	public final void setColorFilter(ColorFilter cf) {
		if (drawable != null) {
			drawable.setColorFilter(cf);
		}
	}

	@Override
	public final int getOpacity() {
		// Reported opaque whatever the wrapped drawable is.
		return PixelFormat.OPAQUE;
	}

	@Override
	public final int getIntrinsicHeight() {
		return drawable != null ? drawable.getIntrinsicHeight() : super.getIntrinsicHeight();
	}

	@Override
	public final int getIntrinsicWidth() {
		return drawable != null ? drawable.getIntrinsicWidth() : super.getIntrinsicWidth();
	}

	@Override
	public final void setBounds(Rect bounds) {
		// Forwarded here and in onBoundsChange, which also covers the int-argument setBounds.
		if (drawable != null) {
			drawable.setBounds(bounds);
		}
		super.setBounds(bounds);
	}

	@Override
	public final void invalidateDrawable(Drawable who) {
		// Requests from the wrapped drawable are relayed to this drawable's own callback.
		this.invalidateSelf();
	}

	@Override
	public final void scheduleDrawable(Drawable who, Runnable what, long when) {
		this.scheduleSelf(what, when);
	}

	@Override
	public final void unscheduleDrawable(Drawable who, Runnable what) {
		this.unscheduleSelf(what);
	}

	@Override
	protected final void onBoundsChange(Rect bounds) {
		if (drawable != null) {
			drawable.setBounds(bounds);
		}
		super.onBoundsChange(bounds);
	}

}
