/*
 * Stacks a platform indeterminate spinner and a CycleProgressionView pie-style progress circle in
 * one frame, and shows one of them at a time. Both children fill the frame and are centered. The
 * spinner starts visible and the circle invisible, so callers must call
 * setIndeterminateEnabled(false) before determinate progress appears. Max, progress, colors, ring
 * width and diameter are passed through to the circle. A size change keeps the circle's drawn
 * diameter equal to the frame's shorter side.
 */
package com.ralvavan.utils.widgets.spinner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.R;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.ViewUtils;

/**
 * Progress Bar using CycleProgressionView internally
 * 
 */
@SuppressLint("ViewConstructor")
public class CycleProgressBar extends FrameLayout {

	private Handler _handler = SafeHandler.getInstance().createHandler();
	private CycleProgressionView _progressBarCircle;
	private ProgressBar _progressBarIndeterminate;

	public CycleProgressBar(Context context) {
		super(context);
		buildUI();
	}

	/**
	 * The circle is added last, so it draws above the spinner. INVISIBLE rather than GONE keeps
	 * both children laid out at full size.
	 */
	private void buildUI() {

		_progressBarIndeterminate = new ProgressBar(getContext());
		_progressBarIndeterminate.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		_progressBarIndeterminate.setIndeterminate(true);
		_progressBarIndeterminate.setVisibility(View.VISIBLE);

		_progressBarCircle = new CycleProgressionView(getContext());
		_progressBarCircle.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		// With a max of 100, setProgress(25) fills a quarter circle unless setMax is called.
		_progressBarCircle.setMax(100);
		_progressBarCircle.setProgress(0);
		_progressBarCircle.setVisibility(View.INVISIBLE);

		addView(_progressBarIndeterminate);
		addView(_progressBarCircle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Picks the shorter side so the circle fits the frame: a 200x120 frame gives a diameter of
		// 120 raw pixels.
		int widthHeight = (h >= w) ? w : h;
		_progressBarCircle.setProgressDiameter(widthHeight);
	}

	public void showBackgroundFrame(boolean show) {
		if (show) {
			ViewUtils.setBackgroundDrawable(this, getResources().getDrawable(R.drawable.afau_spinner_background_frame));
		} else {
			// Null clears any background, framed or not.
			ViewUtils.setBackgroundDrawable(this, null);
		}
	}

	public void setMax(int max) {
		_progressBarCircle.setMax(max);
	}

	public void setProgress(int progress) {
		_progressBarCircle.setProgress(progress);
	}

	/**
	 * Only toggles visibility and leaves both children attached. INVISIBLE keeps the hidden view's
	 * space, so switching does not resize the frame.
	 */
	public void setIndeterminateEnabled(boolean enabled) {
		if (enabled) {
			_progressBarIndeterminate.setVisibility(View.VISIBLE);
			_progressBarCircle.setVisibility(View.INVISIBLE);
		} else {
			_progressBarIndeterminate.setVisibility(View.INVISIBLE);
			_progressBarCircle.setVisibility(View.VISIBLE);
		}
	}

	public void setProgressColor(int progressColor) {
		_progressBarCircle.setProgressColor(progressColor);
	}

	public void setProgressBackgroundColor(int backgroundColor) {
		_progressBarCircle.setProgressBackgroundColor(backgroundColor);
	}

	public void setProgressRingColor(int ringColor) {
		_progressBarCircle.setProgressRingColor(ringColor);
	}

	public void setProgressRingWidth(float ringWidth) {
		_progressBarCircle.setProgressRingWidth(ringWidth);
	}

	/**
	 * Takes dips: they are converted to pixels for both children's layout params, while the
	 * circle's drawing diameter gets the value unconverted.
	 */
	public void setProgressDiameter(int diameter) {
		_progressBarCircle.setProgressDiameter(diameter);
		_progressBarCircle.setLayoutParams(new LayoutParams(Pixels.convertDipsToPixels(getContext(), diameter), Pixels.convertDipsToPixels(getContext(),
				diameter), Gravity.CENTER));
		_progressBarIndeterminate.setLayoutParams(new LayoutParams(Pixels.convertDipsToPixels(getContext(), diameter), Pixels.convertDipsToPixels(
				getContext(), diameter), Gravity.CENTER));
	}

	public void removeIndeterminateState() {
		// Removes the spinner only when it is still a child. The circle is then shown, whatever
		// the earlier state.
		if (_progressBarIndeterminate.getParent() != null) {
			removeView(_progressBarIndeterminate);
		}
		setIndeterminateEnabled(false);
	}

	public void addIndeterminateState() {
		// Guarded because adding a view that already has a parent throws IllegalStateException.
		if (_progressBarIndeterminate.getParent() == null) {
			addView(_progressBarIndeterminate);
		}
		setIndeterminateEnabled(true);
	}
	
}
