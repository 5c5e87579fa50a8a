/*
 * Handles touches on PDF elements. Gesture detection is always declined, and handleGesture claims
 * a tap only when the element is visible and its description has Click actions, running those
 * actions on a confirmed single tap.
 */
package com.ralvavan.dp.reader.layoutelements.pdf;

import android.view.View;

import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;

import java.util.List;

public final class LEPDFTouchHandler extends LayoutElementTouchListener<AbsLEPDF<?>> {

	public LEPDFTouchHandler(AbsLEPDF<?> layoutElement) {
		super(layoutElement);
	}

	@Override
	public final boolean onGestureDetected(GestureListener.GestureType gestureType, GestureListener.SwipeDirection swipe) {
		
		// Always false, so this listener never claims a gesture at the detection stage.
		return false;
	}

	@Override
	public final boolean canHandleGesture(GestureListener.GestureType gestureType, GestureListener.SwipeDirection swipe) {
		
		return false;
	}

	@Override
	public final boolean handleGesture(GestureListener.GestureType gestureType, GestureListener.SwipeDirection swipe, Constants.Point point) {
		
		boolean handled = super.handleGesture(gestureType, swipe, point);
		
		// An element that is not VISIBLE never handles a gesture, whatever the superclass decided.
		handled &= layoutElement.getVisibility() == View.VISIBLE;
		
		if (handled) {
			// A confirmed single tap runs every Click action in list order. It counts as handled
			// only if there was at least one action.
			if (gestureType == GestureListener.GestureType.SingleTapUpConfirmed) {
				List<AveActionDescription> actions = ((LEPDFDescription) layoutElement.getLayoutElementDescription()).getAveActions(AveActionDescription.TriggerType.Click);
				for (AveActionDescription aveActionDescription : actions) {
					layoutElement.performAction(aveActionDescription);
				}
				handled = actions.size() > 0;
			} else if (gestureType == GestureListener.GestureType.OnDown) {
				List<AveActionDescription> actions = ((LEPDFDescription) layoutElement.getLayoutElementDescription()).getAveActions(AveActionDescription.TriggerType.Click);
				handled = actions.size() > 0;
			} else if (gestureType == GestureListener.GestureType.TouchUp) {
				List<AveActionDescription> actions = ((LEPDFDescription) layoutElement.getLayoutElementDescription()).getAveActions(AveActionDescription.TriggerType.Click);
				handled = actions.size() > 0;
			} else {
				handled = false;
			}
		}

		return handled;
	}

}
