/*
 * Reads, on top of the hidden-things game that the superclass reads, which page elements show the
 * spot count, the spot title and the model image. A "spotCount", "spotTitle" or "model" element is
 * remembered in _currentReference until its end tag. An "objectReference" met meanwhile stores its
 * "id" in the matching field of the description.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.layoutelements.LEHideAndSeekDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWithHiddenThingsDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses a "hideAndSeek" element: a sub layout with things to find (see
 * {@link LEWithHiddenThingsParser}) and, each through an "objectReference", the elements showing
 * the count of spots found ("spotCount"), the title of the item looked for ("spotTitle") and its
 * image ("model").
 */
public class LEHideAndSeekParser extends LEWithHiddenThingsParser {

	/**
	 * Local name of the open "spotCount", "spotTitle" or "model" element, or null outside them.
	 */
	private String _currentReference = null;

	public LEHideAndSeekParser(AVEDocument aveDocument) {
		super(aveDocument);
	}

	@Override
	public LEWithHiddenThingsDescription getLayoutElementDescription() {
		// Creating the subclass description here is what keeps the casts to
		// LEHideAndSeekDescription in this class valid.
		if (_layoutElementDescription == null) {
			_layoutElementDescription = new LEHideAndSeekDescription();
			_layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
		}
		return (LEHideAndSeekDescription) _layoutElementDescription;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		super.startElement(uri, localName, qName, atts);

		// Events inside a page or a child element belong to those, so none of them sets a
		// reference.
		if (_layoutElementParser != null || _currentPage != null) {
			return;
		}

		if (localName.contentEquals("spotCount") || localName.contentEquals("spotTitle") || localName.contentEquals("model")) {
			_currentReference = localName;
		} else if (localName.contentEquals("objectReference") && _currentReference != null) {
			LEHideAndSeekDescription description = (LEHideAndSeekDescription) _layoutElementDescription;
			if (_currentReference.contentEquals("spotCount")) {
				description.setSpotCountReference(atts.getValue("id"));
			} else if (_currentReference.contentEquals("spotTitle")) {
				description.setSpotTitleReference(atts.getValue("id"));
			} else {
				description.setModelReference(atts.getValue("id"));
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);

		// Only the end tag of the remembered element clears it, so nested tags with other names
		// leave it set.
		if (_currentReference != null && localName.contentEquals(_currentReference)) {
			_currentReference = null;
		}
	}
}
