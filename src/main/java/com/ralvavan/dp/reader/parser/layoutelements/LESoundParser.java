/*
 * Fills a sound description from one "sound" element: its attributes, a direct "fileSource" child
 * and an optional "simpleCaption" text. The description is created with a cache folder named
 * "_cache" under the document path. Caption text is gathered in a buffer between the
 * "simpleCaption" start and end tags. When it is not empty, it replaces the "caption" attribute.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LESoundDescription;

import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses a "sound" element: play settings (as on a video: autoPlay, autoPlayDelay in seconds,
 * loop, channel, duration, caption), the sound file from its "fileSource", and a caption from a
 * "simpleCaption" text.
 */
public class LESoundParser extends LEParser<LESoundDescription> {

	/**
	 * Reused for every "simpleCaption" and cleared when one opens.
	 */
	private StringBuilder _captionBuilder = new StringBuilder();
	private boolean _parsingCaption = false;

	public LESoundParser(AVEDocument aveDocument) {
		super(aveDocument);
	}

	@Override
	public LESoundDescription getLayoutElementDescription() {
		if (_layoutElementDescription == null) {
			_layoutElementDescription = new LESoundDescription();
			_layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
			_layoutElementDescription.setCacheDirPath(_aveDocument.getDocumentPath() + File.separator + "_cache");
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

		if (localName.contentEquals("sound")) {
			_layoutElementDescription.setAutoPlay(Constants.parseBoolean(attributes.getValue("autoPlay"), false));
			_layoutElementDescription.setLoop(Constants.parseBoolean(attributes.getValue("loop"), false));
			// Seconds become whole milliseconds: "1.5" gives 1500, and "0.0015" gives 1 because
			// the cast drops the fraction.
			_layoutElementDescription.setAutoPlayDelay((long) (Constants.parseFloat(attributes.getValue("autoPlayDelay"), 0f) * 1000));
			// Without a "channel" attribute the channel is -1.
			_layoutElementDescription.setChannel(Constants.parseInt(attributes.getValue("channel"), -1));
			_layoutElementDescription.setDuration(Constants.parseInt(attributes.getValue("duration"), 0));
			_layoutElementDescription.setCaption(attributes.getValue("caption"));
		} else if (localName.contentEquals("fileSource") && isDirectChildNodeParsing()) {
			_layoutElementDescription.setFileSource(parserFileSource(attributes));
		} else if (localName.contentEquals("simpleCaption")) {
			// Clearing here drops text left from an earlier caption.
			_captionBuilder.setLength(0);
			_parsingCaption = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		if (_parsingCaption && localName.contentEquals("simpleCaption")) {
			_parsingCaption = false;
			// An empty caption element keeps the caption from the attribute.
			if (_captionBuilder.length() > 0) {
				_layoutElementDescription.setCaption(_captionBuilder.toString());
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);

		if (_parsingCaption) {
			// SAX may split text into several calls, so chunks are appended rather than stored one
			// by one.
			_captionBuilder.append(ch, start, length);
		}
	}
}
