/*
 * Lets the pager be dragged past its first and last screen and then springs it back. While a drag
 * is in progress, each move that pushes further beyond an edge is halved, which makes the drag
 * feel resisted. When the scroll ends, handleEdgeRelease animates an overscrolled first or last
 * screen back over 1500 ms and opens the inherited timing window. Opening that window sets the
 * consumed mark, which makes the next isInRange call answer false once. The mark is cleared when
 * one of this handler's own scrolls ends, when a fling arrives, or when the window closes.
 */
package com.ralvavan.dp.reader.widget.pager.navigation;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.model.Constants;

/**
 * A DelegatingGestureHandler that lets the pager scroll past its edges and bounce back.
 */
public final class EdgeBounceGestureHandler extends DelegatingGestureHandler {
    /**
     * Set by markStartTime and cleared by isInRange, handleGesture or canHandleGesture, whichever
     * runs first.
     */
    private boolean consumed = false;

    public EdgeBounceGestureHandler(PagerGestureHandler wrapped, byte timed) {
        // The byte passed to the parent is ignored there, so timed gestures are on for this
        // overload.
        super(wrapped, (byte) 0);
    }

    public EdgeBounceGestureHandler(PagerGestureHandler wrapped) {
        super(wrapped);
    }

    @Override
    protected final void markStartTime() {
        super.markStartTime();
        consumed = true;
    }

    @Override
    public final boolean handleGesture(GestureType type, SwipeDirection direction, Constants.Point point) {
        boolean doit = super.handleGesture(type, direction, point);

        // The window closes after 2000 ms, after a rejection or after a change of direction; the
        // consumed mark is dropped with it.
        if (this.startTime == -1) {
            consumed = false;
        }

        return doit;
    }

