/*
 * Reads one "menu" element into a menu description whose only setting here is its type, decoded
 * from the numeric "type" attribute.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.specific.BayardType;
import com.ralvavan.dp.reader.model.layoutelements.specific.LEMenuDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses a "menu" element; its "type" attribute gives the look of the menu.
 */
public class LEMenuParser extends LEParser<LEMenuDescription> {

	public LEMenuParser(AVEDocument aveDocument) {
		super(aveDocument);
	}

	@Override
	public LEMenuDescription getLayoutElementDescription() {
		if (_layoutElementDescription == null) {
			_layoutElementDescription = new LEMenuDescription();
			_layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
		}
		return _layoutElementDescription;
	}

	@Override
	public boolean isParsingChildLayoutElement() {
		// No nested parser is ever kept, so this is always false.
		return false;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// Ignored while the inherited action parser is set; when "type" is missing, the default 0
		// is what reaches BayardType.decode.
		if (_actionParser == null && localName.contentEquals("menu")) {
			_layoutElementDescription.setType(BayardType.decode(Constants.parseInt(attributes.getValue("type"), 0)));
		}
	}
}
