package com.ralvavan.utils.widgets.galleryview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;

/**
 * An abstract base class for spinner widgets: keeps the adapter, its data set observer, the padding given to the
 * children, the measure specs of the last measure pass and a recycler of the children views.
 */
public abstract class AbstractGalleryAbsSpinner extends AbstractGalleryAdapterView<SpinnerAdapter> {

    SpinnerAdapter mAdapter;

    int mHeightMeasureSpec;

    int mWidthMeasureSpec;

    final Rect mSpinnerPadding = new Rect();

    final RecycleBin mRecycler = new RecycleBin();

    private DataSetObserver mDataSetObserver;

    public AbstractGalleryAbsSpinner(Context context) {
        super(context);
        initAbsSpinner();
    }

    public AbstractGalleryAbsSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractGalleryAbsSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAbsSpinner();
    }

    /**
     * Common code for different constructor flavors
     */
    private void initAbsSpinner() {
        setFocusable(true);
        setWillNotDraw(false);
    }

    /**
     * The Adapter is used to provide the data which backs this Spinner. It also provides methods to transform spinner
     * items based on their position relative to the selected item.
     */
    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // Detach from the old adapter first so its data changes no longer reach this view, and
        // drop its children.
        if (null != mAdapter) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
            resetList();
        }

        mAdapter = adapter;

        // The reported selection is reset so that the first selection from the new adapter counts
        // as a change.
        mOldSelectedPosition = INVALID_POSITION;
        mOldSelectedRowId = INVALID_ROW_ID;

        if (mAdapter != null) {
            mOldItemCount = mItemCount;
            mItemCount = mAdapter.getCount();
            checkFocus();

            mDataSetObserver = new AdapterDataSetObserver();
            mAdapter.registerDataSetObserver(mDataSetObserver);

            // The first item is selected when there is one; an empty adapter gets
            // INVALID_POSITION.
            int position = mItemCount > 0 ? 0 : INVALID_POSITION;

            setSelectedPositionInt(position);
            setNextSelectedPositionInt(position);

            if (mItemCount == 0) {
                // Nothing selected
                checkSelectionChanged();
            }
        }
        else {
            checkFocus();
            resetList();
            // Nothing selected
            checkSelectionChanged();
        }

        requestLayout();
    }

    /**
     * The spinner is focusable, in touch mode too, only with a non-empty adapter.
     */
    void checkFocus() {
        final boolean empty = mAdapter == null || mAdapter.getCount() == 0;
        setFocusableInTouchMode(!empty);
        setFocusable(!empty);
    }

    /**
     * Clear out all children from the list
     */
    void resetList() {
        // Pending data-change and sync flags are cleared so the next layout does not act on the
        // dropped data.
        mDataChanged = false;
        mNeedSync = false;

        removeAllViewsInLayout();
        mOldSelectedPosition = INVALID_POSITION;
        mOldSelectedRowId = INVALID_ROW_ID;

        setSelectedPositionInt(INVALID_POSITION);
        setNextSelectedPositionInt(INVALID_POSITION);
        invalidate();
    }

    /**
     * The spinner is as tall as its tallest child and as wide as the selected child, plus its padding.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize;
        int heightSize;

        mSpinnerPadding.left = getPaddingLeft();
        mSpinnerPadding.top = getPaddingTop();
        mSpinnerPadding.right = getPaddingRight();
        mSpinnerPadding.bottom = getPaddingBottom();

        // Clamp the selection to the new item count before the selected child is measured.
        if (mDataChanged) {
            handleDataChanged();
        }

        int preferredHeight = 0;
        int preferredWidth = 0;
        boolean needsMeasuring = true;

        int selectedPosition = getSelectedItemPosition();
        // Only the selected item is measured, so the size follows that item.
        if (selectedPosition >= 0 && mAdapter != null && selectedPosition < mAdapter.getCount()) {
            // Try looking in the recycler. (Maybe we were measured once already)
            View view = mRecycler.get(selectedPosition);
            if (view == null) {
                // Make a new one
                view = mAdapter.getView(selectedPosition, null, this);
            }

            if (view != null) {
                // Put in recycler for re-measuring and/or layout
                mRecycler.put(selectedPosition, view);

                if (view.getLayoutParams() == null) {
                    // Blocking layout requests stops setLayoutParams from asking for another
                    // layout while measuring.
                    mBlockLayoutRequests = true;
                    view.setLayoutParams(generateDefaultLayoutParams());
                    mBlockLayoutRequests = false;
                }
                measureChild(view, widthMeasureSpec, heightMeasureSpec);

                preferredHeight = getChildHeight(view) + mSpinnerPadding.top + mSpinnerPadding.bottom;
                preferredWidth = getChildWidth(view) + mSpinnerPadding.left + mSpinnerPadding.right;

                needsMeasuring = false;
            }
        }

        if (needsMeasuring) {
            // No views -- just use padding
            preferredHeight = mSpinnerPadding.top + mSpinnerPadding.bottom;
            // Without a child only the padding counts, and the width takes it only for
            // UNSPECIFIED; otherwise the width stays 0 until the minimum and resolveSize apply.
            if (widthMode == MeasureSpec.UNSPECIFIED) {
                preferredWidth = mSpinnerPadding.left + mSpinnerPadding.right;
            }
        }

        preferredHeight = Math.max(preferredHeight, getSuggestedMinimumHeight());
        preferredWidth = Math.max(preferredWidth, getSuggestedMinimumWidth());

        heightSize = resolveSize(preferredHeight, heightMeasureSpec);
        widthSize = resolveSize(preferredWidth, widthMeasureSpec);

        setMeasuredDimension(widthSize, heightSize);
        // Keeps the specs of this pass, readable through getHeightMeasureSpec and
        // getWidthMeasureSpec.
        mHeightMeasureSpec = heightMeasureSpec;
        mWidthMeasureSpec = widthMeasureSpec;
    }

    int getChildHeight(View child) {
        return child.getMeasuredHeight();
    }

    int getChildWidth(View child) {
        return child.getMeasuredWidth();
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Stores each child under its adapter position, mFirstPosition plus its index. For example,
     * with mFirstPosition 5 the third child goes to 7. The children are not removed from the group
     * here.
     */
    void recycleAllViews() {
        final int childCount = getChildCount();
        final RecycleBin recycleBin = mRecycler;
        final int position = mFirstPosition;

        // All views go in recycler
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            int index = position + i;
            recycleBin.put(index, v);
        }
    }

    /**
     * Jump directly to a specific item in the adapter data.
     */
    public void setSelection(int position, boolean animate) {
        // Animate only if requested position is already on screen somewhere
        boolean shouldAnimate = animate && mFirstPosition <= position && position <= mFirstPosition + getChildCount() - 1;
        // For example, with mFirstPosition 3 and four children, only positions 3 to 6 animate; any
        // other position jumps.
        setSelectionInt(position, shouldAnimate);
    }

    @Override
    public void setSelection(int position) {
        // Only records the target; the move happens on the next layout pass.
        setNextSelectedPositionInt(position);
        requestLayout();
        invalidate();
    }

    /**
     * Makes the item at the supplied position selected.
     */
    void setSelectionInt(int position, boolean animate) {
        // Compares with the last reported position, so asking for that position again does
        // nothing.
        if (position != mOldSelectedPosition) {
            // Layout requests stay blocked while layout places the children, then are allowed
            // again.
            mBlockLayoutRequests = true;
            // Number of items to move from the current selection; for example, going from 2 to 5
            // gives 3.
            int delta = position - mSelectedPosition;
            setNextSelectedPositionInt(position);
            layout(delta, animate);
            mBlockLayoutRequests = false;
        }
    }

    abstract void layout(int delta, boolean animate);

    @Override
    public View getSelectedView() {
        // The child index is the position minus mFirstPosition; the result is null when the
        // selected item is not a child.
        if (mItemCount > 0 && mSelectedPosition >= 0) {
            return getChildAt(mSelectedPosition - mFirstPosition);
        }
        else {
            return null;
        }
    }

    /**
     * Override to prevent spamming ourselves with layout requests as we place views
     */
    @Override
    public void requestLayout() {
        if (!mBlockLayoutRequests) {
            super.requestLayout();
        }
    }

    @Override
    public SpinnerAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public int getCount() {
        return mItemCount;
    }

    /**
     * Maps a point to a position in the list.
     * 
     * @return The position of the item which contains the specified point, or {@link #INVALID_POSITION} if the point
     *         does not intersect an item.
     */
    public int pointToPosition(int x, int y) {
        Rect frame = new Rect();

        final int count = getChildCount();
        // Scans from the last child so that, where children overlap, the one drawn on top by
        // default wins.
        for (int i = count - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(frame);
                if (frame.contains(x, y)) {
                    return mFirstPosition + i;
                }
            }
        }
        return INVALID_POSITION;
    }

    public SpinnerAdapter getmAdapter() {
        return mAdapter;
    }

    public Rect getSpinnerPadding() {
        return mSpinnerPadding;
    }

    public RecycleBin getRecycler() {
        return mRecycler;
    }

    public int getHeightMeasureSpec() {
        return mHeightMeasureSpec;
    }

    public int getWidthMeasureSpec() {
        return mWidthMeasureSpec;
    }

    /**
     * Holds at most one view per adapter position; put replaces any view already stored there.
     */
    class RecycleBin {
        private final SparseArray<View> mScrapHeap = new SparseArray<View>();

        public void put(int position, View v) {
            mScrapHeap.put(position, v);
        }

        /**
         * Removes the view it returns, so each stored view is handed out once.
         */
        View get(int position) {
            View result = mScrapHeap.get(position);
            if (result != null) {
                mScrapHeap.delete(position);
            }
            return result;
        }

        /**
         * Views still in the bin go through removeDetachedView before the bin is emptied.
         */
        void clear() {
            final SparseArray<View> scrapHeap = mScrapHeap;
            final int count = scrapHeap.size();
            for (int i = 0; i < count; i++) {
                final View view = scrapHeap.valueAt(i);
                if (view != null) {
                    removeDetachedView(view, true);
                }
            }
            scrapHeap.clear();
        }
    }
}
