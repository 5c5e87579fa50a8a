/*
 * Pairs a Paint with an integer mode for drawing selections; the no-argument constructor gives a
 * half-transparent black fill with mode 0, while the other uses the given Paint as is.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.Color;

public final class SelectionStyle {

    public int mode;
    public android.graphics.Paint paint;

    public SelectionStyle() {
        paint = new android.graphics.Paint();
        paint.setColor(Color.argb(128, 0, 0, 0));
        paint.setStyle(android.graphics.Paint.Style.FILL);
        mode = 0;
    }

    public SelectionStyle(android.graphics.Paint p) {
        paint = p;
    }
}
