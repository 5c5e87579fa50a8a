package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.PointF;
import android.graphics.RectF;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionEnvironment;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionRange;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.TextRange2;

/**
 * An abstract {@link Annotation} that is present inside a pdf view and offers the possibility to be
 * rendered to the view component.
 * <p/>
 * Its geometry (rects and points) is resolved from a text selection state and a view scale.
 */
public interface SelectableAnnotation extends Annotation {

  /**
   * Returns the base annotation at the bottom of a decorator chain.
   */
  SelectableAnnotation getTarget();


  TextRange2 getSelectionState();

  /**
   * Returns the view scale that was used when drawing the current annotation.
   *
   * @return the current {@link SelectionRange} view scale; may return null
   */
  SelectionRange getScale();

  /**
   * Geometry of the selection in view coordinates; may be null when it cannot be resolved.
   */
  RectF[] getRects();

  /**
   * Returns the points of this annotation.
   *
   * @return the points; may return null
   */
  PointF[] getPoints();

    /**
     * Sets the {@link SelectionRange} as the scale which should be used in order to size the
     * selection of the matched text |scale|
     *
     * @param scale a {@link SelectionRange} that is part of the view from which we computed
     *          this |scale|
     */
    void setScale(SelectionRange scale);

  /**
   * Sets the {@link SelectionEnvironment} as the |selectionHelper| of the content from which
   * this {@link SelectableAnnotation} will resolve its point/rect geometric representation.
   *
   * @param selectionHelper a helper for computing text selection
   */
  void setSelectionHelper(SelectionEnvironment selectionHelper);

  /**
   * Updates the |selectionState| and the |scale| for the internal {@link SelectableAnnotation}.
   * Cached geometry is cleared and computed again when needed.
   *
   * @param selectionState the definition of the actual text selection used in view render
   * @param scale the {@link SelectionRange} view scale for which these updates are applied
   */
  void setSelectionState(TextRange2 selectionState, SelectionRange scale);
}
