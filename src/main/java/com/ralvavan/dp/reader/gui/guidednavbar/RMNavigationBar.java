/*
 * Builds a horizontal navigation bar and turns taps on its buttons into calls on one registered
 * RMNavigationBarListener. A previous and a next button sit at the two ends, and a centred group
 * holds first, reflow, zoom-out, zoom-in and close buttons. The constructor picks a phone or
 * tablet layout from the display size through isAvailableWidth. The enable methods later repeat
 * that test to decide whether to swap an image or a background. The previous and next buttons
 * carry a tag that onClick reads to choose between navigating and closing the bar, and a
 * right-to-left flag swaps which direction each of them requests.
 */
package com.ralvavan.dp.reader.gui.guidednavbar;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.ResourceIds.DrawableIds;
import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.Debug;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.ViewUtils;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

/**
 * Must be constructed with an Activity as its Context, because isAvailableWidth casts getContext()
 * to Activity during construction and again on each enable call of the previous and next buttons;
 * any other Context throws ClassCastException.
 */
public class RMNavigationBar extends RemoveableLinearLayout implements View.OnClickListener {
	
	/**
	 * Tag markers for the previous and next buttons. onClick compares against them with ==, so a
	 * tag matches only when it is this exact String object, as stored by the enable methods.
	 */
	private static String TAG_BUTTON_ENABLE = "ButtonEnable";
	private static String TAG_BUTTON_DISABLE = "ButtonDisable";
	
	/**
	 * Receives every action of the bar. The four navigation and close callbacks get the bar itself
	 * as argument, while the zoom and reflow callbacks get none.
	 */
	public interface RMNavigationBarListener{
		public void goToFirstRM(Object navigationBar);
		public void goToPreviousRM(Object navigationBar);
		public void goToNextRM(Object navigationBar);
		public void closeBar(Object navigationBar);
		public void onDecreaseZoom();
		public void onIncreaseZoom();
		public void onGoToReflow();
	}
	
	/**
	 * When true, onClick swaps the meaning of the previous and next buttons, so tapping the next
	 * button requests the previous region and the reverse. It is set only in the constructor.
	 */
	private boolean _RTL;
	private ImageView _buttonGoToPreviousRM;
	private ImageView _buttonGoToNextRM;
	private ImageView _buttonGoToFirstRM;
	private ImageView _buttonClose;
	private ImageView _buttonIncreaseZoom;
	private ImageView _buttonDecreaseZoom;
	private ImageView _buttonGoToReflow;	
	
	/**
	 * Single listener. It may stay null, in which case every perform method does nothing.
	 */
	private RMNavigationBarListener _onRMDetectorBarListener;

	public RMNavigationBar(Context context) {
		this(context, false);
	}
	
	/**
	 * Builds the whole view tree at once. The builder chosen here decides whether the previous and
	 * next buttons show their state as an image or as a background, and the enable methods stay
	 * consistent with it only because they call isAvailableWidth again.
	 */
	public RMNavigationBar(Context context, boolean rtl) {
		super(context);
		_RTL =rtl;
		
		if (!isAvailableWidth()){
			buildUIForSmartphone();
		} else {
			buildUIForTablet();
		}
	}

	/**
	 * For a 480x800 display the height passes but the width fails, so this returns false and the
	 * phone layout is built; a 600x1024 display returns true. Both sides are tested, so the result
	 * does not change when width and height swap on rotation.
	 */
	public boolean isAvailableWidth() {
		// Screens larger than 550 pixels in both dimensions get the tablet layout
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		boolean isPhoneUsingGesture = false;
		if (metrics.heightPixels > 550 && metrics.widthPixels > 550) {
			isPhoneUsingGesture = true;
		}
		
		return isPhoneUsingGesture;
	}

	/**
	 * Phone layout: the middle background is set on the whole bar, and the previous and next
	 * buttons show their state through their image, scaled with FIT_CENTER.
	 */
	public void buildUIForSmartphone() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		setBackgroundResource(DrawableIds.afdpreader_navigation_bar_middle_background);
		
