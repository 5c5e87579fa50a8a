/*
 * Receives the new selection range each time the selection changes.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

public interface SelectionListener {
    public void onSelectionChanged(SelectionRange range);
}
