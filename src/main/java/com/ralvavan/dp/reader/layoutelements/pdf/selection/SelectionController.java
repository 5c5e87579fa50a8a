/*
 * Declares the selection controller contract, with integer constants for the update mode and for
 * the side of the range being moved.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.PointF;

public interface SelectionController extends HitTester, SelectionCallback2 {

	final class Mode {
		/**
		 * SelectionManager treats any mode other than ADJUST as a single-position update.
		 */
		public static final int ADJUST = 1;

		public static final int NEW = 2;

		private static final int[] VALUES = new int[] { ADJUST, NEW };

		protected Mode() {
		}
	}

	final class Side {
		public static final int START = 1;
		public static final int END = 2;

		private static final int[] VALUES = new int[] { START, END };

		protected Side() {
		}
	}

	void setListener(SelectionRange executor);

	void addFinder(HitTester newFinder);

	TextRange2 updateSelection(int mode, PointF point, TextRange2 previousSelection, int side);
}
