/*
 * Holds the state and layout of a pulsing loading message: an image behind white text, with alpha
 * kept between minAlpha and the max values. Phase end times are in ms from startTime, and the
 * cycle repeats after fadeOutEnd. The box is anchored at its top-left corner (x, y), and its size
 * is only recomputed by setText, so after moving x or y, setText must be called again.
 */
package com.ralvavan.playerscreen.screenview.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;

import com.ralvavan.utils.transition.BDTransitionEasing;

/**
 * Pulsing "loading" message at the top of the player, shown until the first page is drawn (times
 * in ms from startTime, the cycle restarts after fadeOutEnd).
 */
public final class LoadingOverlay {

	public boolean visible = false;
	public long startTime;
	public long fadeInEnd = 500;
	public long holdEnd = 900;
	public long fadeOutEnd = 1400;
	public float minAlpha = 60;
	public float maxIconAlpha = 200;
	public float maxTextAlpha = 255;
	public int easing = BDTransitionEasing.AFAveEasingInCubic;
	public Bitmap icon;
	public Paint iconPaint = new Paint();
	public Paint textPaint = new Paint();
	public String text;
	public float textX;
	public float textY;
	public float x;
	public float y;
	public float width;
	public RectF bounds = new RectF();

	private final float padding;

	public LoadingOverlay(Context context, Bitmap icon, String text) {
		this.icon = icon;
		padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics()));
		setText(text);
	}

	/**
	 * Sizes the background to the text at the current position (x, y).
	 */
	public final void setText(String text) {
		this.text = text == null ? "" : text;
		float textWidth = textPaint.measureText(this.text);
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		float textHeight = metrics.descent - metrics.ascent;
		// Stored so the caller can place the box; e.g. a 180 px text with 20 px padding gives 220.
		width = textWidth + 2 * padding;
		bounds.set(x, y, x + width, y + textHeight + 2 * padding);
		textX = x + padding;
		textY = y + padding - metrics.ascent;
	}
}