		_buttonGoToNextRM = new ImageView(getContext());
		_buttonGoToNextRM.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		_buttonGoToNextRM.setScaleType(ScaleType.FIT_CENTER);
		_buttonGoToNextRM.setOnTouchListener(ButtonUtils.getFilterTouchListener());
		_buttonGoToNextRM.setOnClickListener(this);
		// Runs only after _buttonGoToNextRM is assigned, since the enable method dereferences it.
		// It starts the button enabled, so a first tap navigates rather than closes.
		this.enableGoToNextRMButton(true);

		_buttonGoToPreviousRM = new ImageView(getContext());
		_buttonGoToPreviousRM.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		_buttonGoToPreviousRM.setScaleType(ScaleType.FIT_CENTER);
		_buttonGoToPreviousRM.setOnTouchListener(ButtonUtils.getFilterTouchListener());
		_buttonGoToPreviousRM.setOnClickListener(this);
		this.enableGoToPreviousRMButton(true);

		// One LayoutParams instance is shared by all five small buttons, so changing it later
		// changes all of them. The 2 dip padding is converted to pixels for the current screen
		// density.
		LayoutParams lpSmallButton = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		int margin = Pixels.convertDipsToPixels(getContext(), 2);
		int marginSide = Pixels.convertDipsToPixels(getContext(), 2);

		_buttonGoToFirstRM = new ImageView(getContext());
		_buttonGoToFirstRM.setLayoutParams(lpSmallButton);
		_buttonGoToFirstRM.setPadding(marginSide, margin, marginSide, margin);		
		_buttonGoToFirstRM.setImageResource(DrawableIds.afdpreader_ic_menu_gnav_begin);
		_buttonGoToFirstRM.setScaleType(ScaleType.FIT_CENTER);
		_buttonGoToFirstRM.setOnClickListener(this);
		
		_buttonClose = new ImageView(getContext());
		_buttonClose.setLayoutParams(lpSmallButton);
		_buttonClose.setPadding(marginSide, margin, marginSide, margin);
		_buttonClose.setImageResource(DrawableIds.afdpreader_ic_menu_gnav_close);
		_buttonClose.setScaleType(ScaleType.FIT_CENTER);
		_buttonClose.setOnClickListener(this);

		_buttonIncreaseZoom = new ImageView(getContext());
		_buttonIncreaseZoom.setLayoutParams(lpSmallButton);
		_buttonIncreaseZoom.setPadding(marginSide, margin, marginSide, margin);				
		_buttonIncreaseZoom.setImageResource(DrawableIds.afdpreader_ic_menu_gnav_zoom_in);
		_buttonIncreaseZoom.setScaleType(ScaleType.FIT_CENTER);
		_buttonIncreaseZoom.setOnClickListener(this);

		_buttonDecreaseZoom = new ImageView(getContext());
		_buttonDecreaseZoom.setLayoutParams(lpSmallButton);
		_buttonDecreaseZoom.setPadding(marginSide, margin, marginSide, margin);		
		_buttonDecreaseZoom.setImageResource(DrawableIds.afdpreader_ic_menu_gnav_zoom_out);
		_buttonDecreaseZoom.setScaleType(ScaleType.FIT_CENTER);
		_buttonDecreaseZoom.setOnClickListener(this);
		
		_buttonGoToReflow = new ImageView(getContext());
		_buttonGoToReflow.setLayoutParams(lpSmallButton);
		_buttonGoToReflow.setPadding(marginSide, margin, marginSide, margin);
		_buttonGoToReflow.setImageResource(DrawableIds.afdpreader_reflow_button);
		_buttonGoToReflow.setScaleType(ScaleType.FIT_CENTER);
		_buttonGoToReflow.setOnClickListener(this);

		// Places previous on the left, a weight-1 centre that takes all remaining width, and next
		// on the right. The centre group is bottom-aligned and pushed down 8 dip by its top
		// margin.
		LinearLayout previousLayout = new LinearLayout(getContext());
		previousLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		previousLayout.setGravity(Gravity.BOTTOM);
		previousLayout.addView(_buttonGoToPreviousRM);
		
		LinearLayout zoneLayout = new LinearLayout(getContext());
		LayoutParams lpZoneLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lpZoneLayout.topMargin = Pixels.convertDipsToPixels(getContext(), 8);
		zoneLayout.setLayoutParams(lpZoneLayout);
		zoneLayout.setOrientation(LinearLayout.HORIZONTAL);
		zoneLayout.setGravity(Gravity.CENTER);
		// The centre group shows, from left to right: first, reflow, zoom out, zoom in, close.
		zoneLayout.addView(_buttonGoToFirstRM);		
		zoneLayout.addView(_buttonGoToReflow);
		zoneLayout.addView(_buttonDecreaseZoom);
		zoneLayout.addView(_buttonIncreaseZoom);
		zoneLayout.addView(_buttonClose);

