/*
 * Reads a gallery XML file with SAX into an AVEGallery created at document start. A layout element
 * starts an AVEGalleryDescriptionParser, sort an AVEGallerySortParser and image an LEImageParser;
 * each receives the following events until its matching end tag finds it done, and its result is
 * then stored on the gallery. The image parser also gets events alongside the other two and is the
 * only one fed character data. The description and image parsers receive this object as parent,
 * whose getters return a fixed page and index 0.
 */
package com.ralvavan.dp.reader.parser.gallery;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.gallery.AVEGallery;
import com.ralvavan.dp.reader.parser.layoutelements.LEImageParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AVEGalleryParser extends DefaultHandler{

	protected AVEGallery _aveGallery;
	private Page _currentPage;
	
	/**
	 * Each flag pairs with its sub-parser field and stays true until that parser reports isDone at
	 * the matching end tag.
	 */
	private boolean _galleryDescriptionIsParse = false;
	
	
	private boolean _galleryImageDescriptionIsParse = false;
	private LEImageParser _layoutElementImageParser;
	
	private boolean _sortParse = false;
	private AVEGallerySortParser _gallerySortParser;
	
	private AVEGalleryDescriptionParser _AVEGalleryDescriptionParser;
	private AVEDocument _document;
	
	protected String _documentPath;
	private String _documentXMLPath;
	
	
	
	
	public AVEGalleryParser(AVEDocument document,String documentPath, String documentXMLPath) {
		_document  = document;
		_currentPage = new Page();
		// The page size is fixed at 768 by 1024, and getCurrentPage returns this same object.
		_currentPage.setSize(new Constants.Size(768.0, 1024.0));
		_documentPath = documentPath;
		_documentXMLPath = documentXMLPath;
	}

	
	/**
	 * A missing file yields null rather than an exception.
	 */
	public AVEGallery parseDocument(){
		
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(_documentXMLPath);
			return parseDocument(fis);
		} catch (FileNotFoundException e) {
			return null;
		}
	}
	
	/**
	 * Parse errors are swallowed, so the result holds whatever was read before a failure, or null
	 * if startDocument never ran.
	 */
	private AVEGallery parseDocument(InputStream in) {
		

		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);

		// Do not resolve external entities; ignored where the parser does not support these features
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
		}

		try {
			SAXParser saxParser = factory.newSAXParser();
			// start to parse
			saxParser.parse(in, this);
		} catch (Exception e) {
		}
		return _aveGallery;

	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		
		// A new gallery is created on every parse run, keyed by the XML path.
		_aveGallery = new AVEGallery(_documentXMLPath);
		
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		
		// This check is separate from the chain below, so an image parser that is still open also
		// sees elements while a layout or sort is being parsed.
		if (_galleryImageDescriptionIsParse) {
			_layoutElementImageParser.startElement(uri, localName, qName, attributes);
		}
		
		if (_galleryDescriptionIsParse) {
			_AVEGalleryDescriptionParser.startElement(uri, localName, qName, attributes);
		}else if(_sortParse){
			_gallerySortParser.startElement(uri, localName, qName, attributes);
		}else {
			
			//If layout tag is met, we should create the _AVEGalleryDescriptionParser and activate the _galleryDescriptionIsParse boolean
			if (localName.contentEquals("layout")) {
				// Unlike sort and image, the layout start tag is not forwarded to the new parser.
				// Its folder is documentPath, the separator and the folder attribute, so "base"
				// and "g1" give base/g1 on Unix.
				if(!_galleryDescriptionIsParse)
				{
					_galleryDescriptionIsParse = true;
					_AVEGalleryDescriptionParser = new AVEGalleryDescriptionParser(_documentPath+File.separator+attributes.getValue("folder"));
					_AVEGalleryDescriptionParser.setParentParser(this);
				}
			}else if (localName.contentEquals("sort")) {
				if(!_sortParse)
				{
					_sortParse = true;
					_gallerySortParser = new AVEGallerySortParser();
					_gallerySortParser.startElement(uri, localName, qName, attributes);
				}
			}else if (localName.contentEquals("image")) {
				if (!_galleryImageDescriptionIsParse) {
					_galleryImageDescriptionIsParse = true;
					_layoutElementImageParser = new LEImageParser(_document);
					_layoutElementImageParser.setParentParser(this);
					_layoutElementImageParser.startElement(uri, localName, qName, attributes);
				}
			}
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		super.endElement(uri, localName, qName);
		
		
		if (_galleryImageDescriptionIsParse) {
			_layoutElementImageParser.endElement(uri, localName, qName);			
		}
		
		
		// Sub-parsers see the end tag before the checks below, so isDone already reflects it.
		if (_galleryDescriptionIsParse) {
			_AVEGalleryDescriptionParser.endElement(uri, localName, qName);
		}
		
		if (_sortParse) {
			_gallerySortParser.endElement(uri, localName, qName);
		}
		
		if (localName.contentEquals("layout")) {
			if(_AVEGalleryDescriptionParser != null)
			{
				if (_AVEGalleryDescriptionParser.isDone()) {
					_aveGallery.setGalleryDescription(_AVEGalleryDescriptionParser.getGalleryDescription());
					_AVEGalleryDescriptionParser = null;
					_galleryDescriptionIsParse = false;
				}
			}
		}
		
		if (localName.contentEquals("sort")) {
			if(_gallerySortParser != null)
			{
				// The finished sort parser is kept, but the cleared flag stops forwarding and the
				// next sort element creates a new one.
				if (_gallerySortParser.isDone()) {
					_sortParse = false;
					_aveGallery.addSort(_gallerySortParser.getGallerySort());
				}
			}
		}
		
		
		if (localName.contentEquals("image")) {
			if (_layoutElementImageParser != null) {
				if (_layoutElementImageParser.isDone()) {
					_aveGallery.addImageDescription(_layoutElementImageParser.getLayoutElementDescription());
					_layoutElementImageParser = null;
					_galleryImageDescriptionIsParse = false;
				}
			}
			
		}
		
		
		
		
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		
		super.characters(ch, start, length);
		
		// Only an open image parser receives character data.
		if (_galleryImageDescriptionIsParse) {
			_layoutElementImageParser.characters(ch, start, length);
		}
	}
	
	/*
	 * Getter
	 */
	public int getCurrentArticleIndex() {
		// Galleries always report article index and page-in-article index 0.
		return 0;
	}
	
	public int getCurrentPageInArticleIndex() {
		return 0;
	}
	
	public Page getCurrentPage() {
		return _currentPage;
	}
	
	
}
