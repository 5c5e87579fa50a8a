/*
 * Collects highlight rectangles into an LEHighlightDescription, grouped by word. A word start tag
 * opens a list in _currentWord. Each rect start tag while a list is open appends one
 * Constants.Rect built from x, y, width and height. The word end tag hands the list to
 * addHighlights and drops the reference, so the next word starts with a new list.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEHighlightDescription;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEHighlightParser extends LEParser<LEHighlightDescription> {

	/**
	 * Rectangles of the word being read, or null outside a word; rect tags seen while it is null
	 * add nothing.
	 */
	private List<Constants.Rect> _currentWord;

	public LEHighlightParser(AVEDocument aveDocument) {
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
	public LEHighlightDescription getLayoutElementDescription() {
		if (_layoutElementDescription == null) {
			_layoutElementDescription = new LEHighlightDescription();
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

		// highlight block
		if (localName.contentEquals("word") == true)
			if (_currentWord == null)
				_currentWord = new ArrayList<Constants.Rect>();

		// collect the rectangles of the current word
		if (localName.contentEquals("rect") == true && _currentWord != null) {
			float x = Constants.parseFloat(attributes.getValue("x"));
			float y = Constants.parseFloat(attributes.getValue("y"));
			float width = Constants.parseFloat(attributes.getValue("width"));
			float height = Constants.parseFloat(attributes.getValue("height"));

			// Example: x="10" y="20" width="30" height="5" gives Rect(10, 20, 30, 5); width and
			// height stay sizes and are not turned into right and bottom edges.
			_currentWord.add(new Constants.Rect(x, y, width, height));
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

		// highlight
		if (localName.contentEquals("word") == true && _currentWord != null) {
			_layoutElementDescription.addHighlights(_currentWord);
			// Reset so that rects after this word are not appended to the list just handed to the
			// description, and so that a later word tag creates a new list.
			_currentWord = null;
		}

	}

}
