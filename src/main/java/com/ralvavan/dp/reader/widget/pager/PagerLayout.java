/*
 * Arranges its children side by side, horizontally or vertically, each measured to the pager's
 * exact size and separated by marginViews pixels, and pages between them by scrolling the group
 * itself rather than moving the children. In inversed reading the children are laid out at
 * negative offsets, so the scroll position for every page is negated. Touch input drags the
 * content within the laid-out range, and releasing a drag either flings to the neighbouring page
 * or snaps to the nearest one through startAnimatedScroll. startAnimatedScroll starts a Scroller
 * that computeScroll steps frame by frame. currentPage is committed when an animation finishes in
 * computeScroll or by setCurrentScreen, PageChangeListeners hear onScrollStarted and
 * onPageSelected around those moves, and a single PagerScrollListener receives every scroll
 * change.
 */
package com.ralvavan.dp.reader.widget.pager;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.utils.EventListenerList;

import java.util.EventListener;

/**
 * This subclass of ViewGroup associates several child views together, layout them as a list.
 * No recycling.
 * The vertical/horizontal mode depends on {@link #orientation}, the spacing between views on {@link #marginViews}.
 * The top/left to bottom/right mode depends on {@link #inversedReading}
 */
public class PagerLayout extends ViewGroup
{

    /**
     * Registered through addPageChangeListener; notifyScrollStart and notifyPageSettled call every
     * registered listener, for animated moves and for jumps made by setCurrentScreen with notify
     * set.
     */
    public interface PageChangeListener extends EventListener
    {
        /**
         * Receives the clamped page index after computeScroll commits an animation's target, or
         * after setCurrentScreen jumps with notify set; it is not called when an animation ends on
         * the page it started from.
         */
        public abstract void onPageSelected(int newPage);

        /**
         * Fired when startAnimatedScroll heads for a page other than currentPage, and by
         * setCurrentScreen with notify set; it carries no page, since notifyScrollStart does not
         * pass its newPage on.
         */
        public abstract void onScrollStarted();
    }

    /**
     * Only one can be held, through setOnScrollListener; onScrollChanged calls it for every scroll
     * change, whether from dragging, animation or a jump.
     */
    public interface PagerScrollListener
    {
        /**
         * initialX/Y are the scroll position recorded when the latest animation started, offsetX/Y
         * the change since the previous scroll position, and newX/Y the new scroll position.
         */
        public abstract void onScrolled(
                int initialX,
                int initialY,
                int offsetX,
                int offsetY,
                int newX,
                int newY);
    }

    /**
     * Values for orientation. Layout and scroll math test only for HORIZONTAL, so any other value
     * behaves as vertical there, but a drag starts only for exactly HORIZONTAL or VERTICAL.
     */
    private static final int HORIZONTAL = 0;
    private static final int VERTICAL = 1;
    /** Minimum fling velocity (pixels per second) that moves to the neighbouring page */
    private static final int SNAP_VELOCITY = 700;

    /**
     * Index of the settled page. It is public, but every place in this class that sets it clamps
     * it between 0 and the last child index, and startAnimatedScroll compares targets against it
     * to decide whether to notify.
     */
    public int currentPage;
    protected Scroller scroller;
    /**
     * Distance in pixels a finger must move along the paging axis before a touch becomes a drag,
     * scaled for screen density by ViewConfiguration.
     */
    protected int touchSlop;
    protected float lastTouchX;
    protected float lastTouchY;
    /**
     * Extent of all pages in scroll coordinates, filled in by onLayout; getBounds returns this
     * same instance, so callers see later layouts update it.
     */
    protected Rect bounds;
    /**
     * Right and bottom hold the last child's left and top edges, the scroll position at which that
     * child is shown; left and top are set to zero.
     */
    protected Rect scrollBounds;
    /**
     * 0 while idle or before the touch slop is passed, 1 while dragging; only 1 lets ACTION_UP
     * fling or snap.
     */
    protected int touchState = 0;
    /**
     * Upper limit, in pixels per second, for the velocity computed when a drag ends.
     */
    protected int maximumVelocity;
    /**
     * Page an animation is heading to; set by startAnimatedScroll and reset by computeScroll once
     * the scroller has finished.
     */
    protected int targetScreen = INVALID_SCREEN;
    /**
     * Scroll position captured when the latest animation starts, reported as initialX/initialY to
     * the PagerScrollListener; drags and jumps leave it unchanged.
     */
    private int startScrollX;
    private int startScrollY;
    /**
     * Gap in pixels between consecutive pages; every offset for page n adds n times this value.
     */
    protected int marginViews;
    public int orientation;
    private boolean snapEnableWhenScaled;
    /**
     * When true, pages run toward negative coordinates: page n sits at -(n * (size + margin)) and
     * scroll positions are negative.
     */
    public boolean inversedReading;
    /** Marks that no scroll target is pending */
    private static final int INVALID_SCREEN = -1;
    /**
     * Holds the PageChangeListeners keyed by their class, as added and removed by
     * addPageChangeListener and removePageChangeListener.
     */
    protected EventListenerList listeners = new EventListenerList();
    protected PagerScrollListener onScrollListener;
    /**
     * Obtained by trackVelocity on the first touch event, and recycled after a drag ends or by
     * releaseVelocityTracker.
     */
    protected VelocityTracker velocityTracker;
    /**
     * When false, onTouchEvent returns false at once, so touches are not consumed and paging
     * happens only through the public scroll methods.
     */
    protected boolean activatedDefaultTouchEvent;
    /**
     * GestureListener tied to the running animation; set when a scroll starts and cleared by
     * notifyPageSettled after the listeners have run.
     */
    protected GestureListener currentItem;

