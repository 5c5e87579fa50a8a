/*
 * Handles IDLE, the starting and reset mode: every callback is a no-op, and handleTouch and
 * handleScroll return false, so the mode changes only when setMode is called.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.view.MotionEvent;

final class IdleState extends SelectionGestureHandler.ModeHandler {
	final SelectionGestureHandler outer;

	IdleState(SelectionGestureHandler outer) {
		outer.super();
		this.outer = outer;
	}

	@Override
	public void onSelectionChanged(SelectionRange selection) {

	}

	@Override
	public void onSelectionGesture(SelectionRange selection, MotionEvent event) {

	}

	@Override
	public boolean handleTouch(MotionEvent event) {
		return false;
	}

	@Override
	public void handleLongPress(MotionEvent event) {

	}

	@Override
	public boolean handleScroll(MotionEvent e2) {
		return false;
	}

}
