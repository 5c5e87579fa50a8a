/*
 * Reads the attributes of a frame element into an LEFrameDescription: three optional colours, a
 * gradient direction and a raw colours string. Each colour string is converted with
 * Constants.RGBAtoARGB and then turned into an int by Color.parseColor before it is stored.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEFrameDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEFrameParser extends LEParser<LEFrameDescription> {

	public LEFrameParser(AVEDocument aveDocument) {
		super(aveDocument);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralvavan.dp.reader.parser.layoutelements.LEParser#getLayoutElementDescription
	 * ()
	 */
	@Override
	public LEFrameDescription getLayoutElementDescription() {
		// Creates the description on the first call and gives it an id from the document, so later
		// calls return the same object.
		if (_layoutElementDescription == null) {
			_layoutElementDescription = new LEFrameDescription();
			_layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
		}
		return _layoutElementDescription;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralvavan.dp.reader.parser.layoutelements.LEParser#isParsingChildLayoutElement
	 * ()
	 */
	@Override
	public boolean isParsingChildLayoutElement() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String,
	 * java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// Only the frame element itself is read here; every other element is left to the
		// superclass.
		if (localName.contentEquals("frame")) {
			String color = attributes.getValue("color");
			// A missing colour attribute leaves that colour of the description untouched.
			// Color.parseColor throws IllegalArgumentException on a string it cannot read, and
			// this method does not catch it.
			if (color != null) {
				_layoutElementDescription.setColor(Color.parseColor(Constants.RGBAtoARGB(color)));
			}
			
			color = attributes.getValue("color1");
			if (color != null) {
				_layoutElementDescription.setColor1(Color.parseColor(Constants.RGBAtoARGB(color)));
			}
			color = attributes.getValue("color2");
			if (color != null) {
				_layoutElementDescription.setColor2(Color.parseColor(Constants.RGBAtoARGB(color)));
			}
			
			String gradientDirection = attributes.getValue("gradientDirection");
			// Passed on even when the attribute is absent, so a frame without gradientDirection
			// hands null to the setter.
			_layoutElementDescription.setGradientDirection(gradientDirection);
			
			color = attributes.getValue("colors");
			if (color != null) {
				// The colours list is kept as the raw attribute string and is not parsed here.
				_layoutElementDescription.setColors(color);
			}
		}

	}

}
