package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.layoutelements.LETextResizableDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWebViewDescription;

/**
 * Parses a "textResizable" element: a web view of text whose size the reader may change, written
 * like a "webView".
 */
public class LETextResizableParser extends LEWebViewParser
{
	public LETextResizableParser(AVEDocument aveDocument)
	{
		super(aveDocument);
		_tagName = "textResizable";
	}

	@Override
	public LEWebViewDescription getLayoutElementDescription()
	{
		// Built on the first call only, so the description and its unique id are made once and
		// every later call returns the same object.
		if (_layoutElementDescription == null)
		{
			_layoutElementDescription = new LETextResizableDescription();
			_layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
		}
		return _layoutElementDescription;
	}
}
