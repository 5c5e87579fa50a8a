/*
 * Draws a translucent black backdrop over the whole view, then the reading-zone image scaled to
 * the view width minus margins, then the localized startup text wrapped and centred below it.
 * Being clickable, the view takes the taps that land on it. showAnimation fades it from opaque to
 * transparent in 500 ms and then removes it from the layout.
 */
package com.ralvavan.playerscreen.screenview.information;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.ralvavan.playerscreen.ResourceCache;
import com.ralvavan.playerscreen.locale.LocalizedStrings;

/**
 * Instructions laid over the player when it opens: the reading zones and how to move through the
 * comic. The first tap plays showAnimation, which fades it away.
 */
public class AFPlayerInformation extends View {

	public boolean shown = false;
	public Animation showAnimation;

	private final Paint backgroundPaint = new Paint();
	private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final String text;

	public AFPlayerInformation(Context context) {
		super(context);
		// An alpha of 170 out of 255 leaves the page behind partly visible.
		backgroundPaint.setColor(Color.argb(170, 0, 0, 0));
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics()));
		text = LocalizedStrings.getInstance().getString("instructions_startup_content");
		setClickable(true);

		showAnimation = new AlphaAnimation(1.0f, 0.0f);
		showAnimation.setDuration(500);
		// fillAfter keeps the view transparent until onAnimationEnd sets it to GONE.
		showAnimation.setFillAfter(true);
		showAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				// GONE takes the view out of layout and touch handling, and clearing the animation
				// stops the fill from being kept.
				setVisibility(View.GONE);
				clearAnimation();
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		canvas.drawRect(0, 0, width, height, backgroundPaint);

		android.graphics.Bitmap zones = ResourceCache.getInstance(getContext()).zoneLectureBitmap;
		// With a width of 1080, the margin is 108 and the zone image gets 864 pixels of width.
		int margin = width / 10;
		int top = margin;
		if (zones != null && !zones.isRecycled() && zones.getWidth() > 0) {
			int zonesWidth = width - 2 * margin;
			// This keeps the bitmap's aspect ratio, so a 400x200 image at 864 wide becomes 432
			// high, but the height is capped at half the view.
			int zonesHeight = zonesWidth * zones.getHeight() / zones.getWidth();
			Rect dst = new Rect(margin, top, margin + zonesWidth, top + Math.min(zonesHeight, height / 2));
			canvas.drawBitmap(zones, null, dst, null);
			top = dst.bottom + margin / 2;
		}
		// When the width is 0 the margin is 0 too, so the text is skipped instead of being laid
		// out with no width.
		if (text != null && width > 2 * margin) {
			StaticLayout layout = new StaticLayout(text, textPaint, width - 2 * margin, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
			canvas.save();
			canvas.translate(margin, top);
			layout.draw(canvas);
			canvas.restore();
		}
	}
}
