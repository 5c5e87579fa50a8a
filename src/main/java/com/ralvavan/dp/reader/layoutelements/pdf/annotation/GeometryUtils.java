package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * This class handles some geometrical calculations that are needed in order to serialize a
 * {@link SelectionAnnotation}. It basically normalizes a {@link RectF} computed with one scale to
 * a scale agnostic view.
 * <p/>
 * This allows us to store geometrical computations and to re-display them correctly when rendered
 * with another scale.
 */
public final class GeometryUtils {


  /**
   * Converts absolute rects into fractions of the bound's width and height. With a bound 200 wide,
   * left 50 becomes 0.25. Returns null for null or empty input.
   */
  public static RectF[] normalizeRects(RectF bound, RectF[] rects) {
    RectF[] normalized = null;
    if (rects != null && rects.length > 0) {
      normalized = new RectF[rects.length];
      int i = 0;
      for (RectF rect : rects) {
        // The bound's origin is not subtracted, so the rects are taken as already relative to the
        // bound.
        float left = safeDivide(bound.right - bound.left, rect.left);
        float top = safeDivide(bound.bottom - bound.top, rect.top);
        float right = safeDivide(bound.right - bound.left, rect.right);
        float bottom = safeDivide(bound.bottom - bound.top, rect.bottom);
        normalized[i++] = new RectF(left, top, right,
                                    bottom);
      }
    }
    return normalized;
  }


  /**
   * The inverse of normalizeRects: fractions are multiplied back by the bound's size. With width
   * 400, 0.25 gives 100. A null normalizedRects throws.
   */
  public static RectF[] scaleRects(RectF bound, RectF[] normalizedRects) {
    new StringBuilder().append("bound is ").append(bound.right - bound.left).append(";").append(bound.bottom - bound.top);
    RectF[] rects = new RectF[normalizedRects.length];
    int i = 0;
    for (RectF rect : normalizedRects) {
      float left = (bound.right - bound.left) * rect.left;
      float right = (bound.right - bound.left) * rect.right;
      float top = (bound.bottom - bound.top) * rect.top;
      float bottom = (bound.bottom - bound.top) * rect.bottom;

      rects[i++] = new RectF(left, top, right, bottom);

    }
    return rects;
  }

  /**
   * Gives x/viewWidth and y/viewHeight; a zero or negative size yields 0.
   */
  public static PointF normalizePoint(float viewWidth, float x, float viewHeight, float y) {
    float normalizedX = safeDivide(viewWidth, x);
    float normalizedY = safeDivide(viewHeight, y);
    return new PointF(normalizedX, normalizedY);
  }

  /**
   * Note the argument order: the divisor comes first. Any divisor of zero or below returns 0
   * instead of Infinity or NaN.
   */
  public static float safeDivide(float divisor, float dividend) {
    if (divisor <= 0) {
      return 0;
    } else {
      return dividend / divisor;
    }
  }

}
