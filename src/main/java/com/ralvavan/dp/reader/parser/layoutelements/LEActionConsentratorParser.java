/*
 * Builds an LEActionConcentratorDescription from SAX events and creates the description lazily
 * with a unique ID from the document. When an "actionLists" element starts, a nested
 * AveActionListsParser is created, and all later start, end and character events go to it. When an
 * "actionLists" end tag leaves that delegate done, its lists are added to the description and the
 * delegate is dropped. Character data is also appended to a caption buffer on every call.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.layoutelements.LEActionConcentratorDescription;
import com.ralvavan.dp.reader.parser.AveActionListsParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEActionConsentratorParser extends
		LEParser<LEActionConcentratorDescription<String>> {

	private AveActionListsParser _actionListsParser;

	private StringBuilder _captionBuilder = new StringBuilder();

	public LEActionConsentratorParser(AVEDocument aveDocument) {
		super(aveDocument);
	}

	@Override
	public LEActionConcentratorDescription<String> getLayoutElementDescription() {
		// The unique ID is taken from the document only on first access, so repeated calls return
		// one instance with one ID.
		if (_layoutElementDescription == null) {
			_layoutElementDescription = new LEActionConcentratorDescription<String>();
			_layoutElementDescription.setUniqueID(_aveDocument
					.createUniqueId());
		}
		return _layoutElementDescription;
	}

	@Override
	public boolean isParsingChildLayoutElement() {
		return false;
	}



	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// While a delegate is active, every start tag goes to it, including a nested
		// "actionLists", so no second delegate is created.
		if (_actionListsParser != null) {
			_actionListsParser.startElement(uri, localName, qName, attributes);
		} else if (localName
				.contentEquals("actionLists")
				&& _actionListsParser == null) {
			_actionListsParser = new AveActionListsParser(_aveDocument);
			_actionListsParser.setParentParser(this);
			_actionListsParser.startElement(uri, localName, qName, attributes);
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// The closing "actionLists" tag is forwarded first so the delegate can decide whether it
		// is complete. If it is not yet done, it stays active for the next closing tag.
		if (localName
				.contentEquals("actionLists")
				&& _actionListsParser != null) {
			_actionListsParser.endElement(uri, localName, qName);

			if (_actionListsParser.isDone()) {
				_layoutElementDescription
						.addAveActionsLists(_actionListsParser.getLists());
				_actionListsParser = null;
			}
		} else if (_actionListsParser != null) {
			_actionListsParser.endElement(uri, localName, qName);
		}

		// Here super runs after the delegate handling, whereas startElement calls super first.
		super.endElement(uri, localName, qName);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		if (_actionListsParser != null) {
			_actionListsParser.characters(ch, start, length);
		}

		// Text is appended whether or not a delegate is active.
		_captionBuilder.append(ch, start, length);
	}
}
