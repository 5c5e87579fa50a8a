/*
 * Fills an LEDrawDescription from a "draw" tag and its children. The draw attributes give the
 * drawing options, the text of "color" gives the default color, overlays carry images, and a brush
 * is built separately. An "overlay" tag opens a current Overlay that later "fileSource" tags fill,
 * with a flag choosing between the overlay image and the default image. A "brush" tag hands start
 * events to a nested BrushParser, whose Brush is stored when the brush ends. The document path is
 * kept in a static field so the static BrushParser can build absolute file paths.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription;

import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LEDrawParser extends LEParser<LEDrawDescription>
{
	/**
	 * Static, so all instances share it and each constructor overwrites it. BrushParser reads
	 * whatever value is current when its "fileSource" arrives.
	 */
	private static String _docPath = "";
	private boolean _parsingDrawElement = false;
	private StringBuilder _defaultColor = null;
	/**
	 * The overlay being filled; non-null from "overlay" start to end.
	 */
	private LEDrawDescription.Overlay _curOverlay = null;
	/**
	 * Non-null only inside a "brush" element; while set, all start tags go to it first.
	 */
	private BrushParser _brushParser = null;
	/**
	 * True after "defaultImage" and false after "overlayImage"; decides where the next
	 * "fileSource" goes.
	 */
	private boolean _organicBooleanNotDocumented = false;
	
	public LEDrawParser(AVEDocument aveDocument)
	{
		super(aveDocument);
		_docPath = aveDocument.getDocumentPath();
	}

	@Override
	public LEDrawDescription getLayoutElementDescription()
	{
		if (_layoutElementDescription == null)
		{
			_layoutElementDescription = new LEDrawDescription();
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
		
		if (_brushParser != null)
		{
			_brushParser.startElement(uri, localName, qName, attributes);
		}
		else if (localName.contentEquals("draw"))
		{
			assert _parsingDrawElement == false;
			
			_parsingDrawElement = true;
			// Missing attributes default to channel 0, no scrolling, no erase on shake and tool 0.
			_layoutElementDescription.setColorChannel(Constants.parseInt(attributes.getValue("colorChannel"), 0));
			_layoutElementDescription.setScrollable(Constants.parseBoolean(attributes.getValue("canScroll"), false));
			_layoutElementDescription.setEraseWhenShaked(Constants.parseBoolean(attributes.getValue("eraseWhenShaked"), false));
			_layoutElementDescription.setTool(Constants.parseInt(attributes.getValue("defaultTool"), 0));
		}
		else if (_parsingDrawElement
				&& localName.contentEquals("color"))
		{
			assert _defaultColor == null;
			_defaultColor = new StringBuilder();
		}
		else if (_parsingDrawElement
				&& localName.contentEquals("overlay"))
		{
			assert _curOverlay == null;
			
			// The percentage is scaled to 0–256 and truncated. The default of 50 gives
			// (50/100)*256 = 128, 75 gives 192 and 100 gives 256.
			int alphaTolerance = (int) ((Constants.parseFloat(attributes.getValue("alphaTolerance"), 50.0f)/100f)*256);
			_curOverlay = _layoutElementDescription.new Overlay(attributes.getValue("id"), alphaTolerance);
		}
		else if (_curOverlay != null
				 && localName.contentEquals("overlayImage"))
		{
			// following fileSource belongs to the overlay
			_organicBooleanNotDocumented = false;
		}
		else if (_curOverlay != null && localName.contentEquals("defaultImage"))
        {
			// following fileSource is the default image
			_organicBooleanNotDocumented = true;
		}
		else if (_curOverlay != null
				 && localName.contentEquals("fileSource"))
		{
			// With the flag set, the image goes to the description's default image rather than to
			// the overlay.
			if (_organicBooleanNotDocumented) {
				_layoutElementDescription.setDefaultImage(parserFileSource(attributes));
			} else {
				_curOverlay.setImage(parserFileSource(attributes));
			}
		}
		else if (_parsingDrawElement
				 && localName.contentEquals("brush"))
		{
			// The brush's own attributes are read in the constructor because the "brush" start tag
			// is not passed to BrushParser.startElement.
			_brushParser = new BrushParser(_layoutElementDescription, attributes);
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		super.endElement(uri, localName, qName);
		
		// BrushParser sees only start tags; end tags and text are handled in this class.
		if (_brushParser != null && localName.contentEquals("brush"))
		{
			_layoutElementDescription.setBrush(_brushParser.getResult());
			_brushParser = null;
		}
		else if (_parsingDrawElement
				&& localName.contentEquals("draw"))
		{
			// Once "draw" closes, later "color", "overlay" and "brush" tags are ignored.
			_parsingDrawElement = false;
		}
		else if (_defaultColor != null
				 && localName.contentEquals("color"))
		{
			// The color is the text collected between the "color" start and end tags.
			_layoutElementDescription.setDefaultColor(_defaultColor.toString());
			_defaultColor = null;
		}
		else if (_curOverlay != null
				 && localName.contentEquals("overlay"))
		{
			// the overlay is added whichever of its images came last
			_layoutElementDescription.addOverlay(_curOverlay);
			_curOverlay = null;
			// Resetting the flag makes the next overlay's first "fileSource" go to the overlay
			// image unless "defaultImage" comes first.
			_organicBooleanNotDocumented = false;
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		super.characters(ch, start, length);
		
		if (_defaultColor != null)
		{
			_defaultColor.append(ch, start, length);
		}
	}
	
	/**
	 * A handler that builds one Brush. Missing attributes default to size 25, opacity 1, pixel
	 * step 5, and zero or false for the rest.
	 */
	public static class BrushParser extends DefaultHandler
	{
		private LEDrawDescription.Brush _result;
		
		public BrushParser(LEDrawDescription description, Attributes attributes)
		{
			_result = description.new Brush();
			_result.setSize(Constants.parseInt(attributes.getValue("brushSize"), 25));
			_result.setSizeScatter(Constants.parseFloat(attributes.getValue("brushSizeScatter"), 0f));
			_result.setOpacity(Constants.parseFloat(attributes.getValue("brushOpacity"), 1f));
			_result.setOpacityScatter(Constants.parseFloat(attributes.getValue("brushOpacityScatter"), 0f));
			_result.setAngle(Constants.parseInt(attributes.getValue("brushAngle"), 0));
			_result.setAngleScatter(Constants.parseFloat(attributes.getValue("brushAngleScatter"), 0f));
			_result.setAngleTracked(Constants.parseBoolean(attributes.getValue("brushAngleTracking"), false));
			_result.setStep(Constants.parseInt(attributes.getValue("brushPixelStep"), 5));
			_result.setScatteringRadius(Constants.parseInt(attributes.getValue("brushScatteringRadius"), 0));
			_result.setAssisted(Constants.parseBoolean(attributes.getValue("drawAssistance"), false));
		}
		
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
		{
			super.startElement(uri, localName, qName, attributes);
			
			if (localName.contentEquals("fileSource"))
			{
				FileSource source = new FileSource();
				source.setRelativePath(attributes.getValue("path"));
				// The absolute path joins the shared document path and the relative path with the
				// platform separator; for example, "/data/doc" and "brush.png" give
				// "/data/doc/brush.png". A later "fileSource" replaces the image.
				source.setAbsoluteFilePath(_docPath + File.separator + attributes.getValue("path"));
				_result.setImage(source);
			}
		}
		
		public LEDrawDescription.Brush getResult()
		{
			// The check runs only when assertions are enabled.
			assert _result.getImage() != null;
			return _result;
		}
	}
}