    /**
     * Instantiates a new pager view
     * 
     * @param context the {@linkplain Context}
     */
    public PagerLayout(Context context)
    {
        super(context);
        initialize();
    }

    public PagerLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize();
    }

    /**
     * Shared by both constructors; the Rect and Scroller objects are created here so later methods
     * can use them directly.
     */
    private void initialize()
    {
        this.startScrollX = 0;
        this.startScrollY = 0;
        this.snapEnableWhenScaled = true;

        this.bounds = new Rect(0, 0, 0, 0);
        this.scrollBounds = new Rect();

        // A DecelerateInterpolator with factor 2 makes page animations start fast and slow down
        // toward the target; setScrollerInterpolator can replace it.
        this.scroller = new Scroller(getContext(), new DecelerateInterpolator(2));
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        this.touchSlop = configuration.getScaledTouchSlop();
        this.maximumVelocity = configuration.getScaledMaximumFlingVelocity();

        this.orientation = HORIZONTAL;
        this.inversedReading = false;
        this.marginViews = 0;
        this.activatedDefaultTouchEvent = true;
    }

    /**
     * Changes the gap without requesting a layout, so the new value takes effect at the next
     * layout and in the next scroll computation.
     */
    public void setMarginViews(int marginViews)
    {
        this.marginViews = marginViews;
    }

    public int getMarginViews()
    {
        return marginViews;
    }

    /**
     * Requests a layout only when the value actually changes; the scroll position is not
     * recomputed here, so a later snap or setCurrentScreen realigns the page.
     */
    public void setOrientation(int orientation)
    {
        if (this.orientation != orientation)
        {
            this.orientation = orientation;
            requestLayout();
        }
    }

    public int getOrientation()
    {
        return this.orientation;
    }

    /**
     * Requests a layout even when the value is unchanged; the scroll position is left as it is.
     */
    public void setInversedReading(boolean inversedReading)
    {
        this.inversedReading = inversedReading;
        requestLayout();
    }

    public Scroller getScroller()
    {
        return scroller;
    }

    public int getMaximumVelocity()
    {
        return maximumVelocity;
    }

    /**
     * A running animation is stopped first because a new Scroller replaces the old one;
     * targetScreen is not cleared, so computeScroll still commits that page on its next call.
     */
    public void setScrollerInterpolator(Interpolator interpolator)
    {
        if (!scroller.isFinished())
        {
            scroller.abortAnimation();
        }

        scroller = new Scroller(getContext(), interpolator);
    }

    /**
     * Called when the size of the pager changes; scrolls back to the current page
     * so the scroll position stays correct.
     * 
     * @param w Current width of this view.
     * @param h Current height of this view.
     * @param oldw Old width of this view.
     * @param oldh Old height of this view.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // Page n starts n * (size + margin) from the origin; for example, page 2 at width 1080
        // with a 16 pixel margin gives 2 * 1080 + 2 * 16 = 2192, or -2192 in inversed reading.
        int x = 0;
        int y = 0;

        if (!inversedReading)
        {
            if (orientation == HORIZONTAL)
            {
                x = (currentPage * w) + (currentPage * marginViews);
            }
            else
            {
                y = (currentPage * h) + (currentPage * marginViews);
            }

        }
        else
        {
            if (orientation == HORIZONTAL)
            {
                x = -((currentPage * w) + (currentPage * marginViews));
            }
            else
            {
                y = -((currentPage * h) + (currentPage * marginViews));
            }
        }

        // Jumping without animation keeps the current page in view after the pager's size changes.
        scrollTo(x, y);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // super records the pager's own measured size before the mode checks.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only exact sizes are accepted because every page takes the pager's own size; AT_MOST or
        // UNSPECIFIED specs throw.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY)
        {
            throw new IllegalStateException("ViewSwitcher can only be used in EXACTLY mode.");
        }

        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY)
        {
            throw new IllegalStateException("ViewSwitcher can only be used in EXACTLY mode.");
        }

        final int count = getChildCount();
        for (int i = 0; i < count; i++)
        {
            // Each child gets the parent's specs unchanged, so every page is exactly as large as
            // the pager.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Running sums of child sizes plus margins along each axis; only the one for the current
        // orientation grows.
        int offset_H = 0;
        int offset_V = 0;
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            final View child = getChildAt(i);

            // GONE children take no slot, so the following pages move up to close the gap.
            if (child.getVisibility() != View.GONE)
            {
                final int childWidth = child.getMeasuredWidth();
                final int childHeight = child.getMeasuredHeight();

                if (!inversedReading)
                {
                    if (orientation == HORIZONTAL)
                    {
                        child.layout(offset_H, 0, offset_H + childWidth, child.getMeasuredHeight());
                        offset_H = offset_H + childWidth + marginViews;
                    }
                    else
                    {
                        child.layout(0, offset_V, child.getMeasuredWidth(), offset_V + childHeight);
                        offset_V = offset_V + childHeight + marginViews;
                    }
                }
                else
                {
                    if (orientation == HORIZONTAL)
                    {
                        // In inversed reading the same offset is negated, so the second page sits
                        // one page plus margin to the left of the first, at -(w + margin).
                        child.layout(-offset_H, 0, -offset_H + childWidth, child.getMeasuredHeight());
                        offset_H = offset_H + childWidth + marginViews;
                    }
                    else
                    {
                        child.layout(0, -offset_V, child.getMeasuredWidth(), -offset_V + childHeight);
                        offset_V = offset_V + childHeight + marginViews;
                    }
                }
            }
        }

        // Bounds come from the last child in index order; with no children both rectangles keep
        // their previous values.
        int childCount2 = this.getChildCount();
        if (childCount2 > 0)
        {
            View lastChild = getChildAt(childCount2 - 1);
            this.scrollBounds.left = 0;
            this.scrollBounds.top = 0;
            // For normal reading, the last child's left or top edge is the largest scroll
            // position; three pages of width 1000 with a margin of 20 put it at 2040.
            this.scrollBounds.right = lastChild.getLeft();
            this.scrollBounds.bottom = lastChild.getTop();
            if (!inversedReading)
            {
                this.bounds.left = 0;
                this.bounds.top = 0;
                this.bounds.right = lastChild.getRight();
                this.bounds.bottom = lastChild.getBottom();
            }
            else
            {
                // In inversed reading the pages span from the last child's negative left and top
                // edges to the pager's own far edges.
                this.bounds.left = lastChild.getLeft();
                this.bounds.top = lastChild.getTop();
                this.bounds.right = getWidth();
                this.bounds.bottom = getHeight();
            }
        }

    }

    public Rect getBounds()
    {
        return bounds;
    }

    public Rect getScrollBounds()
    {
        return scrollBounds;
    }

    public void setActivatedDefaultTouchEvent(boolean active)
    {
        this.activatedDefaultTouchEvent = active;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (activatedDefaultTouchEvent)
        {
            // Every event, DOWN included, is fed to the tracker, so the velocity at UP covers the
            // whole gesture.
            trackVelocity(ev);
            final int action = ev.getAction();
            final float x = ev.getX();
            final float y = ev.getY();

            switch (action)
            {
                case MotionEvent.ACTION_DOWN:
                    final boolean wasScrolling = !scroller.isFinished();
                    if (wasScrolling)
                    {
                        scroller.abortAnimation();
                    }
                    lastTouchX = x;
                    lastTouchY = y;
                    // A finger landing during an animation stops the scroll where it is and counts
                    // as a drag, so releasing it snaps to a page. Otherwise scrolling only starts
                    // once a move passes the touch slop.
                    touchState = wasScrolling ? 1 : 0;
                    break;

                case MotionEvent.ACTION_UP:
                    // Only a drag ends in a fling or snap; a tap leaves the scroll position as it
                    // is.
                    if (touchState == 1)
                    {
                        // Velocities are in pixels per second, capped at maximumVelocity in either
                        // direction.
                        velocityTracker.computeCurrentVelocity(1000, maximumVelocity);

                        int velocityX = (int) velocityTracker.getXVelocity();
                        int velocityY = (int) velocityTracker.getYVelocity();
                        int nextScreen = INVALID_SCREEN;

                        if (!inversedReading)
                        {
                            // In normal reading, a finger moving right or down gives a positive
                            // velocity and goes back a page, and moving left or up goes forward;
                            // for example, a velocityX of 900 on page 3 picks page 2. At either
                            // end the index test fails and the touch snaps instead.
                            if (orientation == HORIZONTAL)
                            {
                                if ((velocityX > SNAP_VELOCITY) && (currentPage > 0))
                                    nextScreen = currentPage - 1;
                                else if ((velocityX < -SNAP_VELOCITY)
                                        && (currentPage < getChildCount() - 1))
                                    nextScreen = currentPage + 1;
                            }
                            else
                            {
                                if ((velocityY > SNAP_VELOCITY) && (currentPage > 0))
                                    nextScreen = currentPage - 1;
                                else if ((velocityY < -SNAP_VELOCITY)
                                        && (currentPage < getChildCount() - 1))
                                    nextScreen = currentPage + 1;
                            }
                        }
                        else
                        {
                            // Inversed reading flips the sign tests because pages lie toward
                            // negative coordinates, so a rightward fling moves to the next page.
                            if (orientation == HORIZONTAL)
                            {
                                if ((velocityX < -SNAP_VELOCITY) && (currentPage > 0))
                                    nextScreen = currentPage - 1;
                                else if ((velocityX > SNAP_VELOCITY)
                                        && (currentPage < getChildCount() - 1))
                                    nextScreen = currentPage + 1;
                            }
                            else
                            {
                                if ((velocityY < -SNAP_VELOCITY) && (currentPage > 0))
                                    nextScreen = currentPage - 1;
                                else if ((velocityY > SNAP_VELOCITY)
                                        && (currentPage < getChildCount() - 1))
                                    nextScreen = currentPage + 1;
                            }
                        }
                        // Flings below SNAP_VELOCITY, or toward a neighbour that does not exist,
                        // fall back to whichever page is nearest the current scroll.
                        if (nextScreen != INVALID_SCREEN)
                        {
                            smoothScrollToPage(nextScreen);
                        }
                        else
                        {
                            snapToNearestPage(null);
                        }
                        // Recycling here gives the next gesture an empty history; trackVelocity
                        // obtains a fresh tracker on the next event.
                        if (velocityTracker != null)
                        {
                            velocityTracker.recycle();
                            velocityTracker = null;
                        }
                    }
                    touchState = 0;
                    break;

                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture ends the drag without snapping, leaving the scroll where
                    // the finger left it.
                    touchState = 0;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Distances are measured from lastTouchX/Y, which stay at the DOWN point until
                    // a drag starts, so the slop applies to the total movement.
                    final int xDiff = (int) Math.abs(x - lastTouchX);
                    final int yDiff = (int) Math.abs(y - lastTouchY);

                    boolean xMoved = xDiff > touchSlop;
                    boolean yMoved = yDiff > touchSlop;
                    // Only movement along the paging axis starts a drag; movement across it is
                    // ignored.
                    if ((xMoved && orientation == HORIZONTAL)
                            || (yMoved && orientation == VERTICAL))
                    {
                        touchState = 1;
                    }
                    if (touchState == 1)
                    {
                        // Deltas are previous minus current position, so a finger moving left or
                        // up gives a positive delta and scrolls toward later pages in normal
                        // reading.
                        int deltaY = (int) (lastTouchY - y);
                        int deltaX = (int) (lastTouchX - x);
                        lastTouchX = x;
                        lastTouchY = y;

                        int scrollX = getScrollX();
                        int scrollY = getScrollY();

                        int deltaYToScroll = 0;
                        int deltaXToScroll = 0;

                        if (!inversedReading)
                        {
                            if (orientation == HORIZONTAL)
                            {
                                // The clamp keeps scrollX between 0 and the point where the last
                                // page's right edge meets the view's right edge; with a last right
                                // edge of 3040, width 1000 and scrollX 2000, a delta of 100
                                // scrolls only 40.
                                if (deltaX < 0)
                                {
                                    if (scrollX > 0)
                                    {
                                        deltaXToScroll = Math.max(-scrollX, deltaX);
                                    }
                                }
                                else if (deltaX > 0)
                                {
                                    final int availableToScroll =
                                            getChildAt(getChildCount() - 1).getRight() - scrollX
                                                    - getWidth();
                                    if (availableToScroll > 0)
                                    {
                                        deltaXToScroll = Math.min(availableToScroll, deltaX);
                                    }
                                }
                            }
                            else
                            {
                                // Same clamp along Y: scrollY stays between 0 and the last page's
                                // bottom minus the view height.
                                if (deltaY < 0)
                                {
                                    if (scrollY > 0)
                                    {
                                        deltaYToScroll = Math.max(-scrollY, deltaY);
                                    }
                                }
                                else if (deltaY > 0)
                                {
                                    final int availableToScroll =
                                            getChildAt(getChildCount() - 1).getBottom() - scrollY
                                                    - getHeight();

                                    if (availableToScroll > 0)
                                    {
                                        deltaYToScroll = Math.min(availableToScroll, deltaY);
                                    }
                                }
                            }
                        }
                        else
                        {
                            // The inversed clamp keeps scrollX between the last page's negative
                            // left edge and 0; with a last left edge of -2040 and scrollX -2000, a
                            // delta of -100 becomes -40.
                            if (orientation == HORIZONTAL)
                            {
                                if (deltaX < 0)
                                {
                                    final int availableToScroll =
                                            getChildAt(getChildCount() - 1).getLeft() - scrollX;
                                    if (availableToScroll < 0)
                                    {
                                        deltaXToScroll = Math.max(availableToScroll, deltaX);
                                    }
                                }
                                else if (deltaX > 0)
                                {
                                    if (scrollX < 0)
                                    {
                                        deltaXToScroll = Math.min(-scrollX, deltaX);
                                    }
                                }
                            }
                            else
                            {
                                if (deltaY < 0)
                                {
                                    final int availableToScroll =
                                            getChildAt(getChildCount() - 1).getTop() - scrollY;
                                    if (availableToScroll < 0)
                                    {
                                        deltaYToScroll = Math.max(availableToScroll, deltaY);
                                    }
                                }
                                else if (deltaY > 0)
                                {
                                    if (scrollY < 0)
                                    {
                                        deltaYToScroll = Math.min(-scrollY, deltaY);
                                    }
                                }
                            }
                        }
                        // Deltas that hit a limit are 0 by this point, so the content stops at the
                        // ends instead of scrolling past them.
                        scrollBy(deltaXToScroll, deltaYToScroll);
                    }
                    break;

                default:
                    break;
            }

            // Returning true claims the whole gesture, so later MOVE and UP events keep arriving
            // here.
            return true;
        }

        return false;
    }

    /**
     * Picks the page whose slot holds the point half a page past the current scroll, then animates
     * there and passes the item on to the listeners. Nothing happens while the width or height is
     * still 0, which also guards the division.
     */
    public final void snapToNearestPage(GestureListener item)
    {
        int screenWidth = getWidth();
        int screenHeight = getHeight();
        int whichScreen;

        if (!inversedReading)
        {
            if (orientation == HORIZONTAL)
            {
                if (screenWidth > 0)
                {
                    // Adding half a page rounds to the nearest page: with width 1000 and margin
                    // 20, scrollX 1400 gives 1900 / 1020 = 1, while 1600 gives 2100 / 1020 = 2.
                    whichScreen = (getScrollX() + (screenWidth / 2)) / (screenWidth + marginViews);
                    int newDuration = 1000;
                    startAnimatedScroll(item, whichScreen, newDuration);
                }
            }
            else
            {
                if (screenHeight > 0)
                {
                    whichScreen =
                            (getScrollY() + (screenHeight / 2)) / (screenHeight + marginViews);
                    int newDuration = 1000;
                    startAnimatedScroll(item, whichScreen, newDuration);
                }
            }
        }
        else
        {
            if (orientation == HORIZONTAL)
            {
                if (screenWidth > 0)
                {
                    // The scroll is negated first, so the same rounding works on the positive
                    // distance from page 0.
                    whichScreen =
                            ((-getScrollX() + (screenWidth / 2)) / (screenWidth + marginViews));
                    int newDuration = 1000;
                    startAnimatedScroll(item, whichScreen, newDuration);
                }
            }
            else
            {
                if (screenHeight > 0)
                {
                    whichScreen =
                            ((-getScrollY() + (screenHeight / 2)) / (screenHeight + marginViews));
                    int newDuration = 1000;
                    startAnimatedScroll(item, whichScreen, newDuration);
                }
            }
        }
    }

    /**
     * Both helpers pass a base duration of 1000 ms, which startAnimatedScroll scales by the
     * distance to travel.
     */
    public final void smoothScrollToPage(int whichScreen)
    {
        int newDuration = 1000;
        startAnimatedScroll(null, whichScreen, newDuration);
    }

    public final void smoothScrollToItem(GestureListener item, int whichScreen)
    {
        int newDuration = 1000;
        startAnimatedScroll(item, whichScreen, newDuration);
    }

    /**
     * The request is ignored while a previous animation is still running, so it neither restarts
     * nor redirects that animation.
     */
    public final void startAnimatedScroll(GestureListener item, int whichScreen, long durationMs)
    {
        if (scroller.isFinished())
        {
            int startX = 0, startY = 0, deltaX = 0, deltaY = 0;
            currentItem = item;
            // Clamps into the valid page range; with no children the min gives -1 and the max
            // raises it to 0.
            whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
            targetScreen = whichScreen;
            // Call event start scroll
            if (targetScreen != currentPage)
            {
                notifyScrollStart(item, targetScreen);
            }

            if (!inversedReading)
            {
                if (orientation == HORIZONTAL)
                {
                    startX = getScrollX();
                    // The target scroll for page n minus the current scroll gives the distance to
                    // travel.
                    deltaX =
                            (whichScreen * getWidth()) + (whichScreen * marginViews)
                                    - getScrollX();
                    // Duration is proportional to the distance in page widths: 510 pixels on a
                    // 1000 pixel page with a 1000 ms base lasts 510 ms, and a zero distance gives
                    // a zero duration.
                    durationMs = (int) (Math.abs(deltaX) / (float) getWidth() * durationMs);
                }
                else
                {
                    startY = getScrollY();
                    deltaY =
                            (whichScreen * getHeight()) + (whichScreen * marginViews)
                                    - getScrollY();
                    durationMs = (int) (Math.abs(deltaY) / (float) getWidth() * durationMs);
                }
            }
            else
            {
                if (orientation == HORIZONTAL)
                {
                    startX = getScrollX();
                    deltaX =
                            -(whichScreen * getWidth()) - (whichScreen * marginViews)
                                    - getScrollX();
                    durationMs = (int) (Math.abs(deltaX) / (float) getWidth() * durationMs);
                }
                else
                {
                    startY = getScrollY();
                    deltaY =
                            -(whichScreen * getHeight()) - (whichScreen * marginViews)
                                    - getScrollY();
                    durationMs = (int) (Math.abs(deltaY) / (float) getWidth() * durationMs);
                }
            }

            // Recorded for onScrollChanged, which reports it as the initial position of this move.
            startScrollX = getScrollX();
            startScrollY = getScrollY();

            scroller.startScroll(startX, startY, deltaX, deltaY, (int) durationMs);
            // invalidate triggers a redraw, and its computeScroll call steps the Scroller.
            invalidate();
        }

    }

    /**
     * newPage is not passed on; listeners learn the page only later, through onPageSelected.
     */
    public void notifyScrollStart(GestureListener item, int newPage)
    {
        currentItem = item;
        PageChangeListener[] pageListeners = listeners.getListeners(PageChangeListener.class);
        for (PageChangeListener pageListener : pageListeners)
        {
            pageListener.onScrollStarted();
        }
    }

    /**
     * currentItem is cleared only after the listeners run, ending the link between the finished
     * scroll and its item.
     */
    public void notifyPageSettled(GestureListener item, int newPage)
    {
        // Call event page changed
        PageChangeListener[] pageListeners = listeners.getListeners(PageChangeListener.class);
        for (PageChangeListener pageListener : pageListeners)
        {
            pageListener.onPageSelected(newPage);
        }
        currentItem = null;
    }

    @Override
    public void computeScroll()
    {
        // While the animation runs, each frame moves to the scroller's position and posts another
        // redraw, which calls this method again.
        if (scroller.computeScrollOffset())
        {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
        else if (targetScreen != currentPage && targetScreen != INVALID_SCREEN)
        {
            // Clamped again in case children were removed while the animation ran.
            currentPage = Math.max(0, Math.min(targetScreen, getChildCount() - 1));

            // Notify the listeners
            notifyPageSettled(currentItem, currentPage);
            targetScreen = INVALID_SCREEN;
        }
        else if (targetScreen == currentPage && targetScreen != INVALID_SCREEN)
        {
            // An animation back to the page already shown ends silently: the target is cleared
            // without calling onPageSelected.
            targetScreen = INVALID_SCREEN;
        }
    }

    /**
     * Implementation of {@link View#onScrollChanged(int, int, int, int)}
     * Use to call the original onScrollChanged and PagerScrollListener
     * 
     * @param l Current horizontal scroll origin.
     * @param t Current vertical scroll origin.
     * @param oldl Previous horizontal scroll origin.
     * @param oldt Previous vertical scroll origin.
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        // startScrollX/Y change only when an animation starts, so during a drag these values still
        // hold the start of the latest animation, or 0 before any animation.
        int previousScrollX = startScrollX;
        int previousScrollY = startScrollY;

        if (onScrollListener != null)
        {
            // The arguments go out as the animation start, then the change since the previous
            // scroll, then the new scroll, matching the order of the onScrolled parameters.
            onScrollListener.onScrolled(previousScrollX, previousScrollY, l - oldl, t - oldt, l, t);
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }

    public int getCurrentScreen()
    {
        return currentPage;
    }

    /**
     * Same as setCurrentScreen(currentScreen, true): listeners hear onScrollStarted, then
     * onPageSelected.
     */
    public void setCurrentScreen(int currentScreen)
    {
        setCurrentScreen(currentScreen, true);
    }

    public void setCurrentScreen(int currentScreen, boolean notify)
    {
        // Clamped like animation targets. A running animation is not stopped, so later frames keep
        // moving toward its target, and computeScroll may still commit that page afterwards.
        this.currentPage = Math.max(0, Math.min(currentScreen, getChildCount() - 1));
        if (notify)
        {
            notifyScrollStart(null, currentPage);
        }

        int x = 0;
        int y = 0;

        if (!inversedReading)
        {
            if (orientation == HORIZONTAL)
            {
                x = (currentPage * getWidth()) + (currentPage * marginViews);
            }
            else
            {
                y = (currentPage * getHeight()) + (currentPage * marginViews);
            }

        }
        else
        {
            if (orientation == HORIZONTAL)
            {
                x = -((currentPage * getWidth()) + (currentPage * marginViews));
            }
            else
            {
                y = -((currentPage * getHeight()) + (currentPage * marginViews));
            }
        }

        // Moves at once, without the Scroller, using the view's current size.
        scrollTo(x, y);

        if (notify)
        {
            notifyPageSettled(null, currentPage);
        }
        invalidate();
    }

    public final void addPageChangeListener(PageChangeListener listener)
    {
        listeners.add(PageChangeListener.class, listener);
    }

    public final void removePageChangeListener(PageChangeListener listener)
    {
        listeners.remove(PageChangeListener.class, listener);
    }

    public void setOnScrollListener(PagerScrollListener onScrollListener)
    {
        this.onScrollListener = onScrollListener;
    }

    /**
     * Called for each touch event; a tracker is obtained on first use.
     */
    public final void trackVelocity(MotionEvent event)
    {
        if (velocityTracker == null)
        {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    public VelocityTracker getVelocityTracker()
    {
        return velocityTracker;
    }

    /**
     * Does nothing when no tracker is held.
     */
    public final void releaseVelocityTracker()
    {
        if (velocityTracker != null)
        {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    public void setSnapEnableWhenScaled(boolean enableWhenScaled)
    {
        this.snapEnableWhenScaled = enableWhenScaled;
    }

    public boolean isSnapEnableWhenScaled()
    {
        return snapEnableWhenScaled;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Stopping the scroller leaves targetScreen set, so the next computeScroll still commits
        // that page and notifies the listeners.
        if (!scroller.isFinished())
        {
            scroller.abortAnimation();
        }
    }
}
