/*
 * Acts as the root of a decorator chain: a SelectableAnnotation built either from two points or
 * from a text range, whose getRoot and getTarget return itself so decorators read title, note and
 * geometry here. Rects come from the selection helper for the range and are cached with a
 * normalized copy. When only a range is known the points are derived from its page rects, and when
 * only points are known the range is derived from them. Each helper query runs only when
 * canUpdateSelection allows it, bracketed by resolveView(scale) and getCurrentView(); nothing is
 * drawn.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;

import com.ralvavan.dp.annotations.Named;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionEnvironment;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionRange;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.TextRange2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * An alternative geometric representation for an annotation. This class represents a first and a second
 * point linked to a region of the page. It draws nothing itself.
 */
public class PointPairAnnotation implements SelectableAnnotation {

  private String label;
  private String title;
  private String note;

  private long createdAt;
  private long updatedAt;

  private boolean selectionEnabled;

  private TextRange2 selectionState;
  private SelectionRange scale;
  private SelectionEnvironment selectionHelper;

  /**
   * Pixel rects for the current scale; setScale clears only these, so they are rebuilt from
   * normalizedRects.
   */
  private AtomicReference<RectF[]> rects;
  private AtomicReference<RectF[]> normalizedRects;

  /**
   * rawPoints holds fractions of the scale mirrored on y; scaledPoints holds them mirrored back,
   * and computePoints multiplies those by the scale on each call.
   */
  private PointBuffer rawPoints;
  private PointBuffer scaledPoints;

  /**
   * count is fixed at 2 and sizes the array computePoints returns; every array the class stores
   * here is two points long.
   */
  private final class PointBuffer {

    int count;
    PointF[] points;

    public PointBuffer() {
      count = 2;
    }

    public final void setPoints(PointF[] points) {
      if (2 == count) {
        this.points = points;
      }
    }
  }

  public PointPairAnnotation(PointF start, PointF end) {
    createdAt = System.currentTimeMillis() / 1000L;
    // scale is still null here, so createSelectionState yields null; getRects builds the range
    // later, once a scale and helper are set.
    initialize(createSelectionState(), null, null);
    rawPoints.setPoints(new PointF[]{start, end});
    // flipPoint maps y to 1 - y, so a y of 0.2 is kept as 0.8; applying it twice restores the
    // value.
    scaledPoints.setPoints(new PointF[]{
          flipPoint(rawPoints.points[0], createOffset()),
          flipPoint(rawPoints.points[1], createOffset())
    });
  }

  public PointPairAnnotation(TextRange2 selectionState,
                             SelectionRange scale,
                             SelectionEnvironment selectionHelper) {
    createdAt = System.currentTimeMillis() / 1000L;
    initialize(selectionState, scale, selectionHelper);
  }

  private void initialize(TextRange2 selectionState,
                          SelectionRange scale,
                          SelectionEnvironment selectionHelper) {
    this.scale = scale;
    this.selectionState = selectionState;
    this.selectionHelper = selectionHelper;

    label = null;
    selectionEnabled = false;
    rects = new AtomicReference<RectF[]>(null);
    normalizedRects = new AtomicReference<RectF[]>(null);

    rawPoints = new PointBuffer();
    scaledPoints = new PointBuffer();
  }

  /**
   * Clears every cached rect and point, so both are derived again from the new range and scale.
   */
  @Override
  public final void setSelectionState(TextRange2 selectionState, SelectionRange scale) {
    this.selectionState = selectionState;
    this.scale = scale;
    rects.set(null);
    normalizedRects.set(null);
    rawPoints.points = null;
    scaledPoints.points = null;
  }

  @Override
  public final TextRange2 getSelectionState() {
    return selectionState;
  }

  @Override
  public final Annotation getRoot() {
    return this;
  }

  /**
   * Points stay because scaledPoints are fractions that computePoints multiplies by whatever scale
   * is current.
   */
  @Override
  public final void setScale(SelectionRange scale) {
    this.scale = scale;
    rects.set(null);
  }

