/*
 * Builds a multi-trigger description from named boolean triggers and one triggeredAction block.
 * The first triggeredAction start creates a child AVEActionsParser, and every later start, end and
 * character event goes to it until the matching close tag. At that tag the parsed actions are
 * stored and the child is discarded. A depth counter tells nested triggeredAction tags apart from
 * the outer one.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEMultiTriggerDescription;
import com.ralvavan.dp.reader.parser.AVEActionsParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LETriggerParser extends LEParser<LEMultiTriggerDescription>
{
	private AVEActionsParser<LEMultiTriggerDescription> _actionsParser;
	/**
	 * Number of triggeredAction elements opened inside the outer one and not yet closed. Example:
	 * outer opens (0), inner opens (1), inner closes (back to 0, forwarded to the child), and the
	 * outer close at 0 ends delegation.
	 */
	private int _nestedTriggeredActionDepth = 0;

	public LETriggerParser(AVEDocument aveDocument)
	{
		super(aveDocument);
	}

	@Override
	public LEMultiTriggerDescription getLayoutElementDescription()
	{
		if (_layoutElementDescription == null)
		{
			_layoutElementDescription = new LEMultiTriggerDescription();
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

		if (_actionsParser != null)
		{
			if (localName.contentEquals("triggeredAction"))
			{
				_nestedTriggeredActionDepth++;
			}
			_actionsParser.startElement(uri, localName, qName, attributes);
		} else if (localName.contentEquals("triggeredAction") && _actionsParser == null)
		{
			_actionsParser = new AVEActionsParser<LEMultiTriggerDescription>(_aveDocument);
			_actionsParser.setParentParser(this);
			_actionsParser.startElement(uri, localName, qName, attributes);
		} else if (localName.contentEquals("trigger"))
		{
			// Each trigger element adds one entry, keyed by its name attribute.
			_layoutElementDescription.addTrigger(attributes.getValue("name"), Constants.parseBoolean(attributes.getValue("defaultValue")));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		// The closing tag is forwarded to the child before its actions are read, so the child sees
		// a complete block.
		if (localName.contentEquals("triggeredAction") && _actionsParser != null && _nestedTriggeredActionDepth == 0)
		{
			_actionsParser.endElement(uri, localName, qName);
			_layoutElementDescription.setTriggeredAction(_actionsParser.getAveActions());
			_actionsParser = null;
		} else if (_actionsParser != null)
		{
			if (localName.contentEquals("triggeredAction"))
			{
				_nestedTriggeredActionDepth--;
			}
			_actionsParser.endElement(uri, localName, qName);
		}

		super.endElement(uri, localName, qName);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		super.characters(ch, start, length);

		if (_actionsParser != null)
		{
			_actionsParser.characters(ch, start, length);
		}
	}

}
