/*
 * Handles the EDITING mode of the selection gesture state machine: it waits for the finger to lift
 * and then either commits the current selection and moves to SELECTED, or falls back to WAITING
 * when isValid rejects the selection.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.view.MotionEvent;

final class EditingState extends SelectionGestureHandler.ModeHandler {
	final SelectionGestureHandler outer;

	EditingState(SelectionGestureHandler outer) {
		outer.super();
		this.outer = outer;
	}

	@Override
	public void onSelectionChanged(SelectionRange selection) {
		onSelectionGesture(selection, null);
	}

	@Override
	public void onSelectionGesture(SelectionRange selection, MotionEvent event) {

		if (event != null) {
			handleTouch(event);
		}
	}

	@Override
	public boolean handleTouch(MotionEvent event) {
		// Only ACTION_UP is acted on, and true is returned only for a committed selection, so
		// onTouch reports the event as consumed just in that case.
		if (MotionEvent.ACTION_UP == event.getAction()) {
			if (outer.isValid(outer.selection))
			{
				outer.listener.onRangeEnd(outer.selection);
				outer.setMode(SelectionGestureHandler.SelectionMode.SELECTED);
				return true;
			}
			else
				outer.setMode(SelectionGestureHandler.SelectionMode.WAITING);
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
