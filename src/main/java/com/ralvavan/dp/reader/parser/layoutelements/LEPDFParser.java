/*
 * Fills a PDF description from a "pdf" element and its "fileSource" and "srcRect" children. The
 * source rectangle is first set to the whole page, 0, 0, 1, 1, and a later "srcRect" replaces it.
 * Each missing coordinate falls back to that whole-page value.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads a pdf element: the pdf file from its "fileSource", the index of the page shown and the
 * part of the page shown (as fractions of the page, the whole page by default).
 */
public class LEPDFParser extends LEParser<LEPDFDescription> {

	public LEPDFParser(AVEDocument aveDocument) {
		super(aveDocument);
	}

	@Override
	public LEPDFDescription getLayoutElementDescription() {
		if (_layoutElementDescription == null) {
			_layoutElementDescription = new LEPDFDescription();
			_layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
		}
		return _layoutElementDescription;
	}

	@Override
	public boolean isParsingChildLayoutElement() {
		return false;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// Nothing is read while the inherited action parser is set.
		if (_actionParser != null) {
			return;
		}

		if (localName.contentEquals("pdf")) {
			_layoutElementDescription.setPageIndex(Constants.parseInt(attributes.getValue("pageIndex"), 0));
			// Reset on each "pdf" so that a pdf without "srcRect" shows the whole page.
			_layoutElementDescription.setSrcRect(new Constants.Rect(0d, 0d, 1d, 1d));
		} else if (localName.contentEquals("fileSource") && isDirectChildNodeParsing()) {
			_layoutElementDescription.setFileSource(parserFileSource(attributes));
		} else if (localName.contentEquals("srcRect")) {
			// Arguments go as x, y, width, height; for example x="0.5" alone gives 0.5, 0, 1, 1.
			_layoutElementDescription.setSrcRect(new Constants.Rect(Constants.parseFloat(attributes.getValue("x"), 0f), Constants.parseFloat(attributes.getValue("y"), 0f),
					Constants.parseFloat(attributes.getValue("width"), 1f), Constants.parseFloat(attributes.getValue("height"), 1f)));
		}
	}
}
