/*
 * Extends SelectionListener with a callback for a gesture inside an on-screen selection area.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.view.MotionEvent;

public interface SelectionGestureListener extends SelectionListener {
	void onSelectionGesture(SelectionRange onscreenArea, MotionEvent e);
}
