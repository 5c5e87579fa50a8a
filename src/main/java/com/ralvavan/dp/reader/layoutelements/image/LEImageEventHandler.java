/*
 * Handles gestures on an image layout element once the base listener accepts a gesture and the
 * image is visible. Press and release toggle a color filter on button images, and a confirmed
 * single tap dispatches the element's click actions. A double tap opens the full-screen view when
 * the description enables it. onGestureDetected and canHandleGesture always return false, so
 * handleGesture is the only method here that claims a gesture.
 */
package com.ralvavan.dp.reader.layoutelements.image;

import android.view.View;

import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.List;

/**
 * Class that handles the touch event on {@link LEImage}
 *
 */
public final class LEImageEventHandler extends LayoutElementTouchListener<LEImage>
{
	/**
	 * Constructor of {@link LEImageEventHandler}
	 * @param le the associated {@link LEImage}
	 */
	public LEImageEventHandler(final LEImage le)
	{
		super(le);
	}
	
	/*
	 *  (non-Javadoc)
	 * @see com.ralvavan.dp.reader.engine.GestureListener#onGestureDetected(com.ralvavan.dp.reader.engine.GestureListener.GestureType, com.ralvavan.dp.reader.engine.GestureListener.SwipeDirection)
	 */
	@Override
	public final boolean onGestureDetected(	final GestureListener.GestureType gestureType,
											final GestureListener.SwipeDirection swipeDirection)
	{
		return false;
	}
	
	/*
	 *  (non-Javadoc)
	 * @see com.ralvavan.dp.reader.engine.GestureListener#handleGesture(com.ralvavan.dp.reader.engine.GestureListener.GestureType, com.ralvavan.dp.reader.engine.GestureListener.SwipeDirection, com.ralvavan.dp.reader.model.Constants.Point)
	 */
	@Override
	public final boolean handleGesture(final GestureListener.GestureType gestureType, final GestureListener.SwipeDirection swipeDirection, final Constants.Point downPoint)
	{
		// The non-short-circuit & always runs super.handleGesture, even for a hidden image; the
		// result is true only if the base accepts and the element is VISIBLE.
		boolean isHandled = super.handleGesture(gestureType, swipeDirection, downPoint) & this.layoutElement.getVisibility() == View.VISIBLE;
		
		//If the super class has handle the event
		if (isHandled)
		{
			if(gestureType.equals(GestureListener.GestureType.OnDown))
			{
				// OnDown is claimed only for button images, whose filter shows the pressed state
				// until TouchUp, SingleTapUpConfirmed or a rejected gesture clears it.
				isHandled = this.layoutElement.getLayoutElementDescription().isButton();
				if(isHandled)
				{
					this.layoutElement.applyColorFilter();
				}
			}
			else if (gestureType.equals(GestureListener.GestureType.TouchUp))
			{
				isHandled = this.layoutElement.getLayoutElementDescription().isButton(); 
				if(isHandled)
				{
					this.layoutElement.clearColorFilter();
				}
			}
			else
			{
				// Every other gesture, SingleTapUpConfirmed and DoubleTap included, is reset to
				// unhandled here; the two blocks below may set it back to true.
				isHandled = false;
			}
			
			//If the gesture is a SingleTapUpConfirmed, we can perform the action in ActionDescription
			if (gestureType.equals(GestureListener.GestureType.SingleTapUpConfirmed))
			{
				if (this.layoutElement.getLayoutElementDescription().isButton())
				{
					this.layoutElement.clearColorFilter();
					isHandled = true; //Considered as handled even if there is no action.
				}
				List<AveActionDescription> actions = this.layoutElement.getLayoutElementDescription().getAveActions(AveActionDescription.TriggerType.Click);
				
				for (final AveActionDescription action : actions) {
					this.layoutElement.dispatchAction(action);
				}
				
				// A non-button image counts the tap as handled only when it has click actions:
				// with zero actions it returns false, with two it returns true after dispatching
				// both.
				isHandled |= (actions.size() > 0)  ? true : false;
			}

			// DoubleTap becomes handled only when the description has isFullScreen set.
			if(this.layoutElement.getLayoutElementDescription().isFullScreen() && gestureType.equals(GestureListener.GestureType.DoubleTap))
			{
				this.layoutElement.openFullScreen();
				isHandled = true;
			}
		}
		else
		{
			// A rejected gesture clears the filter, so a button left pressed by an earlier OnDown
			// does not keep its pressed look.
			if (this.layoutElement.getLayoutElementDescription().isButton())
			{
				this.layoutElement.clearColorFilter();
			}
		}
		
		return isHandled;
	}
	
	/*
	 *  (non-Javadoc)
	 * @see com.ralvavan.dp.reader.engine.GestureListener#canHandleGesture(com.ralvavan.dp.reader.engine.GestureListener.GestureType, com.ralvavan.dp.reader.engine.GestureListener.SwipeDirection)
	 */
	@Override
	public final boolean canHandleGesture(final GestureListener.GestureType gestureType, final GestureListener.SwipeDirection swipeDirection)
	{
		return false;
	}
}