  @Override
  public final SelectionRange getScale() {
    return scale;
  }

  /**
   * True only when both rects and pixel points can be produced; force drops the pixel rects, which
   * come back from normalizedRects if cached.
   */
  @Override
  public final boolean refresh(boolean force) {
    if (force) {
      rects.set(null);
    }
    return getRects() != null && computePoints() != null;
  }

  /**
   * An empty list, so AbstractAnnotation.getChain in decorators starts here and lists the
   * decorators but not this root.
   */
  @Override
  public final List<AbstractAnnotation> getChain() {
    return new ArrayList<AbstractAnnotation>();
  }

  @Override
  public final String getLabel() {
    return label;
  }

  @Override
  public final String getTitle() {
    return title;
  }

  @Override
  public final void setTitle(String title) {
    this.title = title;
  }

  @Override
  public final String getNote() {
    return note;
  }

  @Override
  public final void setNote(String note) {
    this.note = note;
  }

  @Override
  public final long getCreatedAt() {
    return createdAt;
  }

  @Override
  public final long getUpdatedAt() {
    return updatedAt;
  }

  @Override
  public final void setUpdatedAt(long updatedAt) {
    this.updatedAt = updatedAt;
  }

  @Override
  public final SelectableAnnotation getTarget() {
    return this;
  }

  @Override
  public final void setSelectionHelper(SelectionEnvironment selectionHelper) {
    this.selectionHelper = selectionHelper;
    // A missing or invalid range leaves the text untouched; otherwise the page text at the range's
    // page and offset is stored on the range.
    if (hasSelectionState()) {
      selectionHelper.resolveView(scale);
      selectionState.setText(selectionHelper.getPageText(selectionState.getPage(),
                                                                   selectionState.getOffset()));
      selectionHelper.getCurrentView();
    }
  }

  @Override
  public final <T extends AbstractAnnotation> T findOfType(Class<T> clazz) {
    return null;
  }

  /**
   * Matches the exact class only, not its interfaces; isOfType follows the same rule.
   */
  @Override
  public final <T extends Annotation> T findAnnotationOfType(Class<T> clazz) {
    return clazz != PointPairAnnotation.class ? null : (T) this;
  }

  @Override
  public final void draw(Canvas canvas) {

  }

  @Override
  public final boolean isOfType(Class type) {
    return type == PointPairAnnotation.class;
  }

  /**
   * Tries cached pixel rects, then rects scaled from the normalized copy, then a fresh helper
   * query. Returns null when no range can be built or canUpdateSelection refuses.
   */
  @Override
  public final RectF[] getRects() {
    if (rects.get() != null) {
      return rects.get();
    }
    if (normalizedRects.get() != null) {
      rects.set(GeometryUtils.scaleRects(scale.toRectF(), normalizedRects.get()));
    } else {
      // A point-built annotation has no range until here; createSelectionState turns its two pixel
      // points into one.
      if (!hasSelectionState()) {
        selectionState = createSelectionState();
      }
      if (hasSelectionState() && canUpdateSelection()) {
        selectionHelper.resolveView(scale);

        rects.set(selectionHelper.getRangeRects(selectionState));

        selectionHelper.getCurrentView();
        if (rects.get() != null) {
          normalizedRects.set(GeometryUtils.normalizeRects(scale.toRectF(),
                                                                     rects.get()));
        }
      }
    }
    return rects.get();
  }

  private TextRange2 createSelectionState() {
    TextRange2 computedRangeState = null;
    PointF[] points = computePoints();
    if (points != null && points.length == 2) {
      if (canUpdateSelection()) {
        selectionHelper.resolveView(scale);
        computedRangeState = selectionHelper.rangeBetween(points[0], points[1]);
        selectionHelper.getCurrentView();
      }
    }

    return computedRangeState;
  }

  /**
   * Queries are allowed when selection is enabled or the caller is off the main thread, and only
   * with a helper whose view is visible for the scale; SelectionAnnotation.getRects applies the
   * same thread rule.
   */
  private boolean canUpdateSelection() {
    return (selectionEnabled || !Looper.getMainLooper().equals(Looper.myLooper()))
                     && selectionHelper != null
                     && selectionHelper.isViewVisible(scale);
  }