    @Override
    public final boolean canHandleGesture(GestureType type, SwipeDirection direction) {
        // Ending one of this handler's own scrolls, or any fling, clears the mark before the base
        // end-of-scroll logic runs.
        if ((horizontalScrolling && type == GestureType.ScrollHorizontal)
                || (verticalScrolling && type == GestureType.ScrollVertical)
                || type == GestureType.Fling) {
            consumed = false;
        }
        return super.canHandleGesture(type, direction);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // OVERRIDES

    @Override
    public final boolean isInRange(float x, float y) {
        boolean inRange = false;

        // A set mark makes this call answer false and then clears itself, so each bounce
        // suppresses exactly one query.
        if (!consumed) {
            inRange = super.isInRange(x, y);
        }
        else {
            consumed = false;
        }

        return inRange;
    }

    /**
     * Checks if the gesture is an overscroll edge scrolling.
     */
    @Override
    public final boolean onGestureDetected(GestureType type, SwipeDirection direction) {
        // Bounds are refreshed first, so the scroll hooks that follow compare against the current
        // limits.
        scrollBounds = super.layout.getScrollBounds();

        int inversedFactor = super.layout.inversedReading ? -1 : 1;
        
        int height = inversedFactor * super.layout.getHeight();
        int width = inversedFactor * super.layout.getWidth();
        
        // The limits are widened by one page on each side. Example: width 1000 and
        // scrollBounds.right 3000 give a horizontal range of -1000 to 4000 instead of 0 to 3000.
        // With inversed reading the factor of -1 mirrors both ends.
        int startX = -width;
        int startY = -height;
        
        int offsetX = width + super.scrollBounds.right;
        int offsetY = height + super.scrollBounds.bottom;

        return checkGestureBounds(type, direction, new Rect(startX, startY, offsetX, offsetY));
    }

    @Override
    public final void updateScrollBounds() {
        // Called by the base handleGesture after a scroll is accepted.
        scrollBounds = super.layout.getScrollBounds();
    }

    @Override
    public final boolean onHorizontalScroll(MotionEvent event, int distance) {
        int scroll = super.layout.getScrollX();

        // Only moves that land at or beyond an edge scroll the layout, and every call reports the
        // move as handled. Example: scroll 0 and distance -40 are already past the edge, so the
        // layout moves -20. Scroll 100 and distance -150 start inside the bounds, so the layout
        // moves the full -150.
        if (!super.layout.inversedReading) {
            // At or beyond an edge
            if (scroll + distance <= 0 || scroll + distance >= super.scrollBounds.right) {
                // Halve the scroll past the edge to simulate a bounce.
                float overscroll = distance;

                if ((distance < 0 && scroll <= 0) || (distance > 0 && scroll >= super.scrollBounds.right)) {
                    overscroll *= 0.5;
                }

                // The int cast truncates toward zero, so a halved -3 (-1.5) scrolls -1.
                super.layout.scrollBy((int) overscroll, 0);
            }
        }
        else {
            // At or beyond an edge
            if (scroll + distance >= 0 || scroll + distance <= super.scrollBounds.right) {
                // Halve the scroll past the edge to simulate a bounce.
                float overscroll = distance;

                if ((distance > 0 && scroll >= 0) || (distance < 0 && scroll <= super.scrollBounds.right)) {
                    overscroll *= 0.5;
                }

                super.layout.scrollBy((int) overscroll, 0);
            }
        }

        return true;
    }

    @Override
    public final boolean onVerticalScroll(MotionEvent event, int distance) {
        // Same rules as onHorizontalScroll, applied to the Y axis with scrollBounds.bottom as the
        // far edge.
        int scroll = super.layout.getScrollY();

        if (!super.layout.inversedReading) {
            // At or beyond an edge
            if (scroll + distance <= 0 || scroll + distance >= super.scrollBounds.bottom) {
                // Halve the scroll past the edge to simulate a bounce.
                float overscroll = distance;

                if ((distance < 0 && scroll <= 0) || (distance > 0 && scroll >= super.scrollBounds.bottom)) {
                    overscroll *= 0.5;
                }

                super.layout.scrollBy(0, (int) overscroll);
            }
        }
        else {
            // At or beyond an edge
            if (scroll + distance >= 0 || scroll + distance <= super.scrollBounds.bottom) {
                // Halve the scroll past the edge to simulate a bounce.
                float overscroll = distance;

                if ((distance > 0 && scroll >= 0) || (distance < 0 && scroll <= super.scrollBounds.bottom)) {
                    overscroll *= 0.5;
                }

                super.layout.scrollBy(0, (int) overscroll);
            }
        }

        return true;
    }

    /**
     * Animates an overscrolled first or last screen back into place.
     */
    @Override
    public final void handleEdgeRelease() {
        // Orientation 0 is horizontal
        if (super.layout.getOrientation() == 0)
        {
            // Only screen 0 and screen childCount-1 are checked. If there is a single screen, the
            // first-screen test wins.
            int currentScreen = super.layout.getCurrentScreen();
            int screens = super.layout.getChildCount();

            // Bound animate horizontally.
            boolean marking = false;

            if (!super.layout.inversedReading) {
                // Scrolling back to the same screen index snaps the overscrolled page back over
                // 1500 ms.
                if (currentScreen == 0 && super.layout.getScrollX() < 0) {
                    super.layout.startAnimatedScroll(this, 0, 1500L);
                    marking = true;
                }
                else if (currentScreen == screens - 1 && super.layout.getScrollX() > super.scrollBounds.right) {
                    super.layout.startAnimatedScroll(this, screens - 1, 1500L);
                    marking = true;
                }
            }
            else {
                if (currentScreen == 0 && super.layout.getScrollX() > 0) {
                    super.layout.startAnimatedScroll(this, 0, 1500L);
                    marking = true;
                }
                else if (currentScreen == screens - 1 && super.layout.getScrollX() < super.scrollBounds.right) {
                    super.layout.startAnimatedScroll(this, screens - 1, 1500L);
                    marking = true;
                }
            }

            // Opening the timing window after a bounce lets a drag that starts 700 to 2000 ms
            // later be rejected, and it sets the consumed mark.
            if (marking) {
                markStartTime();
            }
        }

        // Orientation 1 is vertical
        if (super.layout.getOrientation() == 1) {
            // Mirrors the horizontal branch, using scroll Y and scrollBounds.bottom.
            int currentScreen = super.layout.getCurrentScreen();
            int screens = super.layout.getChildCount();

            // Bound animate vertically.
            boolean marking = false;

            if (!super.layout.inversedReading) {
                if (currentScreen == 0 && super.layout.getScrollY() < 0) {
                    super.layout.startAnimatedScroll(this, 0, 1500L);
                    marking = true;
                }
                else if (currentScreen == screens - 1 && super.layout.getScrollY() > super.scrollBounds.bottom) {
                    super.layout.startAnimatedScroll(this, screens - 1, 1500L);
                    marking = true;
                }
            }
            else {
                if (currentScreen == 0 && super.layout.getScrollY() > 0) {
                    super.layout.startAnimatedScroll(this, 0, 1500L);
                    marking = true;
                }
                else if (currentScreen == screens - 1 && super.layout.getScrollY() < super.scrollBounds.bottom) {
                    super.layout.startAnimatedScroll(this, screens - 1, 1500L);
                    marking = true;
                }
            }

            if (marking) {
                markStartTime();
            }
        }
    }
}
