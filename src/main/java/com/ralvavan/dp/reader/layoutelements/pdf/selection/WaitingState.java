/*
 * Handles WAITING, the mode that waits for a long press to begin a selection. handleLongPress asks
 * the selection controller for a range at the press point in ADJUST mode, stores it as the current
 * selection, notifies onRangeStart and switches to LONGPRESSED.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.PointF;
import android.view.MotionEvent;

final class WaitingState extends SelectionGestureHandler.ModeHandler
{
	
	final SelectionGestureHandler outer;
	
	WaitingState(SelectionGestureHandler outer)
	{
		outer.super();
		this.outer = outer;
	}
	@Override
	public void onSelectionChanged(SelectionRange selection) {
		// A selection change without an event never starts a selection; only onSelectionGesture
		// with an event does.
		onSelectionGesture(selection, null);
	}

	@Override
	public void handleLongPress(MotionEvent event) {
		PointF p = new PointF(event.getX(), event.getY());

		boolean startedGestureSelection = false;
		
		outer.pendingSelection = outer.selectionFinder.updateSelection(SelectionController.Mode.ADJUST, p, null, outer.selectionType);
		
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
		if (event != null) {
			handleLongPress(event);
		}
	}
	@Override
	public boolean handleTouch(MotionEvent event) {
		// Plain touches are left to the gesture detector.
		return false;
	}
}
