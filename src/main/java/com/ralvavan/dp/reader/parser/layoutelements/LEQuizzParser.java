/*
 * Reads a "quizz" element: the "autoSave" flag from the root, then the id of each
 * "objectReference" inside. The ids are passed to the description one by one in document order.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEQuizzDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses a "quizz" element: whether its answers are saved as they are given, and the elements of
 * the page making the quizz, each named by an "objectReference".
 */
public class LEQuizzParser extends LEParser<LEQuizzDescription> {

	public LEQuizzParser(AVEDocument aveDocument) {
		super(aveDocument);
	}

	@Override
	public LEQuizzDescription getLayoutElementDescription() {
		if (_layoutElementDescription == null) {
			_layoutElementDescription = new LEQuizzDescription();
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

		if (localName.contentEquals("quizz")) {
			// A missing flag means false.
			_layoutElementDescription.setAutoSave(Constants.parseBoolean(attributes.getValue("autoSave"), false));
		} else if (localName.contentEquals("objectReference") && attributes.getValue("id") != null) {
			_layoutElementDescription.addLayoutElementId(attributes.getValue("id"));
		}
	}
}
