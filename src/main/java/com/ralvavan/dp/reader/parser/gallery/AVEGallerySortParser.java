/*
 * Reads one sort element from SAX events: both handlers keep a depth count, the first sort tag
 * fills the AVEGallerySort, and isDone turns true when the depth falls back to 0 after that tag.
 */
package com.ralvavan.dp.reader.parser.gallery;

import com.ralvavan.dp.reader.model.gallery.AVEGallerySort;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses a gallery "sort" element: its name (the sorting type: author, date or title) and its title.
 */
public class AVEGallerySortParser extends DefaultHandler {

	private AVEGallerySort _gallerySort;
	private int _depth = 0;
	private boolean _started = false;

	public AVEGallerySortParser() {
		_gallerySort = new AVEGallerySort();
	}

	public AVEGallerySort getGallerySort() {
		return _gallerySort;
	}

	/**
	 * Example: <sort> then </sort> move depth 0→1→0, so isDone is true after the end tag; before
	 * any tag, depth is 0 but _started is false.
	 */
	public boolean isDone() {
		return _started && _depth == 0;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// Every tag is counted, so a child element keeps the parser busy until it closes.
		_depth++;

		// Only the first sort tag is read, so a nested sort cannot overwrite the name and title.
		if (!_started && localName.contentEquals("sort")) {
			_started = true;
			_gallerySort.setName(attributes.getValue("name"));
			_gallerySort.setTitle(attributes.getValue("title"));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		_depth--;
	}
}
