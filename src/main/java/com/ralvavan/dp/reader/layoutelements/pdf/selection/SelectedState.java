/*
 * Handles SELECTED, the mode that holds a finished selection. A long press starts a fresh
 * selection in the same way as WaitingState: it asks the selection controller for a range at the
 * press point and moves to LONGPRESSED when one is found.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.PointF;
import android.view.MotionEvent;

final class SelectedState extends SelectionGestureHandler.ModeHandler {
	final SelectionGestureHandler outer;

	SelectedState(SelectionGestureHandler outer) {
		outer.super();
		this.outer = outer;
	}

	@Override
	public void onSelectionChanged(SelectionRange selection) {
		// With a null event onSelectionGesture does nothing, so a bare selection change never
		// alters the mode here.
		onSelectionGesture(selection, null);

	}

	@Override
	public void handleLongPress(MotionEvent event) {
		PointF p = new PointF(event.getX(), event.getY());

		boolean startedGestureSelection = false;

		outer.pendingSelection = outer.selectionFinder.updateSelection(SelectionController.Mode.ADJUST, p, null, outer.selectionType);
		
		// A null result leaves both mode and selection untouched, so the previous selection stays
		// current.
		if (outer.pendingSelection == null) {
			
		} else {
			new StringBuilder("the selection is ").append(outer.pendingSelection.getText());
			outer.selection = outer.pendingSelection.extendTo(null);
			startedGestureSelection = true;
		}

		if (startedGestureSelection) {
			outer.listener.onRangeStart(outer.selection);
			outer.setMode(SelectionGestureHandler.SelectionMode.LONGPRESSED);
		}
	}

	@Override
	public boolean handleScroll(MotionEvent e2) {
		return false;
	}

	@Override
	public void onSelectionGesture(SelectionRange selection, MotionEvent event) {
		if (event != null)
		{
			handleLongPress(event);
		}
	}

	@Override
	public boolean handleTouch(MotionEvent event) {
		return false;
	}
}
