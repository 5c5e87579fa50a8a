package com.ralvavan.dp.reader.engine.navigation.overlay;

import android.content.Context;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.model.Page;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Overlay drawn over a page; it follows the status of its page until it is unbound.
 */
public abstract class AbsLayoutPagerPageOverlay extends FrameLayout implements PropertyChangeListener
{
	protected Page page;

	public AbsLayoutPagerPageOverlay(Context context, Page page)
	{
		super(context);
		setModel(page);
	}

	public void setModel(Page page)
	{
		// Setting the same page again does nothing and does not call onModelChanged.
		if (this.page == page)
		{
			return;
		}
		// Stops listening to the old page's status first, so the overlay never listens to two
		// pages.
		unbind();
		this.page = page;
		if (this.page != null)
		{
			this.page.getStatus().addPropertyChangeListener(this);
		}
		onModelChanged();
	}

	/**
	 * Does not call onModelChanged, so the view keeps its last state.
	 */
	public void unbind()
	{
		if (page != null)
		{
			page.getStatus().removePropertyChangeListener(this);
		}
		page = null;
	}

	@Override
	public void propertyChange(final PropertyChangeEvent event)
	{
		// Status events may come from another thread; post runs onModelChanged on the UI thread.
		post(new Runnable()
		{
			@Override
			public void run()
			{
				onModelChanged();
			}
		});
	}

	/**
	 * Called on the UI thread when the page or its status changes.
	 */
	protected abstract void onModelChanged();
}
