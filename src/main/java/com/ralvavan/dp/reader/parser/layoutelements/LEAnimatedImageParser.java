/*
 * Fills an LEAnimatedImageDescription from the attributes of a fixed set of start tags and has no
 * end-tag or text handling of its own. The "animatedImage", "scroll" and "autoAnimation" tags each
 * set playback fields, and a later tag overwrites loop or autoPlay values set by an earlier one.
 * After a "fileSources" tag, each "fileSource" is appended as one of several images. Before it,
 * each "fileSource" replaces the single source.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEAnimatedImageDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Animated image layout element parser.
 */
public class LEAnimatedImageParser extends
		LEParser<LEAnimatedImageDescription> {

	/**
	 * Set when "fileSources" starts and never cleared in this class, so it stays true for the rest
	 * of this parser's life.
	 */
	private boolean _parsingMultipleFileSources = false;

	public LEAnimatedImageParser(AVEDocument aveDocument) {
		super(aveDocument);
	}

	@Override
	public LEAnimatedImageDescription getLayoutElementDescription() {
		// The ID is assigned once, when the description is first created.
		if (_layoutElementDescription == null) {
			_layoutElementDescription = new LEAnimatedImageDescription();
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

		// The description is used here without a null check, so it must already exist before the
		// first start tag arrives.
		if (localName.contentEquals("animatedImage")) {
			// AnimImage
			_layoutElementDescription.setLoop(Constants.parseBoolean(
					attributes.getValue("loop"), false));
			_layoutElementDescription.setAutoPlay(Constants.parseBoolean(
					attributes.getValue("autoPlay"), false));
			// The duration is kept in milliseconds, as written in "animDuration".
			_layoutElementDescription
					.setDuration((long) Constants.parseFloat(attributes
							.getValue("animDuration")));

		} else if (localName.contentEquals("scroll")) {
			// Scroll
			_layoutElementDescription.setLoop(Constants.parseBoolean(attributes
					.getValue("loop"),
					false));
			// Direction and indicator style are passed to parseInt without a default, unlike the
			// boolean fields.
			_layoutElementDescription
					.setDirection(Constants.parseInt(attributes
							.getValue("direction")));
			_layoutElementDescription.setScrollStepSize(Constants
					.parseFloat(attributes
							.getValue("scrollFrameSize")));
			_layoutElementDescription
					.setIndicatorStyle(Constants
							.parseInt(attributes
									.getValue("indicatorStyle")));
		} else if (localName
				.contentEquals("fileSources"))
        {
			// Images
			_parsingMultipleFileSources = true;
		}
		else if (localName.contentEquals("fileSource"))
        {
			// With the flag set, images accumulate; for example "fileSources" followed by three
			// "fileSource" tags yields three added sources. Without the flag, each tag overwrites
			// the previous one.
			if (_parsingMultipleFileSources)
            {
				_layoutElementDescription
						.addFileSource(parserFileSource(attributes));
			} else
            {
				_layoutElementDescription
						.setFileSource(parserFileSource(attributes));
			}

		} else if (localName
				.contentEquals("autoAnimation"))
        {
			// AutoAnimation
			_layoutElementDescription.setLoop(Constants.parseBoolean(attributes
					.getValue("loop"), false));
			_layoutElementDescription.setAnimationFrameRate(Constants
					.parseFloat(attributes.getValue("frameRate")));
			// Auto-animation forces autoPlay on, overriding any false value read earlier from
			// "animatedImage".
			_layoutElementDescription.setAutoPlay(true);
		}
	}

}
