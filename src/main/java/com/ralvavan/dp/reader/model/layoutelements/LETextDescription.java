package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * Text element whose background defaults to fully transparent black.
 */
public class LETextDescription extends LayoutElementDescription {

	private static final long serialVersionUID = 1L;
	private String _brutContent;
	private String _htmlContentWithStyle;

	private String _contentText;

	/**
	 * Create a new Text Description
	 */
	public LETextDescription() {
		super();
		// Overrides the inherited background with alpha 0.
		_backgroundColor = 0x00000000;
	}

	/**
	 * Method used to set the brut Content of the file (.txt format)
	 */
	public void setBrutContent(String content) {
		_brutContent = content;
	}

	/**
	 * Method use to get the brut Content object
	 */
	public String getBrutContent() {
		return _brutContent;
	}

	/**
	 * Set the HTML Content for the WebView reader
	 */
	public void setHTMLContentWithStyle(String content) {
		_htmlContentWithStyle = content;
	}

	/**
	 * Get the HTML Content of the text node 
	 */
	public String getHTMLContentWithStyle() {
		return _htmlContentWithStyle;
	}

	/**
	 * Method use to get the content text object
	 */
	public String getContentText() {
		return _contentText;
	}

	/**
	 * Set the text content
	 */
	public void setContentText(String content) {
		_contentText = content;
	}

}
