/*
 * Builds a horizontal bar of three image buttons and turns their clicks into calls on one
 * listener: a previous arrow, a weighted start button and a next arrow. buildUI runs from the
 * constructor and reads the RTL flag to pick each arrow's drawable, and onClick reads the same
 * flag to pick the callback, so an arrow's image and its action agree. Each perform method passes
 * the bar itself to the listener and does nothing while no listener is set. The start button ends
 * in goToFirstRM.
 */
package com.ralvavan.dp.reader.gui.guidednavbar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.ResourceIds.DrawableIds;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

/**
 * Bottom bar shown when reading zones are detected on the page: it offers to start the guided
 * reading, or to go to the previous or next zones. In right-to-left mode the arrows swap meaning.
 */
public class RMDetectorBar extends RemoveableLinearLayout implements View.OnClickListener {

	/**
	 * The navigation callbacks receive the bar, so one listener can tell it from the navigation
	 * bar.
	 */
	public interface OnRMDetectorBarListener {
		public void goToInitialRM();
		public void goToFirstRM(Object detectorBar);
		public void goToPreviousRM(Object detectorBar);
		public void goToNextRM(Object detectorBar);
	}

	/**
	 * Set once in the constructor before buildUI runs; buildUI uses it for the drawables and
	 * onClick uses it for the callbacks.
	 */
	private boolean _RTL;
	private ImageView _buttonGoToPreviousRM;
	private ImageView _buttonGoToNextRM;
	private ImageView _buttonStart;

	private OnRMDetectorBarListener _onRMDetectorBarListener;

	public RMDetectorBar(Context context) {
		// The one-argument constructor gives a left-to-right bar.
		this(context, false);
	}

	public RMDetectorBar(Context context, boolean rtl) {
		super(context);
		_RTL = rtl;
		buildUI();
	}

	private void buildUI() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		setBackgroundResource(DrawableIds.afdpreader_navigation_bar_middle_background);

		_buttonGoToPreviousRM = new ImageView(getContext());
		_buttonGoToPreviousRM.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		_buttonGoToPreviousRM.setScaleType(ScaleType.FIT_CENTER);
		// In RTL the left arrow shows the next-zones image, and onClick sends a tap on it to
		// performGoToNextRM.
		_buttonGoToPreviousRM.setImageResource(_RTL ? DrawableIds.afdpreader_navigation_bar_next_zones : DrawableIds.afdpreader_navigation_bar_previous_zones);
		_buttonGoToPreviousRM.setOnClickListener(this);

		int margin = Pixels.convertDipsToPixels(getContext(), 2);
		_buttonStart = new ImageView(getContext());
		LayoutParams lpStart = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// The start button takes the free width, which pins the arrows to the bar's edges.
		lpStart.weight = 1;
		_buttonStart.setLayoutParams(lpStart);
		_buttonStart.setPadding(margin, margin, margin, margin);
		_buttonStart.setScaleType(ScaleType.FIT_CENTER);
		_buttonStart.setImageResource(DrawableIds.afdpreader_ic_menu_gnav_begin);
		_buttonStart.setOnClickListener(this);

		_buttonGoToNextRM = new ImageView(getContext());
		_buttonGoToNextRM.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		_buttonGoToNextRM.setScaleType(ScaleType.FIT_CENTER);
		_buttonGoToNextRM.setImageResource(_RTL ? DrawableIds.afdpreader_navigation_bar_previous_zones : DrawableIds.afdpreader_navigation_bar_next_zones);
		_buttonGoToNextRM.setOnClickListener(this);

		LinearLayout previousLayout = new LinearLayout(getContext());
		previousLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		previousLayout.setGravity(Gravity.BOTTOM);
		previousLayout.addView(_buttonGoToPreviousRM);

		LinearLayout nextLayout = new LinearLayout(getContext());
		nextLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		nextLayout.setGravity(Gravity.BOTTOM);
		nextLayout.addView(_buttonGoToNextRM);

		// The order of addView sets the order on screen: the previous wrapper, then start, then
		// the next wrapper. onClick compares against the ImageViews, not these wrappers.
		addView(previousLayout);
		addView(_buttonStart);
		addView(nextLayout);
	}

	@Override
	public void onClick(View view) {
		// Matches by identity against the three buttons; a click from any other view falls through
		// and is ignored.
		if (view == _buttonStart) {
			performGoToInitialRM();
		} else if (view == _buttonGoToNextRM) {
			// Example: in RTL a tap on the right arrow, which shows the previous-zones image,
			// calls performGoToPreviousRM.
			if (_RTL)
				performGoToPreviousRM();
			else
				performGoToNextRM();
		} else if (view == _buttonGoToPreviousRM) {
			if (_RTL)
				performGoToNextRM();
			else
				performGoToPreviousRM();
		}
	}

	/**
	 * Passing null detaches the listener, and the perform methods then do nothing.
	 */
	public void setOnRMDetectorBarListener(OnRMDetectorBarListener listener) {
		_onRMDetectorBarListener = listener;
	}

	/**
	 * Public, so the start action can be run without a click; it calls goToFirstRM with the bar,
	 * and goToInitialRM is not called here.
	 */
	public void performGoToInitialRM() {
		if (_onRMDetectorBarListener != null) {
			_onRMDetectorBarListener.goToFirstRM(this);
		}
	}

	public void performGoToPreviousRM() {
		if (_onRMDetectorBarListener != null) {
			_onRMDetectorBarListener.goToPreviousRM(this);
		}
	}

	public void performGoToNextRM() {
		if (_onRMDetectorBarListener != null) {
			_onRMDetectorBarListener.goToNextRM(this);
		}
	}
}
