/*
 * Builds a slice game description from one "slice" element. Root attributes and the three
 * referenced elements go to the description as they are met. Image file sources and game settings
 * are gathered in lists that are handed over only when "slice" ends. Each "finishedActions",
 * "didSaveScoreActions" or "loseActions" block is read by its own AVEActionsParser, which gets
 * every event until done; the closing tag then picks the list its actions join.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;
import com.ralvavan.dp.reader.parser.AVEActionsParser;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses a "slice" game: orientation and default settings as attributes; through an
 * "objectReference", the elements showing the chronometer ("chronometer"), the score ("score")
 * and the model ("model"); the "fileSource" of each image in "images"; one "gameSettings" element
 * per level; the actions run when the game is finished, the score saved or the game lost
 * ("finishedActions", "didSaveScoreActions", "loseActions").
 */
public class LESliceParser extends LEParser<LESliceDescription> {

	/**
	 * Local name of the open "chronometer", "score" or "model" element, or null outside them.
	 */
	private String _currentReference = null;
	/**
	 * True between "images" and its end tag; only then is a "fileSource" taken as a game image.
	 */
	private boolean _parsingImages = false;
	private List<FileSource> _images = new ArrayList<FileSource>();
	private List<LESliceDescription.SliceGameSettings> _gameSettings = new ArrayList<LESliceDescription.SliceGameSettings>();
	/**
	 * Distinct from the inherited _actionParser: this one reads the three action blocks of the
	 * game.
	 */
	private AVEActionsParser<LESliceDescription> _actionsParser = null;

	public LESliceParser(AVEDocument aveDocument) {
		super(aveDocument);
	}

	@Override
	public LESliceDescription getLayoutElementDescription() {
		if (_layoutElementDescription == null) {
			_layoutElementDescription = new LESliceDescription();
			_layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
		}
		return _layoutElementDescription;
	}

	@Override
	public boolean isParsingChildLayoutElement() {
		return _actionsParser != null;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		super.startElement(uri, localName, qName, atts);

		// The block parser is checked first, so tags inside an action block are not read as game
		// settings.
		if (_actionsParser != null) {
			_actionsParser.startElement(uri, localName, qName, atts);
		} else if (_actionParser != null) {
			return;
		} else if (localName.contentEquals("slice")) {
			_layoutElementDescription.setOrientation(Constants.parseInt(atts.getValue("orientation"), 0));
			_layoutElementDescription.setDefaultSettingsIndex(Constants.parseInt(atts.getValue("defaultSettingsIndex"), 0));
		} else if (localName.contentEquals("chronometer") || localName.contentEquals("score") || localName.contentEquals("model")) {
			_currentReference = localName;
		} else if (localName.contentEquals("objectReference") && _currentReference != null) {
			if (_currentReference.contentEquals("chronometer")) {
				_layoutElementDescription.setChronometer(atts.getValue("id"));
			} else if (_currentReference.contentEquals("score")) {
				_layoutElementDescription.setScore(atts.getValue("id"));
			} else {
				_layoutElementDescription.setModel(atts.getValue("id"));
			}
		} else if (localName.contentEquals("images")) {
			_parsingImages = true;
		} else if (localName.contentEquals("fileSource") && _parsingImages) {
			_images.add(parserFileSource(atts));
		} else if (localName.contentEquals("gameSettings")) {
			// SliceGameSettings is an inner class, so each instance is created through the
			// description.
			LESliceDescription.SliceGameSettings settings = _layoutElementDescription.new SliceGameSettings();
			settings.setId(atts.getValue("id"));
			// Absent values fall back to "" for the type, 1 for both time scales and 0 for every
			// count.
			settings.setGameType(atts.getValue("type") == null ? "" : atts.getValue("type"));
			settings.setMaxGameIt(Constants.parseInt(atts.getValue("maxGameIt"), 0));
			settings.setTimeScale(Constants.parseFloat(atts.getValue("timeScale"), 1f));
			settings.setMaxTimeScale(Constants.parseFloat(atts.getValue("maxTimeScale"), 1f));
			settings.setSliceNumber(Constants.parseInt(atts.getValue("sliceNumber"), 0));
			settings.setMaxSliceNumber(Constants.parseInt(atts.getValue("maxSliceNumber"), 0));
			settings.setSliceMode(Constants.parseInt(atts.getValue("sliceMode"), 0));
			settings.setImageCount(Constants.parseInt(atts.getValue("imageCount"), 0));
			settings.setMaxImageCount(Constants.parseInt(atts.getValue("maxImageCount"), 0));
			_gameSettings.add(settings);
		} else if (localName.contentEquals("finishedActions") || localName.contentEquals("didSaveScoreActions") || localName.contentEquals("loseActions")) {
			_actionsParser = new AVEActionsParser<LESliceDescription>(_aveDocument);
			_actionsParser.setParentParser(this);
			_actionsParser.startElement(uri, localName, qName, atts);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		if (_actionsParser != null) {
			_actionsParser.endElement(uri, localName, qName);
			if (_actionsParser.isDone()) {
				// The element ending the block names its kind; any name other than the first two
				// is taken as lose actions.
				if (localName.contentEquals("finishedActions")) {
					_layoutElementDescription.addFinishedActions(_actionsParser.getAveActions());
				} else if (localName.contentEquals("didSaveScoreActions")) {
					_layoutElementDescription.addDidSaveScoreActions(_actionsParser.getAveActions());
				} else {
					_layoutElementDescription.addLoseActions(_actionsParser.getAveActions());
				}
				_actionsParser = null;
			}
		} else if (_currentReference != null && localName.contentEquals(_currentReference)) {
			_currentReference = null;
		} else if (localName.contentEquals("images")) {
			_parsingImages = false;
		} else if (localName.contentEquals("slice")) {
			// A slice without "images" or "gameSettings" gets empty lists. For example, two
			// "fileSource" in "images" and three "gameSettings" give lists of two and three.
			_layoutElementDescription.setImages(_images);
			_layoutElementDescription.setGameSettings(_gameSettings);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);

		// Text is forwarded only inside an action block.
		if (_actionsParser != null) {
			_actionsParser.characters(ch, start, length);
		}
	}
}
