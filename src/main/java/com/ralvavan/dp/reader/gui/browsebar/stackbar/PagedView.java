/*
 * Lays out an adapter's views as a LinearLayout row or column left unbounded along its
 * orientation, and shows a window of them by scrolling the view itself. _currentPage is the page
 * the view rests on: onLayout, setCurrentPage and snapToPage all scroll to its offset, capped at
 * the farthest scroll that still fills the view. Subclasses move it with scrollByDistance and end
 * a gesture with snapToNearestPage, which animates through the OverScroller that computeScroll
 * advances each frame. The PageChangeListener hears each change of page and each scroll step.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.OverScroller;

/**
 * Row (or column) of the views of an adapter, scrolled page by page: a page is an item (its width, or
 * {@link #setItemWidth(int)}) horizontally, or {@link #setPageSize(int)} pixels vertically. A scroll ends on the
 * nearest page.
 */
public class PagedView extends LinearLayout {

    /**
     * Length of a snap animation, in milliseconds.
     */
    private static final int SNAP_DURATION = 300;

    /**
     * Told when the page shown changes and while the view scrolls
     */
    public interface PageChangeListener {

        void onPageChanged(int index);

        void onPageScrolled(PagedView view);
    }

    /**
     * Told when an item is clicked
     */
    public interface PagedItemClickListener {
        void onPagedItemClick(View view);
    }

    private Adapter _adapter;

    /**
     * Any change or invalidation of the adapter rebuilds the children in place.
     */
    private final DataSetObserver _observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    /**
     * Fixed width of each item when horizontal; 0 or less leaves widths to the items' own layout.
     */
    private int _itemWidth;

    /**
     * Fixed height of each item and page when vertical; 0 or less makes a page the view's height.
     */
    private int _pageSize;

    /**
     * Kept within 0 to page count minus one by setPage and populate.
     */
    private int _currentPage;

    private PageChangeListener _pageChangeListener;

    protected PagedItemClickListener _pagedItemClickListener;

    /**
     * Protected so that subclasses can stop a running snap, as on a touch down.
     */
    protected final OverScroller _scroller;

    public PagedView(Context context) {
        super(context);
        _scroller = new OverScroller(context);
    }

    public void setOnPageChangeListener(PageChangeListener listener) {
        _pageChangeListener = listener;
    }

    public void setOnPagedItemClickListener(PagedItemClickListener listener) {
        _pagedItemClickListener = listener;
    }

    public void setAdapter(Adapter adapter) {
        // Unregistering first stops changes in the old adapter from rebuilding this view.
        if (_adapter != null) {
            _adapter.unregisterDataSetObserver(_observer);
        }
        _adapter = adapter;
        if (_adapter != null) {
            _adapter.registerDataSetObserver(_observer);
        }
        populate();
    }

    /**
     * Adds the views of the adapter, reusing the views already there.
     */
    private void populate() {
        int count = _adapter != null ? _adapter.getCount() : 0;
        for (int i = 0; i < count; i++) {
            // The child at the same index is offered for reuse; if the adapter returns a different
            // view it replaces that child at the index, and if it returns the same one, only its
            // layout parameters are redone so that new sizes apply.
            View convertView = i < getChildCount() ? getChildAt(i) : null;
            View view = _adapter.getView(i, convertView, this);
            if (view != convertView) {
                if (convertView != null) {
                    removeViewAt(i);
                }
                addView(view, i, itemLayoutParams(view));
            }
            else {
                view.setLayoutParams(itemLayoutParams(view));
            }
        }
        // Drops children left over when the adapter shrank: five children and three items removes
        // the last two.
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
        // With no items the upper bound is -1, so the max puts the page at 0.
        _currentPage = Math.max(0, Math.min(_currentPage, getPageCount() - 1));
        requestLayout();
    }

    /**
     * Keeps the view's own LinearLayout parameters when it has them, else wrap_content; the fixed
     * item width or page size then overrides the length along the orientation.
     */
    private LayoutParams itemLayoutParams(View view) {
        LayoutParams params = view.getLayoutParams() instanceof LayoutParams ? (LayoutParams) view.getLayoutParams()
            : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (getOrientation() == HORIZONTAL && _itemWidth > 0) {
            params.width = _itemWidth;
        }
        if (getOrientation() == VERTICAL && _pageSize > 0) {
            params.height = _pageSize;
        }
        return params;
    }

    public void setItemWidth(int itemWidth) {
        _itemWidth = itemWidth;
        populate();
    }

    public void setPageSize(int pageSize) {
        _pageSize = pageSize;
        populate();
    }

