/*
 * Holds one article's title, its page items and article gap, built by StackBar for its paged list.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import java.util.ArrayList;
import java.util.List;

public final class ArticleGroup {

	public String title = "";
	List<PageItem> pages = new ArrayList<PageItem>();

	int articleIndex;
	int articleGap;
}
