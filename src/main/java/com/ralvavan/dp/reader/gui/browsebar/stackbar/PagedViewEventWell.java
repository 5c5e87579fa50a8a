/*
 * Adapts PagedView to EventReceiver, so a gesture dispatcher outside the view feeds it gestures
 * with points in screen coordinates. A scroll start along its orientation that lands inside it
 * sets _scrolling and is claimed; scroll deltas along its orientation move it, and TOUCH_END or
 * the point-less end event snaps a claimed scroll to the nearest page. A fling moves one page, a
 * touch down inside stops a running snap, and a tap inside is hit-tested against the children on
 * screen.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.ralvavan.dp.reader.model.Constants;

/**
 * {@link PagedView} driven by the gestures of an event well instead of its own touches: it takes the scrolls along its
 * orientation that start on it, and the taps on its items.
 */
public class PagedViewEventWell extends PagedView implements EventReceiver {

    /**
     * Buffers reused by contains, so hit tests on each event allocate nothing.
     */
    private final Rect _screenRect = new Rect();

    private final int[] _location = new int[2];

    /**
     * Set while this view holds a scroll it claimed; cleared when that scroll ends or a fling
     * takes over.
     */
    private boolean _scrolling;

    public PagedViewEventWell(Context context) {
        super(context);
    }

    private boolean contains(Constants.Point point) {
        // A null point, or a view that is not shown, contains nothing.
        if (point == null || !isShown()) {
            return false;
        }
        getLocationOnScreen(_location);
        // The view's on-screen rectangle, since incoming points are compared in screen
        // coordinates.
        _screenRect.set(_location[0], _location[1], _location[0] + getWidth(), _location[1] + getHeight());
        return _screenRect.contains((int) point.x, (int) point.y);
    }

    @Override
    public boolean handleEvent(EventType type) {
        // end of a scroll this view took: it ends on a page
        if ((type == EventType.HORIZONTAL_SCROLL && getOrientation() == HORIZONTAL) || (type == EventType.VERTICAL_SCROLL && getOrientation() == VERTICAL)) {
            // Only a scroll this view claimed snaps here; other end events pass on with false.
            if (_scrolling) {
                _scrolling = false;
                snapToNearestPage();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean handleEvent(EventType type, Constants.Point point) {
        switch (type) {
            case TOUCH_DOWN:
                if (contains(point)) {
                    // Stops a running snap so the finger holds the page, yet returns false so the
                    // down still reaches other receivers.
                    _scroller.forceFinished(true);
                }
                return false;
            case HORIZONTAL_SCROLL:
                // Recomputed at each scroll start, so a start outside the view or across its
                // orientation clears any earlier claim.
                _scrolling = getOrientation() == HORIZONTAL && contains(point);
                return _scrolling;
            case VERTICAL_SCROLL:
                _scrolling = getOrientation() == VERTICAL && contains(point);
                return _scrolling;
            case TOUCH_END:
                if (_scrolling) {
                    _scrolling = false;
                    snapToNearestPage();
                    return true;
                }
                return false;
            case SINGLE_TAP_UP:
            case SINGLE_TAP_CONFIRMED:
                return clickItemAt(point);
            default:
                return false;
        }
    }

    /**
     * Reports the first child whose on-screen rectangle holds the point; returns false with no
     * listener, outside the view, or on a gap between children.
     */
    private boolean clickItemAt(Constants.Point point) {
        if (_pagedItemClickListener == null || !contains(point)) {
            return false;
        }
        int[] location = new int[2];
        Rect rect = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.getLocationOnScreen(location);
            rect.set(location[0], location[1], location[0] + child.getWidth(), location[1] + child.getHeight());
            if (rect.contains((int) point.x, (int) point.y)) {
                _pagedItemClickListener.onPagedItemClick(child);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onHorizontalScroll(float distance) {
        // Deltas are applied whenever the orientation matches, clamped by scrollByDistance to the
        // items.
        if (getOrientation() != HORIZONTAL) {
            return false;
        }
        scrollByDistance(distance);
        return true;
    }

    @Override
    public boolean onVerticalScroll(float distance) {
        if (getOrientation() != VERTICAL) {
            return false;
        }
        scrollByDistance(distance);
        return true;
    }

    @Override
    public boolean onFling(float velocityX, float velocityY) {
        float velocity = getOrientation() == HORIZONTAL ? velocityX : velocityY;
        // Zero velocity along the orientation, as in a purely vertical fling on a horizontal row,
        // is not taken.
        if (velocity == 0) {
            return false;
        }
        // Clearing the claim keeps a later end event from snapping again over this fling's target;
        // snapToPage clamps, so a fling past the last page stays on it.
        _scrolling = false;
        // a fling goes one page on, the way the finger moved
        snapToPage(getCurrentPageWithScroll() + (velocity < 0 ? 1 : -1));
        return true;
    }
}
