/*
 * Underlines each selected text line with one horizontal segment per rect along its bottom edge,
 * shifted by selection.mode. The ends are stored as fractions of the scale that
 * AbstractLineAnnotation multiplies back before drawing.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.RectF;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionEnvironment;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionStyle;

/**
 * An annotation capable of rendering a line under each text line.
 */
public class UnderlineAnnotation extends AbstractLineAnnotation {

    public UnderlineAnnotation(SelectableAnnotation target,
                               SelectionEnvironment selectionHelper,
                               SelectionStyle selection) {
        super(target, selectionHelper, selection);
    }

    @Override
    protected final void computeCoords(RectF[] rects) {

        float[] coords = new float[rects.length * 4];

        int i = 0;
        for (RectF rect : rects) {
            coords[i++] = GeometryUtils.safeDivide(getScale().width, rect.left);
            // Example: a bottom edge of 200 plus a mode of 2 against a scale height of 404 is
            // stored as 0.5; both ends share this y.
            coords[i++] = GeometryUtils.safeDivide(getScale().height, rect.bottom + selection.mode);
            coords[i++] = GeometryUtils.safeDivide(getScale().width, rect.right);
            coords[i++] = GeometryUtils.safeDivide(getScale().height, rect.bottom + selection.mode);
        }

        pointCoords.set(coords);
    }

}
