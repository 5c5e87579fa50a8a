/*
 * Each call makes a new DefaultLayoutPagerPageOverlay bound to the given page.
 */
package com.ralvavan.dp.reader.engine.navigation.overlay;

import android.content.Context;

import com.ralvavan.dp.reader.model.Page;

public class DefaultOverlayFactory implements OverlayFactory
{
	@Override
	public AbsLayoutPagerPageOverlay createOverlay(Context context, Page page)
	{
		return new DefaultLayoutPagerPageOverlay(context, page);
	}
}
