/*
 * Maps gestures on an image collection element to click actions, slideshow control, full-screen
 * opening and pager navigation. handleGesture only acts when the superclass handleGesture accepts
 * the gesture. A confirmed single tap dispatches click actions; horizontal scrolling and the
 * scroll queries go to pagerEventHandler when the description allows scrolling; a double tap opens
 * full screen. pagerEventHandler is assigned from outside and must be set before gestures arrive,
 * because canHandleGesture calls it unconditionally.
 */
package com.ralvavan.dp.reader.layoutelements.imagescollection;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.widget.pager.navigation.PagerGestureHandler;

import java.util.List;

public final class ImagesCollectionTouchHandler extends LayoutElementTouchListener<LEImagesCollection>
{
	/**
	 * Package-private and never assigned here; every use dereferences it without a null check.
	 */
	PagerGestureHandler pagerEventHandler;

	public ImagesCollectionTouchHandler(LEImagesCollection le)
	{
		super(le);
	}

	@Override
	public boolean handleGesture(GestureListener.GestureType gesture, GestureListener.SwipeDirection direction, Constants.Point point)
	{
		boolean consumeEvent = false;
		if (super.handleGesture(gesture, direction, point))
		{
			if (gesture == GestureListener.GestureType.SingleTapUpConfirmed)
			{
				// Collection-level click actions are dispatched before the current image's own
				// click actions.
				List<AveActionDescription> aveActions = layoutElement.getLayoutElementDescription().getAveActions(AveActionDescription.TriggerType.Click);
				for (AveActionDescription aveActionDescription : aveActions)
				{
					layoutElement.dispatchAction(aveActionDescription);
				}

				LEImageDescription leImage = layoutElement.getCurrentLEImageDescription();
				if (leImage != null)
				{
					List<AveActionDescription> aveActionsImage = leImage.getAveActions(AveActionDescription.TriggerType.Click);
					for (AveActionDescription aveActionDescription : aveActionsImage)
					{
						layoutElement.dispatchAction(aveActionDescription);
					}
					
					// Consumed if either list has actions, e.g. 0 collection actions and 1 image
					// action gives true; when there is no current image, consumeEvent stays false
					// even if collection actions were dispatched.
					consumeEvent = (aveActions.size() > 0 || aveActionsImage.size() > 0);
				}
			}
			// When scrolling is allowed, the pager's answer overwrites the tap result above, even
			// for a tap that dispatched actions.
			if (layoutElement.getLayoutElementDescription().isCanScroll())
			{
				if (gesture == GestureListener.GestureType.ScrollHorizontal)
				{
					// on arrete le slideshow lors d'un scroll horizontal
					layoutElement.cancelSlideshow();
				}

				consumeEvent = pagerEventHandler.handleGesture(gesture, direction, point);

			}
			// A double tap on a full-screen-enabled element is always consumed, overriding
			// whatever the pager returned.
			if (gesture.equals(GestureListener.GestureType.DoubleTap) && layoutElement.getLayoutElementDescription().isFullScreen())
			{
				layoutElement.openFullScreen();
				consumeEvent = true;
			}
		}

		return consumeEvent;
	}

	@Override
	public boolean canHandleGesture(GestureListener.GestureType gesture, GestureListener.SwipeDirection direction)
	{
		// This query has a side effect: each check of a horizontal scroll reschedules the
		// slideshow, while handleGesture cancels it for the same gesture type.
		if (layoutElement.getLayoutElementDescription().isCanScroll() && gesture == GestureListener.GestureType.ScrollHorizontal)
		{
			// on remet le slideshow si une swipe horizontal est fait
			layoutElement.scheduleSlideshow();
		}

		// Unlike the other methods, the answer comes from the pager even when scrolling is
		// disabled.
		return pagerEventHandler.canHandleGesture(gesture, direction);
	}

	@Override
	public boolean onGestureDetected(GestureListener.GestureType gesture, GestureListener.SwipeDirection direction)
	{
		// Every detected gesture is accepted here, whatever its type or direction.
		return true;
	}

	@Override
	public int handleHorizontalScroll(MotionEvent e, float zoomScale)
	{
		if (layoutElement.getLayoutElementDescription().isCanScroll())
		{
			return pagerEventHandler.handleHorizontalScroll(e, zoomScale);
		}
		else
		{
			// With scrolling disabled, the remaining queries answer NONE or false, so the pager
			// never sees these events.
			return GestureListener.GestureState.NONE;
		}
	}

	@Override
	public int handleVerticalScroll(MotionEvent e, float zoomScale)
	{
		if (layoutElement.getLayoutElementDescription().isCanScroll())
		{
			return pagerEventHandler.handleVerticalScroll(e, zoomScale);
		}
		else
		{
			return GestureListener.GestureState.NONE;
		}
	}

	@Override
	public boolean isInRange(float scrollDelta, float scrollDistance)
	{
		if (layoutElement.getLayoutElementDescription().isCanScroll())
		{
			return pagerEventHandler.isInRange(scrollDelta, scrollDistance);
		}
		else
		{
			return false;
		}
	}

	@Override
	public int hitTestZone(float widthMax, float heightMax, float x_d)
	{
		if (layoutElement.getLayoutElementDescription().isCanScroll())
		{
			return pagerEventHandler.hitTestZone(widthMax, heightMax, x_d);
		}
		else
		{
			return GestureListener.GestureState.NONE;
		}
	}
}
