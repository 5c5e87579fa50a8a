/*
 * Shows or hides subviews of a weakly held root view by enum header, using the header-to-view-id
 * map that a subclass fills in bindHeaderToView.
 */
package com.ralvavan.dp.kioskwidgets.debug;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ToggleView<T extends Enum<?>> 
{
	
	public Map<T, Integer> _headerToViewId = new HashMap<T, Integer>();
	
	protected WeakReference<View> _view;
	
	public ToggleView(View view)
	{
		_view = new WeakReference<View>(view);
		bindHeaderToView();
	}
	
	public void toggleView(List<T> headersVisible)
	{
		// A header whose view is not found is left untouched. Once the root view has been
		// collected, no header is touched.
		for (T header : _headerToViewId.keySet())
		{
			View tempView = null;
			if (_headerToViewId.containsKey(header))
			{
				View view = _view.get();
				if (view != null)
				{
					tempView = view.findViewById(_headerToViewId.get(header));
				}
			}
			
			if (tempView != null)
			{
				if (headersVisible.contains(header))
				{
					tempView.setVisibility(View.VISIBLE);
				}
				else
				{
					tempView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Runs inside the base constructor, before subclass field initializers. The map already exists
	 * by then.
	 */
	public abstract void bindHeaderToView();

}
