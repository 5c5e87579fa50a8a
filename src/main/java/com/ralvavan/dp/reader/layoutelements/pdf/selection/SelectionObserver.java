/*
 * Callbacks for the start and end of a selection range.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

public interface SelectionObserver {

    void onRangeStart(TextRange2 range);

    void onRangeEnd(TextRange2 range);
}
