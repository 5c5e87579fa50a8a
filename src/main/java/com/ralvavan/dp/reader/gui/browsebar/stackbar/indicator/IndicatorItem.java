/*
 * Carries one title label's text, left edge and width in pixels, and its article group.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar.indicator;

import com.ralvavan.dp.reader.gui.browsebar.stackbar.ArticleGroup;

public final class IndicatorItem {
	public String text = "";
	public int left = 0;
	public int width = 0;
	public ArticleGroup model = null;
}