    /**
     * The items are laid out one after the other, beyond the view: they are scrolled into it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring UNSPECIFIED along the orientation lets the children take their full summed
        // length; resolveSize then fits the view's own size to the parent's spec, so the children
        // run past its edge and are scrolled into view.
        if (getOrientation() == HORIZONTAL) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
        }
        else {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        setMeasuredDimension(resolveSize(getMeasuredWidth(), widthMeasureSpec), resolveSize(getMeasuredHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Each layout restores the current page's offset, so a change of sizes keeps the same page
        // shown.
        scrollToPosition(offsetOfPage(_currentPage));
    }

    /**
     * @return size of a page along the orientation
     */
    protected int getPageLength() {
        if (getOrientation() == HORIZONTAL) {
            if (_itemWidth > 0) {
                return _itemWidth;
            }
            // Without a fixed width, a page is as wide as the first child; the floor of 1 keeps
            // the division in getCurrentPageWithScroll from dividing by zero.
            return getChildCount() > 0 ? Math.max(1, getChildAt(0).getWidth()) : Math.max(1, getWidth());
        }
        if (_pageSize > 0) {
            return _pageSize;
        }
        return Math.max(1, getHeight());
    }

    /**
     * Each child counts as one page.
     */
    protected int getPageCount() {
        return getChildCount();
    }

    private int getScrollPosition() {
        return getOrientation() == HORIZONTAL ? getScrollX() : getScrollY();
    }

    /**
     * Farthest scroll at which the last child's far edge meets the view's edge; 0 when the content
     * is shorter than the view.
     */
    protected int getMaxScroll() {
        if (getChildCount() == 0) {
            return 0;
        }
        View last = getChildAt(getChildCount() - 1);
        int contentLength = getOrientation() == HORIZONTAL ? last.getRight() : last.getBottom();
        int viewLength = getOrientation() == HORIZONTAL ? getWidth() : getHeight();
        return Math.max(0, contentLength - viewLength);
    }

    private int offsetOfPage(int page) {
        if (getChildCount() == 0) {
            return 0;
        }
        // Example: page length 200 and maximum scroll 700 put page 4 at 800, capped to 700, so the
        // last pages share the final position.
        return Math.max(0, Math.min(page * getPageLength(), getMaxScroll()));
    }

    protected void scrollToPosition(int position) {
        if (getOrientation() == HORIZONTAL) {
            scrollTo(position, 0);
        }
        else {
            scrollTo(0, position);
        }
    }

    /**
     * Scrolls by the distance along the orientation, within the items.
     */
    protected void scrollByDistance(float distance) {
        if (getChildCount() == 0) {
            return;
        }
        // Clamped between 0 and the maximum scroll, with the fraction dropped by the cast: at 650
        // with a maximum of 700, a distance of 100 ends at 700.
        int position = (int) Math.max(0, Math.min(getScrollPosition() + distance, getMaxScroll()));
        scrollToPosition(position);
        if (_pageChangeListener != null) {
            _pageChangeListener.onPageScrolled(this);
        }
    }

    /**
     * @return the page nearest to the scroll position
     */
    public int getCurrentPageWithScroll() {
        // Rounds the scroll position in page lengths: with pages of 200, a scroll of 290 gives 1
        // and 310 gives 2, then clamped to the existing pages.
        int page = Math.round(getScrollPosition() / (float) getPageLength());
        return Math.max(0, Math.min(page, getPageCount() - 1));
    }

    /**
     * Shows the page at once.
     */
    public void setCurrentPage(int page) {
        // Stopping a running snap first keeps computeScroll from moving the view away from the
        // page just set.
        _scroller.forceFinished(true);
        setPage(page);
        scrollToPosition(offsetOfPage(_currentPage));
    }

    public void setCurrentItem(int item) {
        // Items and pages share their indices, one child per page.
        setCurrentPage(item);
    }

    public View getItemView(int item) {
        return getChildAt(item);
    }

    /**
     * Scrolls smoothly to the item.
     */
    public void scrollToItem(int item) {
        snapToPage(item);
    }

    private void setPage(int page) {
        int newPage = Math.max(0, Math.min(page, getPageCount() - 1));
        // The listener hears only a real change, after clamping.
        if (newPage != _currentPage) {
            _currentPage = newPage;
            if (_pageChangeListener != null) {
                _pageChangeListener.onPageChanged(_currentPage);
            }
        }
    }

    /**
     * Scrolls smoothly to the page.
     */
    protected void snapToPage(int page) {
        setPage(page);
        // The animation starts from the present scroll position, so a snap continues from where
        // the drag left off; the invalidation makes computeScroll run on each frame.
        int from = getScrollPosition();
        int delta = offsetOfPage(_currentPage) - from;
        if (getOrientation() == HORIZONTAL) {
            _scroller.startScroll(from, 0, delta, 0, SNAP_DURATION);
        }
        else {
            _scroller.startScroll(0, from, 0, delta, SNAP_DURATION);
        }
        postInvalidateOnAnimation();
    }

    /**
     * Ends a scroll on the nearest page.
     */
    protected void snapToNearestPage() {
        snapToPage(getCurrentPageWithScroll());
    }

    @Override
    public void computeScroll() {
        // While the scroller runs, each frame moves to its position, notifies the listener and
        // asks for another frame; once computeScrollOffset returns false the loop stops.
        if (_scroller.computeScrollOffset()) {
            scrollTo(_scroller.getCurrX(), _scroller.getCurrY());
            if (_pageChangeListener != null) {
                _pageChangeListener.onPageScrolled(this);
            }
            postInvalidateOnAnimation();
        }
    }
}
