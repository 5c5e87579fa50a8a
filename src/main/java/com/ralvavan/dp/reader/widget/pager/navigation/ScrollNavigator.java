package com.ralvavan.dp.reader.widget.pager.navigation;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.GestureListener.GestureType;
import com.ralvavan.dp.reader.engine.GestureListener.SwipeDirection;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;

/**
 * Handle scrolling navigation mode
 * 
 */
final public class ScrollNavigator extends
        PagerGestureHandler {

    /** Total horizontal scroll distance made by the user */
    private int totalDeltaX = 0;
    
    /** First delta applied on x axis*/
    private int initialDeltaX = 0;

    /** Total vertical scroll distance made by the user */
    private int totalDeltaY = 0;

    /** First delta applied on y axis*/
    private int initialDeltaY = 0;

    /** Has the scroll direction been reversed compared to the first scroll delta? **/
    private boolean directionChanged = false;

    /**
     * Special value for the scrollState: no scroll on the container has occurred yet
     */
    protected static final int SCROLL_STATE_UNDEFINED = 0;
    
    /**
     * Special value for the scrollState: the scroller is currently scrolling
     */
    protected static final int SCROLL_STATE_SCROLL = 1;

    /** A copy of the scrollState of the scroller */
    protected int scrollState = SCROLL_STATE_UNDEFINED;

    /**
     * Constructor
     * 
     * @param layout
     *            the PagerLayout this navigator is associated with
     */
    public ScrollNavigator(PagerLayout layout) {
        super(layout);
        // Turns off the layout's default touch handling, because this navigator moves the
        // container itself through scrollBy in the scroll callbacks.
        layout.setActivatedDefaultTouchEvent(false);
    }

    @Override
    public final AVEDocument.NavigationModeType getNavigationMode() {
        return AVEDocument.NavigationModeType.SCROLL;
    }

    @Override
    public final ViewGroup getContainer() {
        return this.layout;
    }

    @Override
    public final void updateScrollBounds() {
        if (!this.layout.getScroller().isFinished()) {
            this.layout.getScroller().abortAnimation();
        }
        // The animation was aborted just above, so the scroller reports finished and this always
        // resets the state to SCROLL_STATE_UNDEFINED.
        this.scrollState = this.layout.getScroller().isFinished() ? SCROLL_STATE_UNDEFINED
                : SCROLL_STATE_SCROLL;
    }

    @Override
    public final boolean onHorizontalScroll(MotionEvent event, int dx) {
        this.layout.trackVelocity(event);
        int scrollDeltaX = dx;
        
        // A delta of zero is not recorded, so the first non-zero delta of the gesture becomes the
        // reference direction until onGestureDetected resets it.
        if (this.initialDeltaX == 0) {
            this.initialDeltaX = dx;
        }

        if (scrollDeltaX != 0) {
            this.scrollState = SCROLL_STATE_SCROLL;
        }

        // Check if the direction of the horizontal scroll has been reversed.
        boolean changeConsistent;
        int previousTotalDeltaX = Math.abs(totalDeltaX);
        int previousScrollDeltaX = Math.abs(scrollDeltaX);
        int initialPreviousTotalDeltaX = Math.abs(initialDeltaX);

        // The new delta is consistent when it has the same sign as the running total; a zero on
        // either side counts as consistent.
        changeConsistent = (totalDeltaX <= 0 && scrollDeltaX <= 0 ? true
                : false | totalDeltaX >= 0 && scrollDeltaX >= 0 ? true : false);

        if (!changeConsistent) {
            // When the opposite delta is smaller than the total, the total shrinks while keeping
            // its sign. Example: a total of -50 and a delta of +20 give (50-20)*(-1) = -30.
            if (previousTotalDeltaX > previousScrollDeltaX) {
                totalDeltaX = (previousTotalDeltaX - previousScrollDeltaX)
                        * (totalDeltaX / previousTotalDeltaX);
            } else {
                // Otherwise the delta is capped to the size of the total, so the total returns to
                // exactly zero. Example: a total of -10 and a delta of +30 give a delta of +10 and
                // a total of 0. The capped delta is also the amount that gets scrolled below.
                scrollDeltaX = (scrollDeltaX / previousScrollDeltaX) * previousTotalDeltaX;
                totalDeltaX += scrollDeltaX;
            }
        } else {
            totalDeltaX = totalDeltaX + dx;
        }

        if (this.scrollState == SCROLL_STATE_SCROLL) {
            int currentScroll = this.layout.getScrollX();
            int mScrollMaxX = 0, mScrollMaxY = 0;
            
            if (!this.layout.inversedReading) {
                if (scrollDeltaX < 0) {
                    // Scrolling back is clamped so that scrollX never goes below 0.
                    if (currentScroll > mScrollMaxX)
                        this.layout.scrollBy(Math.max(-currentScroll, scrollDeltaX), mScrollMaxY);
                } else if (scrollDeltaX > 0) {
                    // Once reaching the end, just scroll to make "snap".
                    int availableSize = this.layout.getChildAt(
                            this.layout.getChildCount() - 1).getRight()
                            - currentScroll - this.layout.getWidth();
                    // Scrolling forward stops where the right edge of the last child meets the
                    // right edge of the container. Example: a right edge of 3000, a scroll of 2000
                    // and a width of 800 leave 200 px of room.
                    if (availableSize > 0) {
                        this.layout.scrollBy(Math.min(availableSize, scrollDeltaX), mScrollMaxY);
                    }
                }
            } else {
                if (scrollDeltaX < 0) {
                    // Once reaching the end, just scroll to make "snap".
                    int availableSize = this.layout.getChildAt(
                            this.layout.getChildCount() - 1).getLeft()
                            - currentScroll;
                    // In inversed reading, content extends to negative scrollX, so the room left
                    // is the left edge of the last child minus the current scroll, and it is
                    // negative.
                    if (availableSize < 0) {
                        this.layout.scrollBy(Math.max(availableSize, scrollDeltaX), mScrollMaxY);
                    }
                } else if (scrollDeltaX > 0) {
                    if (currentScroll < 0) {
                        // In inversed reading, scrolling forward is clamped so that scrollX never
                        // goes above 0.
                        this.layout.scrollBy(Math.min(-currentScroll, scrollDeltaX), mScrollMaxY);
                    }
                }
            }
        }
        // Whether the accumulated scroll still follows the initial direction
        int totalDeltaXPrevious = Math.abs(totalDeltaX);
        if (totalDeltaXPrevious != 0) {
            // initialPreviousTotalDeltaX is never zero by this point, because a zero initial delta
            // gives a zero dx and a zero total, and that case takes the else branch. The integer
            // divisions give -1 or 1, so this compares the sign of the total with the sign of the
            // first delta.
            changeConsistent = (initialDeltaX/initialPreviousTotalDeltaX == totalDeltaX/totalDeltaXPrevious) ? true : false;
        } else {
            changeConsistent = true;
        }

        if (previousScrollDeltaX != 0) {
            // This only updates when dx is non-zero, so a zero delta keeps the last reversal flag.
            // It records whether this delta opposes the first delta of the gesture.
            this.directionChanged = (initialDeltaX/initialPreviousTotalDeltaX == dx/previousScrollDeltaX) ? false : true;
        }
        // Returns false once the accumulated total has crossed to the side opposite the initial
        // delta.
        return changeConsistent;
    }

    @Override
    public final boolean onVerticalScroll(MotionEvent event, int dy) {
        this.layout.trackVelocity(event);
        int scrollDeltaY = dy;

        // This sets the state the same way as the identical check a few lines below. The vertical
        // path otherwise mirrors onHorizontalScroll on the Y axis.
        if (scrollDeltaY != 0) {
            this.scrollState = SCROLL_STATE_SCROLL;
        }

        if (this.initialDeltaY == 0) {
            this.initialDeltaY = dy;
        }

        if (scrollDeltaY != 0) {
            this.scrollState = SCROLL_STATE_SCROLL;
        }

        // Check if the direction of the vertical scroll has been reversed.
        boolean changeConsistent;
        int previousTotalDeltaY = Math.abs(totalDeltaY);
        int previousScrollDeltaY = Math.abs(scrollDeltaY);
        int initialPreviousTotalDeltaY = Math.abs(initialDeltaY);

        changeConsistent = (totalDeltaY <= 0 && scrollDeltaY <= 0 ? true
                : false | totalDeltaY >= 0 && scrollDeltaY >= 0 ? true : false);

        if (!changeConsistent) {
            if (previousTotalDeltaY > previousScrollDeltaY) {
                totalDeltaY = (previousTotalDeltaY - previousScrollDeltaY)
                        * (totalDeltaY / previousTotalDeltaY);
            } else {
                scrollDeltaY = (scrollDeltaY / previousScrollDeltaY) * previousTotalDeltaY;
                totalDeltaY += scrollDeltaY;
            }
        } else {
            totalDeltaY = totalDeltaY + dy;
        }

        if (this.scrollState == SCROLL_STATE_SCROLL) {
            int currentScroll = this.layout.getScrollY();
            int mScrollMaxX = 0, mScrollMaxY = 0;

            if (!this.layout.inversedReading) {
                if (scrollDeltaY < 0) {
                    if (currentScroll > mScrollMaxY)
                        this.layout.scrollBy(mScrollMaxX, Math.max(-currentScroll, scrollDeltaY));
                } else if (scrollDeltaY > 0) {
                    // Once reaching the end, just scroll to make "snap".
                    int availableSize = this.layout.getChildAt(
                            this.layout.getChildCount() - 1).getBottom()
                            - currentScroll - this.layout.getHeight();
                    if (availableSize > 0) {
                        this.layout.scrollBy(mScrollMaxX, Math.min(availableSize, scrollDeltaY));
                    }
                }
            } else {
                if (scrollDeltaY < 0) {
                    // Once reaching the end, just scroll to make "snap".
                    int availableSize = this.layout.getChildAt(
                            this.layout.getChildCount() - 1).getTop()
                            - currentScroll;
                    if (availableSize < 0) {
                        this.layout.scrollBy(mScrollMaxX, Math.max(availableSize, scrollDeltaY));
                    }
                } else if (scrollDeltaY > 0) {
                    if (currentScroll < 0) {
                        this.layout.scrollBy(mScrollMaxX, Math.min(-currentScroll, scrollDeltaY));
                    }
                }
            }
        }

        // Whether the accumulated scroll still follows the initial direction
        int totalDeltaYPrevious = Math.abs(totalDeltaY);
        if (totalDeltaYPrevious != 0) {
            // The sign of the vertical total is compared with the sign of the first vertical
            // delta. Both values are -1 or 1 because the divisor is the absolute value of the
            // dividend.
            changeConsistent = (initialDeltaY/initialPreviousTotalDeltaY == totalDeltaY/totalDeltaYPrevious) ? true : false;
        } else {
            changeConsistent = true;
        }

        if (previousScrollDeltaY != 0) {
            this.directionChanged = (initialDeltaY/initialPreviousTotalDeltaY == dy/previousScrollDeltaY) ? false : true;
        }
        return changeConsistent;
    }

    @Override
    public final void handleEdgeRelease() {
        if (this.scrollState == SCROLL_STATE_SCROLL) {
            final VelocityTracker velocityTracker = this.layout.getVelocityTracker();
            // Velocities are computed in pixels per second, because the units argument is 1000 ms,
            // and they are capped by the layout's maximum velocity.
            velocityTracker.computeCurrentVelocity(1000, this.layout.getMaximumVelocity());

            final int velocityX = (int) velocityTracker.getXVelocity();
            final int velocityY = (int) velocityTracker.getYVelocity();
            final int currentScreen = this.layout.getCurrentScreen();
            final int snapSpeed = 700;
            // Despite the names, these are half the container's size. A drag longer than half a
            // page counts as a page change even with no fling.
            final int screenWidth = this.layout.getWidth() / 2;
            final int screenHeight = this.layout.getHeight() / 2;
            int whichScreen = -1;

            if (!this.layout.inversedReading) {
                if (this.layout.getOrientation() == LinearLayout.HORIZONTAL) {
                    // A positive velocity or a negative total means the user dragged toward the
                    // start, so the target is the previous screen. The && binds tighter than ||.
                    if (velocityX > snapSpeed || this.totalDeltaX < 0
                            && Math.abs(this.totalDeltaX) > screenWidth) {
                        // Check if there is a gesture to suggest a fling to the
                        // previous screen
                        if (currentScreen > 0) {
                            whichScreen = currentScreen - 1; // Previous
                        }
                    } else if (velocityX < -snapSpeed || this.totalDeltaX > 0
                            && this.totalDeltaX > screenWidth) {
                        // Check if there is a gesture to suggest a fling to the
                        // next screen
                        if (currentScreen < this.layout.getChildCount() - 1) {
                            whichScreen = currentScreen + 1; // Next
                        }
                    }
                } else {
                    if (velocityY > snapSpeed || this.totalDeltaY < 0
                            && Math.abs(this.totalDeltaY) > screenHeight) {
                        // Check if there is a gesture to suggest a fling to the
                        // previous screen
                        if (currentScreen > 0) {
                            whichScreen = currentScreen - 1; // Previous
                        }
                    } else if (velocityY < -snapSpeed || this.totalDeltaY > 0
                            && this.totalDeltaY > screenHeight) {
                        // Check if there is a gesture to suggest a fling to the
                        // next screen
                        if (currentScreen < this.layout.getChildCount() - 1) {
                            whichScreen = currentScreen + 1; // Next
                        }
                    }
                }
            } else {
                if (this.layout.getOrientation() == LinearLayout.HORIZONTAL) {
                    // In inversed reading the directions are mirrored, so a negative velocity or a
                    // positive total goes to the previous screen.
                    if (velocityX < -snapSpeed || this.totalDeltaX > 0
                            && this.totalDeltaX > screenWidth) {
                        // Check if there is a gesture to suggest a fling to the
                        // previous screen
                        if (currentScreen > 0) {
                            whichScreen = currentScreen - 1; // Previous
                        }
                    } else if (velocityX > snapSpeed || this.totalDeltaX < 0
                            && Math.abs(this.totalDeltaX) > screenWidth) {
                        // Check if there is a gesture to suggest a fling to the
                        // next screen
                        if (currentScreen < this.layout.getChildCount() - 1) {
                            whichScreen = currentScreen + 1; // Next
                        }
                    }
                } else {
                    if (velocityY < -snapSpeed || this.totalDeltaY > 0
                            && this.totalDeltaY > screenHeight) {
                        // Check if there is a gesture to suggest a fling to the
                        // previous screen
                        if (currentScreen > 0) {
                            whichScreen = currentScreen - 1; // Previous
                        }
                    } else if (velocityY > snapSpeed || this.totalDeltaY < 0
                            && Math.abs(this.totalDeltaY) > screenHeight) {
                        // Check if there is a gesture to suggest a fling to the
                        // next screen
                        if (currentScreen < this.layout.getChildCount() - 1) {
                            whichScreen = currentScreen + 1; // Next
                        }
                    }
                }
            }

            // A fast fling that changed direction or has no target stays on
            // the current screen.
            if (this.layout.getOrientation() == LinearLayout.HORIZONTAL && Math.abs(velocityX) > snapSpeed
                    || this.layout.getOrientation() == LinearLayout.VERTICAL && Math.abs(velocityY) > snapSpeed) {
                // A fast fling that reversed direction during the gesture stays on the current
                // screen. This also applies when no neighbour exists, such as at the first or last
                // page.
                if (this.directionChanged || whichScreen == -1) {
                    this.directionChanged = false;
                    whichScreen = currentScreen;
                }
            }

            // Reaching this branch with -1 means a slow, short drag, so the layout snaps to the
            // nearest page instead.
            if (whichScreen != -1)
                this.layout.smoothScrollToItem(this, whichScreen);
            else
                this.layout.snapToNearestPage(this);
            this.layout.releaseVelocityTracker();
        }
        // This is reset even when no scroll happened, so the next gesture starts from the
        // undefined state.
        this.scrollState = SCROLL_STATE_UNDEFINED;
    }

    @Override
    public final boolean onGestureDetected(GestureType gestureType, SwipeDirection swipeDirection) {
        // Clears all per-gesture accumulators before delegating, so that totals and initial
        // directions never carry over between gestures.
        this.totalDeltaX = 0;
        this.initialDeltaX = 0;
        this.totalDeltaY = 0;
        this.initialDeltaY = 0;
        this.directionChanged = false;
        
        return super.onGestureDetected(gestureType, swipeDirection);
    }

}
