/*
 * Handles LONGPRESSED, the mode after a long press has picked an initial selection. When the
 * finger lifts, it either reports the selection as both started and ended and moves to SELECTED,
 * or falls back to WAITING if isValid rejects it.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.view.MotionEvent;

final class LongPressedState extends SelectionGestureHandler.ModeHandler {
	final SelectionGestureHandler outer;

	LongPressedState(SelectionGestureHandler outer) {
		outer.super();
		this.outer = outer;
	}

	@Override
	public void onSelectionChanged(SelectionRange selection) {
		// here happens nothing

	}

	@Override
	public void onSelectionGesture(SelectionRange selection, MotionEvent event) {
		return;
	}

	@Override
	public boolean handleTouch(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (outer.isValid(outer.selection))
			{
				outer.listener.onRangeStart(outer.selection);
				outer.listener.onRangeEnd(outer.selection);
				outer.setMode(SelectionGestureHandler.SelectionMode.SELECTED);
			}
			else
			{
				outer.setMode(SelectionGestureHandler.SelectionMode.WAITING);
			}
			// Both branches consume the up event by returning true.
			return true;
		}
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
