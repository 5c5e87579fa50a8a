package com.ralvavan.dp.reader.model;

/**
 * Settings of the text search; the style used to highlight the words found.
 */
public class SearchSettings {

	/**
	 * Null until setHighlightStyle is called.
	 */
	private HighlightStyle _highlightStyle;

	public void setHighlightStyle(HighlightStyle highlightStyle) {
		_highlightStyle = highlightStyle;
	}
}