		LinearLayout layoutCenter = new LinearLayout(getContext());
		LayoutParams lpCenter = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lpCenter.weight = 1;
		layoutCenter.setLayoutParams(lpCenter);
		layoutCenter.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		layoutCenter.addView(zoneLayout);
		
		LinearLayout nextLayout = new LinearLayout(getContext());
		nextLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		nextLayout.setGravity(Gravity.BOTTOM);
		nextLayout.addView(_buttonGoToNextRM);
		
		addView(previousLayout);
		addView(layoutCenter);
		addView(nextLayout);
	}

	/**
	 * Differs from the phone layout in three ways. The bar itself gets no background, the middle
	 * background is set only on the centre button group, and the previous and next buttons get no
	 * scale type because their state is drawn as a background.
	 */
	public void buildUIForTablet() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		
		_buttonGoToNextRM = new ImageView(getContext());
		_buttonGoToNextRM.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		_buttonGoToNextRM.setOnTouchListener(ButtonUtils.getFilterTouchListener());
		_buttonGoToNextRM.setOnClickListener(this);
		this.enableGoToNextRMButton(true);

		_buttonGoToPreviousRM = new ImageView(getContext());
		_buttonGoToPreviousRM.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		_buttonGoToPreviousRM.setOnTouchListener(ButtonUtils.getFilterTouchListener());
		_buttonGoToPreviousRM.setOnClickListener(this);
		this.enableGoToPreviousRMButton(true);

		LayoutParams lpSmallButton = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		int margin = Pixels.convertDipsToPixels(getContext(), 2);
		int marginSide = Pixels.convertDipsToPixels(getContext(), 2);

		_buttonGoToFirstRM = new ImageView(getContext());
		_buttonGoToFirstRM.setLayoutParams(lpSmallButton);
		_buttonGoToFirstRM.setPadding(marginSide, margin, marginSide, margin);		
		_buttonGoToFirstRM.setImageResource(DrawableIds.afdpreader_ic_menu_gnav_begin);
		_buttonGoToFirstRM.setScaleType(ScaleType.FIT_CENTER);
		_buttonGoToFirstRM.setOnClickListener(this);
		
		_buttonClose = new ImageView(getContext());
		_buttonClose.setLayoutParams(lpSmallButton);
		_buttonClose.setPadding(marginSide, margin, marginSide, margin);
		_buttonClose.setImageResource(DrawableIds.afdpreader_ic_menu_gnav_close);
		_buttonClose.setScaleType(ScaleType.FIT_CENTER);
		_buttonClose.setOnClickListener(this);

		_buttonIncreaseZoom = new ImageView(getContext());
		_buttonIncreaseZoom.setLayoutParams(lpSmallButton);
		_buttonIncreaseZoom.setPadding(marginSide, margin, marginSide, margin);				
		_buttonIncreaseZoom.setImageResource(DrawableIds.afdpreader_ic_menu_gnav_zoom_in);
		_buttonIncreaseZoom.setScaleType(ScaleType.FIT_CENTER);
		_buttonIncreaseZoom.setOnClickListener(this);

		_buttonDecreaseZoom = new ImageView(getContext());
		_buttonDecreaseZoom.setLayoutParams(lpSmallButton);
		_buttonDecreaseZoom.setPadding(marginSide, margin, marginSide, margin);		
		_buttonDecreaseZoom.setImageResource(DrawableIds.afdpreader_ic_menu_gnav_zoom_out);
		_buttonDecreaseZoom.setScaleType(ScaleType.FIT_CENTER);
		_buttonDecreaseZoom.setOnClickListener(this);
		
		_buttonGoToReflow = new ImageView(getContext());
		_buttonGoToReflow.setLayoutParams(lpSmallButton);
		_buttonGoToReflow.setPadding(marginSide, margin, marginSide, margin);
		_buttonGoToReflow.setImageResource(DrawableIds.afdpreader_reflow_button);
		_buttonGoToReflow.setScaleType(ScaleType.FIT_CENTER);
		_buttonGoToReflow.setOnClickListener(this);

		LinearLayout previousLayout = new LinearLayout(getContext());
		previousLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		previousLayout.setGravity(Gravity.BOTTOM);
		previousLayout.addView(_buttonGoToPreviousRM);
		
		LinearLayout zoneLayout = new LinearLayout(getContext());
		LayoutParams lpZoneLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lpZoneLayout.topMargin = Pixels.convertDipsToPixels(getContext(), 8);
		zoneLayout.setLayoutParams(lpZoneLayout);
		zoneLayout.setOrientation(LinearLayout.HORIZONTAL);
		zoneLayout.setGravity(Gravity.CENTER);
		// Here the middle background covers only the centre group, so the previous and next
		// backgrounds at each end stand on their own.
		zoneLayout.setBackgroundResource(DrawableIds.afdpreader_navigation_bar_middle_background);
		zoneLayout.addView(_buttonGoToFirstRM);		
		zoneLayout.addView(_buttonGoToReflow);
		zoneLayout.addView(_buttonDecreaseZoom);
		zoneLayout.addView(_buttonIncreaseZoom);
		zoneLayout.addView(_buttonClose);

		LinearLayout layoutCenter = new LinearLayout(getContext());
		LayoutParams lpCenter = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lpCenter.weight = 1;
		layoutCenter.setLayoutParams(lpCenter);
		layoutCenter.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		layoutCenter.addView(zoneLayout);
		
		LinearLayout nextLayout = new LinearLayout(getContext());
		nextLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		nextLayout.setGravity(Gravity.BOTTOM);
		nextLayout.addView(_buttonGoToNextRM);
		
		addView(previousLayout);
		addView(layoutCenter);
		addView(nextLayout);
	}
	
	@Override
	public void onClick(View view) {
		// Clicks are dropped while isBeingAnimated reports true, so a tap during the bar's
		// animation triggers no listener call.
		if (this.isBeingAnimated()) {
			return;
		}

		if (view == _buttonGoToFirstRM) {
			performGoToFirstRM();
		}else if (view == _buttonGoToNextRM) {
			// A next button tagged TAG_BUTTON_DISABLE closes the bar instead of navigating. When
			// _RTL is set, an enabled next button requests the previous region.
			if(view.getTag() == TAG_BUTTON_ENABLE){
				if (_RTL)
					performGoToPreviousRM();
				else
					performGoToNextRM();
			}else{
				performCloseBar();
			}
		}else if (view == _buttonGoToPreviousRM) {
			// Mirrors the next-button branch: a disabled previous button closes the bar, and when
			// _RTL is set an enabled one requests the next region.
			if(view.getTag() == TAG_BUTTON_ENABLE){
				if (_RTL)
					performGoToNextRM();
				else
					performGoToPreviousRM();
			}else{
				performCloseBar();
			}
		}else if (view == _buttonDecreaseZoom) {
			performDecreaseZoom();
		}else if (view == _buttonIncreaseZoom) {
			performIncreaseZoom();
		}else if (view == _buttonClose) {
			performCloseBar();
		}else if (view == _buttonGoToReflow) {
			perfomGoToReflow();
		}
	}

	/**
	 * Stores the state in the tag that onClick reads, then draws it. The phone layout replaces the
	 * image and the tablet layout replaces the background, matching how each builder set up the
	 * button. The view is never passed to setEnabled, so it still receives clicks in both states.
	 */
	public void enableGoToNextRMButton(boolean enable) {
		if (enable) {
			_buttonGoToNextRM.setTag(TAG_BUTTON_ENABLE);
			if (!isAvailableWidth() ){
				_buttonGoToNextRM.setImageResource(DrawableIds.afdpreader_navigation_bar_next_zones_without_bc);
			} else {
				_buttonGoToNextRM.setBackgroundResource(DrawableIds.afdpreader_navigation_bar_next_zones);
			}
		} else {
			_buttonGoToNextRM.setTag(TAG_BUTTON_DISABLE);
			if (!isAvailableWidth() ){
				_buttonGoToNextRM.setImageResource(DrawableIds.afdpreader_navbar_end_next_zones_button_without_bc);
			} else {		
				_buttonGoToNextRM.setBackgroundResource(DrawableIds.afdpreader_navigation_bar_next_end_button_normal);
			}
		}
	}

	/**
	 * Same scheme as enableGoToNextRMButton, applied to the previous button. A disabled previous
	 * button still receives clicks, which onClick turns into a close request.
	 */
	public void enableGoToPreviousRMButton(boolean enable) {
		if (enable) {
			_buttonGoToPreviousRM.setTag(TAG_BUTTON_ENABLE);
			if (!isAvailableWidth() ){
				_buttonGoToPreviousRM.setImageResource(DrawableIds.afdpreader_navigation_bar_previous_zones_without_bc);
			} else {
				_buttonGoToPreviousRM.setBackgroundResource(DrawableIds.afdpreader_navigation_bar_previous_zones);
			}
		} else {
			_buttonGoToPreviousRM.setTag(TAG_BUTTON_DISABLE);
			if (!isAvailableWidth() ){
				_buttonGoToPreviousRM.setImageResource(DrawableIds.afdpreader_navbar_end_previous_zones_button_without_bc);
			} else {
				_buttonGoToPreviousRM.setBackgroundResource(DrawableIds.afdpreader_navigation_bar_previous_end_button_normal);
			}
		}
	}

	/**
	 * Unlike the navigation buttons, the zoom and reflow buttons are truly disabled with
	 * setEnabled. Disabling also adds a background drawable, and enabling removes any background
	 * by passing null.
	 */
	public void enableIncreaseZoomRMButton(boolean enable) {
		if (enable) {
			_buttonIncreaseZoom.setEnabled(true);
			ViewUtils.setBackgroundDrawable(_buttonIncreaseZoom, null);
		} else {
			_buttonIncreaseZoom.setEnabled(false);
			_buttonIncreaseZoom.setBackgroundResource(DrawableIds.afdpreader_navigation_bar_enable_button);
		}
	}

	public void enableDecreaseZoomRMButton(boolean enable) {
		if (enable) {
			_buttonDecreaseZoom.setEnabled(true);
			ViewUtils.setBackgroundDrawable(_buttonDecreaseZoom, null);
		} else {
			_buttonDecreaseZoom.setEnabled(false);
			_buttonDecreaseZoom.setBackgroundResource(DrawableIds.afdpreader_navigation_bar_enable_button);
		}
	}

	public void enableGoToReflowButton(boolean enable) {
		
		if (Debug.LOGENABLED) {
			if (enable) {
			} else {
			}
		}
		
		// Follows the same pattern as the zoom buttons. While the view is disabled, Android's
		// touch handling does not deliver the tap to onClick, so no reflow request is made.
		if (enable) {
			_buttonGoToReflow.setEnabled(true);
			ViewUtils.setBackgroundDrawable(_buttonGoToReflow, null);
		} else {
			_buttonGoToReflow.setEnabled(false);
			_buttonGoToReflow.setBackgroundResource(DrawableIds.afdpreader_navigation_bar_enable_button);
		}
	}

	/**************************************************************************/
	/** INTERFACE USED TO DETECT EVENT BUTTONS ********************************/
	/**************************************************************************/

	public void setOnRMNavigationBarListener(RMNavigationBarListener onReflowBarListener) {
		// Replaces any earlier listener; passing null silences every button.
		_onRMDetectorBarListener = onReflowBarListener;
	}

	/**
	 * Each perform method forwards to the listener only when one is set. The public ones let
	 * callers trigger the same actions as the buttons without a tap, and none of them checks
	 * isBeingAnimated.
	 */
	public void performGoToFirstRM() {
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
	
	public void performCloseBar() {
		if (_onRMDetectorBarListener != null) {
			_onRMDetectorBarListener.closeBar(this);
		}		
	}
	
	public void performDecreaseZoom() {
		if (_onRMDetectorBarListener != null) {
			_onRMDetectorBarListener.onDecreaseZoom();
		}		
	}
	
	public void performIncreaseZoom() {
		if (_onRMDetectorBarListener != null) {
			_onRMDetectorBarListener.onIncreaseZoom();
		}		
	}
	
	/**
	 * The only private forwarder: inside this class it is reached only from onClick through the
	 * reflow button.
	 */
	private void perfomGoToReflow() {
		if (_onRMDetectorBarListener != null) {
			_onRMDetectorBarListener.onGoToReflow();
		}		
	}
}
