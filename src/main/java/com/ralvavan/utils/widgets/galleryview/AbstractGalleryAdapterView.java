package com.ralvavan.utils.widgets.galleryview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * Base of the gallery: a {@link ViewGroup} whose children are given by an {@link Adapter}, keeping the first visible
 * position, the selected position and the item count of the adapter.
 */
public abstract class AbstractGalleryAdapterView<T extends Adapter> extends ViewGroup {

    /**
     * Represents an invalid position.
     */
    public static final int INVALID_POSITION = -1;

    /**
     * Represents an empty or invalid row id
     */
    public static final long INVALID_ROW_ID = Long.MIN_VALUE;

    /**
     * Position of the first child displayed
     */
    int mFirstPosition = 0;

    /**
     * True when a layout has been requested because the data changed
     */
    boolean mDataChanged;

    /**
     * True if the view must sync its selection on the next layout
     */
    boolean mNeedSync = false;

    /**
     * True while a layout pass is running
     */
    boolean mInLayout = false;

    /**
     * Position that will be selected on the next layout
     */
    int mNextSelectedPosition = INVALID_POSITION;

    /**
     * Row id of mNextSelectedPosition, kept in step by setNextSelectedPositionInt.
     */
    long mNextSelectedRowId = INVALID_ROW_ID;

    /**
     * Selected position
     */
    int mSelectedPosition = INVALID_POSITION;

    /**
     * Row id of mSelectedPosition, kept in step by setSelectedPositionInt.
     */
    long mSelectedRowId = INVALID_ROW_ID;

    /**
     * Number of items in the adapter
     */
    int mItemCount;

    /**
     * Number of items in the adapter before the last data change
     */
    int mOldItemCount;

    /**
     * Last selection notified to the listener
     */
    int mOldSelectedPosition = INVALID_POSITION;

    /**
     * Row id last reported to the listener; a change of id alone also fires selectionChanged.
     */
    long mOldSelectedRowId = INVALID_ROW_ID;

    /**
     * When set to true, calls to requestLayout() will not propagate up the parent hierarchy.
     */
    boolean mBlockLayoutRequests = false;

    OnItemClickListener mOnItemClickListener;

    OnItemLongClickListener mOnItemLongClickListener;

    OnItemSelectedListener mOnItemSelectedListener;

    public AbstractGalleryAdapterView(Context context) {
        super(context);
    }

    public AbstractGalleryAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractGalleryAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Interface definition for a callback to be invoked when an item has been clicked.
     */
    public interface OnItemClickListener {
        void onItemClick(AbstractGalleryAdapterView<?> parent, View view, int position, long id);
    }

    /**
     * Interface definition for a callback to be invoked when an item has been clicked and held.
     */
    public interface OnItemLongClickListener {
        boolean onItemLongClick(AbstractGalleryAdapterView<?> parent, View view, int position, long id);
    }

    /**
     * Interface definition for a callback to be invoked when an item has been selected.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(AbstractGalleryAdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(AbstractGalleryAdapterView<?> parent);
    }

    /**
     * Extra menu information provided to the context menu of a gallery item.
     */
    public static class AdapterContextMenuInfo implements ContextMenu.ContextMenuInfo {

        public AdapterContextMenuInfo(View targetView, int position, long id) {
            this.targetView = targetView;
            this.position = position;
            this.id = id;
        }

        public View targetView;

        public int position;

        public long id;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public final OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    /**
     * Call the OnItemClickListener, if it is defined.
     */
    public boolean performItemClick(View view, int position, long id) {
        // The click sound plays only when a listener is set; the result tells whether one was
        // called.
        if (mOnItemClickListener != null) {
            playSoundEffect(SoundEffectConstants.CLICK);
            mOnItemClickListener.onItemClick(this, view, position, id);
            return true;
        }
        return false;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        // Setting a listener makes the view long-clickable; passing null later does not undo that.
        if (!isLongClickable()) {
            setLongClickable(true);
        }
        mOnItemLongClickListener = listener;
    }

