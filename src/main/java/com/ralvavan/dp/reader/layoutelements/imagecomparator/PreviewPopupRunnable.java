/*
 * Fills the comparator's preview popup with a position label and, once loaded, the thumbnail at
 * that position, then shows the popup at the given anchor view.
 */
package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import android.view.View;

import com.ralvavan.utils.media.BitmapWrapper;

import java.util.List;

final class PreviewPopupRunnable implements Runnable {

    final LEImageComparator comparator;
    final int position;
    final List wrappers;
    final View anchor;

    PreviewPopupRunnable(final LEImageComparator comparator, final int position, final List wrappers, final View anchor) {
        this.comparator = comparator;
        this.position = position;
        this.wrappers = wrappers;
        this.anchor = anchor;
    }

    @Override
    public final void run() {
        // The position starts at 0 but is shown starting at 1, so position 2 of 5 wrappers reads
        // "3 / 5".
        comparator.previewCaption.setText(String.valueOf(position + 1) + " / " + wrappers.size());
        // If the thumbnail is not loaded yet, the popup keeps whatever image it showed before.
        if (((BitmapWrapper) wrappers.get(position)).loaded()) {
            comparator.previewImage.setImageBitmap(((BitmapWrapper) wrappers.get(position)).get());
        }
        comparator.previewPopup.show(anchor);
    }
}
