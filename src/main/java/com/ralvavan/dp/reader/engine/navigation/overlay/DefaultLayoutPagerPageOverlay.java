/*
 * While the page's resources are not yet available, it dims the page with half-transparent black
 * and shows a centred PageProgressionOverlayView, and it clears both once they are available.
 * setModel and unbind are passed on to the progress view, so both track the same page.
 */
package com.ralvavan.dp.reader.engine.navigation.overlay;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import com.ralvavan.dp.reader.model.Page;

/**
 * Page overlay: while the resources of the page are downloading, it dims the page and shows the
 * download progress in its middle.
 */
public class DefaultLayoutPagerPageOverlay extends AbsLayoutPagerPageOverlay
{
	private PageProgressionOverlayView progressView;

	public DefaultLayoutPagerPageOverlay(Context context, Page page)
	{
		// Passes null because the superclass constructor calls the overridden setModel before
		// progressView is assigned, which is why setModel and onModelChanged check it for null.
		// The real page is bound at the end, once progressView exists.
		super(context, null);
		progressView = new PageProgressionOverlayView(context, (Page) null);
		// 64 dp converted to pixels: at a density of 2.0, the progress view is 128 px square.
		int size = (int) (64 * context.getResources().getDisplayMetrics().density);
		progressView.setLayoutParams(new LayoutParams(size, size, Gravity.CENTER));
		addView(progressView);
		setModel(page);
	}

	@Override
	public void setModel(Page page)
	{
		super.setModel(page);
		if (progressView != null)
		{
			progressView.setModel(page);
		}
	}

	@Override
	public void unbind()
	{
		super.unbind();
		if (progressView != null)
		{
			progressView.unbind();
		}
	}

	@Override
	protected void onModelChanged()
	{
		boolean waiting = page != null && !page.getStatus().isResourcesAvailable();
		setBackgroundColor(waiting ? Color.argb(128, 0, 0, 0) : Color.TRANSPARENT);
		if (progressView != null)
		{
			progressView.setVisibility(waiting ? View.VISIBLE : View.GONE);
		}
	}
}
