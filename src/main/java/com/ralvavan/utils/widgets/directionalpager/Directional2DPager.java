/*
 * Shows a grid as a pager whose cells are vertical child DirectionalPagers, one per column, each
 * listing that column's rows. The caller supplies an Adapter2D; setAdapter wraps it in a
 * ColumnAdapter for this pager, and ColumnAdapter gives every child a RowAdapter bound to one
 * column of the same Adapter2D. The _children fields keep the child settings:
 * applyConfigurationToChild applies them to each new child, and each setter also pushes its change
 * to displayed and recyclable children. ColumnListener and the shared RowListener turn
 * one-dimensional events into column and row pairs for OnCellChange2DListener.
 */
package com.ralvavan.utils.widgets.directionalpager;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.Queue;

public class Directional2DPager extends DirectionalPager implements DirectionalPager.OnCellChangeListener
{
    /**
     * The caller's two-dimensional adapter; when null there are no columns, since ColumnAdapter
     * then reports a count of 0.
     */
    protected Adapter2D                       _adapter;

    protected float                           _childrenCellsRatio             = 1;
    protected int                             _childrenCellSpacing            = 0;
    protected boolean                         _childrenEnableSnap             = true;
    /**
     * Copies the snap default, so centering and snapping start equal but are set separately
     * afterwards.
     */
    protected boolean                         _childrenEnableCentering        = _childrenEnableSnap;
    protected boolean                         _childrenEnableSimpleSwipe      = false;
    /**
     * Stored as disable flags; applyConfigurationToChild negates them back when calling
     * enableOverscroll.
     */
    protected boolean                         _childrenDisableOverscrollOnOrientationAxis = false;
    protected boolean                         _childrenDisableOverscrollOnOtherAxis       = true;
    protected boolean                         _childrenEnableScrollbars       = true;

    protected OnCellChange2DListener          _listener2d;
    /**
     * One instance serves every child pager and works out the column from the source pager it is
     * given.
     */
    protected RowListener                     _sharedRowListener              = new RowListener();

    public Directional2DPager(Context context)
    {
        // This RecycleBin holds the column pagers; ColumnAdapter keeps a separate one for the
        // children.
        super(context, new RecycleBin());
    }

    /**
     * Called once per newly created child. Scrollbars are passed through setOrientation, so the
     * child is always made vertical here.
     */
    public void applyConfigurationToChild(DirectionalPager view)
    {
        view.setOrientation(Orientation.VERTICAL, _childrenEnableScrollbars);
        view.setCellRatio(_childrenCellsRatio);
        view.setCellSpacing(_childrenCellSpacing);
        view.enableCentering(_childrenEnableCentering);
        view.enableSnap(_childrenEnableSnap);
        view.enableSimpleSwipe(_childrenEnableSimpleSwipe);
        view.enableOverscroll(!_childrenDisableOverscrollOnOrientationAxis, !_childrenDisableOverscrollOnOtherAxis);
        view.setLayoutDirectionCompat(getLayoutDirectionCompat());
        view.setVelocity(_velocity);
    }

    @Override
    public void setAdapter(ListAdapter adapter)
    {
        // Only the ColumnAdapter installed by the Adapter2D overload may back this pager.
        throw new UnsupportedOperationException("Can't set a 1D adapter on a 2D pager");
    }

    public void setAdapter(Adapter2D adapter)
    {
        // Before switching, the old adapter stops notifying _observer and every displayed column
        // is recycled and removed from the layout and from _displayedViews.
        if (_adapter != null)
        {
            _adapter.unregisterDataSetObserver(_observer);
            recycleDisplayedCells();
            removeAllViewsInLayout();
            _displayedViews.clear();
        }

        _adapter = adapter;

        if (_adapter != null)
        {
            _adapter.registerDataSetObserver(_observer);
        }

        // A fresh ColumnAdapter is installed even when the new adapter is null, so the column
        // count drops to 0.
        super.setAdapter(new ColumnAdapter(getContext()));
    }

    @Override
    public void setOnCellChangeListener(OnCellChangeListener listener)
    {
        // Callers use setOnCellChange2DListener instead, which installs a ColumnListener through
        // the superclass method.
        throw new UnsupportedOperationException("Can't set a 1D listener on a 2D pager");
    }

    public void setOnCellChange2DListener(OnCellChange2DListener listener)
    {
        _listener2d = listener;
        super.setOnCellChangeListener(new ColumnListener());
    }

    @Override
    public void onCellCentered(int position, View cell, DirectionalPager source)
    {
        // Only events from the child at the current column are forwarded, with that column as the
        // first coordinate.
        if (_listener2d != null && source == _displayedViews.get(_currentCell))
        {
            _listener2d.onCellCentered(_currentCell, position, cell);
        }
    }

