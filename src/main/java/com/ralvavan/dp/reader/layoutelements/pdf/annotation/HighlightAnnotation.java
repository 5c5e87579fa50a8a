/*
 * Fills the selected text's rects with the selection style's paint, after the decorated parent has
 * drawn. Pixel rects are cached next to a copy normalized to the scale's bound. A scale change
 * rescales the stored fractions instead of querying the selection helper again, while a new
 * selection state drops both caches.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionEnvironment;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionRange;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionStyle;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.TextRange2;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A {@link SelectionAnnotation} responsible for computing text selection highlights. This class
 * can be used in order to resolve {@link RectF} - representation of geometrical aspects - and draw
 * the actual selection.
 */
public class HighlightAnnotation extends SelectionAnnotation {

    /**
     * Pixel rects for the current scale; null means they must be resolved again.
     */
    private AtomicReference<RectF[]> rects;
    /**
     * Rects as fractions of the scale bound; these survive setScale and are dropped only by
     * setSelectionState.
     */
    AtomicReference<RectF[]> normalizedRects;

    public HighlightAnnotation(SelectableAnnotation target, SelectionEnvironment selectionHelper, SelectionStyle selection) {
        super(target, selectionHelper, selection);
        rects = new AtomicReference<RectF[]>(null);
        normalizedRects = new AtomicReference<RectF[]>(null);
    }

    @Override
    public final void draw(Canvas canvas) {
        super.draw(canvas);
        refresh(false);
        if (rects.get() != null) {
            for (RectF rect : rects.get()) {
                canvas.drawRect(rect, selection.paint);
            }
        }
    }

    @Override
    public final boolean refresh(boolean force) {
        super.refresh(force);
        if (rects.get() == null || force) {
            // Cleared first because getRects returns any cached value; a forced refresh thus
            // rebuilds from normalizedRects when those exist.
            rects.set(null);
            rects.set(getRects());
        }
        return rects.get() != null;
    }

    @Override
    public final RectF[] getRects() {
        if (rects.get() != null) {
            return rects.get();
        }

        // Example: with a bound 200 wide, a left edge of 50 is stored as 0.25 and comes back as
        // 100 once the bound is 400 wide.
        if (normalizedRects.get() != null) {
            rects.set(GeometryUtils.scaleRects(getScale().toRectF(), normalizedRects.get()));
            if (rects.get() != null) {
                return rects.get();
            }
        }

        // Only reached with no normalized copy, so the parent chain and the selection helper
        // resolve the rects; the result is then normalized for later rescaling.
        rects.set(super.getRects());

        if (rects.get() == null) {
            return null;
        }

        normalizedRects.set(GeometryUtils.normalizeRects(getScale().toRectF(), rects.get()));

        return rects.get();
    }


    @Override
    public final void setSelectionState(TextRange2 selectionState, SelectionRange scale) {
        super.setSelectionState(selectionState, scale);
        rects.set(null);
        normalizedRects.set(null);
    }

    @Override
    public final void setScale(SelectionRange scale) {
        super.setScale(scale);
        rects.set(null);
    }
}
