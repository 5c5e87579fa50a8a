/*
 * Builds an image collection description from one "imageCollection" element. Its attributes, then
 * those of "slideshow" and "kenBurns", are copied with defaults. Each "image" element starts an
 * LEImageParser that receives every event until it reports done. Its description is then appended
 * to the collection in document order. Only one image parser is live at a time, held in
 * _imageParser, which also answers isParsingChildLayoutElement.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEImageCollectionDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses an "imageCollection" element: display settings as attributes, a "slideshow" and a
 * "kenBurns" element, and the "image" elements of the collection, each read by an
 * {@link LEImageParser}.
 */
public class LEImageCollectionParser extends LEParser<LEImageCollectionDescription> {

	/**
	 * Parser of the image being read, or null between images.
	 */
	private LEImageParser _imageParser = null;

	public LEImageCollectionParser(AVEDocument aveDocument) {
		super(aveDocument);
	}

	@Override
	public LEImageCollectionDescription getLayoutElementDescription() {
		if (_layoutElementDescription == null) {
			_layoutElementDescription = new LEImageCollectionDescription();
			_layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
		}
		return _layoutElementDescription;
	}

	@Override
	public boolean isParsingChildLayoutElement() {
		return _imageParser != null;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// The image parser is checked first, so tags inside an image, even ones named "slideshow"
		// or "kenBurns", go to it and are not read as collection settings.
		if (_imageParser != null) {
			_imageParser.startElement(uri, localName, qName, attributes);
		} else if (_actionParser != null) {
			return;
		} else if (localName.contentEquals("imageCollection")) {
			_layoutElementDescription.setFullScreen(Constants.parseBoolean(attributes.getValue("fullScreen"), false));
			_layoutElementDescription.setShowPageControl(Constants.parseBoolean(attributes.getValue("showPageControl"), false));
			_layoutElementDescription.setShowPageControlFullScreen(Constants.parseBoolean(attributes.getValue("showPageControlFullScreen"), false));
			// Both scroll flags default to true when the attribute is absent; every other flag
			// here defaults to false and startIndex to 0.
			_layoutElementDescription.setCanScroll(Constants.parseBoolean(attributes.getValue("canScroll"), true));
			_layoutElementDescription.setCanScrollFullScreen(Constants.parseBoolean(attributes.getValue("canScrollFullScreen"), true));
			_layoutElementDescription.setShowCaption(Constants.parseBoolean(attributes.getValue("showCaption"), false));
			_layoutElementDescription.setShowCaptionFullScreen(Constants.parseBoolean(attributes.getValue("showCaptionFullScreen"), false));
			_layoutElementDescription.setUseBackgroundInLayout(Constants.parseBoolean(attributes.getValue("useBackgroundInLayout"), false));
			_layoutElementDescription.setStartIndex(Constants.parseInt(attributes.getValue("startIndex"), 0));
			// An absent color leaves the description's color as it was; a value that
			// Color.parseColor cannot read makes it throw IllegalArgumentException.
			if (attributes.getValue("backgroundColor") != null) {
				_layoutElementDescription.setBackgroundColor(Color.parseColor(Constants.RGBAtoARGB(attributes.getValue("backgroundColor"))));
			}
			if (attributes.getValue("cellBackgroundColor") != null) {
				_layoutElementDescription.setCellBackgroundColor(Color.parseColor(Constants.RGBAtoARGB(attributes.getValue("cellBackgroundColor"))));
			}
		} else if (localName.contentEquals("slideshow")) {
			// Missing durations become 0; the effect string is stored as given, possibly null.
			_layoutElementDescription.setSlideshowTransitionDuration(Constants.parseFloat(attributes.getValue("transitionDuration"), 0f));
			_layoutElementDescription.setSlideshowImageDuration(Constants.parseFloat(attributes.getValue("imageDuration"), 0f));
			_layoutElementDescription.setSlideshowEffect(attributes.getValue("effect"));
			_layoutElementDescription.setSlideshowLoop(Constants.parseBoolean(attributes.getValue("loop"), false));
		} else if (localName.contentEquals("kenBurns")) {
			_layoutElementDescription.setKenBurnsAmplitude(Constants.parseFloat(attributes.getValue("amplitude"), 0f));
			_layoutElementDescription.setKenBurnsDelay(Constants.parseFloat(attributes.getValue("delay"), 0f));
			_layoutElementDescription.setKenBurnsDuration(Constants.parseFloat(attributes.getValue("duration"), 0f));
			_layoutElementDescription.setKenBurnsMode(attributes.getValue("kenBurnsMode"));
		} else if (localName.contentEquals("image")) {
			// The opening "image" event is handed to the new parser too, so it sees its own root
			// element.
			_imageParser = new LEImageParser(_aveDocument);
			_imageParser.setParentParser(this);
			_imageParser.startElement(uri, localName, qName, attributes);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		if (_imageParser != null) {
			_imageParser.endElement(uri, localName, qName);
			// Until the image parser is done, end tags belong inside the image. Once it is done,
			// the image is added and the next "image" makes a fresh parser.
			if (_imageParser.isDone()) {
				_layoutElementDescription.addLayoutElementImageDescription(_imageParser.getLayoutElementDescription());
				_imageParser = null;
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);

		// Text is passed only to the image parser; the collection itself reads no text.
		if (_imageParser != null) {
			_imageParser.characters(ch, start, length);
		}
	}
}
