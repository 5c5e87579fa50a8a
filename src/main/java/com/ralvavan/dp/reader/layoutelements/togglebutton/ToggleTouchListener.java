/*
 * Press and release handling for a toggle button element. On OnDown the element is tinted if it
 * grays when pressed, and its click actions fire if the touch type is OnTouch. On a TouchUp after
 * a press the tint is cleared, and the actions fire if the touch type is OnRelease. Single taps
 * are always accepted. When the base class declines the gesture or the element is not visible, the
 * pressed flag and tint are reset. triggerActions toggles the element on and dispatches its click
 * actions.
 */
package com.ralvavan.dp.reader.layoutelements.togglebutton;

import android.graphics.PorterDuff;

import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEToggleButtonDescription;

import java.util.List;

/**
 * A Touch Listener for the toggle button layout element.
 */
public final class ToggleTouchListener extends LayoutElementTouchListener<LEToggleButton> {

	// ////////////////////////////////////////////////////////////
	// Attributes //
	// ////////////////////////////////////////////////////////////

	private boolean pressed = false;

	// ////////////////////////////////////////////////////////////
	// Constructors //
	// ////////////////////////////////////////////////////////////

	public ToggleTouchListener(LEToggleButton textView) {
		// Binds the listener to its toggle button, which the base class then exposes as
		// layoutElement.
		super(textView);
	}

	@Override
	public final boolean canHandleGesture(GestureListener.GestureType gestureType, GestureListener.SwipeDirection swipeDirection) {
		// Never claims gestures in advance; handleGesture decides per gesture instead.
		return false;
	}

	@Override
	public final boolean handleGesture(GestureListener.GestureType gestureType, GestureListener.SwipeDirection swipeDirection, Constants.Point filteredPosition) {

		boolean hasToDispatch = super.handleGesture(gestureType, swipeDirection, filteredPosition);
		// Hidden or invisible buttons never react, even if the base class accepted the gesture.
		hasToDispatch = hasToDispatch && (layoutElement.getVisibility() == LEToggleButton.VISIBLE);
		boolean accepting = false;

		if (hasToDispatch) {
			if (gestureType == GestureListener.GestureType.OnDown) {

				// click ?
				if (layoutElement.getLayoutElementDescription().getTouchType() == LEToggleButtonDescription.LEToggleTouchType.OnTouch) {
					// accepting is still false here, so triggerActions always runs; the gesture is
					// accepted only if at least one click action was dispatched.
					accepting = accepting || triggerActions();
				}

				// pressed
				if (layoutElement.getLayoutElementDescription().isGrayedWhenPressed()) {
					// Tints the current image with a semi-transparent black using SRC_ATOP, so
					// only its opaque pixels are darkened.
					layoutElement.setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
					accepting = true;
				}

				pressed = true;

			} else if (gestureType == GestureListener.GestureType.TouchUp && pressed) {

				// click ?
				if (layoutElement.getLayoutElementDescription().getTouchType() == LEToggleButtonDescription.LEToggleTouchType.OnRelease) {
					// Fires only after an OnDown set pressed, so a release without a matching
					// press never triggers the actions.
					accepting = accepting || triggerActions();
				}

				// pressed
				if (layoutElement.getLayoutElementDescription().isGrayedWhenPressed()) {
					layoutElement.clearColorFilter();
					accepting = true;
				}

			} else if (gestureType == GestureListener.GestureType.SingleTapUpConfirmed || gestureType == GestureListener.GestureType.SingleTapUp) {

				// intercept taps to simulate onTouch gesture if no zoom activated
				accepting = true;
			}
		} else {
			// A declined gesture cancels any press in progress and removes the pressed tint.
			pressed = false;
			layoutElement.clearColorFilter();
		}
		return accepting;
	}

	@Override
	public final boolean onGestureDetected(GestureListener.GestureType gestureType, GestureListener.SwipeDirection swipeDirection) {

		return false;
	}

	private boolean triggerActions() {

		// Toggling happens before dispatch, so a button in a channel becomes the owner and
		// untoggles the previous one even when it has no click actions.
		layoutElement.setToggled(true);

		List<AveActionDescription> aveActions = layoutElement.getLayoutElementDescription().getAveActions(AveActionDescription.TriggerType.Click);
		for (AveActionDescription actionDescription : aveActions) {
			layoutElement.dispatchAction(actionDescription);
		}

		// Reports whether any Click action was dispatched; an empty list still toggles the button
		// but returns false.
		return aveActions.size() > 0;
	}
}
