package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionEnvironment;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionRange;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionStyle;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.TextRange2;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Base implementation for computing selection annotations based on a line, with caching of the
 * computed coordinates.
 * <p/>
 * The line annotations are computed from a collection of rects. The lines are drawn with the
 * paint of the selection style.
 */
public abstract class AbstractLineAnnotation extends SelectionAnnotation {

  /**
   * These caches are held in AtomicReferences so they can be cleared and replaced from more than
   * one thread. lineCoords holds view-space coordinates and pointCoords holds normalized ones.
   */
  protected AtomicReference<float[]> lineCoords = new AtomicReference<float[]>(null);
  protected AtomicReference<float[]> pointCoords = new AtomicReference<float[]>(null);
  /**
   * A cache of rects resolved through the chain; it is cleared whenever the state or scale
   * changes.
   */
  protected RectF[] rects;

  public AbstractLineAnnotation(SelectableAnnotation target,
                                SelectionEnvironment selectionHelper,
                                SelectionStyle selection) {
    super(target, selectionHelper, selection);
  }

  @Override
  public final void draw(Canvas canvas) {
    super.draw(canvas);
    // Builds lineCoords on demand; the call after the parent draws means this line is painted on
    // top of the parent.
    refresh(false);
    if (lineCoords.get() != null) {
      // Canvas.drawLines takes four floats per segment, which matches computeCoords.
      canvas.drawLines(lineCoords.get(), selection.paint);
    }
  }

  /**
   * Compute normalized line coordinates from the |rects| cached geometry object and store them in
   * |pointCoords|, four values (x1, y1, x2, y2) per rect.
   *
   * @param rects an array of simple rects (not geometry based). Handle null check prior to call of this method.
   */
  protected abstract void computeCoords(RectF[] rects);

  @Override
  public final void setSelectionState(TextRange2 selectionState, SelectionRange scale) {
    super.setSelectionState(selectionState, scale);
    lineCoords.set(null);
    pointCoords.set(null);
    rects = null;
  }

  @Override
  public final boolean refresh(boolean force) {
    super.refresh(force);
    // Normalized coordinates survive a scale change; only lineCoords is rebuilt from them.
    if (lineCoords.get() == null || force) {
      if (pointCoords.get() == null) {
        RectF[] rects = getRects();
        if (rects != null) {
          computeCoords(rects);
        }
      }
      if (pointCoords.get() != null) {
        // This size is twice the needed length. Only the first half of the array gets filled, and
        // the rest stays at zero.
        int size = pointCoords.get().length * 2;
        if (size > 0) {
          float[] newPointCoords = new float[size];
          int i = 0;
          boolean first = true;
          for (float coord : pointCoords.get()) {
            // Values alternate x and y, so they are scaled by width and height in turn.
            if (first) {
              newPointCoords[i++] = coord * getScale().width;
            } else {
              newPointCoords[i++] = coord * getScale().height;
            }
            first = !first;
          }
          lineCoords.set(newPointCoords);
        }
      }
    }
    return lineCoords.get() != null;
  }

  @Override
  public final void setScale(SelectionRange scale) {
    super.setScale(scale);
    // pointCoords is kept because it is independent of the scale.
    lineCoords.set(null);
    rects = null;
  }

  @Override
  public final RectF[] getRects() {
    // Caches the first non-null result from the chain; a null result is queried again on the next
    // call.
    return rects != null ? rects : (rects = super.getRects());
  }
}
