/*
 * Builds an LEDefinitionDescription from SAX events. Each event goes first to the LEParser base,
 * then this class reads the definition attributes, gathers the text child across characters calls
 * and records the image of a direct fileSource child.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.specific.BayardType;
import com.ralvavan.dp.reader.model.layoutelements.specific.LEDefinitionDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses a "definition" element: the word, the look ("type") and the place of the image
 * ("imagePosition") as attributes, the definition as the text of a "text" child, and the image
 * from a "fileSource".
 */
public class LEDefinitionParser extends LEParser<LEDefinitionDescription> {

	/**
	 * Reused for each text child and cleared when one starts, so only the last text child's
	 * content ends up as the definition.
	 */
	private StringBuilder _textBuilder = new StringBuilder();
	private boolean _parsingText = false;

	public LEDefinitionParser(AVEDocument aveDocument) {
		super(aveDocument);
	}

	@Override
	public LEDefinitionDescription getLayoutElementDescription() {
		if (_layoutElementDescription == null) {
			_layoutElementDescription = new LEDefinitionDescription();
			// The id comes from the document, so each description created this way gets a fresh
			// one.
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

		// While the inherited action parser is active, the tags belong to that action, so a text
		// or fileSource inside it must not change the definition.
		if (_actionParser != null) {
			return;
		}

		if (localName.contentEquals("definition")) {
			_layoutElementDescription.setWord(attributes.getValue("word"));
			// Both codes are read with 0 as the fallback passed to Constants.parseInt before they
			// are decoded.
			_layoutElementDescription.setType(BayardType.decode(Constants.parseInt(attributes.getValue("type"), 0)));
			_layoutElementDescription.setImagePosition(LEDefinitionDescription.ImagePosition.decode(Constants.parseInt(attributes.getValue("imagePosition"), 0)));
		} else if (localName.contentEquals("text")) {
			_textBuilder.setLength(0);
			_parsingText = true;
		} else if (localName.contentEquals("fileSource") && isDirectChildNodeParsing()) {
			_layoutElementDescription.setImagePath(parserFileSource(attributes).getAbsoluteFilePath());
			// The image is enabled only once a fileSource has been found; otherwise the
			// description keeps its default.
			_layoutElementDescription.setImageEnabled(true);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		// The flag check keeps a text end tag met outside collection from overwriting the
		// definition.
		if (_parsingText && localName.contentEquals("text")) {
			_parsingText = false;
			_layoutElementDescription.setDefintion(_textBuilder.toString());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);

		// SAX may split one text node across several calls, so pieces are appended until the end
		// tag stores them.
		if (_parsingText) {
			_textBuilder.append(ch, start, length);
		}
	}
}