    @Override
    public void onCellSelected(int position, View cell, DirectionalPager source)
    {
        if (_listener2d != null && source == _displayedViews.get(_currentCell))
        {
            _listener2d.onCellSelected(_currentCell, position, cell);
        }
    }

    /**
     * Same pattern as each children setter below: store the value for future children, then apply
     * it to displayed and recyclable ones.
     */
    public void setChildrenCellRatio(float ratio)
    {
        _childrenCellsRatio = ratio;

        for (int i = 0; i < _displayedViews.size(); i++)
        {
            ((DirectionalPager) _displayedViews.valueAt(i)).setCellRatio(ratio);
        }

        // The double cast through raw Queue lets the bin's queue be iterated as DirectionalPagers;
        // this relies on the bin holding only children made by ColumnAdapter.
        for (DirectionalPager view : (Queue<DirectionalPager>) (Queue) _recycleBin._recyclable)
        {
            view.setCellRatio(ratio);
        }
    }

    public float getChildrenCellRatio()
    {
        return _childrenCellsRatio;
    }

    public void setChildrenCellSpacing(int spacing)
    {
        _childrenCellSpacing = spacing;

        for (int i = 0; i < _displayedViews.size(); i++)
        {
            ((DirectionalPager) _displayedViews.valueAt(i)).setCellSpacing(spacing);
        }

        for (DirectionalPager view : (Queue<DirectionalPager>) (Queue) _recycleBin._recyclable)
        {
            view.setCellSpacing(spacing);
        }
    }

    public void enableChildrenSnap(boolean enabled)
    {
        _childrenEnableSnap = enabled;

        for (int i = 0; i < _displayedViews.size(); i++)
        {
            ((DirectionalPager) _displayedViews.valueAt(i)).enableSnap(enabled);
        }

        for (DirectionalPager view : (Queue<DirectionalPager>) (Queue) _recycleBin._recyclable)
        {
            view.enableSnap(enabled);
        }
    }

    public void enableChildrenCentering(boolean enabled)
    {
        _childrenEnableCentering = enabled;

        for (int i = 0; i < _displayedViews.size(); i++)
        {
            ((DirectionalPager) _displayedViews.valueAt(i)).enableCentering(enabled);
        }

        for (DirectionalPager view : (Queue<DirectionalPager>) (Queue) _recycleBin._recyclable)
        {
            view.enableCentering(enabled);
        }
    }

    public void enableChildrenOverscroll(boolean orientationAxis, boolean otherAxis)
    {
        // Example: enableChildrenOverscroll(true, false) stores false and true here, and each
        // child receives enableOverscroll(true, false).
        _childrenDisableOverscrollOnOrientationAxis = !orientationAxis;
        _childrenDisableOverscrollOnOtherAxis = !otherAxis;

        for (int i = 0; i < _displayedViews.size(); i++)
        {
            ((DirectionalPager) _displayedViews.valueAt(i)).enableOverscroll(orientationAxis, otherAxis);
        }

        for (DirectionalPager view : (Queue<DirectionalPager>) (Queue) _recycleBin._recyclable)
        {
            view.enableOverscroll(orientationAxis, otherAxis);
        }
    }

    public void enableChildrenSimpleSwipe(boolean enabled)
    {
        _childrenEnableSimpleSwipe = enabled;

        for (int i = 0; i < _displayedViews.size(); i++)
        {
            ((DirectionalPager) _displayedViews.valueAt(i)).enableSimpleSwipe(enabled);
        }

        for (DirectionalPager view : (Queue<DirectionalPager>) (Queue) _recycleBin._recyclable)
        {
            view.enableSimpleSwipe(enabled);
        }
    }

    public void enableChildrenScrollbars(boolean enabled)
    {
        _childrenEnableScrollbars = enabled;

        for (int i = 0; i < _displayedViews.size(); i++)
        {
            DirectionalPager child = (DirectionalPager) _displayedViews.valueAt(i);
            // Scrollbars are set through setOrientation here, so each child's own orientation is
            // passed back unchanged.
            child.setOrientation(child._orientation, enabled);
        }

        for (DirectionalPager view : (Queue<DirectionalPager>) (Queue) _recycleBin._recyclable)
        {
            view.setOrientation(view._orientation, enabled);
        }
    }

    public void scrollTo2DPosition(int column, int row)
    {
        // The child is looked up after the column scroll; if that column has no displayed pager,
        // the row is not scrolled.
        scrollToPosition(column);
        DirectionalPager child = (DirectionalPager) _displayedViews.get(column);
        if (child != null)
        {
            child.scrollToPosition(row);
        }
    }

    public void smoothScrollTo2DPostion(final int column, final int row)
    {
        // The row is scrolled once the column scroll has finished
        smoothScrollToWithCallback(column, new Runnable()
        {
            @Override
            public void run()
            {
                // Looked up when the callback runs, after the column scroll, rather than when the
                // call is made.
                DirectionalPager child = (DirectionalPager) _displayedViews.get(column);
                if (child != null)
                {
                    child.smoothScrollToPosition(row);
                }
            }
        });
    }

