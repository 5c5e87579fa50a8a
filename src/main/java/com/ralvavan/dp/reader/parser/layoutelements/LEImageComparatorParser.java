/*
 * Builds an LEImageComparatorDescription that holds a list of before images and a list of after
 * images. Three flags record which block the parser is in: comparatorBefore, comparatorAfter or
 * alternate. An image start tag creates a new Image in _currentImage. fileSource and thumbSource
 * tags fill that image unless they sit inside an alternate block. The image end tag adds it to the
 * before or after list, depending on which flag is set, and then clears it.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEImageComparatorDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEImageComparatorParser extends LEParser<LEImageComparatorDescription> {

	/**
	 * Set between the start and end tags of comparatorBefore or comparatorAfter; they decide which
	 * list a finished image joins, and before wins if both are set.
	 */
	private boolean _parseComparatorBefore;
	private boolean _parseComparatorAfter;
	/**
	 * While true, fileSource and thumbSource tags are skipped, so sources inside an alternate
	 * block never reach the current image.
	 */
	private boolean _parseAlternateSource;

	/**
	 * Image being filled between an image start tag and its end tag, null otherwise; source tags
	 * seen while it is null are ignored.
	 */
	private LEImageComparatorDescription.Image _currentImage;

	public LEImageComparatorParser(AVEDocument aveDocument) {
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
	public LEImageComparatorDescription getLayoutElementDescription() {
		if (_layoutElementDescription == null) {
			_layoutElementDescription = new LEImageComparatorDescription();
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

		if (localName.contentEquals("imageComparator") == true) {
			// fullScreen and showLabels default to false when absent; the before and after texts
			// are stored as given, null when missing.
			_layoutElementDescription.setFullScreenable(Constants.parseBoolean(attributes.getValue("fullScreen"), false));
			_layoutElementDescription.setCaptionShown(Constants.parseBoolean(attributes.getValue("showLabels"),false));
			_layoutElementDescription.setBeforeCaption(attributes.getValue("beforeText"));
			_layoutElementDescription.setAfterCaption(attributes.getValue("afterText"));

		} else if (localName.contentEquals("comparatorBefore") == true) {
			_parseComparatorBefore = true;
		} else if (localName.contentEquals("alternate") == true) {
			_parseAlternateSource = true;
		} else if (localName.contentEquals("comparatorAfter") == true) {
			_parseComparatorAfter = true;
		} else if (localName.contentEquals("image") == true) {
			// Image is an inner class of the description, so it is created through the description
			// instance.
			_currentImage = _layoutElementDescription.new Image();
		} else if (_parseAlternateSource == false && localName.contentEquals("fileSource") == true) {
			if (_currentImage != null)
				_currentImage.setImage(parserFileSource(attributes));
		} else if (_parseAlternateSource == false && localName.contentEquals("thumbSource") == true) {
			if (_currentImage != null)
				_currentImage.setThumbnail(parserFileSource(attributes));
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String,
	 * java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		if (localName.contentEquals("comparatorBefore") == true) {
			_parseComparatorBefore = false;
		} else if (localName.contentEquals("comparatorAfter") == true) {
			_parseComparatorAfter = false;
		} else if (localName.contentEquals("alternate") == true) {
			_parseAlternateSource = false;
		} else if (localName.equals("image") == true) {
			// An image that closes outside both comparator blocks joins neither list and is
			// dropped.
			if (_parseComparatorBefore == true) {
				_layoutElementDescription.addBeforeImage(_currentImage);
			} else if (_parseComparatorAfter == true) {
				_layoutElementDescription.addAfterImage(_currentImage);
			}
			// Cleared so that source tags after this image cannot write into it.
			_currentImage = null;
		}

	}

}
