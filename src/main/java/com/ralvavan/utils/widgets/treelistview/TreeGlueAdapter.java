/*
 * Flattens an expandable tree into one list for a ListView. Each Node covers an inclusive range of
 * flat positions served by one tree adapter. The root spans all its items, and an expanded group's
 * node starts right after the group's row, its range also counting the rows of deeper expanded
 * groups. Expand and collapse events shift the ranges and the total count, and lookups map a flat
 * position back to a node and an index within that node's adapter.
 */
package com.ralvavan.utils.widgets.treelistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TreeGlueAdapter extends BaseAdapter implements TreeListViewListener
{
    protected ITreeAdapter _root;
    protected int _virtualSize;
	protected List<Node> _currentStructure;
	
	public TreeGlueAdapter(ITreeAdapter root)
	{
		_currentStructure = new ArrayList<Node>();
		_root = root;
		// The root starts unexpanded, covering positions 0 to count minus 1.
		_currentStructure.add(new Node(0, root.getCount() - 1, root));
		_virtualSize = root.getCount();
	}
	
	@Override
	public int getCount()
	{
		return _virtualSize;
	}

	@Override
	public Object getItem(int idx)
	{
		Node n = getNodeForPosition(idx);
		int positionInNode = getPositionInNode(n, idx);
		return n._adapter.getItem(positionInNode);
	}

	@Override
	public long getItemId(int idx)
	{
		Node n = getNodeForPosition(idx);
		int positionInNode = getPositionInNode(n, idx);
		return n._adapter.getItemId(positionInNode);
	}

	@Override
	public View getView(int idx, View v, ViewGroup parent)
	{
		Node n = getNodeForPosition(idx);
        int positionInNode = getPositionInNode(n, idx);
		// The row's adapter gets both the flat position and its own index.
		return n._adapter.getView(idx, positionInNode, v, parent);
	}

	@Override
	public void onGroupExpanded(int id)
	{
        Node n = getNodeForPosition(id);
        if (n != null)
        {
            int positionInNode = getPositionInNode(n, id);
            ITreeAdapter child = n._adapter.getChildAdapter(positionInNode);
            // Leaves, empty groups and groups already open are ignored.
            if (child != null && child.getCount() > 0 && isExpanded(id) == false)
            {
                // Ranges after the group shift down and ranges containing it grow: for a root of 0
                // to 4, opening row 2 with 3 children makes the root 0 to 7 and adds a node 3 to
                // 5.
                for (Node fixup : _currentStructure)
                {
                    /*
                     * Account for the additional items inside the new structure
                     */
                    if (fixup._left > id)
                        fixup._left += child.getCount();

                    if (fixup._right >= id)
                        fixup._right += child.getCount();
                }

                _currentStructure.add(new Node(id + 1, child.getCount() + id, child));
                _virtualSize += child.getCount();
                notifyDataSetChanged();
            }
        }
	}
	
	@Override
	public void onGroupCollapsed(int id)
	{
        Node n = getChildrenNode(id);
        if (n != null)
        {
            /*
             * Remove all child elements
             */
            int amountRemoved = (n._right - n._left) + 1;
            Iterator<Node> it = _currentStructure.iterator();
            while (it.hasNext())
            {
                Node next = it.next();
                if (next._left >= n._left && next._right <= n._right)
                    it.remove();
            }

            // Reverses the expand shift: closing row 2 with node 3 to 5 takes 3 rows off the
            // root's 0 to 7, leaving 0 to 4.
            for (Node fixup : _currentStructure)
            {
                /*
                 * Account for the now missing items from the structure
                 */
                if (fixup._left > id)
                    fixup._left -= amountRemoved;

                if (fixup._right >= id)
                    fixup._right -= amountRemoved;
            }

            _virtualSize -= amountRemoved;
            notifyDataSetChanged();
        }
	}
	
	/**
	 * Returns the last node whose range holds the position, or null if none; nodes are appended
	 * after the node containing them, so this is the deepest match.
	 */
	protected Node getNodeForPosition(int position)
	{
		Node found = null;
		for (Node n : _currentStructure)
		{
			if (n._left <= position && n._right >= position)
                found = n;
		}
		return found;

	}
	
	/**
	 * Computes the position so that we can query the child adapter.
	 */
	protected int getPositionInNode(Node n, int position)
	{
        if (n._right - n._left == n._adapter.getCount() - 1)
        {
            // does not have any subtree inside it
            return position - n._left;
        }
        else
        {
            // skip the items of the expanded subtrees located before the position
            int offset = 0;
            // Subtracts the item counts of open groups inside this node that end before the
            // position; with the root at 0 to 7 and a node at 3 to 5, position 6 gives 6 minus 3
            // minus 0, which is root item 3.
            for (Node node : _currentStructure)
            {
                if (node._left >= n._left && node._right <= n._right
                        && node._left < position && node._right < position)
                {
                    offset += node._adapter.getCount();
                }
            }
            return position - offset - n._left;
        }
	}
	
	/**
	 * A span of flat positions, both ends inclusive, served by one adapter.
	 */
	static class Node
	{
		int _left;
		int _right;
		ITreeAdapter _adapter;
		
		Node(int left, int right, ITreeAdapter adapter)
		{
			_left = left;
			_right = right;
			_adapter = adapter;
		}
	}

    public boolean isExpanded(int position)
    {
        return getChildrenNode(position) != null;
    }

    /**
     * Finds the node opened under the row, which starts one past it; null means the row is closed.
     */
    protected Node getChildrenNode(int position)
    {
        for (Node n : _currentStructure)
            if (n._left - 1 == position)
                return n;

        return null;
    }
}
