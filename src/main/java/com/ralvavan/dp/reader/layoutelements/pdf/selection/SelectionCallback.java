/*
 * Told when a selection cursor handle is pressed and when it is released.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

public interface SelectionCallback {

    public void onCursorPressed();
    public void onCursorReleased();
}
