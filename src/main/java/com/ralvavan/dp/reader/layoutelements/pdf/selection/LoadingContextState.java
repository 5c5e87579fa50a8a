/*
 * Handles LOADING_CONTEXT: on the next selection callback it returns to the mode that was active
 * before this one, or falls back to WAITING. It then replays the triggering event to the new
 * mode's handler, sending ACTION_UP to handleTouch and any other action to handleLongPress.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionGestureHandler.SelectionMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class LoadingContextState extends SelectionGestureHandler.ModeHandler {
	final SelectionGestureHandler outer;

	LoadingContextState(SelectionGestureHandler outer) {
		outer.super();
		this.outer = outer;
	}

	/**
	 * Only these modes may be restored; any other previous mode, including the null entry recorded
	 * by the first setMode, leads to WAITING.
	 */
	List<SelectionMode> allowedModes = new ArrayList<SelectionMode>(Arrays.asList(new SelectionMode[]{SelectionMode.EDITING,SelectionMode.SELECTED,SelectionMode.EXPANDING}));;
	
	@Override
	public void onSelectionChanged(SelectionRange selection) {
		onSelectionGesture(selection, null);
	}

	@Override
	public void onSelectionGesture(SelectionRange selection, MotionEvent event) {
		SelectionMode mode = SelectionMode.IDLE;
		boolean changed = false;
		if (outer.modeHistory.size() != 0) {
			// The last history entry is the mode set before LOADING_CONTEXT, because setMode
			// pushes the outgoing mode; for example, SELECTED followed by LOADING_CONTEXT leaves
			// SELECTED on top.
			mode = outer.modeHistory.get(outer.modeHistory.size() - 1);
		}
		if (outer.selection != null && allowedModes.contains(mode)) {
			outer.setMode(mode);
			changed = true;
		}

		if (!changed) {
			outer.setMode(SelectionGestureHandler.SelectionMode.WAITING);
		}
		
		if (event != null)
		{
			if (event.getAction() == MotionEvent.ACTION_UP)
				outer.handlers.get(outer.mode).handleTouch(event);
			else
				outer.handlers.get(outer.mode).handleLongPress(event);
		}
	}

	@Override
	public boolean handleTouch(MotionEvent event) {
		return true;
	}

	@Override
	public void handleLongPress(MotionEvent event) {

	}

	@Override
	public boolean handleScroll(MotionEvent e2) {
		return false;
	}

}
