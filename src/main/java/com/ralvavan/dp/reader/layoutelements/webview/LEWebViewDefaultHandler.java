/*
 * A touch listener for LEWebView that declines every gesture, since each of its three callbacks
 * returns false.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.model.Constants;

public final class LEWebViewDefaultHandler extends LayoutElementTouchListener<LEWebView> {
	
	public LEWebViewDefaultHandler(LEWebView layoutElement) {
		super(layoutElement);
	}

	@Override
	public boolean handleGesture(GestureListener.GestureType gesture, GestureListener.SwipeDirection swipe, Constants.Point point) {
		// Returning false leaves the gesture to other listeners.
		return false;
	}

	@Override
	public boolean canHandleGesture(GestureListener.GestureType gesture, GestureListener.SwipeDirection swipe) {
		return false;
	}

	@Override
	public boolean onGestureDetected(GestureListener.GestureType gestureType,
			GestureListener.SwipeDirection swipeDirection) {
		return false;
	}
}
