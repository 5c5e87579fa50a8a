/*
 * Animates a layout's height and alpha together between a hidden point (0, 0) and a shown point
 * (target height, 1). It uses one AnimationMultiple for expanding and one for collapsing, and both
 * report to this controller. onAnimationMultipleChanged writes each reported pair into the
 * layout's params and alpha. _state switches as soon as an animation starts, so it names where the
 * layout is heading. The target height comes from initializeLayoutParams and stays 0 until that is
 * called.
 */
package com.ralvavan.utils.widgets.animatedlayout;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.ViewGroup;

import com.ralvavan.utils.Debug;
import com.ralvavan.utils.AnimationMultiple;

@SuppressLint("NewApi")
public class AnimatedLayoutController implements AnimationMultiple.AnimationMultipleListener {

	public enum AnimatedLayoutState {
		SHOW, HIDE,
	}

	private int _widthTarget;
	private int _heightTarget;

	private AnimationMultiple _animationExpand;
	private AnimationMultiple _animationCollapse;

	private int _animationTime;

	/**
	 * Default duration handed to startAnimation until setAnimationTime changes it.
	 */
	private static final int ANIMATION_TIME_DEFAULT = 750;

	private AnimatedLayoutState _state;
	private ViewGroup _layout;

	public AnimatedLayoutController(ViewGroup layout) {
		_layout = layout;
		_animationTime = ANIMATION_TIME_DEFAULT;
		// Starts as SHOW, so the first toggle collapses.
		_state = AnimatedLayoutState.SHOW;
		buildAnimation();
	}

	protected void buildAnimation() {
		_animationExpand = new AnimationMultiple();
		_animationExpand.addAnimationMultipleListener(this);
		_animationCollapse = new AnimationMultiple();
		_animationCollapse.addAnimationMultipleListener(this);
	}

	public void initializeLayoutParams(int width, int height) {
		_widthTarget = width;
		_heightTarget = height;
		if (Debug.LOGENABLED) {
			StringBuilder sb = new StringBuilder("size : ");
			sb.append(_widthTarget).append(", ").append(_heightTarget);
		}
	}

	public void setAnimationTime(int time) {
		_animationTime = time;
	}

	public void toggle() {
		if (_state == AnimatedLayoutState.SHOW) {
			hide();
		} else if (_state == AnimatedLayoutState.HIDE) {
			show();
		}
	}

	public void show() {
		// Does nothing while expanding or when already heading to SHOW. Index 0 of each point is
		// the height in pixels and index 1 the alpha.
		if (!_animationExpand.isAnimationRunning() && _state == AnimatedLayoutState.HIDE) {
			float[] startPoint = new float[2];
			float[] endPoint = new float[2];
			float[] resultPoint = new float[2];

			startPoint[0] = 0;
			startPoint[1] = 0;
			endPoint[0] = _heightTarget;
			endPoint[1] = 1;

			// Reversing mid-collapse starts from where the collapse stopped. Example: with target
			// 300 and the collapse at (120, 0.4), the expansion runs from (120, 0.4) to (300, 1)
			// rather than from (0, 0).
			if (_animationCollapse.isAnimationRunning()) {
				_animationCollapse.stopAnimation();
				float[] currentPoint = _animationCollapse.getCurrentVal();
				startPoint[0] = currentPoint[0];
				startPoint[1] = currentPoint[1];
			}

			_animationExpand.startAnimation(startPoint, endPoint, resultPoint, _animationTime);
			_state = AnimatedLayoutState.SHOW;
		}
	}

	public void hide() {
		if (!_animationCollapse.isAnimationRunning() && _state == AnimatedLayoutState.SHOW) {
			float[] startPoint = new float[2];
			float[] endPoint = new float[2];
			float[] resultPoint = new float[2];

			startPoint[0] = _heightTarget;
			startPoint[1] = 1;
			endPoint[0] = 0;
			endPoint[1] = 0;

			// Reversing mid-expansion starts the collapse from the current height and alpha
			// instead of from the full target.
			if (_animationExpand.isAnimationRunning()) {
				_animationExpand.stopAnimation();
				float[] currentPoint = _animationExpand.getCurrentVal();
				startPoint[0] = currentPoint[0];
				startPoint[1] = currentPoint[1];
			}

			_animationCollapse.startAnimation(startPoint, endPoint, resultPoint, _animationTime);
			_state = AnimatedLayoutState.HIDE;
		}
	}

	/**
	 * Applies the hidden end state at once and sets _state, so a later show or toggle expands from
	 * there.
	 */
	public void hideWithoutAnimation() {
		_layout.getLayoutParams().height = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			_layout.setAlpha(0);
		}
		_layout.requestLayout();
		_state = AnimatedLayoutState.HIDE;
	}

	public void showWithoutAnimation() {
		_layout.getLayoutParams().height = _heightTarget;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			_layout.setAlpha(1);
		}
		_layout.requestLayout();
		_state = AnimatedLayoutState.SHOW;
	}

	@Override
	public void onAnimationMultipleStarted(Object animation) {

	}

	@Override
	public void onAnimationMultipleChanged(Object animation, float[] currentValues) {
		// Both animations report here, so whichever is running drives the layout; show and hide
		// stop one before starting the other. The float height is truncated to int, and alpha is
		// set only from Honeycomb on, where setAlpha exists.
		_layout.getLayoutParams().height = (int) currentValues[0];
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			_layout.setAlpha(currentValues[1]);
		}
		_layout.requestLayout();
	}

	@Override
	public void onAnimationMultipleEnded(Object animation) {

	}

	@Override
	public void onAnimationMultipleStopped(Object animation) {

	}

}
