/*
 * Decoder listener tied to one range: when the decoder reports a finished load, it passes that
 * range to the stored selection listener's onSelectionChanged; document changes are ignored.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import com.ralvavan.dp.reader.layoutelements.pdf.tile.BitmapDecoder;

public final class ContextLoadedListener implements BitmapDecoder.TileListener {
    final AnnotationSelectionController controller;
    final SelectionListener listener;
    final SelectionRange range;

    public ContextLoadedListener(AnnotationSelectionController controller, SelectionListener listener, SelectionRange range) {
        this.controller = controller;
        this.listener = listener;
        this.range = range;
    }

    @Override
    public void onDocumentChanged(String documentId) {
    }

    @Override
    public void onLoaded() {
        this.listener.onSelectionChanged(this.range);
    }
}
