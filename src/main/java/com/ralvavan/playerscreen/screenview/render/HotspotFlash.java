package com.ralvavan.playerscreen.screenview.render;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Short white flash over a shot of a zoomed-out scene: fades in, holds, fades out (times in ms
 * from startTime).
 */
public final class HotspotFlash {

	/**
	 * Active and timed from construction, because the constructor sets startTime.
	 */
	public boolean active = true;
	public Rect bounds;
	public long startTime;
	/**
	 * Fades in to alpha 100 by 200 ms, holds until 400, and fades out until 800.
	 */
	public long fadeInEnd = 200;
	public long holdEnd = 400;
	public long fadeOutEnd = 800;
	public float maxAlpha = 100;
	public Paint paint = new Paint();

	public HotspotFlash(Rect bounds) {
		this.bounds = bounds;
		this.startTime = System.currentTimeMillis();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
	}

	public final void stop() {
		active = false;
	}
}
