/*
 * Fills an LEColorPickerDescription from a "colorPicker" tag and takes the picker's image from a
 * "fileSource" tag nested inside it. A flag records whether the picker tag is open, so
 * "fileSource" tags outside it are ignored.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEColorPickerDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEColorPickerParser extends LEParser<LEColorPickerDescription>
{
	/**
	 * True between the start and end of "colorPicker". It gates which "fileSource" tags are taken.
	 */
	private boolean _parsingPickerElement = false;
	
	public LEColorPickerParser(AVEDocument aveDocument)
	{
		super(aveDocument);
	}

	@Override
	public LEColorPickerDescription getLayoutElementDescription()
	{
		if (_layoutElementDescription == null)
		{
			_layoutElementDescription = new LEColorPickerDescription();
			_layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
		}
		return _layoutElementDescription;
	}

	@Override
	public boolean isParsingChildLayoutElement()
	{
		return false;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);
		
		if (localName.contentEquals("colorPicker"))
		{
			// Nested picker tags are not expected; the check runs only when assertions are
			// enabled.
			assert _parsingPickerElement == false;
			
			_parsingPickerElement = true;
			// The channel defaults to 0. The update flag is read from the attribute named exactly
			// "continuslyUpdate" and defaults to false.
			_layoutElementDescription.setColorChannel(Constants.parseInt(attributes.getValue("channel"), 0));
			_layoutElementDescription.setContinuouslyUpdated(Constants.parseBoolean(attributes.getValue("continuslyUpdate"), false));
		}
		else if (_parsingPickerElement
				 && localName.contentEquals("fileSource"))
		{
			// If a picker has several "fileSource" tags, each replaces the image set by the one
			// before.
			_layoutElementDescription.setImage(parserFileSource(attributes));
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		super.endElement(uri, localName, qName);
		
		if (_parsingPickerElement
			&& localName.contentEquals("colorPicker"))
		{
			// After this, later "fileSource" tags no longer touch the picker image.
			_parsingPickerElement = false;
		}
	}
}
