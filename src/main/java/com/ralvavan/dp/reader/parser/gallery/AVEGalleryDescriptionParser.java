package com.ralvavan.dp.reader.parser.gallery;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.gallery.AVEGalleryDescription;
import com.ralvavan.dp.reader.model.gallery.AVEGalleryGroup;

import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the children of the gallery "layout" element: "fullScreen" (backgroundColor) and the
 * "group" elements (name, backgroundColor, backgroundImage file of the layout folder). It does not
 * receive the layout start tag, and is done when the layout end tag comes.
 */
public class AVEGalleryDescriptionParser extends DefaultHandler {

	private AVEGalleryDescription _galleryDescription;
	private DefaultHandler _parentParser;
	private String _folderPath;

	/**
	 * Counts the children opened and not yet closed. The layout start tag never comes here, so the
	 * layout end tag is the only end seen at depth 0.
	 */
	private int _depth = 0;
	private boolean _isDone = false;

	public AVEGalleryDescriptionParser(String folderPath) {
		_folderPath = folderPath;
		_galleryDescription = new AVEGalleryDescription(folderPath);
	}

	public void setParentParser(DefaultHandler parentParser) {
		_parentParser = parentParser;
	}

	public AVEGalleryDescription getGalleryDescription() {
		return _galleryDescription;
	}

	public boolean isDone() {
		return _isDone;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		_depth++;

		if (localName.contentEquals("fullScreen")) {
			String color = attributes.getValue("backgroundColor");
			if (color != null) {
				// The current color is the default, so a bad value keeps opaque black.
				_galleryDescription.setFullScreenBackgroundColor(parseColor(color, _galleryDescription.getFullScreenBackgroundColor()));
			}
		} else if (localName.contentEquals("group")) {
			AVEGalleryGroup group = new AVEGalleryGroup();
			group.setName(attributes.getValue("name"));
			// A missing or bad color leaves the group transparent.
			group.setBackgroundColor(parseColor(attributes.getValue("backgroundColor"), Color.TRANSPARENT));
			String image = attributes.getValue("backgroundImage");
			if (image != null) {
				// The image name is joined to the folder with the platform separator. For example,
				// "gallery" and "bg.png" give "gallery/bg.png" on Android.
				group.setBackgroundImagePath(_folderPath + File.separator + image);
			}
			_galleryDescription.addGroup(group);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		// For example, "fullScreen" opens (depth 1) and closes (depth 0), then the layout end
		// arrives at depth 0 and ends parsing. A "layout" end at depth 1 only decrements.
		if (_depth == 0 && localName.contentEquals("layout")) {
			_isDone = true;
		} else {
			_depth--;
		}
	}

	/**
	 * Colors are given as #RRGGBBAA; a bad or missing value gives the default.
	 */
	private static int parseColor(String rgba, int defaultColor) {
		if (rgba == null) {
			return defaultColor;
		}
		// Any exception from the conversion or from the parse gives the default.
		try {
			return Color.parseColor(Constants.RGBAtoARGB(rgba));
		} catch (Exception e) {
			return defaultColor;
		}
	}
}
