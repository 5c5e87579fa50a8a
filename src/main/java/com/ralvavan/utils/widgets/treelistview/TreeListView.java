/*
 * A ListView that shows a tree through the glue adapter and opens or closes a group when its row
 * is tapped. A tap goes first to the client's listener, then to dispatchGroupExpanded or
 * dispatchGroupCollapsed. Those update the glue adapter's structure and then notify _listener, and
 * subclasses override them to change when the structure changes.
 */
package com.ralvavan.utils.widgets.treelistview;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class TreeListView extends ListView
{
    protected ITreeAdapter _treeAdapter;

	protected TreeGlueAdapter _glueAdapter;
	protected AdapterView.OnItemClickListener _clickListener;
    protected TreeListViewListener _listener;

	public TreeListView(Context context)
	{
		super(context);
		
		/*
		 * The public setter is overridden to store the client's listener,
		 * so the internal one is registered through super.
		 */
		super.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (_clickListener != null)
					_clickListener.onItemClick(parent, view, position, id);

				if (_glueAdapter != null)
				{
                    // The tapped flat position decides the toggle: open rows close, and all others
                    // are asked to open.
                    if (_glueAdapter.isExpanded(position))
                        dispatchGroupCollapsed(position);
                    else
                        dispatchGroupExpanded(position);
				}
			}
		});
	}

    public ITreeAdapter getTreeAdapter()
    {
        return _treeAdapter;
    }

	public void setTreeAdapter(ITreeAdapter adapter)
	{
        _treeAdapter = adapter;
        // A null tree adapter clears the list.
        _glueAdapter = adapter != null ? new TreeGlueAdapter(adapter) : null;
		setAdapter(_glueAdapter);
	}

    protected void dispatchGroupExpanded(int id)
    {
        if (_glueAdapter != null)
            _glueAdapter.onGroupExpanded(id);

        if (_listener != null)
            _listener.onGroupExpanded(id);
    }

    protected void dispatchGroupCollapsed(int id)
    {
        if (_glueAdapter != null)
            _glueAdapter.onGroupCollapsed(id);

        if (_listener != null)
            _listener.onGroupCollapsed(id);
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
    {
        _clickListener = listener;
    }
}
