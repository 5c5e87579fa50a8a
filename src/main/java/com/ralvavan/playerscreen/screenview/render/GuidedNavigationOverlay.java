/*
 * Holds the state and layout of a message box drawn at the top of the player. The box is a
 * background image behind one line of white text, and its phase end times are in ms measured from
 * startTime. The constructor and setText size the box through layout, which reads centerX and y,
 * so after changing those fields layout must run again before drawing. show sets visible and
 * stamps startTime with wall-clock ms.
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
 * Message shown at the top of the player when the navigation mode changes: a background image
 * with a text, faded in, held and faded out (times in ms from startTime).
 */
public final class GuidedNavigationOverlay {

	public boolean visible = false;
	public long startTime;
	public long fadeInEnd = 300;
	public long holdEnd = 1800;
	public long fadeOutEnd = 2300;
	public float maxBackgroundAlpha = 200;
	public float maxTextAlpha = 255;
	public int easing = BDTransitionEasing.AFAveEasingInCubic;
	public Bitmap icon;
	public Paint iconPaint = new Paint();
	public Paint textPaint = new Paint();
	public String text;
	public float textX;
	public float textY;
	public RectF bounds = new RectF();
	public float centerX;
	public float y;

	private final float padding;

	public GuidedNavigationOverlay(Context context, Bitmap icon, String text) {
		this.icon = icon;
		// 10 dip converted to pixels for this display; at density 2 this is a 20 px margin around
		// the text.
		padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics()));
		setText(text);
	}

	public final void setText(String text) {
		this.text = text == null ? "" : text;
		layout();
	}

	public final void show() {
		visible = true;
		startTime = System.currentTimeMillis();
	}

	/**
	 * Places the background around the text, centred on centerX, its top at y.
	 */
	public final void layout() {
		float textWidth = textPaint.measureText(text);
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		float textHeight = metrics.descent - metrics.ascent;
		// Example: a text 200 px wide with 20 px padding and centerX 540 gives a box from 420 to
		// 660. Its height is the font's ascent-to-descent span plus 40.
		bounds.set(centerX - textWidth / 2 - padding, y, centerX + textWidth / 2 + padding, y + textHeight + 2 * padding);
		textX = centerX - textWidth / 2;
		// ascent is negative, so subtracting it puts the baseline one ascent below the top
		// padding, which keeps the tallest glyphs inside the box.
		textY = y + padding - metrics.ascent;
	}
}
