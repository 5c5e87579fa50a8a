/*
 * Draws a circular progress indicator with three layers: a stroked outer ring, a filled inner
 * disc, and a pie wedge that grows clockwise from twelve o'clock toward max. setProgress turns
 * progress/max into a sweep angle and schedules a redraw. The color and ring-width setters only
 * store values, so changes show on the next draw. Drawing assumes a square whose side is the
 * current diameter, anchored at the view's top-left.
 */
package com.ralvavan.utils.widgets.spinner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.view.View;

import com.ralvavan.utils.Pixels;

public class CycleProgressionView extends View {

	private static final int START_DEGREE = -90;
	private static final int DEGREES_IN_CIRCLE = 360;
	private Paint _paint;
	private float _arcDegree;
	private float _height, _width, _ringWidth;
	private RectF _progressButtonSize;
	private int _progressColor, _backgroundColor, _ringColor;
	/**
	 * Mutable and in dips. It is read only in init, so changing it affects only views created
	 * afterwards.
	 */
	public static int PROGRESS_DIAMETER = 45;
	private float _downloadSize;
	private float _downloadProgress;
	private static final int TIME_BETWEEN_DRAWS = 50;

	public CycleProgressionView(Context context) {
		super(context);
		init();
	}

	private void init() {
		this._arcDegree = 0;
		_width = Pixels.convertDipsToPixels(getContext(), PROGRESS_DIAMETER);
		_height = Pixels.convertDipsToPixels(getContext(), PROGRESS_DIAMETER);
		// Raw pixels, not converted from dips like the diameter.
		_ringWidth = 3;
		_progressColor = Color.argb(222, 255, 255, 255);
		_ringColor = Color.WHITE;
		_backgroundColor = Color.argb(50, 55, 55, 55);

		_paint = new Paint();
		_paint.setStyle(Paint.Style.FILL);
		_paint.setAntiAlias(true);
		_progressButtonSize = new RectF(0, 0, _width, _height);

	}

	public void setMax(int max) {
		_downloadSize = max;
	}

	public void setProgress(int progress) {
		_downloadProgress = progress;

		// Computed here, so a later setMax changes the wedge only after the next setProgress.
		calculateArcDegree();

		// postInvalidate allows calls from a thread other than the UI thread.
		postInvalidate();

	}

	private void calculateArcDegree() {
		// Uses float division: progress 25 of max 100 gives 360 * 0.25 = 90 degrees, a quarter
		// wedge.
		_arcDegree = DEGREES_IN_CIRCLE * (_downloadProgress / _downloadSize);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// draw ring
		_paint.setStyle(Style.STROKE);
		_paint.setAntiAlias(true);
		_paint.setColor(_ringColor);
		_paint.setStrokeWidth(_ringWidth);
		// Radius is reduced by half the stroke so the centered stroke stays inside the diameter.
		// _width serves as both center coordinates.
		canvas.drawCircle(_width / 2, _width / 2, _width / 2 - _ringWidth / 2, _paint);

		// draw background
		_paint.setStyle(Style.FILL);
		_paint.setColor(_backgroundColor);
		canvas.drawCircle(_width / 2, _width / 2, _width / 2 - _ringWidth, _paint);

		// draw arc
		_paint.setStyle(Style.FILL);
		_paint.setColor(_progressColor);
		// useCenter true closes the arc to the center, which makes a filled slice over the ring
		// and the disc.
		canvas.drawArc(_progressButtonSize, START_DEGREE, _arcDegree, true, _paint);
		if (_arcDegree != _arcDegree)
			this.postDelayed(_redraw, TIME_BETWEEN_DRAWS);
	}

	public void setProgressColor(int progressColor) {
		_progressColor = progressColor;
	}

	public void setProgressBackgroundColor(int progressBackgroundColor) {
		_backgroundColor = progressBackgroundColor;
	}

	public void setProgressRingColor(int ringColor) {
		this._ringColor = ringColor;
	}

	public void setProgressDiameter(int diameter) {
		// Taken as pixels. It does not trigger a redraw.
		_width = diameter;
		_height = diameter;
		_progressButtonSize = new RectF(0, 0, _width, _height);
	}

	public void setProgressRingWidth(float ringWidth) {
		_ringWidth = ringWidth;
	}

	private final Runnable _redraw = new Runnable() {
		@Override
		public void run() {
			invalidate();
		}
	};
}