    public OnItemLongClickListener getmOnItemLongClickListener() {
        return mOnItemLongClickListener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    public final OnItemSelectedListener getOnItemSelectedListener() {
        return mOnItemSelectedListener;
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    public abstract View getSelectedView();

    public abstract void setSelection(int position);

    /**
     * Children come only from the adapter, so every addView variant throws.
     */
    @Override
    public void addView(View child) {
        throw new UnsupportedOperationException("addView(View) is not supported in AdapterView");
    }

    @Override
    public void addView(View child, int index) {
        throw new UnsupportedOperationException("addView(View, int) is not supported in AdapterView");
    }

    @Override
    public void addView(View child, LayoutParams params) {
        throw new UnsupportedOperationException("addView(View, LayoutParams) is not supported in AdapterView");
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        throw new UnsupportedOperationException("addView(View, int, LayoutParams) is not supported in AdapterView");
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    /**
     * Returns the position the next layout settles on, not mSelectedPosition.
     */
    public int getSelectedItemPosition() {
        return mNextSelectedPosition;
    }

    public int getCount() {
        return mItemCount;
    }

    /**
     * Get the position within the adapter's data set for the view, where view is a an adapter item or a descendant
     * of an adapter item.
     */
    public int getPositionForView(View view) {
        View listItem = view;
        try {
            View v;
            // Walks up the parents to the direct child of this view. The root parent is not a View
            // and throws ClassCastException, and a null parent throws NullPointerException; both
            // mean the view is outside this gallery.
            while (!(v = (View) listItem.getParent()).equals(this)) {
                listItem = v;
            }
        }
        catch (ClassCastException e) {
            // We made it up to the window without find this list view
            return INVALID_POSITION;
        }
        catch (NullPointerException e) {
            return INVALID_POSITION;
        }

        // Search the children for the list item
        final int childCount = getChildCount();
        // Adapter position is mFirstPosition plus the child index.
        for (int i = 0; i < childCount; i++) {
            if (getChildAt(i).equals(listItem)) {
                return mFirstPosition + i;
            }
        }

        // Child not found!
        return INVALID_POSITION;
    }

    public int getFirstVisiblePosition() {
        return mFirstPosition;
    }

    public int getLastVisiblePosition() {
        // Gives mFirstPosition - 1 when there are no children.
        return mFirstPosition + getChildCount() - 1;
    }

    public Object getItemAtPosition(int position) {
        T adapter = getAdapter();
        // A negative position gives null without asking the adapter; positions past the end are
        // passed on to it.
        return (adapter == null || position < 0) ? null : adapter.getItem(position);
    }

    public long getItemIdAtPosition(int position) {
        T adapter = getAdapter();
        // A negative position gives INVALID_ROW_ID without asking the adapter.
        return (adapter == null || position < 0) ? INVALID_ROW_ID : adapter.getItemId(position);
    }

    class AdapterDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            // Only flags the change and stores the new count; handleDataChanged fixes the
            // selection on the next measure.
            mDataChanged = true;
            mOldItemCount = mItemCount;
            mItemCount = getAdapter().getCount();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // Unlike onChanged, this drops the selection at once and tells the listener.
            mDataChanged = true;
            mOldItemCount = mItemCount;
            mItemCount = 0;

            // Data is invalid so we should reset our state
            mSelectedPosition = INVALID_POSITION;
            mSelectedRowId = INVALID_ROW_ID;
            mNextSelectedPosition = INVALID_POSITION;
            mNextSelectedRowId = INVALID_ROW_ID;
            mNeedSync = false;
            checkSelectionChanged();
            requestLayout();
        }
    }

    /**
     * Tells the listener the selection changed.
     */
    void selectionChanged() {
        if (mOnItemSelectedListener != null) {
            // Reports the next selected position; a negative value means nothing is selected.
            int selection = getSelectedItemPosition();
            if (selection >= 0) {
                View v = getSelectedView();
                mOnItemSelectedListener.onItemSelected(this, v, selection, getAdapter().getItemId(selection));
            }
            else {
                mOnItemSelectedListener.onNothingSelected(this);
            }
        }
    }

    void checkSelectionChanged() {
        // Fires only when the position or row id differs from the last one reported, then stores
        // both so the same selection is not reported twice.
        if ((mSelectedPosition != mOldSelectedPosition) || (mSelectedRowId != mOldSelectedRowId)) {
            selectionChanged();
            mOldSelectedPosition = mSelectedPosition;
            mOldSelectedRowId = mSelectedRowId;
        }
    }

    /**
     * Keeps the selection inside the new item count once the data has changed.
     */
    void handleDataChanged() {
        // Clamps the old selection into 0 to count - 1. For example, selection 7 with 5 items
        // becomes 4, and -1 becomes 0.
        final int count = mItemCount;
        boolean found = false;

        if (count > 0) {
            int newPos = mSelectedPosition;
            if (newPos < 0) {
                newPos = 0;
            }
            if (newPos >= count) {
                newPos = count - 1;
            }
            setNextSelectedPositionInt(newPos);
            checkSelectionChanged();
            found = true;
        }

        // With no items the whole selection is cleared, and the listener hears of it if something
        // was selected before.
        if (!found) {
            // Nothing is selected
            mSelectedPosition = INVALID_POSITION;
            mSelectedRowId = INVALID_ROW_ID;
            mNextSelectedPosition = INVALID_POSITION;
            mNextSelectedRowId = INVALID_ROW_ID;
            mNeedSync = false;
            checkSelectionChanged();
        }
    }

    /**
     * Utility to keep mSelectedPosition and mSelectedRowId in sync
     */
    void setSelectedPositionInt(int position) {
        setmSelectedPosition(position);
        // The row id is looked up again each time; a negative position or no adapter gives
        // INVALID_ROW_ID.
        mSelectedRowId = getItemIdAtPosition(position);
    }

    /**
     * Utility to keep mNextSelectedPosition and mNextSelectedRowId in sync
     */
    void setNextSelectedPositionInt(int position) {
        mNextSelectedPosition = position;
        mNextSelectedRowId = getItemIdAtPosition(position);
    }

    public int getmFirstPosition() {
        return mFirstPosition;
    }

    public void setmFirstPosition(int firstPosition) {
        mFirstPosition = firstPosition;
    }

    public int getmSelectedPosition() {
        return mSelectedPosition;
    }

    public void setmSelectedPosition(int selectedPosition) {
        mSelectedPosition = selectedPosition;
    }

    public long getmSelectedRowId() {
        return mSelectedRowId;
    }

    public int getmNextSelectedPosition() {
        return mNextSelectedPosition;
    }

    public int getmItemCount() {
        return mItemCount;
    }

    public int getmOldItemCount() {
        return mOldItemCount;
    }

    public boolean ismDataChanged() {
        return mDataChanged;
    }

    public void setmDataChanged(boolean dataChanged) {
        mDataChanged = dataChanged;
    }

    public void setmNeedSync(boolean needSync) {
        mNeedSync = needSync;
    }

    public void setmInLayout(boolean inLayout) {
        mInLayout = inLayout;
    }
}
