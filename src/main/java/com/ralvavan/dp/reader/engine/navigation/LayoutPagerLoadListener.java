package com.ralvavan.dp.reader.engine.navigation;

/**
 * Told when the layout elements of a pager item are loaded.
 */
public interface LayoutPagerLoadListener
{
	/**
	 * Takes no arguments, so an implementation must keep its own reference to the item it waits
	 * for.
	 */
	public void onLayoutPagerLoaded();
}