  @Override
  public final void setLabel(String label) {
    this.label = label;
  }

  @Override
  public final void setSelectionEnabled(boolean selectionEnabled) {
    this.selectionEnabled = selectionEnabled;
  }

  private boolean hasSelectionState() {
    return selectionState != null && selectionState.isValid();
  }

  /**
   * Builds new pixel points on each call; returns null without a scale or when no points can be
   * derived.
   */
  private PointF[] computePoints() {
    if (this.scale == null) {
      return null;
    }
    if (scaledPoints.points == null) {
      if (rawPoints.points == null) {
        boolean computed = false;
        if (hasSelectionState() && canUpdateSelection()) {
          // Use the centers of the first and last page rects as the starting and ending points.
          selectionHelper.resolveView(scale);
          RectF first = selectionHelper.getPageRect(selectionState.getPage());
          RectF last = selectionHelper.getPageRect(selectionState.getLength());
          selectionHelper.getCurrentView();

          selectionHelper.resolveView(scale);

          first = selectionHelper.mapRect(first);
          last = selectionHelper.mapRect(last);

          selectionHelper.getCurrentView();

          if (first != null && last != null) {
            float offsetWidth = this.scale.width;
            float offsetHeight = this.scale.height;
            // Example: a rect from x 100 to 300 has center 200, which against a scale 400 wide
            // becomes 0.5.
            PointF firstPoint = GeometryUtils.normalizePoint(offsetWidth,
                                                             first.left
                                                                   + (first.right - first.left) / 2,
                                                             offsetHeight,
                                                             (first.top + (first.bottom - first.top) / 2));
            PointF lastPoint = GeometryUtils.normalizePoint(offsetWidth,
                                                            last.left
                                                                  + (last.right - last.left) / 2,
                                                            offsetHeight,
                                                            (last.top + (last.bottom - last.top) / 2));

            // Mirrored before storing so rawPoints keeps the same y form as points given to the
            // constructor.
            firstPoint = flipPoint(firstPoint, createOffset());
            lastPoint = flipPoint(lastPoint, createOffset());
            rawPoints.setPoints(new PointF[]{firstPoint, lastPoint});
            computed = true;
          }
        }
        if (!computed) {
          return null;
        }
      }
      // Mirroring rawPoints again undoes the flip, leaving plain fractions.
      scaledPoints.setPoints(new PointF[]{
            flipPoint(rawPoints.points[0], createOffset()),
            flipPoint(rawPoints.points[1], createOffset())
      });
    }
    PointBuffer buffer = this.scaledPoints;
    SelectionRange scale = this.scale;
    if (scale == null) {
      return null;
    }
    float offsetWidth = scale.width;
    float offsetHeight = scale.height;

    PointF[] points = null;

    // Example: a fraction y of 0.25 with a scale height of 800 gives a pixel y of 200.
    if (buffer.points != null) {
      points = new PointF[buffer.count];
      for (int i = 0; i < buffer.points.length; i++) {
        points[i] = new PointF();
        points[i].set(buffer.points[i].x * offsetWidth, buffer.points[i].y * offsetHeight);
      }
    }
    return points;
  }

  private static Point createOffset() {
    return new Point(0, 1);
  }

  private static PointF flipPoint(PointF point, Point offset) {
    return new PointF(point.x, (point.y - offset.y) * -1);
  }

  /**
   * Returns the mirrored fractions, not the pixel points computePoints builds; null until the
   * constructor or computePoints sets them.
   */
  @Override
  public final PointF[] getPoints() {
    return rawPoints.points;
  }

  @Override
  public boolean equals(Object o) {
    // Compares only the label with a Named object's name; a null label matches a null name.
    return o != null && o instanceof Named &&
                 (label == null ? ((Named)o).getName() == null : label.equals(((Named)o).getName()));
  }
}
