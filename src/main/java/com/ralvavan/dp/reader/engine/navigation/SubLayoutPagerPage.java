package com.ralvavan.dp.reader.engine.navigation;

import android.content.Context;

import com.ralvavan.dp.reader.model.Page;

/**
 * Page of a sublayout pager; its container passes on the gestures it does not capture.
 */
public class SubLayoutPagerPage extends LayoutPagerPage
{
	public SubLayoutPagerPage(Context context)
	{
		super(context);
	}

	@Override
	public void initContainer()
	{
		// Replaces the container made by the parent page. The listener is attached before the
		// container is added as a child.
		layoutContainer = new SubLayoutContainer(getContext());
		layoutContainer.setLayoutContainerListener(this);
		this.addView(layoutContainer);
	}

	public void showPage(Page page)
	{
		// Shows the page by setting it.
		setPage(page);
	}
}
