/*
 * Callbacks given the flat list position of a group opened or closed.
 */
package com.ralvavan.utils.widgets.treelistview;

public interface TreeListViewListener
{
    public void onGroupExpanded(int idx);
    public void onGroupCollapsed(int idx);
}
