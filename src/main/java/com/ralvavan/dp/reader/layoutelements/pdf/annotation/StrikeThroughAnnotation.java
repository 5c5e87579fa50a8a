/*
 * Strikes through each selected text line with one horizontal segment per rect at the rect's
 * vertical middle. The ends are stored as fractions of the scale, which AbstractLineAnnotation
 * multiplies back before drawing.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.RectF;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionEnvironment;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionStyle;

/**
 * An annotation capable of rendering a strike through line across the middle of each text line.
 */
public class StrikeThroughAnnotation extends AbstractLineAnnotation {

  public StrikeThroughAnnotation(SelectableAnnotation target,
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
      // Example: a rect from y 100 to 120 has middle 110, stored as 0.125 against a scale height
      // of 880; safeDivide gives 0 when the dimension is zero or less.
      coords[i++] = GeometryUtils.safeDivide(getScale().height,
                                             (rect.top + (rect.bottom - rect.top) / 2));
      coords[i++] = GeometryUtils.safeDivide(getScale().width, rect.right);
      coords[i++] = GeometryUtils.safeDivide(getScale().height,
                                             (rect.top + (rect.bottom - rect.top) / 2));
    }

    pointCoords.set(coords);
  }

}
