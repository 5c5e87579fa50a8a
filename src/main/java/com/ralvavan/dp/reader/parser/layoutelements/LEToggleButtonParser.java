/*
 * Fills one toggle-button description from SAX events: the button's own attributes, its selected
 * state and exclusion channel, and its images plus a color overlay. Two flags and the pending
 * overlay record which enclosing element is open, so that a nested fileSource is routed to the
 * right image slot. Events are handled here only while _actionParser is null. The overlay reaches
 * the description only when its closing tag arrives.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEToggleButtonDescription;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEToggleButtonParser extends LEParser<LEToggleButtonDescription>
{
	/**
	 * Each flag is true only between its element's start and end tags, and decides where a nested
	 * fileSource image goes.
	 */
	private boolean _parsingSelectedState = false;
	private boolean _parsingDefaultState = false;

	/**
	 * Overlay under construction, non-null only between the colorOverlay start and end tags.
	 */
	private LEToggleButtonDescription.ColorOverlay _tmpOverlay = null;

	public LEToggleButtonParser(AVEDocument aveDocument)
	{
		super(aveDocument);
	}

	@Override
	public LEToggleButtonDescription getLayoutElementDescription()
	{
		if (_layoutElementDescription == null)
		{
			_layoutElementDescription = new LEToggleButtonDescription();
			_layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
		}

		return _layoutElementDescription;
	}

	@Override
	public boolean isParsingChildLayoutElement()
	{
		return false;
	}

	/**
	 * A 7-character "#RRGGBB" value is parsed directly, and a 9-character value is taken as RGBA
	 * and reordered to ARGB by Constants first. Any other length yields opaque black, and the
	 * value must be non-null.
	 */
	protected int parseColor(String value)
	{
		int color = Color.BLACK;

		if (value.length() == 7)
		{
			color = Color.parseColor(value);
		} else if (value.length() == 9)
		{
			color = Color.parseColor(Constants.RGBAtoARGB(value));
		}
		return color;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);

		if (_actionParser == null)
		{
			if (localName.contentEquals("toggleButton"))
			{
				if (attributes.getValue("touchType") != null)
				{
					_layoutElementDescription.setTouchType(LEToggleButtonDescription.LEToggleTouchType.getTouchType(Integer.parseInt(attributes.getValue("touchType"))));
				}

				if (attributes.getValue("grayedWhenPressed") != null)
				{
					// Only the exact value "1" means true, and any other present value sets false.
					// An absent attribute leaves the description's default.
					_layoutElementDescription.setGrayedWhenPressed(attributes.getValue("grayedWhenPressed").contentEquals("1"));
				}

				_layoutElementDescription.setNeedHighlight(Constants.parseBoolean(attributes.getValue("needHighlight"), false));
			} else if (localName.contentEquals("selectedState"))
			{
				if (attributes.getValue("selected") != null)
				{
					_layoutElementDescription.setInitialySelected(attributes.getValue("selected").contentEquals("1"));
				}

				if (attributes.getValue("exclusionChannel") != null)
				{
					_layoutElementDescription.setChannel(Integer.parseInt(attributes.getValue("exclusionChannel")));
				}

				_parsingSelectedState = true;
			} else if (localName.contentEquals("fileSource") && (_parsingSelectedState || _tmpOverlay != null || _parsingDefaultState))
			{
				// The branches are tested in this order, so a fileSource inside a colorOverlay
				// that sits within selectedState becomes the selected image, not the overlay.
				if (_parsingSelectedState)
				{
					_layoutElementDescription.setSelectedImage(parserFileSource(attributes));
				} else if (_tmpOverlay != null)
				{
					_tmpOverlay.setOverlay(parserFileSource(attributes));
				} else
				{
					_layoutElementDescription.setDefaultImage(parserFileSource(attributes));
				}
			} else if (localName.contentEquals("colorOverlay"))
			{
				_tmpOverlay = _layoutElementDescription.new ColorOverlay();
				// blendMode and colorChannel are required, because a missing one makes
				// Integer.parseInt throw NumberFormatException.
				_tmpOverlay.setBlendMode(Integer.parseInt(attributes.getValue("blendMode")));
				_tmpOverlay.setColor(parseColor(attributes.getValue("color")));
				_tmpOverlay.setColorChannel(Integer.parseInt(attributes.getValue("colorChannel")));
			} else if (localName.contentEquals("defaultImage"))
			{
				_parsingDefaultState = true;
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		super.endElement(uri, localName, qName);

		if (_actionParser == null)
		{
			if (localName.contentEquals("selectedState"))
			{
				_parsingSelectedState = false;
			} else if (localName.contentEquals("colorOverlay"))
			{
				// The overlay is attached only now, after its nested fileSource has been read.
				_layoutElementDescription.setColorOverlay(_tmpOverlay);
				_tmpOverlay = null;
			} else if (localName.contentEquals("defaultImage"))
			{
				_parsingDefaultState = false;
			}
		}
	}
}
