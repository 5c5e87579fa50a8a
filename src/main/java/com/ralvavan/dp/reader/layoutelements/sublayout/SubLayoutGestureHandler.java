/*
 * Routes gestures on a sub-layout to an ordered list of child gesture listeners, where the first
 * child to accept wins. handleGesture records which child took a horizontal or vertical scroll,
 * and later scroll and range calls go straight to that child. canHandleGesture answers once from
 * that record and then clears it. handleGesture, the scroll search and isInRange only involve
 * children when the description's scroll direction is non-zero.
 */
package com.ralvavan.dp.reader.layoutelements.sublayout;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.engine.GestureListener.GestureState;
import com.ralvavan.dp.reader.engine.GestureListener.GestureType;
import com.ralvavan.dp.reader.engine.GestureListener.SwipeDirection;
import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.model.Constants.Point;

import java.util.ArrayList;
import java.util.List;

public class SubLayoutGestureHandler extends
		LayoutElementTouchListener<LESubLayout> {

	/**
	 * Order is priority: earlier children are asked first, and the search stops at the first one
	 * that accepts.
	 */
	List<GestureListener> childHandlers = new ArrayList<GestureListener>();

	/**
	 * Child that accepted the last horizontal scroll in handleGesture; it gets horizontal scroll
	 * events until canHandleGesture clears it. verticalHandler does the same for vertical scrolls.
	 */
	private GestureListener horizontalHandler;
	private GestureListener verticalHandler;

	public SubLayoutGestureHandler(LESubLayout layoutElement) {
		super(layoutElement);
	}
	
	/**
	 * Runs only the base class check and skips the search over children.
	 */
	public final boolean handleGestureDefault(GestureType gestureType, SwipeDirection swipeDirection, Point point) {
		return super.handleGesture(gestureType, swipeDirection, point);
	}

	@Override
	public boolean handleGesture(GestureType gestureType,
			SwipeDirection swipeDirection, Point point) {

		boolean result = false;

		if (super.handleGesture(gestureType, swipeDirection, point)) {

			int i = 0;
			while (!result && i < childHandlers.size()) {
				GestureListener childHandler = childHandlers.get(i);
				// With a scroll direction of zero the loop still walks every child but asks none
				// of them, so result stays false.
				if (layoutElement.getLayoutElementDescription()
						.getScrollDirection() != 0) {
					result = childHandler.handleGesture(gestureType,
							swipeDirection, point);
					// Remember the accepting child so the scroll events that follow reach it
					// without a new search.
					if (result) {
						if (gestureType == GestureType.ScrollHorizontal)
							horizontalHandler = childHandler;
						if (gestureType == GestureType.ScrollVertical)
							verticalHandler = childHandler;
					}
				}
				i++;
			}
			
			// A fling is claimed when one child holds both scroll axes, even if no child accepted
			// the fling itself.
			if (gestureType == GestureType.Fling && horizontalHandler == verticalHandler && horizontalHandler != null) {
				result = true;
			}
			if (gestureType.equals(GestureType.DoubleTap)) {
			}
			// A scale that no child took is kept here, but only when the layout scrolls and its
			// description enables scale gestures.
			if (gestureType.equals(GestureType.Scale)) {
				if (!result
						&& layoutElement.getLayoutElementDescription()
								.getScrollDirection() != 0
						&& layoutElement.getLayoutElementDescription()
								.isScaleGestureEnable())
					result = true;
			}
		}

		return result;
	}

	@Override
	public final boolean canHandleGesture(GestureType gestureType,
			SwipeDirection swipeDirection) {
		boolean result = false;

		// The remembered handler answers once and is cleared, so later scroll calls search the
		// children again until handleGesture records a new one.
		if (gestureType == GestureType.ScrollHorizontal
				&& horizontalHandler != null) {
			result = horizontalHandler.canHandleGesture(gestureType,
					swipeDirection);
			horizontalHandler = null;
		} else if (gestureType == GestureType.ScrollVertical
				&& verticalHandler != null) {
			result = verticalHandler.canHandleGesture(gestureType,
					swipeDirection);
			verticalHandler = null;
		}
		else {
			int i = 0;
			while (!result
					&& i < childHandlers.size()) {
				result = childHandlers.get(i)
						.canHandleGesture(gestureType, swipeDirection);
				i++;
			}
		}

		return result;
	}

	@Override
	public final boolean onGestureDetected(GestureType gestureType, SwipeDirection swipeDirection) {
		// Always accepts; the children decide in the scroll methods.
		return true;
	}

	@Override
	public final int handleHorizontalScroll(MotionEvent event, float value) {
		SwipeDirection swipeDirection = null;
		// A negative distance maps to Right, anything else to Left: -12 gives Right, while 0 and 8
		// give Left.
		if (value < 0)
			swipeDirection = SwipeDirection.Right;
		else
			swipeDirection = SwipeDirection.Left;

		int result = GestureState.NOT_HANDLED;

		// If the remembered child refuses the swipe, the result is NOT_HANDLED and no other child
		// is tried.
		if (horizontalHandler != null) {
			if (horizontalHandler.onGestureDetected(
					GestureType.ScrollHorizontal, swipeDirection))
				result = horizontalHandler.handleHorizontalScroll(event, value);
		} else if (layoutElement.getLayoutElementDescription()
				.getScrollDirection() != 0) {
			boolean isAlive = false;
			int i = 0;

			while (!isAlive && i < childHandlers.size()) {
				GestureListener childHandler = childHandlers.get(i);
				isAlive = childHandler.onGestureDetected(
						GestureType.ScrollHorizontal, swipeDirection);
				if (isAlive)
					result = childHandler.handleHorizontalScroll(event, value);
				i++;
			}
		}
		return result;
	}

	@Override
	public final int handleVerticalScroll(MotionEvent event, float value) {
		SwipeDirection swipeDirection = null;
		// Same mapping for the vertical axis: negative gives Bottom, zero or positive gives Top.
		if (value < 0)
			swipeDirection = SwipeDirection.Bottom;
		else
			swipeDirection = SwipeDirection.Top;

		int result = GestureState.NOT_HANDLED;
		if (verticalHandler != null) {
			if (verticalHandler.onGestureDetected(
					GestureType.ScrollVertical, swipeDirection))
				result = verticalHandler.handleVerticalScroll(event, value);
		} else if (layoutElement.getLayoutElementDescription()
				.getScrollDirection() != 0) {
			boolean isAlive = false;
			int i = 0;

			while (!isAlive && i < childHandlers.size()) {
				GestureListener childHandler = childHandlers.get(i);
				isAlive = childHandler.onGestureDetected(
						GestureType.ScrollVertical, swipeDirection);
				if (isAlive)
					result = childHandler.handleVerticalScroll(event, value);
				i++;
			}
		}
		return result;
	}

	@Override
	public final boolean isInRange(float x, float y) {
		boolean result = false;
		if (layoutElement.getLayoutElementDescription().getScrollDirection() != 0) {
			// The horizontal owner takes precedence; with no remembered child the point counts as
			// out of range.
			if (horizontalHandler != null)
				result = horizontalHandler.isInRange(x, y);
			else if (verticalHandler != null)
				result = verticalHandler.isInRange(x, y);
		}
		return result;
	}

	@Override
	public final int hitTestZone(float x, float y, float radius) {
		int result = GestureState.NONE;

		// Hit testing goes to the current layout container's listener, not to the children, and
		// only when scrolling and scale are both enabled.
		if (layoutElement.getLayoutElementDescription().getScrollDirection() != 0
				&& layoutElement.getLayoutElementDescription().isScaleGestureEnable()) {
			result = layoutElement.getCurrentLayoutContainer()
					.getEventWellListener().hitTestZone(x, y, radius);
		}

		return result;
	}

	public final void addChildHandler(GestureListener childHandler, boolean transmitOnTop) {
		if (!childHandlers.contains(childHandler)) {
			// A child added on top gets priority over every child already registered.
			if(transmitOnTop)
				childHandlers.add(0, childHandler);
			else
				childHandlers.add(childHandler);
		}
	}

	public final void removeChildHandler(GestureListener childHandler) {
		if (childHandlers.contains(childHandler))
			childHandlers.remove(childHandler);
	}

}
