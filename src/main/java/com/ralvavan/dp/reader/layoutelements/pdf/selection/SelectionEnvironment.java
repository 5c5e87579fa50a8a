/*
 * Lists the document and view services the selection code calls: mapping page rects and points
 * into the touch coordinate space, finding text ranges under a rect, reading page text and
 * adjusting indices.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

public interface SelectionEnvironment {

	void copyRange(Context activity, TextRange2 textRange2);

	RectF[] getRangeRects(TextRange2 range);

	TextRange2 rangeBetween(PointF r, PointF touchPoint);

	String getPageText(int page, int offset);

	RectF mapRect(RectF pageRect);

	/**
	 * A null result makes the candidate selector move on to the next rect.
	 */
	Ranges.Range[] getRanges(Rect touchPanel);

	TextRange2 getRange(int pageIndex);

	PointF mapPoint(PointF endCorner);

	SelectionRange getCurrentView();

	RectF getPageRect(int nearest);

	int pageAt(PointF touchPoint);

	int clampPage(int candidatePage);

	int pageOffset(int candidatePage);

	boolean isViewVisible(SelectionRange onscreen);

	SelectionRange resolveView(SelectionRange parameters);

}
