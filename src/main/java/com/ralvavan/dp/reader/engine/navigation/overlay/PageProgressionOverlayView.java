/*
 * Fills its area with a CycleProgressBar on a scale of 100. Each time the page or its status
 * changes, it sets the bar to the page's resources progress, or back to 0 when there is no page.
 */
package com.ralvavan.dp.reader.engine.navigation.overlay;

import android.content.Context;
import android.view.Gravity;

import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.utils.widgets.spinner.CycleProgressBar;

/**
 * Shows the download progress of the resources of a page.
 */
public class PageProgressionOverlayView extends AbsLayoutPagerPageOverlay
{
	public CycleProgressBar progressIndicator;

	public PageProgressionOverlayView(Context context, byte style)
	{
		this(context, (Page) null);
	}

	public PageProgressionOverlayView(Context context, Page page)
	{
		// Binds no page yet: progressIndicator is assigned only after the superclass constructor
		// returns, which is why onModelChanged returns early while it is null.
		super(context, null);
		progressIndicator = new CycleProgressBar(context);
		progressIndicator.setMax(100);
		progressIndicator.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		addView(progressIndicator);
		setModel(page);
	}

	public void resetProgress()
	{
		progressIndicator.setProgress(0);
	}

	@Override
	protected void onModelChanged()
	{
		if (progressIndicator == null)
		{
			return;
		}
		if (page == null)
		{
			resetProgress();
			return;
		}
		progressIndicator.setProgress(page.getStatus().getResourcesProgress());
	}
}
