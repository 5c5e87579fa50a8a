package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionEnvironment;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionRange;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionStyle;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.TextRange2;

/**
 * The base implementation class for any {@link SelectionAnnotation}. It is presented as an object
 * decoration, allowing to add nested annotations on top of a base {@link SelectableAnnotation}.
 * <p/>
 * Calls cascade through the chain of annotations, from a top-level annotation to a
 * low-level annotation. Selection related operations are redirected to the target.
 */
public class SelectionAnnotation extends AbstractAnnotation<SelectableAnnotation> implements SelectableAnnotation {

  /**
   * The helper used to resolve the view and compute range rects for this decorator.
   */
  protected SelectionEnvironment selectionHelper;
  /**
   * These timestamps are kept apart from the base-class fields; the getters and setter below use
   * only these.
   */
  protected long createdAt2;
  protected long updatedAt2;

  public SelectionAnnotation(SelectableAnnotation target,
                             SelectionEnvironment selectionHelper,
                             SelectionStyle selection) {
    super(target, selection);
    createdAt2 = System.currentTimeMillis() / 1000L;
    this.selectionHelper = selectionHelper;
    // Repeats what the super constructor already assigned.
    this.selection = selection;

  }

  @Override
  public final Annotation getRoot() {
    // The root is the chain's target, so title and note lookups resolve to the base annotation.
    return getTarget();
  }

  @Override
  public void draw(Canvas canvas) {
    if(parent != null) {
      parent.draw(canvas);
    }
  }

  @Override
  public final boolean isOfType(Class type) {
    return type.isInstance(this) || parent.isOfType(type);
  }

  /**
   * Updates the geometric representation of this {@link SelectableAnnotation} by delegating to
   * the parent.
   *
   * @param force whether cached geometry should be computed again
   * @return the parent's result, or true if there is no parent
   */
  @Override
  public boolean refresh(boolean force) {
    if(parent != null) {
      return parent.refresh(force);
    }
    return true;
  }

  @Override
  public final SelectableAnnotation getTarget() {
    // No null check: a decorator needs a parent for target, state and scale lookups.
    return parent.getTarget();
  }


  @Override
  public final TextRange2 getSelectionState() {
    return parent.getSelectionState();
  }

  @Override
  public final SelectionRange getScale() {
    return parent.getScale();
  }

  @Override
  public void setScale(SelectionRange scale) {
    if(parent != null) {
      parent.setScale(scale);
    }
  }

  @Override
  public void setSelectionState(TextRange2 selectionState, SelectionRange scale) {
    if(parent != null) {
      parent.setSelectionState(selectionState, scale);
    }
  }

  @Override
  public RectF[] getRects() {
    RectF[] result = null;
    if (parent != null) {
      result = parent.getRects();
    }
    if (result == null) {
      // On the main thread, geometry is only computed while selection is enabled, so a disabled
      // draw pass does no text work.
      if((!selectionEnabled && Looper.getMainLooper().equals(Looper.myLooper()))) {
        return null;
      }
      if(getSelectionState() != null && getSelectionState().isValid()) {
        if(selectionHelper != null && selectionHelper.isViewVisible(getScale())) {
          // resolveView and getCurrentView bracket the range query; the same pairing is used
          // everywhere the helper is queried.
          selectionHelper.resolveView(getScale());

          // The rects come from the parent's selection state, the same object getSelectionState
          // returns.
          result = selectionHelper.getRangeRects(parent.getSelectionState());

          selectionHelper.getCurrentView();
        }
      }
    }
    return result;
  }

  @Override
  public final void setSelectionHelper(SelectionEnvironment selectionHelper) {
    if(parent != null) {
      parent.setSelectionHelper(selectionHelper);
    }
    this.selectionHelper = selectionHelper;
  }


  @Override
  public final PointF[] getPoints() {
    return parent != null? parent.getPoints(): null;
  }

  @Override
  public final void setSelectionEnabled(boolean enabled) {
    // Made final so that subclasses cannot break the cascade to the parent.
    super.setSelectionEnabled(enabled);
  }

  @Override
  public final long getCreatedAt() {
    return createdAt2;
  }

  @Override
  public final long getUpdatedAt() {
    return updatedAt2;
  }

  @Override
  public final void setUpdatedAt(long millis) {
    // Does not cascade to the parent, unlike the base implementation.
    this.updatedAt2 = millis;
  }
}
