package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import com.ralvavan.dp.reader.model.Page;

public final class PageItem {
	
	/** Model object for page */
	Page page;

	/** Item fields parsed from Model */
	String previewFilePath = "";
	/**
	 * -1 marks an index not yet copied from the page.
	 */
	int indexInArticle = -1;
	int articleIndex = -1;
	int pageGap;
	
	public PageItem(Page model) {
		this.page = model;
	}	
}
