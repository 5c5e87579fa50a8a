/*
 * Handles gestures in the NONE navigation mode. The constructor turns off the layout's default
 * touch events. After that, every gesture is refused, and scroll moves are reported as handled
 * without the handler scrolling anything. Edge release and bounds updates do nothing.
 */
package com.ralvavan.dp.reader.widget.pager.navigation;

import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;

/**
 * A navigator for no navigation modes.
 */
public final class NoNavigationGestureHandler extends PagerGestureHandler {
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS

	public NoNavigationGestureHandler(PagerLayout layout) {
		super(layout);
		// Runs once, as soon as the handler is built.
		layout.setActivatedDefaultTouchEvent(false);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// PUBLIC METHODS

	@Override
	public final AVEDocument.NavigationModeType getNavigationMode() {
		return AVEDocument.NavigationModeType.NONE;
	}

	@Override
	public final ViewGroup getContainer() {
		return layout;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// OVERRIDES / GESTURE LISTENER

	@Override
	public final boolean handleGesture(GestureType type, SwipeDirection direction, Constants.Point point) {
		// Because the base logic is skipped, taps never post singleTapAction or doubleTapAction
		// and neither scroll flag is ever set.
		return false;
	}

	@Override
	public final void updateScrollBounds() {
		
	}

	@Override
	public final boolean onHorizontalScroll(MotionEvent event, int distance) {
		// Returning true makes the base handleHorizontalScroll report HANDLED and skip
		// handleEdgeRelease, although nothing moves.
		return true;
	}

	@Override
	public final boolean onVerticalScroll(MotionEvent event, int distance) {
		return true;
	}

	@Override
	public final void handleEdgeRelease() {
		
	}

}
