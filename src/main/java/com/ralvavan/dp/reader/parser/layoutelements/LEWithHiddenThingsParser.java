package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.layoutelements.LEWithHiddenThingsDescription;
import com.ralvavan.dp.reader.parser.AVEActionsParser;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses a sub layout holding things to find. Besides the pages of the sub layout, it reads,
 * outside the pages:
 * <ul>
 * <li>"hiddenThings": the items to find, each "item" (name) with the "fileSource" of its image and
 * the "spot" elements where it hides, each spot pointing through an "objectReference" to the id of
 * an element of the pages,</li>
 * <li>"marker": the "fileSource" of the image shown over a spot once found,</li>
 * <li>"finishedActions" and "resetActions": the actions run when everything was found and on
 * reset.</li>
 * </ul>
 */
public class LEWithHiddenThingsParser extends LESubLayoutParser {

	private LEWithHiddenThingsDescription.HiddenThingItem _currentItem = null;
	private List<LEWithHiddenThingsDescription.HiddenThingSpot> _currentSpots = null;
	private LEWithHiddenThingsDescription.HiddenThingSpot _currentSpot = null;
	private boolean _parsingMarker = false;

	private AVEActionsParser<LEWithHiddenThingsDescription> _actionsParser = null;

	public LEWithHiddenThingsParser(AVEDocument aveDocument) {
		super(aveDocument);
		// The root of the game is not a "subLayout": one on its pages is a child element.
		_alreadyParsed = true;
	}

	@Override
	public LEWithHiddenThingsDescription getLayoutElementDescription() {
		if (_layoutElementDescription == null) {
			_layoutElementDescription = new LEWithHiddenThingsDescription();
			_layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
		}
		return (LEWithHiddenThingsDescription) _layoutElementDescription;
	}

	/**
	 * @return true while the event is outside the pages and the child elements
	 */
	private boolean isParsingHiddenThings() {
		return _layoutElementParser == null && _currentPage == null;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		// The superclass sees every event first. The branches below only run when no actions block
		// is open and no page or child element is being parsed.
		super.startElement(uri, localName, qName, atts);

		// While an actions block is open, every event goes to its parser until it reports done, so
		// tags inside the actions are never read as items or spots.
		if (_actionsParser != null) {
			_actionsParser.startElement(uri, localName, qName, atts);
		} else if (isParsingHiddenThings()) {
			if (localName.contentEquals("item")) {
				_currentItem = new LEWithHiddenThingsDescription.HiddenThingItem(atts.getValue("name"));
				_currentSpots = new ArrayList<LEWithHiddenThingsDescription.HiddenThingSpot>();
			} else if (localName.contentEquals("spot") && _currentItem != null) {
				_currentSpot = new LEWithHiddenThingsDescription.HiddenThingSpot();
				_currentSpot.setReference(atts.getValue("id"));
			} else if (localName.contentEquals("objectReference") && _currentSpot != null) {
				_currentSpot.setReference(atts.getValue("id"));
			} else if (localName.contentEquals("fileSource") && _currentItem != null && _currentSpot == null) {
				_currentItem.setImage(parserFileSource(atts));
			} else if (localName.contentEquals("marker")) {
				_parsingMarker = true;
			} else if (localName.contentEquals("fileSource") && _parsingMarker) {
				getLayoutElementDescription().setMarkerFile(parserFileSource(atts));
			} else if (localName.contentEquals("finishedActions") || localName.contentEquals("resetActions")) {
				_actionsParser = new AVEActionsParser<LEWithHiddenThingsDescription>(_aveDocument);
				_actionsParser.setParentParser(this);
				// The opening tag goes to the new parser too, so it sees the root of its block.
				_actionsParser.startElement(uri, localName, qName, atts);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);

		if (_actionsParser != null) {
			_actionsParser.endElement(uri, localName, name);
			if (_actionsParser.isDone()) {
				// The closing tag of the block picks the list: "finishedActions", or else the
				// reset actions.
				if (localName.contentEquals("finishedActions")) {
					getLayoutElementDescription().addFinishedActions(_actionsParser.getAveActions());
				} else {
					getLayoutElementDescription().addResetActions(_actionsParser.getAveActions());
				}
				_actionsParser = null;
			}
		} else if (isParsingHiddenThings()) {
			if (localName.contentEquals("spot") && _currentSpot != null) {
				// A spot is kept only once it closes. _currentSpots is set here because a spot is
				// only opened inside an item.
				_currentSpots.add(_currentSpot);
				_currentSpot = null;
			} else if (localName.contentEquals("item") && _currentItem != null) {
				// The item and its spots are stored when the item closes. An item without spots
				// gets an empty list.
				getLayoutElementDescription().addItem(_currentItem);
				getLayoutElementDescription().addSpots(_currentItem, _currentSpots);
				_currentItem = null;
				_currentSpots = null;
			} else if (localName.contentEquals("marker")) {
				_parsingMarker = false;
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);

		// Text is forwarded only to an open actions parser. Items, spots and the marker use
		// attributes only.
		if (_actionsParser != null) {
			_actionsParser.characters(ch, start, length);
		}
	}
}
