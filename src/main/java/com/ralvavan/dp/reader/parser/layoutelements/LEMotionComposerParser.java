/*
 * Extends the web view parser with the "fade" flag and two action-list blocks. When a
 * "compositionActions" or "willAppearActions" element opens, an AveActionListsParser takes every
 * event until it reports done. The web view parser sees none of the events inside the block. The
 * lists are then stored under the block that was opened.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEMotionComposerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWebViewDescription;
import com.ralvavan.dp.reader.parser.AveActionListsParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses a "motionComposer" element: a web view written like a "webView" (its "fade" attribute
 * tells whether it fades in), with the action lists its animation calls by id
 * ("compositionActions") and those run before it appears ("willAppearActions").
 */
public class LEMotionComposerParser extends LEWebViewParser
{
	/**
	 * Parser of the open action-list block, or null outside one.
	 */
	private AveActionListsParser _listsParser = null;
	/**
	 * True when the open block is "willAppearActions", false for "compositionActions"; read when
	 * the block closes to choose where the lists go.
	 */
	private boolean _willAppear = false;

	public LEMotionComposerParser(AVEDocument aveDocument)
	{
		super(aveDocument);
		// The root tag name the web view parser works with; startElement also compares against it
		// to read "fade".
		_tagName = "motionComposer";
	}

	@Override
	public LEWebViewDescription getLayoutElementDescription()
	{
		if (_layoutElementDescription == null)
		{
			// Creating the subclass here keeps the casts to LEMotionComposerDescription in this
			// class valid.
			_layoutElementDescription = new LEMotionComposerDescription();
			_layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
		}
		return _layoutElementDescription;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
	{
		// Checked before the superclass so tags nested in a list block are not read as web view
		// content.
		if (_listsParser != null)
		{
			_listsParser.startElement(uri, localName, qName, atts);
			return;
		}

		super.startElement(uri, localName, qName, atts);

		if (localName.contentEquals(_tagName))
		{
			((LEMotionComposerDescription) _layoutElementDescription).setFade(Constants.parseBoolean(atts.getValue("fade"), false));
		}
		else if (localName.contentEquals("compositionActions") || localName.contentEquals("willAppearActions"))
		{
			_willAppear = localName.contentEquals("willAppearActions");
			_listsParser = new AveActionListsParser(_aveDocument);
			_listsParser.setParentParser(this);
			_listsParser.startElement(uri, localName, qName, atts);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if (_listsParser != null)
		{
			_listsParser.endElement(uri, localName, qName);
			// Inner end tags stop here and never reach the web view parser.
			if (!_listsParser.isDone())
			{
				return;
			}

			// The element holding the lists ends here.
			LEMotionComposerDescription description = (LEMotionComposerDescription) _layoutElementDescription;
			if (_willAppear)
			{
				description.setWillAppearActionLists(_listsParser.getLists());
			}
			else
			{
				description.setCompositionActionLists(_listsParser.getLists());
			}
			_listsParser = null;
		}

		// Also reached by the end tag that closes a list block, after its lists are stored.
		super.endElement(uri, localName, qName);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		if (_listsParser != null)
		{
			_listsParser.characters(ch, start, length);
			return;
		}
		super.characters(ch, start, length);
	}
}
