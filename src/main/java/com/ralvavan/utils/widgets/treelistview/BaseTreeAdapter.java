/*
 * Base for tree levels backed by a list of items. Subclasses supply each row's view and the
 * adapter for an item's children, while this class indents rows by depth and caches child
 * adapters.
 */
package com.ralvavan.utils.widgets.treelistview;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.utils.Pixels;

import java.util.List;

public abstract class BaseTreeAdapter<T> implements ITreeAdapter
{
    /**
     * Defines the padding offset each level of depth adds to the other.
     */
    public static final int DEPTH_OFFSET_DIPS = 15;

    protected SparseArray<BaseTreeAdapter<T>> _lazyChildAdapters;
    /**
     * Left padding in pixels applied to every row of this level.
     */
    protected int _offsetX;

    public Context _context;
    public List<T> _boundItems;

    public BaseTreeAdapter(Context ctx, List<T> items, int offsetX)
    {
        this._lazyChildAdapters = new SparseArray<BaseTreeAdapter<T>>();
        this._context = ctx;
        this._boundItems = items;
        this._offsetX = offsetX;
    }

    public BaseTreeAdapter(Context ctx, List<T> items)
    {
        this(ctx, items, 0);
    }

    @Override
    public ITreeAdapter getChildAdapter(int position)
    {
        // Creates the child adapter once per position and caches it, a null result included since
        // the key is still stored; each level indents 15 dips more than its parent, so
        // grandchildren of a zero-offset root get 30 dips.
        if (_lazyChildAdapters.indexOfKey(position) < 0)
            _lazyChildAdapters.put(position, abstractGetChildAdapter(position, _offsetX + Pixels.convertDipsToPixels(_context, DEPTH_OFFSET_DIPS)));

        return _lazyChildAdapters.get(position);
    }

    @Override
    public View getView(int position, int positionInNode, View convertView, ViewGroup parent)
    {
        View v = abstractGetView(position, positionInNode, convertView, parent);
        // Replaces only the left padding, so any left padding the subclass set on the row is
        // overwritten.
        v.setPadding(_offsetX, v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom());
        return v;
    }

    @Override
    public int getCount()
    {
        return _boundItems.size();
    }

    @Override
    public Object getItem(int position)
    {
        return _boundItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    public abstract BaseTreeAdapter<T> abstractGetChildAdapter(int position, int offsetX);

    public abstract View abstractGetView(int position, int positionInNode, View convertView, ViewGroup parent);
}
