/*
 * Callback handed a pager, left-top-right-bottom bounds and page values.
 */
package com.ralvavan.dp.reader.engine.navigation;

public interface PagerLayoutListener
{
	public void layoutPage(Pager pager, int l, int t, int r, int b, int pageIndex, int gutterSize, int taille);
}