    /**
     * Keys of _displayedViews are column positions, so the index of the source pager gives its
     * column. indexOfValue returns -1 for a pager that is not displayed, and the event is then
     * dropped.
     */
    class RowListener implements OnCellChangeListener
    {

        @Override
        public void onCellSelected(int position, View cell, DirectionalPager source)
        {
            int column = _displayedViews.indexOfValue(source);
            if (_listener2d != null && column != -1)
            {
                _listener2d.onCellSelected(_displayedViews.keyAt(column), position, cell);
            }
        }

        @Override
        public void onCellCentered(int position, View cell, DirectionalPager source)
        {
            int column = _displayedViews.indexOfValue(source);
            if (_listener2d != null && column != -1)
            {
                _listener2d.onCellCentered(_displayedViews.keyAt(column), position, cell);
            }
        }

    }

    /**
     * The outer pager's position is the column; the row and view come from that column's child at
     * its current cell, and the cell passed in is not used.
     */
    class ColumnListener implements OnCellChangeListener
    {

        @Override
        public void onCellSelected(int position, View cell, DirectionalPager source)
        {

            DirectionalPager child = (DirectionalPager) _displayedViews.get(position);
            if (_listener2d != null && child != null)
            {
                _listener2d.onCellSelected(position, child._currentCell, child._displayedViews.get(child._currentCell));
            }
        }

        @Override
        public void onCellCentered(int position, View cell, DirectionalPager source)
        {
            DirectionalPager child = (DirectionalPager) _displayedViews.get(position);
            if (_listener2d != null && child != null)
            {
                _listener2d.onCellCentered(position, child._currentCell, child._displayedViews.get(child._currentCell));
            }
        }

    }

    /**
     * Supplies column pagers to this pager; getItem always returns null and ids equal positions.
     */
    protected class ColumnAdapter extends BaseAdapter
    {
        Context       _context;
        RecycleBin    _sharedBin;

        ColumnAdapter(Context context)
        {
            _context = context;
            // Passed to every child this adapter creates, so all column pagers share one bin.
            _sharedBin = new RecycleBin();
        }

        @Override
        public int getCount()
        {
            return _adapter == null ? 0 : _adapter.getColumnCount();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A recycled child already has its RowAdapter, settings and listener, so only a new
            // one gets them.
            DirectionalPager view = (DirectionalPager) convertView;

            if (view == null)
            {
                view = new DirectionalPager(_context, _sharedBin);
                view.setAdapter(new RowAdapter());
                applyConfigurationToChild(view);
                view.setOnCellChangeListener(_sharedRowListener);
            }

            ((RowAdapter) view.getAdapter()).reconfigureForColumn(position);
            // Every call, for a reused or a new pager, rebinds the RowAdapter to this column and
            // resets to row 0, so a reused pager shows nothing of its previous column.
            view.setSelection(0);

            return view;
        }
    }

    protected class RowAdapter extends BaseAdapter
    {
        /**
         * Column this adapter reads; reassigned by reconfigureForColumn each time its pager is
         * bound.
         */
        int _col = 0;

        @Override
        public int getCount()
        {
            // Reads the row count for the column in _col from the outer pager's current adapter.
            return _adapter.getRowCount(_col);
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            return _adapter.getView(_col, position, convertView, parent);
        }

        void reconfigureForColumn(int col)
        {
            _col = col;
        }
    }

    /**
     * Reports positions as column then row, together with the cell view.
     */
    public static interface OnCellChange2DListener
    {
        void onCellSelected(int col, int row, View cell);

        void onCellCentered(int col, int row, View cell);
    }

    public static interface Adapter2D
    {
        public void registerDataSetObserver(DataSetObserver observer);

        public void unregisterDataSetObserver(DataSetObserver observer);

        public void notifyDataSetChanged();

        public View getView(int col, int row, View convertView, ViewGroup parent);

        public int getColumnCount();

        public int getRowCount(int col);
    }

    /**
     * Handles observers through a DataSetObservable; subclasses still provide getView and the
     * counts. notifyDataSetChanged reaches every registered observer, including the pager's
     * _observer once setAdapter has registered it.
     */
    public abstract static class BaseAdapter2D implements Adapter2D
    {
        private final DataSetObservable mDataSetObservable = new DataSetObservable();

        /**
         * {@inheritDoc}
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer)
        {
            mDataSetObservable.registerObserver(observer);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void unregisterDataSetObserver(DataSetObserver observer)
        {
            mDataSetObservable.unregisterObserver(observer);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void notifyDataSetChanged()
        {
            mDataSetObservable.notifyChanged();
        }
    }

}
