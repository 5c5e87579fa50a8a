/*
 * Declares one hit test over a range, point, side and environment.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.PointF;

public interface HitTester {
	int hitTest(TextRange2 textRange,PointF point, int side,SelectionEnvironment environment);
}
