/*
 * Describes one level of the tree: its items, their row views, and the adapter listing an item's
 * children.
 */
package com.ralvavan.utils.widgets.treelistview;

import android.view.View;
import android.view.ViewGroup;

public interface ITreeAdapter
{
    public ITreeAdapter getChildAdapter(int pos);
    public View getView(int globalPosition, int childPosition, View child, ViewGroup parent);

    public int getCount();
    public Object getItem(int idx);
    public long getItemId(int idx);
}
