package com.ralvavan.utils.widgets.animatedlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

/**
 * LinearLayout whose show and hide animation is handled by an AnimatedLayoutController.
 */
public class AnimatedLinearLayout extends LinearLayout {
	
	private AnimatedLayoutController _animatedLayout;
	
	private ViewTreeObserver.OnGlobalLayoutListener _onGlobalLayoutListener;
	
	public AnimatedLinearLayout(Context context) {
		super(context);
		init();
	}

	public AnimatedLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public AnimatedLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	protected void init() {
		_animatedLayout = new AnimatedLayoutController(this);
	}

	public AnimatedLayoutController getAnimatedLayoutController() {
		return _animatedLayout;
	}

	/**
	 * Every new LayoutParams resets the controller's target size, so the height set here (or the
	 * laid-out height, for wrap-content and match-parent) becomes the expanded height.
	 */
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		// Called from the super constructor path only after init, since _animatedLayout must
		// already exist.
		_animatedLayout.initializeLayoutParams(params.width, params.height);
		if (_onGlobalLayoutListener != null) {
			getViewTreeObserver().removeGlobalOnLayoutListener(_onGlobalLayoutListener);
			_onGlobalLayoutListener = null;
		}
		if (params.width < 0 || params.height < 0) {
			final int fixedWidth = params.width;
			final int fixedHeight = params.height;
			_onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Waits for a layout made with the given height, not one hidden by the controller.
					if (getLayoutParams().height != fixedHeight) {
						return;
					}
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
					_onGlobalLayoutListener = null;
					_animatedLayout.initializeLayoutParams(fixedWidth >= 0 ? fixedWidth : getWidth(),
							fixedHeight >= 0 ? fixedHeight : getHeight());
				}
			};
			getViewTreeObserver().addOnGlobalLayoutListener(_onGlobalLayoutListener);
		}
	}
	
	

}
