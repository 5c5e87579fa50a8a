package com.ralvavan.dp.reader.engine.navigation.overlay;

import android.content.Context;

import com.ralvavan.dp.reader.model.Page;

/**
 * Makes the overlay shown over a page of the pager.
 */
public interface OverlayFactory
{
	/**
	 * The overlay follows the page until unbind is called or setModel is given another page.
	 */
	public AbsLayoutPagerPageOverlay createOverlay(Context context, Page page);
}
