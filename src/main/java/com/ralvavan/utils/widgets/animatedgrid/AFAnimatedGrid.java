/*
 * Adds edit-mode animations to a grid: items can be removed or inserted with fade and slide
 * effects, or checked and then removed as a batch. Clicks and long clicks always pass through two
 * internal listeners. A long click enters edit mode. In edit mode a click then either starts a
 * single delete or toggles a check, depending on the checked-edit-mode flag. Removal and insertion
 * are animated on the visible children only. The grid itself listens for one animation per batch,
 * and onAnimationEnd then applies the pending delete or insert state stored in fields, clears the
 * animations and refreshes the adapter. Views removed by single deletes are kept in a recycle list
 * and reused when items are added back.
 */
package com.ralvavan.utils.widgets.animatedgrid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.GridView;

import com.ralvavan.utils.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid that holds pending animation state between the call that starts an animation and
 * onAnimationEnd. It needs an AFAnimatedGridAdapter for almost every edit-mode action; with any
 * other adapter most public methods do nothing.
 */
@SuppressLint("NewApi")
public class AFAnimatedGrid extends GridView implements
        Animation.AnimationListener
{

    /**
     * A map containing the new positions of each view.
     */
    private SparseIntArray newPositions = new SparseIntArray();

    /**
     * Adapter position of the item being removed by a single-item delete, or -1 when there is
     * none. onAnimationEnd reads it, and the batch methods reset it so no single delete is applied
     * after a batch.
     */
    private int _positionToDelete = -1;
    /**
     * Adapter positions waiting to be inserted by addViews once the move animation ends; null when
     * nothing is pending.
     */
    private int[] _positionsToAdd = null;
    /**
     * Adapter positions waiting to be removed by removeViews after a batch fade-out; null when
     * nothing is pending.
     */
    private int[] _positionsToDelete = null;
    private boolean _isInEditMode;

    /**
     * When true, clicks in edit mode toggle a checked state and deletion waits for
     * validateSelectableMode; when false, each click removes its item at once.
     */
    private boolean _isCheckedEditMode = false;

    private OnItemLongClickListener _onUserItemLongClickListener;
    /**
     * Installed on the superclass by setOnItemLongClickListener, so it receives every long click
     * whatever the caller passes.
     */
    private OnItemLongClickListener _onGridItemLongClickListener = new OnItemLongClickListener()
    {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id)
        {
            boolean isConsumed = false;
            // Outside edit mode a long click enters edit mode and then goes on as a click. The
            // click handler now sees edit mode on, so the pressed item is removed or toggled right
            // away. Returning true stops the framework from also firing a normal click.
            if (!_isInEditMode)
            {
                launchEditMode(position);

                if (_onUserItemLongClickListener != null)
                    _onUserItemLongClickListener.onItemLongClick(parent, view,
                            position, id);

                _onGridItemClickListener.onItemClick(parent, view, position, id);

                isConsumed = true;
            }
            else
            {
                // In edit mode a long click leaves edit mode. stopSelectableMode has already
                // cleared the flag, so the click handler call after it takes no edit-mode action.
                cancelSelectableMode();

                _onGridItemClickListener.onItemClick(parent, view, position, id);

                isConsumed = false;
            }
            return isConsumed;
        }
    };

    private OnItemClickListener _onUserItemClickListener;
    /**
     * Installed on the superclass by setOnItemClickListener. The user's click listener and the
     * component listener are only reached from inside the edit-mode branch, so outside edit mode
     * neither is notified of clicks.
     */
    private OnItemClickListener _onGridItemClickListener = new OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id)
        {
            if (getAdapter() instanceof AFAnimatedGridAdapter && _isInEditMode)
            {
                // Position -1 falls through to the check branch. There getChildAt gets a negative
                // index and returns no Checkable view, so nothing is toggled.
                if (position != -1 && !_isCheckedEditMode)
                {
                    _positionToDelete = position;
                    // The removal animation works with child indexes, so the adapter position is
                    // turned into an index among the visible children.
                    animateAllItemsRemove(position -
                                          getFirstVisiblePosition());
                }
                else
                {
                    // The view is fetched again from the visible children, and that view is what
                    // the user listener receives below.
                    view = getChildAt(position -
                                      getFirstVisiblePosition());

                    if (view instanceof Checkable)
                    {
                        // The adapter is told the new state before toggle so its checked set
                        // matches what the view will show.
                        if (!((Checkable) view).isChecked())
                        {
                            ((AFAnimatedGridAdapter) getAdapter())
                                    .checkedPosition(position);
                        }
                        else
                        {
                            ((AFAnimatedGridAdapter) getAdapter())
                                    .uncheckedPosition(position);
                        }
                        ((Checkable) view).toggle();
                    }
                }

                if (_onUserItemClickListener != null)
                    _onUserItemClickListener.onItemClick(parent, view,
                            position, id);

                if (_componentListener != null)
                    _componentListener.onItemClicked(position);
            }
        }
    };

    public AFAnimatedGrid(Context context)
    {
        super(context);
        // Passing null stores no user listener but still installs the internal click handler; the
        // same holds for the long-click call below and in the other constructors.
        this.setOnItemClickListener(null);
        this.setOnItemLongClickListener(null);
    }

    public AFAnimatedGrid(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.setOnItemClickListener(null);
        this.setOnItemLongClickListener(null);
    }

    public AFAnimatedGrid(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.setOnItemClickListener(null);
        this.setOnItemLongClickListener(null);
    }

    /**
     * Only a non-negative-one position lights up the visible children right away; with -1 they are
     * activated later by startActivated on the next touch. Does nothing unless the adapter is an
     * AFAnimatedGridAdapter.
     */
    public void launchEditMode(int position)
    {
        if (getAdapter() instanceof AFAnimatedGridAdapter)
        {
            this._isInEditMode = true;

            ((AFAnimatedGridAdapter) getAdapter())
                    .setActivated(this._isInEditMode);

            if (this._componentListener != null)
                this._componentListener
                        .onEditModeStateChanged(this._isInEditMode);

            if (position != -1)
            {
                activateAllItems();
            }
        }
    }

    /**
     * Brings each visible child's activated state in line with the edit-mode flag. The last value
     * applied is stored in a view tag, so setActivated is only called when the tag is missing or
     * differs. Without this, recycled children created while the mode changed could keep a stale
     * state.
     */
    private void startActivated()
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            View view = getChildAt(i);
            if (view != null)
            {
                if (view.getTag(R.id.AFDragableAnimatedGrid) == null ||
                    (_isInEditMode != (Boolean) view
                            .getTag(R.id.AFDragableAnimatedGrid)))
                {
                    view.setActivated(this._isInEditMode);
                    view.setTag(R.id.AFDragableAnimatedGrid, _isInEditMode);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Keep the children's activated state in sync with the edit mode
        startActivated();
        return super.onTouchEvent(event);
    }

    /**
     * The flag is cleared even when the adapter is of another type. Only the adapter-specific
     * branch deactivates children and notifies listeners. Pass clear=true to also drop any
     * fill-after animation still holding a child faded or shifted.
     */
    public void stopSelectableMode(boolean clear)
    {
        this._isInEditMode = false;
        if (getAdapter() instanceof AFAnimatedGridAdapter)
        {
            ((AFAnimatedGridAdapter) getAdapter())
                    .setActivated(this._isInEditMode);
            for (int i = 0; i < getChildCount(); i++)
            {
                View view = getChildAt(i);
                if (clear)
                    view.clearAnimation();
                view.setActivated(false);
            }

            if (this._componentListener != null)
                this._componentListener
                        .onEditModeStateChanged(this._isInEditMode);

            if (this._componentListener != null)
                this._componentListener.onItemClicked(0);
        }
    }

    /**
     * Commits the edit session. In single-delete mode it hands back every view recycled by earlier
     * deletes and empties the recycle list, so the caller owns those views. In checked mode it
     * starts a batch removal of the checked positions, or ends the session when none are checked.
     * The returned list is empty in checked mode and when the adapter is another type.
     */
    public List<View> validateSelectableMode()
    {
        List<View> viewsToClear = new ArrayList<View>();
        if (getAdapter() instanceof AFAnimatedGridAdapter)
        {
            if (!_isCheckedEditMode)
            {
                viewsToClear.addAll(_recycledViews);
                _recycledViews.clear();
                stopSelectableMode(true);
                ((AFAnimatedGridAdapter) getAdapter()).validateDelete();
            }
            else
            {
                // Edit mode is turned off before the batch animation, so the later onAnimationEnd
                // takes the invalidate path instead of re-activating children.
                _isInEditMode = false;
                int[] checkedElements = ((AFAnimatedGridAdapter) getAdapter())
                        .getCheckedElement();
                // With nothing checked there is no animation to wait for, so onGridAnimationEnded
                // is sent right here rather than from onAnimationEnd.
                if (checkedElements.length > 0)
                {
                    animateAllRemoveItems(checkedElements);
                    ((AFAnimatedGridAdapter) getAdapter()).validateDelete();

                    if (_componentListener != null)
                        _componentListener.onEditModeStateChanged(this._isInEditMode);
                }
                else
                {
                    stopSelectableMode(true);
                    if (_componentListener != null)
                        _componentListener.onGridAnimationEnded();
                }
            }
        }

        return viewsToClear;
    }

    /**
     * Undoes pending single deletes: the positions the adapter recycled are slid back in, using
     * the views still held in the recycle list, before the adapter is told to cancel. Animations
     * are not cleared, so the insertion animation keeps running.
     */
    public void cancelSelectableMode()
    {
        if (getAdapter() instanceof AFAnimatedGridAdapter)
        {
            animateAddViewsAtPositions(((AFAnimatedGridAdapter) getAdapter())
                    .getPositionToRecycled());
            stopSelectableMode(false);
            ((AFAnimatedGridAdapter) getAdapter()).cancelDelete();

            if (_componentListener != null)
                _componentListener.onItemClicked(0);
        }
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener)
    {
        // The caller's listener is stored and the internal handler is always the one registered,
        // so null only clears the user listener.
        _onUserItemLongClickListener = listener;
        super.setOnItemLongClickListener(_onGridItemLongClickListener);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener)
    {
        _onUserItemClickListener = listener;
        super.setOnItemClickListener(_onGridItemClickListener);
    }

    /**
     * Takes a child index, not an adapter position. Fades that child out and slides each later
     * child into the slot of the child before it.
     */
    public void animateAllItemsRemove(int position)
    {
        // When more items exist past the last visible child, the next one is built without a
        // convertView and appended, so the row does not end on a gap. Example: first visible 6, 9
        // children, 20 items: 15 is less than 20, so position 15 is fetched.
        if (getFirstVisiblePosition() + getChildCount() < getAdapter()
                .getCount())
        {
            View view = getAdapter().getView(
                    getFirstVisiblePosition() + getChildCount(), null, this);
            addViewInLayout(view , getChildCount(), getChildAt(0)
                    .getLayoutParams());
        }

        // Exactly one animation per call gets the grid as its listener, so onAnimationEnd runs
        // once. It is the fade when the removed child is last, and otherwise the move of the last
        // child.
        if (position == getChildCount() - 1)
        {
            animateFadeOutPosition(getChildAt(position), this);
        }
        else
        {
            animateFadeOutPosition(getChildAt(position), null);
        }

        for (int i = position + 1; i < getChildCount(); i++)
        {
            if (i == getChildCount() - 1)
            {
                animateMoveToNewPosition(
                        getChildAt(i),
                        new Point(0, 0),
                        getEndOffset(getChildAt(i), i), this);
            }
            else
            {
                animateMoveToNewPosition(
                        getChildAt(i),
                        new Point(0, 0),
                        getEndOffset(getChildAt(i), i));
            }
        }
    }

    /**
     * Removes several adapter positions at once. Deleted visible children fade out. Each remaining
     * child slides back by the number of deleted positions at or before it. New children are
     * appended from the adapter to refill the space at the end.
     */
    public void animateAllRemoveItems(int[] positions)
    {
        if (positions.length > 0)
        {
            _positionToDelete = -1;
            _positionsToDelete = positions;

            // positionsOffset[j] counts the deleted positions less than or equal to j. Example: 6
            // items, positions {1,3}: offsets become [0,1,1,2,2,2]. Item 4 therefore moves back
            // two slots, to where item 2 is.
            int[] positionsOffset = new int[getAdapter().getCount()];
            for (int i = 0; i < positions.length; i++)
            {
                for (int j = 0; j < positionsOffset.length; j++)
                {
                    if (j >= positions[i])
                    {
                        positionsOffset[j]++;
                    }
                }
            }

            // At most one new child per deleted position, and never past the adapter's end.
            // Example: 20 items, first visible 0, 12 children, 3 deletions: min(8, 3) = 3.
            childCountToAdd = Math.min(getAdapter().getCount() -
                                       (getFirstVisiblePosition() + getChildCount()),
                                       positions.length);

            // Add the new views to complete the last line
            for (int i = 0; i < childCountToAdd; i++)
            {
                // getChildCount grows by one on each pass, so the bound is checked again to avoid
                // asking the adapter for a missing position.
                if ((getFirstVisiblePosition() + getChildCount()) < getAdapter().getCount())
                {
                    // Computes mColumnWidth from the requested width and the grid's inner width,
                    // as the stretch mode dictates.
                    determineColumns(getWidth() - getPaddingLeft() - getPaddingRight());

                    //request the view at the position first visible item + count, count is increased on each iteration.
                    View v = getAdapter().getView(getFirstVisiblePosition() + getChildCount(), null, this);

                    // The new child borrows the first child's layout params, so at least one child
                    // must already be present.
                    AbsListView.LayoutParams childParams = (AbsListView.LayoutParams) getChildAt(0).getLayoutParams();

                    addViewInLayout(v, getChildCount(), childParams, true);

                    // After the append, the child at count-2 is the one that used to be last; the
                    // new child is placed one grid cell after it.
                    View previousChild = getChildAt(getChildCount() - 2);

                    // getNextOffset with offset 1 either steps one cell right or wraps to the
                    // start of the next row when another cell would not fit.
                    Point bestNextOffset = getNextOffset(new Rect(previousChild.getLeft(), previousChild.getTop(), previousChild.getRight(), previousChild.getBottom()), 1);

                    int childLeft = previousChild.getLeft() + bestNextOffset.x;
                    int childTop = previousChild.getTop() + bestNextOffset.y;

                    // Width is forced to the computed column width while the height is left to the
                    // child, as the grid does for its own rows.
                    int childHeightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, childParams.height);

                    v.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(mColumnWidth, MeasureSpec.EXACTLY), 0, childParams.width), childHeightSpec);

                    int w = v.getMeasuredWidth();
                    int h = v.getMeasuredHeight();

                    // On newer platforms START/END gravity is resolved to LEFT/RIGHT using the
                    // layout direction. Older ones use the stored gravity as is.
                    int gravity = mLayoutDirection();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        gravity = Gravity.getAbsoluteGravity(this.getGravity(), gravity);
                    } else {
                        gravity = getGravity();
                    }

                    // Example with CENTER_HORIZONTAL: column width 320 and measured width 300
                    // shift the child right by (320-300)/2 = 10 pixels; RIGHT would shift it by
                    // 20.
                    switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                    case Gravity.LEFT:
                    default:
                        break;
                    case Gravity.CENTER_HORIZONTAL:
                        childLeft = childLeft + (mColumnWidth - w) / 2;
                        break;
                    case Gravity.RIGHT:
                        childLeft = childLeft + mColumnWidth - w;
                        break;
                    }

                    v.layout(childLeft, childTop, childLeft + w, childTop + h);


                    // The view was laid out by hand, so a real layout pass is requested for the
                    // next frame.
                    forceLayout();
                }
            }

            // afterRefresh makes the next layoutChildren drop every child and rebuild from the
            // adapter, discarding the hand-placed views. childCount records how many children
            // exist now, so removeViews can tell whether a layout has changed them since.
            this.afterRefresh = true;
            this.childCount = getChildCount();

            for (int i = 0; i < getChildCount(); i++)
            {
                // getFirstVisiblePosition() + i is the adapter position of child i, matched
                // against the positions to delete.
                if (containsPosition(getFirstVisiblePosition() + i, positions))
                {
                    if (i == getChildCount() - 1)
                    {
                        animateFadeOutPosition(getChildAt(i), this);
                    }
                    else
                    {
                        animateFadeOutPosition(getChildAt(i), null);
                    }
                }
                else
                {
                    // Children with no deleted positions at or before them keep their place and
                    // get no animation.
                    if (positionsOffset[getFirstVisiblePosition() + i] > 0)
                    {
                        if (i == getChildCount() - 1)
                        {
                            animateMoveToNewPosition(
                                    getChildAt(i),
                                    new Point(0, 0),
                                    getEndOffset(
                                            getChildAt(i),
                                            i,
                                            positionsOffset[getFirstVisiblePosition() + i]),
                                    this);
                        }
                        else
                        {
                            animateMoveToNewPosition(
                                    getChildAt(i),
                                    new Point(0, 0),
                                    getEndOffset(
                                            getChildAt(i),
                                            i,
                                            positionsOffset[getFirstVisiblePosition() + i]));
                        }
                    }
                }
            }
        }
    }

    /**
     * The fields below mirror the grid's column and spacing values so they can be computed and
     * read on platforms without the matching getters.
     */
    int childCountToAdd;
    int mColumnWidth;
    int mRequestedColumnWidth;
    private int mVerticalSpacing;
    int mHorizontalSpacing;
    int mRequestedHorizontalSpacing;

    /**
     * Repeats the grid's column sizing for a given inner width and stores the result in
     * mColumnWidth and mHorizontalSpacing. Example: 1000 px, 3 columns of 300, spacing 20 leave
     * 1000-900-40 = 60. STRETCH_COLUMN_WIDTH gives width 320; STRETCH_SPACING gives spacing 20+30
     * = 50; STRETCH_SPACING_UNIFORM gives 20+60/4 = 35. Returns true when the leftover was
     * negative.
     */
    private boolean determineColumns(int availableSpace)
    {
        int requestedHorizontalSpacing = mRequestedHorizontalSpacing();
        int stretchMode = getStretchMode();
        int requestedColumnWidth = mRequestedColumnWidth();
        boolean didNotInitiallyFit = false;

        if (stretchMode == GridView.NO_STRETCH)
        {
            // Nobody stretches
            mColumnWidth = requestedColumnWidth;
            mHorizontalSpacing = requestedHorizontalSpacing;
        }
        else
        {
            int spaceLeftOver = availableSpace - (getNumColumns() * requestedColumnWidth) -
                    ((getNumColumns() - 1) * requestedHorizontalSpacing);

            if (spaceLeftOver < 0)
            {
                didNotInitiallyFit = true;
            }

            switch (stretchMode)
            {
            case GridView.STRETCH_COLUMN_WIDTH:
                mColumnWidth = (requestedColumnWidth + spaceLeftOver / getNumColumns());
                mHorizontalSpacing = requestedHorizontalSpacing;
                break;

            case GridView.STRETCH_SPACING:
                mColumnWidth = requestedColumnWidth;
                if (getNumColumns() > 1)
                {
                    mHorizontalSpacing = requestedHorizontalSpacing + spaceLeftOver / (getNumColumns() - 1);
                }
                else
                {
                    mHorizontalSpacing = requestedHorizontalSpacing + spaceLeftOver;
                }
                break;

            case GridView.STRETCH_SPACING_UNIFORM:
                mColumnWidth = requestedColumnWidth;
                if (getNumColumns() > 1)
                {
                    mHorizontalSpacing = requestedHorizontalSpacing + spaceLeftOver / (getNumColumns() + 1);
                }
                else
                {
                    mHorizontalSpacing = requestedHorizontalSpacing + spaceLeftOver;
                }
                break;
            }
        }

        return didNotInitiallyFit;
    }

    @SuppressLint("NewApi")
    public int mLayoutDirection()
    {
        int layoutDirection = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            layoutDirection = super.getLayoutDirection();
        return layoutDirection;
    }

    /**
     * Local copy of the gravity, read by getGravity on platforms where the grid has no gravity
     * getter.
     */
    private int mGravity = Gravity.START;

    @Override
    public void setGravity(int gravity)
    {
        if (mGravity != gravity)
            mGravity = gravity;

        super.setGravity(gravity);
    }

    @Override
    @SuppressLint("NewApi")
    public int getGravity()
    {
        // From Jelly Bean on, the grid reports its own gravity; before that, the value kept by
        // setGravity is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            return super.getGravity();

        return mGravity;
    }

    @Override
    public void setHorizontalSpacing(int horizontalSpacing)
    {
        // Kept locally for mRequestedHorizontalSpacing on platforms without the framework getter;
        // the superclass still gets the value.
        if (horizontalSpacing != mRequestedHorizontalSpacing)
            mRequestedHorizontalSpacing = horizontalSpacing;

        super.setHorizontalSpacing(horizontalSpacing);
    }

    @SuppressLint("NewApi")
    public int mRequestedHorizontalSpacing()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            return super.getRequestedHorizontalSpacing();

        return mRequestedHorizontalSpacing;
    }

    @Override
    public void setColumnWidth(int columnWidth)
    {
        // Kept locally for mRequestedColumnWidth on platforms without the framework getter.
        if (columnWidth != mRequestedColumnWidth)
            mRequestedColumnWidth = columnWidth;

        super.setColumnWidth(columnWidth);
    }

    @SuppressLint("NewApi")
    public int mRequestedColumnWidth()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            return super.getRequestedColumnWidth();

        return mRequestedColumnWidth;
    }

    /**
     * Child count recorded when a batch removal begins, -1 when none is pending; removeViews only
     * acts while it is -1 or still equals the current count.
     */
    int childCount = -1;

    @Override
    public void removeViewInLayout(View view)
    {
        super.removeViewInLayout(view);
    }

    @Override
    protected void layoutChildren()
    {
        // After a batch removal the hand-added and animated children are all removed first, so the
        // normal layout creates fresh children from the adapter.
        if (afterRefresh)
        {
            super.removeAllViewsInLayout();
            afterRefresh = false;
        }

        super.layoutChildren();

    }

    public boolean afterRefresh = false;

    @Override
    protected void detachAllViewsFromParent()
    {
        super.detachAllViewsFromParent();
    }

    /**
     * Reuses the first recycled view for the item at the given child index and shifts each later
     * child forward one cell. The recycle list must not be empty, since get(0) on an empty list
     * throws. The grid is set as listener on the new view's animation, so onAnimationEnd follows.
     */
    public void addViewAtPosition(int position)
    {
        _positionToDelete = -1;

        View firstView = _recycledViews.get(0);
        View view = ((AFAnimatedGridAdapter) getAdapter()).getViewRecycled(
                position, firstView, this);
        _recycledViews.remove(0);

        addViewInLayout(view , position, view
                .getLayoutParams());

        animateFadeOutPosition(getChildAt(position), this);

        for (int i = position + 1; i < getChildCount(); i++)
        {
            if (i == getChildCount() - 1)
            {
                animateMoveToNewPosition(
                        getChildAt(i),
                        new Point(0, 0),
                        getNextOffset(getChildAt(i), i),
                        this);
            }
            else
            {
                animateMoveToNewPosition(
                        getChildAt(i),
                        new Point(0, 0),
                        getNextOffset(getChildAt(i), i));
            }
        }
    }

    /**
     * Animates inserting the given adapter positions: visible children at or after the first
     * inserted position slide forward by the number of insertions at or before them. The insert
     * itself runs in addViews after the last child's animation ends.
     */
    public void animateAddViewsAtPositions(int[] positions)
    {
        if (positions.length > 0)
        {
            _positionToDelete = -1;
            _positionsToAdd = positions;

            // Finds the smallest position; the array need not be sorted.
            int firstPosition = positions[0];
            for (int i = 0; i < positions.length; i++)
            {
                if (firstPosition > positions[i])
                    firstPosition = positions[i];
            }

            // Sized for the list after insertion. Example: 6 items, positions {2,4}: 8 entries,
            // offsets [0,0,1,1,2,2,2,2], so the child for position 4 moves two cells forward.
            int[] positionsOffset = new int[getAdapter().getCount()
                                            + positions.length];
            for (int i = 0; i < positions.length; i++)
            {
                for (int j = 0; j < positionsOffset.length; j++)
                {
                    if (j >= positions[i])
                    {
                        positionsOffset[j]++;
                    }
                }
            }

            // When the first insertion is off screen there is nothing to slide, so the views are
            // inserted at once; addViews only inserts positions that are visible.
            if (getChildCount() > 0 &&
                    firstPosition >= getFirstVisiblePosition() &&
                    firstPosition < getFirstVisiblePosition() + getChildCount())
            {
                for (int i = firstPosition; i < positionsOffset.length; i++)
                {
                    if (i >= getFirstVisiblePosition() &&
                            i < getFirstVisiblePosition() + getChildCount())
                    {
                        int index = i - getFirstVisiblePosition();
                        View view = getChildAt(index);

                        if (index == getChildCount() - 1)
                        {
                            animateMoveToNewPosition(
                                    view,
                                    new Point(0, 0),
                                    getNextOffset(new Rect(view.getLeft(), view
                                            .getTop(), view.getRight(), view
                                            .getBottom()), positionsOffset[i]),
                                    this);
                        }
                        else
                        {
                            animateMoveToNewPosition(
                                    view,
                                    new Point(0, 0),
                                    getNextOffset(new Rect(view.getLeft(), view
                                            .getTop(), view.getRight(), view
                                            .getBottom()), positionsOffset[i]));
                        }
                    }
                }
            }
            else
            {
                addViews();
            }
        }
    }

    /**
     * Linear scan that stops at the first match; an empty array gives false.
     */
    public boolean containsPosition(int currentPosition, int[] positions)
    {
        boolean isContained = false;

        for (int i = 0; i < positions.length && isContained == false; i++)
        {
            if (positions[i] == currentPosition)
                isContained = true;
            else
                isContained = false;
        }

        return isContained;
    }

    /**
     * Fades the view out (alpha 1 to 0). Fill-after keeps it hidden until the animation is
     * cleared.
     */
    public void animateFadeOutPosition(View view,
            Animation.AnimationListener listener)
    {
        // The 450 ms fade is shorter than the 500 ms translations, so in a batch the fades finish
        // before the moves. A null view skips the animation entirely.
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(450);
        animation.setFillAfter(true);
        animation.setAnimationListener(listener);

        if (view != null)
        {
            view.clearAnimation();
            view.startAnimation(animation);
        }
    }

    /**
     * Fades the view in (alpha 0 to 1).
     */
    public void animateFadeInPosition(View view,
            Animation.AnimationListener listener)
    {
        // Uses the same fill-after and null handling as the fade-out but runs 400 ms; used by
        // addViews to show inserted views.
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(400);
        animation.setFillAfter(true);
        animation.setAnimationListener(listener);

        if (view != null)
        {
            view.clearAnimation();
            view.startAnimation(animation);
        }
    }

    /**
     * Computes the offset of the view relative to the gridView start.
     *
     * @param view
     * @return
     */
    public Point getOldOffset(View view)
    {
        // Both terms are measured the same way for every child, so the grid's own left and top
        // cancel out when two of these offsets are subtracted.
        int offsetLeft = view.getLeft() - getLeft();
        int offsetTop = view.getTop() - getTop();
        return new Point(offsetLeft, offsetTop);
    }

    /**
     * Return the size of a view
     *
     * @param view
     * @return
     */
    public Point getSize(View view)
    {
        int width = view.getWidth();
        int height = view.getHeight();
        return new Point(width, height);
    }

    /**
     * Compute the offset from the child at position to the child just before it
     *
     * @param view
     * @param position
     * @return offset
     */
    public Point getEndOffset(View view, int position)
    {
        // The view argument is not read; only the child index is used. Example: child at left 200
        // and the previous one at 100 give (-100, 0), a slide one cell left.
        Point start = getOldOffset(getChildAt(position));
        Point end = getOldOffset(getChildAt(position - 1));

        int offsetLeft = end.x - start.x;
        int offsetTop = end.y - start.y;
        return new Point(offsetLeft, offsetTop);
    }

    /**
     * Compute the offset from the child at position to the child offset
     * positions before it (or the first child)
     *
     * @param view
     * @param position
     * @param offset
     * @return offset
     */
    public Point getEndOffset(View view, int position, int offset)
    {
        // Targets the child offset slots earlier, clamped to the first child. Example: index 4
        // with offset 2 slides onto the place of child 2.
        Point start = getOldOffset(getChildAt(position));
        Point end = getOldOffset(getChildAt(Math.max(position - offset, 0)));

        int offsetLeft = end.x - start.x;
        int offsetTop = end.y - start.y;
        return new Point(offsetLeft, offsetTop);
    }

    /**
     * Compute the next offset between the actual position and the new position.
     *
     * @param currentView
     * @param currentPosition
     * @return offset
     */
    @SuppressLint("NewApi")
    public Point getNextOffset(View currentView, int currentPosition)
    {
        // On platforms without the spacing getters the locally kept values are used.
        int vSpacing = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) ? getVerticalSpacing() : mVerticalSpacing;
        int hSpacing = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) ? getHorizontalSpacing() : mHorizontalSpacing;

        Point currentStartPoint = getOldOffset(getChildAt(currentPosition));
        Point size = getSize(getChildAt(currentPosition));
        Point newOffset = new Point(size.x + hSpacing, 0);

        // Steps one cell right unless a second cell would pass the grid's right edge; then it
        // wraps to column 0 of the next row. Example: width 100, spacing 10, right edge 330, child
        // at x 220: 220+200+10 = 430 > 330, so the result is (-220, height + vSpacing).
        if ((currentStartPoint.x + size.x * 2 + hSpacing) > getRight())
        {
            newOffset.x = -currentStartPoint.x;
            newOffset.y = size.y + vSpacing;
        }

        return newOffset;
    }

    @SuppressLint("NewApi")
    public Point getPreviousOffset(View currentView, int currentPosition)
    {
        int vSpacing = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) ? getVerticalSpacing() : mVerticalSpacing;
        int hSpacing = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) ? getHorizontalSpacing() : mHorizontalSpacing;

        Point currentStartPoint = getOldOffset(getChildAt(currentPosition));
        Point size = getSize(getChildAt(currentPosition));
        // Default step is one cell to the left; only the child index is read, not the view
        // argument.
        Point newOffset = new Point(-size.x - hSpacing, 0);

        if (currentStartPoint.x + newOffset.x < getLeft())
        {
            newOffset.x = getRight() - newOffset.x;
            newOffset.y = size.y + vSpacing;
        }

        return newOffset;
    }

    @SuppressLint("NewApi")
    public Point getPreviousOffset(Rect currentViewRect, int offset)
    {
        int vSpacing = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) ? getVerticalSpacing() : mVerticalSpacing;
        int hSpacing = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) ? getHorizontalSpacing() : mHorizontalSpacing;

        // Moves back one cell per step from a rectangle. For offset above 1 it recurses from the
        // rectangle shifted by the first step and adds the results, so offset n is the sum of n
        // single steps.
        Point newOffset = new Point(-currentViewRect.width() - hSpacing, 0);

        if (currentViewRect.left + newOffset.x < getLeft())
        {
            newOffset.x = getRight() - newOffset.x;
            newOffset.y = -currentViewRect.height() - vSpacing;
        }

        if (offset > 1)
        {
            Point anotherPreviousOffset = getPreviousOffset(new Rect(currentViewRect.left + newOffset.x, currentViewRect.top + newOffset.y, currentViewRect.left + newOffset.x + currentViewRect.width(), currentViewRect.top + newOffset.y + currentViewRect.height()) , offset - 1);
            newOffset.x += anotherPreviousOffset.x;
            newOffset.y += anotherPreviousOffset.y;
        }

        return newOffset;
    }

    @SuppressLint("NewApi")
    public Point getNextOffset(Rect currentViewRect, int offset)
    {
        int vSpacing = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) ? getVerticalSpacing() : mVerticalSpacing;
        int hSpacing = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) ? getHorizontalSpacing() : mHorizontalSpacing;

        // Same stepping rule as the view variant, worked from a rectangle so it can be chained.
        // Example: width 100, spacing 10, right 330, left 0, offset 3: steps (110,0), (110,0),
        // then from left 220 a wrap of (-220, h+v), total (0, h+v). Offsets 0 and 1 both give a
        // single step.
        Point newOffset = new Point(currentViewRect.width() + hSpacing, 0);

        if ((currentViewRect.left + currentViewRect.width() * 2 + hSpacing) > getRight())
        {
            newOffset.x = -currentViewRect.left;
            newOffset.y = currentViewRect.height() + vSpacing;
        }

        if (offset > 1)
        {
            Point anotherNextOffset = getNextOffset(new Rect(currentViewRect.left + newOffset.x, currentViewRect.top + newOffset.y, currentViewRect.left + newOffset.x + currentViewRect.width(), currentViewRect.top + newOffset.y + currentViewRect.height()) , offset - 1);
            newOffset.x += anotherNextOffset.x;
            newOffset.y += anotherNextOffset.y;
        }

        return newOffset;
    }

    /**
     * Mark all visible items in the grid as activated when in editing mode
     */
    private void activateAllItems()
    {
        // Unlike startActivated, this does not update the cached tag.
        for (int i = 0; i < getChildCount(); i++)
        {
            View view = getChildAt(i);
            view.setActivated(true);
        }
    }

    /**
     * Get the maximum number of column.
     *
     * @return The maximum number of column.
     */
    public int getColumnMax()
    {
        // Estimates columns from the first child's width. Example: 1080 px wide with 300 px
        // children gives 3. With no children it returns 1.
        if (getChildAt(0) != null)
            return getWidth() / getChildAt(0).getWidth();
        else
            return 1;
    }

    /**
     * Get the column count.
     *
     * @return The column count.
     */
    public int getColumnCount()
    {
        // Fewer items than columns limit the count. Example: 2 items in 3 columns give 2.
        return Math.min(getAdapter().getCount(), getColumnMax());
    }

    /**
     * Get the row count.
     *
     * @return The row count.
     */
    public int getRowCount()
    {
        // Integer division already floors, then one row is added. Example: 7 items in 3 columns
        // gives 2 + 1 = 3.
        return (int) (Math.floor(getAdapter().getCount() / getColumnMax()) + 1);
    }

    /**
     * @see AFAnimatedGrid#newPositions
     */
    public int currentViewAtPosition(int position)
    {
        // Reverse lookup: returns the first key whose stored value equals the position, or the
        // position unchanged when none does.
        for (int i = 0; i < newPositions.size(); i++)
        {
            if (newPositions.valueAt(i) == position)
            {
                position = newPositions.keyAt(i);
                break;
            }
        }
        return position;
    }

    /**
     * Drops every child's animation, including fill-after state that keeps faded or shifted views
     * drawn away from their laid-out place.
     */
    private void cancelAnimations()
    {
        for (int i = 0; i < this.getChildCount(); i++)
        {
            this.getChildAt(i).clearAnimation();
        }
    }

    public void animateMoveToNewPosition(View view, Point oldOffset,
            Point newOffset)
    {
        // Wrapped in a set that shares its interpolator. No listener is attached, so this variant
        // is used for every moving child except the one that signals the end.
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = createTranslateAnimation(
                oldOffset, newOffset);
        animationSet.addAnimation(translateAnimation);

        view.clearAnimation();
        view.startAnimation(animationSet);
    }

    /**
     * Animate the translation of a view.
     *
     * @param view
     * @param oldOffset
     * @param newOffset
     * @param listener
     */
    public void animateMoveToNewPosition(View view, Point oldOffset,
            Point newOffset, Animation.AnimationListener listener)
    {
        // Variant that carries the listener; callers pass the grid here for exactly one child per
        // batch.
        TranslateAnimation translateAnimation = createTranslateAnimation(
                oldOffset, newOffset);
        translateAnimation.setAnimationListener(listener);

        view.clearAnimation();
        view.startAnimation(translateAnimation);
    }

    /**
     * Create the translate animation.
     *
     * @param oldOffset
     * @param newOffset
     * @return TranslateAnimation
     */
    public TranslateAnimation createTranslateAnimation(Point oldOffset,
                                                       Point newOffset)
    {
        // ABSOLUTE values are pixel deltas from the view's laid-out spot, so old (0,0) to new
        // (dx,dy) slides the view by (dx,dy). Fill-after holds it there until cancelAnimations
        // clears it.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, oldOffset.x, Animation.ABSOLUTE,
                newOffset.x, Animation.ABSOLUTE, oldOffset.y,
                Animation.ABSOLUTE, newOffset.y);

        translateAnimation.setDuration(500);
        translateAnimation.setFillAfter(true);
        translateAnimation
                .setInterpolator(new AccelerateDecelerateInterpolator());
        return translateAnimation;
    }

    /**
     * Create a rotate animation.
     *
     * @return Animation rotate animation
     */
    public Animation createFastRotateAnimation()
    {
        // A wiggle of plus or minus 2 degrees around the view's center, reversing every 60 ms
        // without end until cleared.
        Animation animation = new RotateAnimation(-2.0f, 2.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(60);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        return animation;
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        if (getAdapter() instanceof AFAnimatedGridAdapter)
        {
            // The listener is removed first so this finished animation cannot call back again.
            animation.setAnimationListener(null);
            // Applies a pending single delete. The adapter removes the item for now, and the child
            // is kept in the recycle list before it leaves the layout, so cancelSelectableMode can
            // bring it back.
            if (_positionToDelete >= 0)
            {
                ((AFAnimatedGridAdapter) getAdapter())
                        .deleteTamporarily(_positionToDelete);
                _recycledViews.add(getChildAt(_positionToDelete
                        - getFirstVisiblePosition()));
                removeViewInLayout(getChildAt(_positionToDelete
                        - getFirstVisiblePosition()));
            }
            // Pending removals run before animations are cleared, so faded children do not
            // reappear for a frame.
            removeViews();

            // Translations are cleared before the adapter refresh so the new layout is not drawn
            // shifted.
            cancelAnimations();

            addViews();

            // In edit mode the adapter is refreshed and the children are activated again, since
            // the refresh may rebuild them.
            if (_isInEditMode)
            {
                ((BaseAdapter) getAdapter()).notifyDataSetChanged();
                activateAllItems();
            }
            else
            {
                invalidate();
            }

            if (_componentListener != null)
                _componentListener.onGridAnimationEnded();
        }
    }

    /**
     * Inserts each pending visible position using one recycled view per insertion and fades it in.
     * There must be as many recycled views as visible insertions, and at least one child for the
     * borrowed layout params. Positions off screen are dropped along with the pending array.
     */
    private void addViews()
    {
        if (_positionsToAdd != null)
        {
            for (int i = 0; i < _positionsToAdd.length; i++)
            {
                if (_positionsToAdd[i] >= getFirstVisiblePosition() &&
                        _positionsToAdd[i] < getFirstVisiblePosition() + getChildCount())
                {
                    View view = _recycledViews.get(0);
                    addViewInLayout(((AFAnimatedGridAdapter) getAdapter())
                            .getViewRecycled(_positionsToAdd[i],
                                    view,
                                    AFAnimatedGrid.this), _positionsToAdd[i]
                            - getFirstVisiblePosition(), getChildAt(0)
                            .getLayoutParams());
                    animateFadeInPosition(getChildAt(_positionsToAdd[i]
                            - getFirstVisiblePosition()), null);

                    _recycledViews.remove(0);
                }
            }
            _positionsToAdd = null;
        }
    }

    private void removeViews()
    {
        // Skipped while a relayout has changed the child count since the batch began, so removal
        // only runs against the same set of children it was planned for.
        if (_positionsToDelete != null &&
                (childCount == -1 || childCount == getChildCount()))
        {
            for (int i = 0; i < _positionsToDelete.length; i++)
            {
                if (_positionsToDelete[i] >= getFirstVisiblePosition() &&
                        _positionsToDelete[i] < getFirstVisiblePosition() + getChildCount())
                {
                    removeViewInLayout(getChildAt(_positionsToDelete[i]
                            - getFirstVisiblePosition()));
                }
            }
            // The pending state is reset and the adapter is refreshed to lay out the shortened
            // list.
            _positionsToDelete = null;
            childCount = -1;

            ((BaseAdapter) getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }

    public boolean isCheckedEditMode()
    {
        return _isCheckedEditMode;
    }

    /**
     * Takes effect on the next click; it does not change items already checked or pending.
     */
    public void setCheckedEditMode(boolean isCheckedEditMode)
    {
        this._isCheckedEditMode = isCheckedEditMode;
    }

    public boolean isAllItemSelected()
    {
        if (getAdapter() instanceof AFAnimatedGridAdapter)
            return ((AFAnimatedGridAdapter) getAdapter()).isAllItemSelected();
        else
            return false;
    }

    // Listener
    public interface OnGridAnimatedListener
    {
        /**
         * Receives the new edit-mode flag after it changes.
         */
        public void onEditModeStateChanged(boolean isOpen);

        /**
         * Sent after onAnimationEnd has applied its changes, and from validateSelectableMode when
         * nothing was checked.
         */
        public void onGridAnimationEnded();

        /**
         * Receives the clicked position; stopSelectableMode, cancelSelectableMode and
         * selectAllItems also send 0.
         */
        public void onItemClicked(int position);
    }

    private OnGridAnimatedListener _componentListener;

    public void setOnGridAnimatedListener(OnGridAnimatedListener listener)
    {
        this._componentListener = listener;
    }

    /**
     * Views taken out by single deletes and held for reuse by addViews and addViewAtPosition, or
     * handed to the caller by validateSelectableMode.
     */
    private List<View> _recycledViews = new ArrayList<View>();

    @Override
    public boolean isInEditMode()
    {
        return _isInEditMode;
    }

    public void selectAllItems()
    {
        if (getAdapter() instanceof AFAnimatedGridAdapter)
        {
            // Enters edit mode with position 0, which also activates all visible children. Items
            // are only marked selected in checked-edit mode.
            if (!_isInEditMode)
                launchEditMode(0);

            if (_isCheckedEditMode)
                ((AFAnimatedGridAdapter) getAdapter()).selectAllItems();

            if (this._componentListener != null)
                this._componentListener.onItemClicked(0);
        }
    }

}
