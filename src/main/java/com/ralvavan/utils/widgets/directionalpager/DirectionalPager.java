package com.ralvavan.utils.widgets.directionalpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import com.ralvavan.utils.widgets.LayoutDirectionCompat;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Base class for paginated AdapterViews displaying their items along a chosen
 * orientation. <b>The size of one cell, the snapping points and the bounds for
 * the scroll offset are calculated and updated automatically upon layout.</b>
 */
public class DirectionalPager extends AdapterView<ListAdapter> implements LayoutDirectionCompat.LayoutDirectionViewCompat {

    public static final int DEFAULT_MIN_VELOCITY_FOR_SWIPE = 1000;
    public static final int DEFAULT_VELOCITY = 800;
    public static final int ANIMS_DEF_DURATION = 250;
    public static final boolean DEBUG = false;

    /**
     * Internal class used as a ghetto to store views that have been removed
     * (and detached) from parent. These views can be convinently recycled by
     * the adapter before being added again to parent.
     */
    public static class RecycleBin {

        protected Queue<View> _recyclable = new LinkedList<View>();

        /**
         * Adds a recyclable view to this bin
         *
         * @param view A view provided by the adapter, previously detached from
         * parent.
         */
        public void offer(View view) {
            _recyclable.offer(view);
        }

        /**
         * Retrieves a recyclable view from this bin.
         *
         * @return A view provided by the adapter, previously detached from
         * parent and ready to be recycled.
         */
        public View poll() {
            return _recyclable.poll();
        }

    }

    /**
     * Listen for scroll events and position changes. Received events are not
     * debounced.
     */
    public interface OnScrollChangeListener {

        /**
         * <b>Always</b> called when the view is scrolled, and simultaneously
         * with {@link OnCellChangeListener#onCellCentered onCellCentered} if
         * the current cell changed.
         * <p>
         * Use this callback for instanteous and continuous information about
         * the current scroll position.
         *
         * @param currentCell The position of the current cell.
         * @param scrollOffset The current scroll offset.
         * @param caller The DirectionalPager whose item scrolled.
         */
        public void onScrollChanged(int currentCell, int scrollOffset, DirectionalPager caller);
    }

    /**
     * Listen for centering or selection events. Received events are not
     * debounced. There are no events if snapping is disabled.
     */
    public interface OnCellChangeListener {

        /**
         * Called when a cell becomes centered. Stopped scrolling means centered
         * iff snapping is on (see
         * {@link DirectionalPager#enableSnap(boolean)}).
         *
         * @param centeredCell The position of the centered cell.
         * @param centeredView The view of the centered cell.
         * @param caller The DirectionalPager whose item is centered.
         */
        public void onCellCentered(int centeredCell, View centeredView, DirectionalPager caller);

        /**
         * Called when a new cell is selected. Selection depends on the current
         * scroll offset and hence, to the scroll direction.
         *
         * @param selectedCell The position of the selected cell.
         * @param selectedView The view of the selected cell.
         * @param caller The DirectionalPager whose item is selected.
         */
        public void onCellSelected(int selectedCell, View selectedView, DirectionalPager caller);
    }

    protected final DataSetObserver _observer = new DataObserver();
    protected ListAdapter _adapter;
    protected Orientation _orientation;
    protected float _cellsRatio;
    protected int _cellSpacing;
    protected boolean _enableSnap;
    protected boolean _enableCentering;
    protected boolean _enableSimpleSwipe;
    protected boolean _disableOverscrollOnOrientationAxis;
    protected boolean _disableOverscrollOnOtherAxis;
    protected int _minVelocityForSwipe;
    protected int _velocity;
    protected int _currentCell;
    protected int _cellOnDown;
    protected int _firstCell;
    protected int _lastCell;
    protected int _sideCellCount;
    protected int _measuredCellSize;
    protected int _cachedScrollMinX;
    protected int _cachedScrollMaxX;
    protected int _cachedScrollMinY;
    protected int _cachedScrollMaxY;
    /** This flag is to distinguish fling event from snap operation. */
    @SuppressWarnings("FieldCanBeLocal")
    protected boolean _scrolling;
    public OverScroller _scroller;
    /** This boolean is to distinguish scroller scrolling from smooth scroller */
    protected boolean _snapping;
    protected RecycleBin _recycleBin;
    protected SparseArray<View> _displayedViews;
    protected VelocityTracker _velocityTracker;
    protected Point _lastScrollMove;
    protected Point _lastDown;
    protected Point _moveSum;
    protected Runnable _currentSmoothScrollCallback;
    protected LayoutDirectionCompat.Directions _layoutDirection;
    protected OnCellChangeListener _listener;
    protected OnScrollChangeListener _scrollListener;
    private Paint _debugPaint = new Paint() {
        {
            setColor(0xffff0000);
        }
    };

    /**
     * Creates a pager with its own RecycleBin.
     *
     * @param context Your activity's context.
     */
    public DirectionalPager(Context context) {
        this(context, new RecycleBin());
    }

    public DirectionalPager(Context context, RecycleBin bin) {
        super(context);

        _cellsRatio = 1.f;
        _cellSpacing = 0;
        _enableSnap = true;
        _enableCentering = _enableSnap;
        _enableSimpleSwipe = false;
        _disableOverscrollOnOrientationAxis = false;
        _disableOverscrollOnOtherAxis = true;
        _velocity = DEFAULT_VELOCITY;
        _minVelocityForSwipe = DEFAULT_MIN_VELOCITY_FOR_SWIPE;
        _currentCell = 0;
        _cellOnDown = _currentCell;
        _firstCell = 0;
        _lastCell = 0;
        _sideCellCount = 0;
        _scrolling = false;
        _snapping = false;
        _layoutDirection = LayoutDirectionCompat.Directions.LTR;
        _orientation = Orientation.HORIZONTAL;
        _displayedViews = new SparseArray<View>();
        _velocityTracker = null;
        _lastScrollMove = new Point();
        _lastDown = new Point();
        _moveSum = new Point();
        _currentSmoothScrollCallback = null;

        _scroller = new OverScroller(context);
        _recycleBin = bin;
        setWillNotDraw(false);
    }

