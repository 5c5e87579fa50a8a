/*
 * Handles the EXPANDING mode, where dragging re-runs the selection lookup at the finger position
 * and lifting the finger commits the result. handleScroll throttles lookups with the lastPoint and
 * expandTolerance kept on the shared handler. handleTouch ends the drag by reporting onRangeEnd
 * and switching to SELECTED.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.PointF;
import android.view.MotionEvent;

final class ExpandingState extends SelectionGestureHandler.ModeHandler {
	final SelectionGestureHandler outer;

	ExpandingState(SelectionGestureHandler outer) {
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

		if (event.getAction() == MotionEvent.ACTION_UP) {

			outer.listener.onRangeEnd(outer.selection);
			outer.setMode(SelectionGestureHandler.SelectionMode.SELECTED);
		}
		return true;
	}

	@Override
	public void handleLongPress(MotionEvent event) {

	}

	@Override
	public boolean handleScroll(MotionEvent event) {

		// only react once the finger moved beyond the expand tolerance
		if (outer.lastPoint == null
				|| Math.abs(event.getX() - outer.lastPoint.x) > outer.expandTolerance.xTolerance
				|| Math.abs(event.getY() - outer.lastPoint.y) > outer.expandTolerance.yTolerance) {
			// Example: with lastPoint (100,100) and an event at (103,108), dy is 8, which exceeds
			// the 5 pixel tolerance, so the point is stored and the lookup runs.
			outer.lastPoint = new PointF(event.getX(), event.getY());
			TextRange2 originalSelection = outer.selection;
			// The lookup works on a separate range object built from the current page, length and
			// text, not on outer.selection itself.
			TextRange2 selection = new TextRange(
					outer.selection.getPage(),
					outer.selection.getLength(), outer.selection.getText());

			outer.selectionFinder.updateSelection(SelectionController.Mode.NEW,
					new PointF(event.getX(), event.getY()), selection, outer.selectionType);
			
			if (outer.isValid(selection))
			{
				selection.extendTo(originalSelection);
				outer.listener.onRangeStart(originalSelection);
			}
		}
		return true;
	}

}