    @Override
    public int getSelectedItemPosition() {
        return _currentCell;
    }

    @Override
    public ListAdapter getAdapter() {
        return _adapter;
    }

    /**
     * Sets the data behind this DirectionalPager.
     *
     * @param adapter The ListAdapter which is responsible for maintaining the
     * data backing this DirectionalPager and for producing a view to represent
     * an item in that data set.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter is rejected; much of this class reads _adapter.getCount() without a null
        // check.
        if (adapter == null) {
            throw new IllegalArgumentException();
        }

        // The previous adapter's views are recycled and detached before the new adapter is
        // registered; the same bin then feeds convertViews to the new adapter.
        if (_adapter != null) {
            _adapter.unregisterDataSetObserver(_observer);
            recycleDisplayedCells();
            removeAllViewsInLayout();
            _displayedViews.clear();
        }
        _adapter = adapter;
        _adapter.registerDataSetObserver(_observer);
        computeCellSizeAndScrollBounds();
        requestLayoutIfNeeded();
    }

    @Override
    public View getSelectedView() {
        return _displayedViews.get(_currentCell);
    }

    /**
     * {@inheritDoc}
     * <b>Note:</b> Jumps to the position without animation.
     */
    @Override
    public void setSelection(int position) {
        // Any running animation is stopped first so computeScroll cannot move the view away from
        // the jump target.
        _scroller.abortAnimation();
        recycleDisplayedCells();
        removeAllViewsInLayout();
        _displayedViews.clear();

        // The current cell is set before the jump so that onScrollChanged sees no change in
        // position and does not recycle anything.
        _currentCell = position;
        scrollToPosition(position);
        addDisplayedCells();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        // While the scroller is still running, keep scrolling and redrawing; when it ends, a free
        // scroll that is not already snapping triggers a snap, and a finished snap reports
        // selection and runs the pending callback once.
        if (_scroller.computeScrollOffset()) {
            scrollTo(_scroller.getCurrX(), _scroller.getCurrY());
            postInvalidate();
        } else if (!_scrolling && !_snapping) {
            snap();
        } else if (_snapping) {
            // Cleared before the callback runs, so a callback that starts a new smooth scroll can
            // set the flag again.
            _snapping = false;
            dispatchCellSelected();
            if (_currentSmoothScrollCallback != null) {
                _currentSmoothScrollCallback.run();
                _currentSmoothScrollCallback = null;
            }
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Runs on every scroll change, including during flings and snaps, so the window of
        // attached cells follows the scroll.
        int position = getPositionFromCurrentScrollOffset();

        if (position == INVALID_POSITION) {
            snap();
        } else if (position != _currentCell) {
            // The window is computed from the old current cell, so only cells leaving it in the
            // scroll direction are recycled before the new cell becomes current.
            int cellStartIndex = Math.max(0, _currentCell - _sideCellCount);
            int cellEndIndex = Math.min(_adapter.getCount(), _currentCell + _sideCellCount + 1);

            // Recycle cells
            if (position > _currentCell) {
                for (int i = _firstCell; i < cellStartIndex; ++i) {
                    recycleCell(i);
                }
            } else if (position < _currentCell) {
                // Iterates down from _lastCell; recycleCell moves _lastCell itself, but the loop
                // bound was read once at the start.
                for (int i = _lastCell; i >= cellEndIndex; --i) {
                    recycleCell(i);
                }
            }

            // _currentCell must be updated before addDisplayedCells, which builds the window
            // around it.
            _currentCell = position;
            dispatchCellCentered();
            addDisplayedCells();
        }
        if (_scrollListener != null) {
            _scrollListener.onScrollChanged(_currentCell, getScroll(), DirectionalPager.this);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Obtained on attach and recycled on detach, so the tracker is only valid while the view
        // is attached.
        _velocityTracker = VelocityTracker.obtain();
        if (_adapter != null) {
            addDisplayedCells();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        _velocityTracker.recycle();
        recycleDisplayedCells();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Interrupt smooth scroller
                _scroller.forceFinished(true);

                // Cache coordinates
                _lastDown.set((int) event.getX(), (int) event.getY());
                _lastScrollMove.set((int) event.getX(), (int) event.getY());
                // Remembering the cell at touch-down limits simple swipe to one cell away from
                // where the gesture began.
                _cellOnDown = _currentCell;
                _scrolling = true;

                result = true;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Moves are ignored while a programmatic snap or smooth scroll is running.
                if (!_snapping) {
                    // Deltas are last minus current, so a finger moving left gives a positive
                    // scroll delta.
                    int deltaDirection = (int) (_lastScrollMove.x - event.getX());
                    int deltaOrthogonal = (int) (_lastScrollMove.y - event.getY());

                    // Keep parents from intercepting while scrolling along
                    // the orientation axis
                    if ((_orientation == Orientation.HORIZONTAL && Math.abs(deltaDirection) > Math.abs(deltaOrthogonal))
                            || (_orientation == Orientation.VERTICAL && Math.abs(deltaOrthogonal) > Math.abs(deltaDirection))) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }

                    _velocityTracker.addMovement(event);

                    if (_disableOverscrollOnOrientationAxis || _disableOverscrollOnOtherAxis || _enableSimpleSwipe) {
                        // Clamp or damp the destination depending on the
                        // overscroll and swipe settings
                        int dstScrollX = getScrollX() + deltaDirection;
                        int dstScrollY = getScrollY() + deltaOrthogonal;

                        if (_disableOverscrollOnOrientationAxis) {
                            if (_orientation == Orientation.HORIZONTAL) {
                                dstScrollX = Math.max(_cachedScrollMinX, dstScrollX);
                                dstScrollX = Math.min(_cachedScrollMaxX, dstScrollX);
                            } else {
                                dstScrollY = Math.max(_cachedScrollMinY, dstScrollY);
                                dstScrollY = Math.min(_cachedScrollMaxY, dstScrollY);
                            }
                        } else {
                            // Add a weak resistance to overscroll
                            // gesture
                            if (getScrollX() < _cachedScrollMinX && deltaDirection < 0
                                    || getScrollX() > _cachedScrollMaxX && deltaDirection > 0) {
                                // Past a bound and moving further out, only a fifth of the finger
                                // movement is applied: 50 px of drag moves 10 px.
                                dstScrollX = getScrollX() + deltaDirection / 5;
                            }
                            if (getScrollY() < _cachedScrollMinY && deltaOrthogonal < 0
                                    || getScrollY() > _cachedScrollMaxY && deltaOrthogonal > 0) {
                                dstScrollY = getScrollY() + deltaOrthogonal / 5;
                            }
                        }

                        if (_disableOverscrollOnOtherAxis) {
                            if (_orientation == Orientation.HORIZONTAL) {
                                dstScrollY = Math.min(_cachedScrollMaxY, dstScrollY);
                                dstScrollY = Math.max(_cachedScrollMinY, dstScrollY);
                            } else {
                                dstScrollX = Math.min(_cachedScrollMaxX, dstScrollX);
                                dstScrollX = Math.max(_cachedScrollMinX, dstScrollX);
                            }
                        } else {
                            // Add a weak resistance to overscroll
                            // gesture
                            if (getScrollX() < _cachedScrollMinX || getScrollX() > _cachedScrollMaxX) {
                                dstScrollX = getScrollX() + deltaDirection / 5;
                            }
                            if (getScrollY() < _cachedScrollMinY || getScrollY() > _cachedScrollMaxY) {
                                dstScrollY = getScrollY() + deltaOrthogonal / 5;
                            }
                        }

                        if (_enableSimpleSwipe) {
                            if (_orientation == Orientation.HORIZONTAL) {
                                // Clamps the drag to within one cell size of the touch-down cell's
                                // offset.
                                dstScrollX = Math.min(getScrollOffsetFromPosition(_cellOnDown) + _measuredCellSize, dstScrollX);
                                dstScrollX = Math.max(getScrollOffsetFromPosition(_cellOnDown) - _measuredCellSize, dstScrollX);
                            } else if (_orientation == Orientation.VERTICAL) {
                                dstScrollY = Math.min(getScrollOffsetFromPosition(_cellOnDown) + _measuredCellSize, dstScrollY);
                                dstScrollY = Math.max(getScrollOffsetFromPosition(_cellOnDown) - _measuredCellSize, dstScrollY);
                            }
                        }

                        scrollTo(dstScrollX, dstScrollY);
                    } else {
                        scrollBy(deltaDirection, deltaOrthogonal);
                    }

                    awakenScrollBars();

                    _lastScrollMove.set((int) event.getX(), (int) event.getY());
                    result = true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // If the finger stays at the same place, just snap the
                // view
                if (!_lastDown.equals(_lastScrollMove)) {
                    _velocityTracker.computeCurrentVelocity(_velocity);
                    _scrolling = false;
                    int vx = (int) _velocityTracker.getXVelocity();
                    int vy = (int) _velocityTracker.getYVelocity();
                    getParent().requestDisallowInterceptTouchEvent(false);

                    int scrollXOvershoot = 0;
                    int scrollYOvershoot = 0;
                    final int scrollX = getScrollX();
                    final int scrollY = getScrollY();

                    if (_orientation == Orientation.HORIZONTAL) {
                        // Compute overscroll if needed
                        if (!_disableOverscrollOnOrientationAxis) {
                            if (scrollX < _cachedScrollMinX) {
                                scrollXOvershoot = Math.abs(scrollX);
                            } else if (scrollX > _cachedScrollMaxX) {
                                // Overshoot is the distance past the max bound, given to the fling
                                // as the allowed overscroll.
                                scrollXOvershoot = Math.abs(scrollX) - _cachedScrollMaxX;
                            }
                        }
                        if (!_disableOverscrollOnOtherAxis) {
                            scrollYOvershoot = Math.abs(scrollY);
                        }
                    } else if (_orientation == Orientation.VERTICAL) {
                        // Compute overscroll if needed
                        if (!_disableOverscrollOnOrientationAxis) {
                            if (scrollY < _cachedScrollMinY) {
                                scrollYOvershoot = Math.abs(scrollY);
                            } else if (scrollY > _cachedScrollMaxY) {
                                scrollYOvershoot = Math.abs(scrollY) - _cachedScrollMaxY;
                            }
                        }
                        if (!_disableOverscrollOnOtherAxis) {
                            scrollXOvershoot = Math.abs(scrollX);
                        }
                    }

                    if (_enableSimpleSwipe) {
                        // Move at most one cell, depending on the velocity,
                        // then snap
                        if (_cellOnDown == _currentCell) {
                            if (_orientation == Orientation.HORIZONTAL) {
                                // A positive velocity (finger moving toward larger x) goes back
                                // one cell; the result is clamped to the adapter range.
                                if (vx > _minVelocityForSwipe) {
                                    _currentCell = Math.max(0, _currentCell - 1);
                                } else if (vx < -_minVelocityForSwipe) {
                                    _currentCell = Math.min(_adapter.getCount() - 1, _currentCell + 1);
                                }
                            } else if (_orientation == Orientation.VERTICAL) {
                                if (vy > _minVelocityForSwipe) {
                                    _currentCell = Math.max(0, _currentCell - 1);
                                } else if (vy < -_minVelocityForSwipe) {
                                    _currentCell = Math.min(_adapter.getCount() - 1, _currentCell + 1);
                                }
                            }
                        }
                        snap();
                    } else if (scrollX < _cachedScrollMinX || scrollX > _cachedScrollMaxX
                            || scrollY < _cachedScrollMinY || scrollY > _cachedScrollMaxY) {
                        // User scrolling out of bounds
                        // Snap immediately
                        snap();
                    } else {
                        _scroller.forceFinished(true);
                        // Velocities are negated because scroll offsets move opposite to the
                        // finger.
                        _scroller.fling(scrollX, scrollY, -vx, -vy, //
                                _cachedScrollMinX, _cachedScrollMaxX, //
                                _cachedScrollMinY, _cachedScrollMaxY, //
                                scrollXOvershoot, scrollYOvershoot);
                        postInvalidate();
                    }
                    result = true;
                } else {
                    snap();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                _velocityTracker.clear();
                _scroller.forceFinished(true);
                snap();
                getParent().requestDisallowInterceptTouchEvent(false);
                result = true;
                break;
            }

        }

        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = super.onInterceptTouchEvent(event);

        // Ignore multitouch
        if (event.getPointerCount() == 1) {
            switch (event.getActionMasked()) {

                case MotionEvent.ACTION_DOWN: {
                    _moveSum.x = 0;
                    _moveSum.y = 0;
                    // If no animation is running, the down is handled right away so move deltas
                    // start from this touch; during a fling or snap the event is intercepted to
                    // stop it.
                    if (_scroller.isFinished()) {
                        onTouchEvent(event);
                    } else {
                        // Intercept while a fling or snap is running
                        result = true;
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Interception is tested only when a displayed cell is under the finger.
                    View touchedView = getViewAt((int) event.getX(), (int) event.getY());
                    if (touchedView != null) {
                        int deltaX = _lastScrollMove.x - (int) event.getX();
                        int deltaY = _lastScrollMove.y - (int) event.getY();

                        _moveSum.x += Math.abs(deltaX);
                        _moveSum.y += Math.abs(deltaY);

                        // Interception requires more than 5 px of total movement, mostly along the
                        // orientation axis, and no child under the finger that can scroll that
                        // way.
                        boolean canInterceptOnXAxis = _orientation == Orientation.HORIZONTAL && _moveSum.x > _moveSum.y && _moveSum.x > 5
                                && !canChildsScrollHorizontally(touchedView, deltaX, (int) event.getX(), (int) event.getY());

                        boolean canInterceptOnYAxis = _orientation == Orientation.VERTICAL && _moveSum.y > _moveSum.x && _moveSum.y > 5
                                && !canChildsScrollVertically(touchedView, deltaY, (int) event.getX(), (int) event.getY());
                        result = canInterceptOnXAxis || canInterceptOnYAxis;
                        _lastScrollMove.set((int) event.getX(), (int) event.getY());
                    }
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        computeCellSizeAndScrollBounds();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (changed) {
            computeCellSizeAndScrollBounds();
        }

        // Cells are created on the first layout, when no children exist yet.
        if (_adapter != null && getChildCount() == 0) {
            addDisplayedCells();
        }

        for (int i = 0; i < _displayedViews.size(); i++) {
            layoutCell(_displayedViews.valueAt(i), _displayedViews.keyAt(i));
        }

        // After a size change, the pager snaps back onto a cell or into bounds.
        if (changed) {
            snap();
        }
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        return getScrollX() - _cachedScrollMinX;
    }

    @Override
    protected int computeHorizontalScrollRange() {
        // The range includes one view width so that offset and range follow the View scrollbar
        // convention.
        return _cachedScrollMaxX - _cachedScrollMinX + getWidth();
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return getScrollY() - _cachedScrollMinY;
    }

    @Override
    protected int computeVerticalScrollRange() {
        return _cachedScrollMaxY - _cachedScrollMinY + getHeight();
    }

    /**
     * @return Width (resp. Height) of cell if <b>HORIZONTAL</b> (resp.
     * <b>VERTICAL</b>).
     */
    public int getMeasuredCellSize() {
        return _measuredCellSize;
    }

    /**
     * Adjust orientation in the DirectionalPager.
     *
     * @param orientation <b>HORIZONTAL</b> or <b>VERTICAL</b>.
     */
    public void setOrientation(Orientation orientation, boolean isScrollBarsEnabled) {
        _orientation = orientation;

        // Below API 20, only the scrollbar along the orientation axis is enabled
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            setHorizontalScrollBarEnabled(isScrollBarsEnabled && _orientation == Orientation.HORIZONTAL);
            setVerticalScrollBarEnabled(isScrollBarsEnabled && _orientation == Orientation.VERTICAL);
        }
        // Bounds are only recomputed once children exist; otherwise measurement does it.
        if (getChildCount() != 0) {
            computeCellSizeAndScrollBounds();
            requestLayoutIfNeeded();
        }
    }

    /**
     * Adjusts the size of a cell on screen relative to the parent size.
     *
     * @param ratio Cell size factor.
     */
    public void setCellRatio(float ratio) {
        _cellsRatio = ratio;
        if (getChildCount() != 0) {
            computeCellSizeAndScrollBounds();
            requestLayoutIfNeeded();
        }
    }

    /**
     * Set a margin (in pixels) that will be added in between cells.
     *
     * @param spacing The number of pixels that will be set
     */
    public void setCellSpacing(int spacing) {
        _cellSpacing = spacing;
        if (getChildCount() != 0) {
            computeCellSizeAndScrollBounds();
            requestLayoutIfNeeded();
        }
    }

    /**
     * Set to off in order to remove item snap callback feature, scroll becomes
     * free and continuous, items are not centered anymore after a scroll.
     *
     * @param enabled Enable or disable snapping.
     */
    public void enableSnap(boolean enabled) {
        _enableSnap = enabled;
    }

    /**
     * Set if the cell will be centered or not.
     *
     * @param enabled Enable cell centering or not.
     */
    public void enableCentering(boolean enabled) {
        _enableCentering = enabled;
    }

    /**
     * Set to off via the first parameter in order to disable overscroll past
     * limits. Horizontal over-scroll is irrelevant in a vertically-orientated
     * pager.
     *
     * @param onOrientationAxis Enable overscroll on scroll axis (X axis if
     * <b>HORIZONTAL</b>, Y axis if <b>VERTICAL</b>)
     * @param onOtherAxis Enable overscroll on the other axis (Y axis if
     * <b>HORIZONTAL</b>, X axis if <b>VERTICAL</b>)
     */
    public void enableOverscroll(boolean onOrientationAxis, boolean onOtherAxis) {
        _disableOverscrollOnOrientationAxis = !onOrientationAxis;
        _disableOverscrollOnOtherAxis = !onOtherAxis;
    }

    /**
     * Enable or disable simple & stiff swipe. <br>
     * A gesture then moves at most one cell.
     *
     * @param enabled Enable or disable simple swipe.
     */
    public void enableSimpleSwipe(boolean enabled) {
        _enableSimpleSwipe = enabled;
    }

    /**
     * Set the minimum velocity to reach in order to perform a swipe, in the
     * units set by {@link #setVelocity(int)}.<br>
     * <b>Works only in simple swipe mode.</b>
     *
     * @param velocity Minimum velocity.
     */
    public void setMinimumVelocityForSwipe(int velocity) {
        _minVelocityForSwipe = velocity;
    }

    /**
     * Set a listener for snapping or selecting events. (See
     * {@link OnCellChangeListener} documentation).
     *
     * @param listener The listener.
     */
    public void setOnCellChangeListener(OnCellChangeListener listener) {
        _listener = listener;
    }

    /**
     * Set a listener for scrolling events. (See {@link OnScrollChangeListener}
     * documentation).
     *
     * @param listener The listener.
     */
    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        _scrollListener = listener;
    }

    /**
     * Move to absolute coordinate (on direction axis) immediately.
     */
    public void scrollTo(int x) {
        if (_orientation == Orientation.HORIZONTAL) {
            scrollTo(x, _cachedScrollMinY);
        } else if (_orientation == Orientation.VERTICAL) {
            scrollTo(_cachedScrollMinX, x);
        }
    }

    /**
     * Move by relative offset (on direction axis) immediately.
     */
    public void scrollBy(int x) {
        if (_orientation == Orientation.HORIZONTAL) {
            scrollBy(x, 0);
        } else if (_orientation == Orientation.VERTICAL) {
            scrollBy(0, x);
        }
    }

    /**
     * Scroll through the items using the smooth scroller.
     *
     * @param x The relative offset to scroll to.
     * @param duration The duration of the scroll.
     */
    public void smoothScrollByOffset(int x, int duration) {
        boolean needsScroll = false;
        int dx = 0;
        int dy = 0;

        final int scrollX = getScrollX();
        final int scrollY = getScrollY();
        if (_orientation == Orientation.HORIZONTAL) {
            // The other axis is pulled back to 0 during the same animation.
            dy = -scrollY;
            dx = x;
        } else if (_orientation == Orientation.VERTICAL) {
            dx = -scrollX;
            dy = x;
        }

        needsScroll = dx != 0 || dy != 0;
        if (needsScroll) {
            // Marked as snapping so computeScroll reports selection instead of starting another
            // snap when it ends.
            _snapping = true;
            _scroller.startScroll(getScrollX(), getScrollY(), dx, dy, duration);
            postInvalidate();
        }
    }

    /**
     * Scroll through the items using the smooth scroller. By default the
     * duration of the smooth scroll is ANIMS_DEF_DURATION milliseconds
     *
     * @param x The relative offset to scroll to.
     */
    public void smoothScrollByOffset(int x) {
        smoothScrollByOffset(x, ANIMS_DEF_DURATION);
    }

    /**
     * Scroll to position with smooth animation.
     *
     * @param x The absolute, raw scroll position.
     * @param duration The duration of the scroll.
     */
    public void smoothScrollTo(int x, int duration) {
        final int scrollX = getScrollX();
        final int scrollY = getScrollY();

        if (_orientation == Orientation.HORIZONTAL) {
            int dx = x - scrollX;
            smoothScrollByOffset(dx, duration);
        } else if (_orientation == Orientation.VERTICAL) {
            int dy = x - scrollY;
            smoothScrollByOffset(dy, duration);
        }
    }

    /**
     * Scroll to position with smooth animation and default duration.
     *
     * @param x The absolute, raw scroll position.
     */
    public void smoothScrollTo(int x) {
        smoothScrollTo(x, ANIMS_DEF_DURATION);
    }

    /**
     * Scroll to position with smooth animation.
     *
     * @param position The item position in the adapter.
     * @param duration The duration of the scroll.
     */
    public void smoothScrollToPosition(int position, int duration) {
        smoothScrollTo(getScrollOffsetFromPosition(position), duration);

    }

    /**
     * Scroll to position with smooth animation and default duration.
     *
     * @param position The item position in the adapter.
     */
    public void smoothScrollToPosition(int position) {
        smoothScrollToPosition(position, ANIMS_DEF_DURATION);
    }

    /**
     * Scroll to position with smooth animation, and perform an action when the
     * animation is over.
     * <p>
     * The call is ignored while a previous callback is still pending.
     *
     * @param position The item position in the adapter.
     * @param duration The duration of the scroll.
     * @param callback Action performed when the scroll is over. <b>Note: If
     * this callback is called immediately, it means that the scroll is already
     * at this position.</b>
     */
    public void smoothScrollToWithCallback(int position, int duration, Runnable callback) {
        // A new request is dropped while an earlier callback is pending; if already at the target,
        // the callback runs at once.
        if (_currentSmoothScrollCallback != null) {
            // Do not set callback if some action is already in progress
        } else if (getScroll() != getScrollOffsetFromPosition(position)) {
            _currentSmoothScrollCallback = callback;
            smoothScrollToPosition(position, duration);
        } else {
            callback.run();
        }
    }

    protected void smoothScrollToWithCallback(int position, Runnable callback) {
        smoothScrollToWithCallback(position, ANIMS_DEF_DURATION, callback);
    }

    /**
     * See {@link LayoutDirectionCompat.LayoutDirectionViewCompat}
     */
    @Override
    public void setLayoutDirectionCompat(LayoutDirectionCompat.Directions layoutDirection) {
        _layoutDirection = LayoutDirectionCompat.resolveLayoutDirection(this, layoutDirection);
    }

    /**
     * See {@link LayoutDirectionCompat.LayoutDirectionViewCompat}
     */
    @Override
    public LayoutDirectionCompat.Directions getLayoutDirectionCompat() {
        return _layoutDirection;
    }

    /**
     * Returns true if RTL is enabled.
     */
    public boolean isLayoutRtlCompat() {
        return _orientation == Orientation.HORIZONTAL && getLayoutDirectionCompat() == LayoutDirectionCompat.Directions.RTL;
    }

    /**
     * Sets the units used to compute the fling velocity.
     */
    public void setVelocity(int velocity) {
        _velocity = velocity;
    }

    protected void smoothScrollToScrollBounds() {
        int clampedScrollX = getScrollX();
        int clampedScrollY = getScrollY();
        clampedScrollX = Math.max(_cachedScrollMinX, clampedScrollX);
        clampedScrollY = Math.max(_cachedScrollMinY, clampedScrollY);
        clampedScrollX = Math.min(_cachedScrollMaxX, clampedScrollX);
        clampedScrollY = Math.min(_cachedScrollMaxY, clampedScrollY);
        // A scroll is only started when out of bounds; otherwise _snapping stays false.
        if (getScrollX() != clampedScrollX || getScrollY() != clampedScrollY) {
            _snapping = true;
            _scroller.startScroll(getScrollX(), getScrollY(), clampedScrollX - getScrollX(), clampedScrollY - getScrollY(), ANIMS_DEF_DURATION);
            postInvalidate();
        }
    }

    protected void snap() {
        if (_enableSnap) {
            // With snapping on, the pager always returns to the current cell, even when already
            // there, in which case smoothScrollByOffset does nothing.
            smoothScrollToPosition(_currentCell);
        } else // no snapping, limit to bounds
        {
            smoothScrollToScrollBounds();
        }
    }

    protected View getViewAt(int x, int y) {
        // The touch coordinate along the axis is added to the scroll, then turned into a position
        // without the half-size shift.
        int scrollOffset = getScroll();
        scrollOffset += _orientation == Orientation.HORIZONTAL ? x : y;

        int position = getPositionFromScrollOffset(scrollOffset, false);

        return position == INVALID_POSITION ? null : _displayedViews.get(position);
    }

    protected boolean canChildsScrollHorizontally(View view, int direction, int x, int y) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int scrollX = view.getScrollX();
            int scrollY = view.getScrollY();

            // Process view hierarchy back to front
            for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
                View child = viewGroup.getChildAt(i);

                // Coordinates are moved into each child's space, including the parent's scroll;
                // the topmost child under the point is tested first.
                if (x + scrollX >= child.getLeft() && x + scrollX < child.getRight() //
                        && y + scrollY >= child.getTop() && y + scrollY < child.getBottom()) {
                    if (canChildsScrollHorizontally(child, direction, x + scrollX - child.getLeft(), y + scrollY - child.getTop())) {
                        return true;
                    }
                }
            }
        }

        return ViewCompat.canScrollHorizontally(view, direction);
    }

    protected boolean canChildsScrollVertically(View view, int direction, int x, int y) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int scrollX = view.getScrollX();
            int scrollY = view.getScrollY();

            // Process view hierarchy back to front
            for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
                View child = viewGroup.getChildAt(i);

                if (x + scrollX >= child.getLeft() && x + scrollX < child.getRight() //
                        && y + scrollY >= child.getTop() && y + scrollY < child.getBottom()) {
                    if (canChildsScrollVertically(child, direction, x + scrollX - child.getLeft(), y + scrollY - child.getTop())) {
                        return true;
                    }
                }
            }
        }

        return ViewCompat.canScrollVertically(view, direction);
    }

    public void scrollToPosition(int position) {
        if (_orientation == Orientation.HORIZONTAL) {
            scrollTo(getScrollOffsetFromPosition(position), _cachedScrollMinY);
        } else if (_orientation == Orientation.VERTICAL) {
            scrollTo(_cachedScrollMinX, getScrollOffsetFromPosition(position));
        }
    }

    /**
     * Set the cell size to the width (resp. height) of the DirectionalPager if
     * <b>HORIZONTAL</b> (resp. <b>VERTICAL</b>). Compute bounds for scroll. i.e
     * minimum and maximum scroll offsets
     */
    protected void computeCellSizeAndScrollBounds() {
        // A ratio of 0.5 on a 1000 px wide pager with 100 px padding gives cells of 450 px.
        _measuredCellSize = (int) (getOrientationAxisMeasuredSizeWithoutPadding() * _cellsRatio);
        // Cells kept on each side of the current one: with ratio 1 this gives 2, with ratio 0.5 it
        // gives 3, enough to cover the screen plus one spare cell on each side.
        _sideCellCount = (int) (1 / _cellsRatio + 1);

        // Bounds are left unchanged until an adapter is set and the view has been measured with a
        // nonzero size.
        if (_adapter == null || _measuredCellSize == 0) {
            return;
        }

        final int count = _adapter.getCount();
        int firstScrollOffset = getScrollOffsetFromPosition(0);
        int lastScrollOffset = getScrollOffsetFromPosition(count - 1);
        int minX;
        int maxX;
        int minY;
        int maxY;

        // Without centering, the last offset is pulled back so the last cell
        // ends at the pager's end, unless all cells already fit
        if (lastScrollOffset - //
                (Math.abs(lastScrollOffset - firstScrollOffset) + _measuredCellSize < getOrientationAxisMeasuredSize() ? 0 : !_enableCentering ? getOrientationAxisMeasuredSizeWithoutPadding() - _measuredCellSize : 0) //
                < firstScrollOffset) {
            minX = lastScrollOffset - (Math.abs(lastScrollOffset - firstScrollOffset) + _measuredCellSize < getOrientationAxisMeasuredSize() ? 0 : !_enableCentering ? getOrientationAxisMeasuredSizeWithoutPadding() - _measuredCellSize : 0);
            maxX = firstScrollOffset;
        } else {
            minX = firstScrollOffset;
            maxX = lastScrollOffset - (Math.abs(lastScrollOffset - firstScrollOffset) + _measuredCellSize < getOrientationAxisMeasuredSize() ? 0 : !_enableCentering ? getOrientationAxisMeasuredSizeWithoutPadding() - _measuredCellSize : 0);
        }
        // Only one axis scrolls, so the same min and max are reused and then assigned to the axis
        // matching the orientation; the other axis is pinned to 0.
        minY = minX;
        maxY = maxX;

        if (_orientation == Orientation.HORIZONTAL) {
            _cachedScrollMinX = minX;
            _cachedScrollMaxX = maxX;
            _cachedScrollMinY = 0;
            _cachedScrollMaxY = 0;
        } else if (_orientation == Orientation.VERTICAL) {
            _cachedScrollMinX = 0;
            _cachedScrollMaxX = 0;
            _cachedScrollMinY = minY;
            _cachedScrollMaxY = maxY;
        }
    }

    /**
     * Retrieves the distance to parent's window origin (top-left corner).
     *
     * @return Scroll offset from parent's left if <b>HORIZONTAL</b>, from top
     * if <b>VERTICAL</b>.
     */
    protected int getScroll() {
        // In RTL the full view width is added so that this value matches the mirrored offsets
        // produced by getScrollOffsetFromPosition.
        int rtl = _layoutDirection == LayoutDirectionCompat.Directions.RTL ? getWidth() : 0;
        return _orientation == Orientation.HORIZONTAL ? rtl + getScrollX() : getScrollY();
    }

    public int getMeasuredMinimumScroll() {
        return _orientation == Orientation.HORIZONTAL ? _cachedScrollMinX : _cachedScrollMinY;
    }

    protected int getOrientationAxisMeasuredSize() {
        return _orientation == Orientation.HORIZONTAL ? getMeasuredWidth() : getMeasuredHeight();
    }

    protected int getOtherAxisMeasuredSize() {
        return _orientation == Orientation.VERTICAL ? getMeasuredWidth() : getMeasuredHeight();
    }

    protected int getOrientationAxisMeasuredSizeWithoutPadding() {
        return _orientation == Orientation.HORIZONTAL //
                ? getMeasuredWidth() - getPaddingLeft() - getPaddingRight() //
                : getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    }

    protected int getOtherAxisMeasuredSizeWithoutPadding() {
        return _orientation == Orientation.VERTICAL //
                ? getMeasuredWidth() - getPaddingLeft() - getPaddingRight() //
                : getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    }

    protected int getOrientationAxisPaddingStart() {
        return isLayoutRtlCompat() ?
                (_orientation == Orientation.HORIZONTAL ? getPaddingRight() : getPaddingBottom()) :
                (_orientation == Orientation.HORIZONTAL ? getPaddingLeft() : getPaddingTop());
    }

    protected int getOrientationAxisPaddingEnd() {
        return isLayoutRtlCompat() ?
                (_orientation == Orientation.HORIZONTAL ? getPaddingLeft() : getPaddingTop()) :
                (_orientation == Orientation.HORIZONTAL ? getPaddingRight() : getPaddingBottom());
    }

    protected int getOtherAxisPaddingStart() {
        return _orientation == Orientation.VERTICAL ? getPaddingLeft() : getPaddingTop();
    }

    protected int getOtherAxisPaddingEnd() {
        return _orientation == Orientation.VERTICAL ? getPaddingRight() : getPaddingBottom();
    }

    /**
     * Translates a scroll offset to the position in the adapter.
     *
     * @param scrollOffset The current scroll position.
     * @param isAnimationSnapHalf Adds half the visible size to the offset.
     * @return The position at this offset.
     */
    public int getPositionFromScrollOffset(int scrollOffset, boolean isAnimationSnapHalf) {
        int position = INVALID_POSITION;
        // A zero step would divide by zero before measurement, so INVALID_POSITION is returned
        // then.
        if (_measuredCellSize + _cellSpacing != 0) {
            // Adding half the visible size makes the selected cell switch as soon as its start
            // crosses the middle of the pager. Negative offsets are clamped to position 0 and the
            // result is clamped to count - 1.
            position = Math.max(0, (scrollOffset + (isAnimationSnapHalf ? getOrientationAxisMeasuredSizeWithoutPadding() / 2 : 0)) / (_measuredCellSize + _cellSpacing));
            position = Math.min(_adapter.getCount() - 1, position);
        }

        // In RTL the index is mirrored, so INVALID_POSITION would also be mirrored into count;
        // callers compare with INVALID_POSITION only on the raw result.
        return isLayoutRtlCompat() ? _adapter.getCount() - 1 - position : position;
    }

    /**
     * Translates the current offset of scroll to the cell
     *
     * @return The cell position on the screen.
     */
    protected int getPositionFromCurrentScrollOffset() {
        return getPositionFromScrollOffset(getScroll(), true);
    }

    /**
     * Translates a position in the adapter to the actual raw scroll position.
     * Depending on the _enableCentering field, subtract an offset so that the
     * item is centered.
     *
     * @param cellPosition The item position in the ListAdapter.
     * @return The actual scroll offset as seen by the DirectionalPager
     */
    public int getScrollOffsetFromPosition(int cellPosition) {
        // Worked example: cells of 400 px with 20 px spacing put position 3 at 1260; with
        // centering on a 600 px pager, 100 is subtracted, giving 1160.
        final int cellAbsoluteScrollOffset = cellPosition * (_measuredCellSize + _cellSpacing);
        final int centeringOffset = _enableCentering ? (getOrientationAxisMeasuredSizeWithoutPadding() - _measuredCellSize) / 2 : 0;
        // In RTL, offsets are mirrored from the end of the full strip of count cells, so position
        // 0 has the largest offset.
        return isLayoutRtlCompat() ?
                (_measuredCellSize + _cellSpacing) * getAdapter().getCount() - cellAbsoluteScrollOffset - centeringOffset : cellAbsoluteScrollOffset - centeringOffset;
    }

    /**
     * Asks the adapter to provide a view for the position in the data set,
     * passing a recycled view if one is available.
     *
     * @param position The position for this cell
     * @return The view inflated by the adapater.
     */
    protected View getViewFromAdapter(int position) {
        View convertView = _recycleBin.poll();
        View view = _adapter.getView(position, convertView, this);
        layoutCell(view, position);
        return view;
    }

    /**
     * Measure and layout position cell, following settings provided by pager.
     *
     * @param child The view for this cell.
     * @param position The position for this cell.
     */
    protected void layoutCell(View child, int position) {
        final int maxOtherAxisSize = getOtherAxisMeasuredSizeWithoutPadding();
        // Offset along the axis from padding start; in RTL it is subtracted from the full strip
        // length so that cells run in the opposite direction.
        final int offset = getOrientationAxisPaddingStart() + position * (_measuredCellSize + _cellSpacing);
        final int countLayoutRtl = isLayoutRtlCompat() ? (_measuredCellSize + _cellSpacing) * getAdapter().getCount() : 0;
        final int newPositionOffset = countLayoutRtl - offset;

        if (_orientation == Orientation.HORIZONTAL) {
            child.measure(MeasureSpec.makeMeasureSpec(_measuredCellSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(maxOtherAxisSize, MeasureSpec.EXACTLY));
            // The other-axis coordinate adds the scroll minimum for that axis, which is always 0
            // here, so cells line up with the pinned scroll.
            child.layout(isLayoutRtlCompat() ? newPositionOffset : offset, _cachedScrollMinY + getOtherAxisPaddingStart(), isLayoutRtlCompat() ? newPositionOffset + _measuredCellSize : offset + _measuredCellSize, _cachedScrollMinY + getMeasuredHeight() - getOtherAxisPaddingEnd());
        } else if (_orientation == Orientation.VERTICAL) {
            child.measure(MeasureSpec.makeMeasureSpec(maxOtherAxisSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(_measuredCellSize, MeasureSpec.EXACTLY));
            child.layout(_cachedScrollMinX + getOtherAxisPaddingStart(), isLayoutRtlCompat() ? newPositionOffset : offset, _cachedScrollMinX + getMeasuredWidth() - getOtherAxisPaddingEnd(), isLayoutRtlCompat() ? newPositionOffset + _measuredCellSize : offset + _measuredCellSize);
        }
    }

    /**
     * Remove cell view from parent's children, detaches and recycle it.
     *
     * @param position The position for this cell.
     */
    protected void recycleCell(int position) {
        // Remove view
        View view = _displayedViews.get(position);
        if (view != null) {
            // _firstCell and _lastCell move by one step only, so this works only when cells are
            // recycled from the ends of the window.
            if (position == _firstCell) {
                ++_firstCell;
            }

            if (position == _lastCell) {
                --_lastCell;
            }

            // Marks the view as temporarily detached while it sits in the bin; addCell calls
            // onFinishTemporaryDetach when it is reused.
            view.onStartTemporaryDetach();
            removeViewInLayout(view);

            // Store in ghetto bin
            _recycleBin.offer(view);

            // Remove from SparseArray
            _displayedViews.remove(position);
        }
    }

    /**
     * Get a view from the adapter and add it to parent's children.
     *
     * @param position The position for this cell.
     */
    protected void addCell(int position) {
        if (_displayedViews.indexOfKey(position) < 0) {
            // Existing positions are skipped, so calling this again for a displayed cell adds
            // nothing.
            _firstCell = Math.min(position, _firstCell);
            _lastCell = Math.max(position, _lastCell);

            View child = getViewFromAdapter(position);
            child.onFinishTemporaryDetach();
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // Index 0 puts new views at the front of the drawing order.
            addViewInLayout(child, 0, params == null ? new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) : params);

            _displayedViews.put(position, child);
        }
    }

    /**
     * Foreach displayed cell, remove it form parent's children, detache view
     * and recycle.
     */
    protected void recycleDisplayedCells() {
        // Iterate backwards since recycleCell removes entries from the array
        for (int i = _displayedViews.size() - 1; i >= 0; --i) {
            recycleCell(_displayedViews.keyAt(i));
        }
    }

    /**
     * Foreach visible cell around the currently centered one, get its view from
     * adapter and add it to parent's children.
     */
    protected void addDisplayedCells() {
        int cellStartIndex = Math.max(0, _currentCell - _sideCellCount);
        int cellEndIndex = Math.min(_adapter.getCount(), _currentCell + _sideCellCount + 1);

        for (int i = cellStartIndex; i < cellEndIndex; ++i) {
            addCell(i);
        }
    }

    protected void dispatchCellCentered() {
        // Cell events are sent only when snapping is on.
        if (_listener != null && _enableSnap) {
            _listener.onCellCentered(_currentCell, _displayedViews.get(_currentCell), DirectionalPager.this);
        }
    }

    protected void dispatchCellSelected() {
        if (_listener != null && _enableSnap) {
            _listener.onCellSelected(_currentCell, _displayedViews.get(_currentCell), DirectionalPager.this);
        }
    }

    protected void requestLayoutIfNeeded() {

        // isInLayout needs API 18; older versions only check for a pending request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (!isLayoutRequested()) {
                requestLayout();
            }
        } else if (!isLayoutRequested() && !isInLayout()) {
            requestLayout();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    private class DataObserver extends DataSetObserver {

        DataObserver() {

        }

        @Override
        public void onChanged() {
            _scroller.abortAnimation();

            recycleDisplayedCells();
            removeAllViewsInLayout();
            _displayedViews.clear();
            // After a data change, the scroll is reset to the current cell and views are rebuilt;
            // _currentCell is not clamped to the new count.
            computeCellSizeAndScrollBounds();
            scrollToPosition(_currentCell);
            addDisplayedCells();
            requestLayoutIfNeeded();
        }

        @Override
        public void onInvalidated() {
            // Invalidation only clears the views and does not rebuild them.
            recycleDisplayedCells();
            removeAllViewsInLayout();
            _displayedViews.clear();
        }
    }

    public enum Orientation {
        HORIZONTAL,
        VERTICAL
    }

}
