/*
 * Builds a tree of TocContent entries from a table-of-contents XML file by SAX parsing. The
 * top-level parser makes its first element the root entry. Each content element inside the root is
 * handed to a fresh TocContentParser, which receives every later start, end and text event until
 * its own root closes; its result is then attached as a child. Text of title, subTitle, author and
 * preview is gathered in a buffer and stored on the entry when the element ends. Anchor locations
 * are turned into a page position when the anchor's scene matches a page.
 */
package com.ralvavan.dp.reader.parser;

import org.apache.commons.io.IOUtils;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.TocContent;
import com.ralvavan.dp.reader.model.locations.AnchorLocation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TocContentParser extends DefaultHandler {
	
	/**
	 * Local name of the first element this parser handled; _rootElementInc counts how many
	 * elements of that name are open, so the parser knows when its own subtree has closed.
	 */
	private String _rootElement;
	/**
	 * Only the public parseDocument sets this, so just the top-level parser turns its very first
	 * element, whatever its name, into the root entry; nested parsers create an entry only for a
	 * content element.
	 */
	private boolean _firstContent = false;
	private int _rootElementInc = 0;
	
	/**
	 * While true, every SAX event is forwarded to _currentTocContentParser, which keeps its own
	 * depth, buffer and entry.
	 */
	private boolean isParsingAnOtherToc = false;
	TocContentParser _currentTocContentParser;
	
	private AVEDocument _document;
	private String _tocFilePath;

	private StringBuilder _parameterStringBuilder;
	

	
	TocContent _mainTocContent;
	
	public TocContentParser(AVEDocument document,String tocFilePath){
		_document  = document;
		_tocFilePath = tocFilePath;
		_parameterStringBuilder = new StringBuilder();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		//Personal rootElementIncrementer to keep Trace on where we are in the XML file
		if (_rootElement != null && _rootElement.contentEquals(localName) ) {
			_rootElementInc++;
		}

		
		//If we are on first contents tag, we have to init the current toc as a contents root one
		if (_firstContent && _rootElement == null){
			_mainTocContent = new TocContent(_document.getDocumentPath());
			addLocationWithPossibleSimplification(attributes.getValue("location"), attributes.getValue("locationType"));
			_rootElement = localName;
			_rootElementInc++;
		}

		if (isParsingAnOtherToc) {
			_currentTocContentParser.startElement(uri, localName, qName, attributes);
		}else {
			if (_rootElement == null) {

				//Toc is not a TocContents
				if (localName.equals("content")) {
					_mainTocContent = new TocContent(_document.getDocumentPath());
					addLocationWithPossibleSimplification(attributes.getValue("location"), attributes.getValue("locationType"));
				}

				_rootElement = localName;
				_rootElementInc++;
			}else {
				// A content element below the root opens a child entry; the new parser gets this
				// same start event, so it takes the element as its root and reads its location
				// attributes.
				if (localName.equals("content") && (!isParsingAnOtherToc)){
					_currentTocContentParser = new TocContentParser(_document, _tocFilePath);
					isParsingAnOtherToc = true;
					_currentTocContentParser.startElement(uri, localName, qName, attributes);
				}
				else if (localName.equals("title") && (!isParsingAnOtherToc)){
					// Clearing here drops any text gathered since the last field, so endElement
					// stores only this element's text.
					_parameterStringBuilder.setLength(0);
				}
				else if (localName.equals("subTitle") && (!isParsingAnOtherToc)){
					_parameterStringBuilder.setLength(0);
				}
				else if (localName.equals("author") && (!isParsingAnOtherToc)){
					_parameterStringBuilder.setLength(0);
				}
				else if (localName.equals("preview") && (!isParsingAnOtherToc)){
					_parameterStringBuilder.setLength(0);
				}
			}
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		
		if (_rootElement.contentEquals(localName)) {
			_rootElementInc--;
		}
		
		if (isParsingAnOtherToc) {
			_currentTocContentParser.endElement(uri, localName, qName);
		}
		
		// The child is collected only once its root depth is back to zero, so the end of a
		// grandchild's content leaves it open; null or isNull results are dropped.
		if (localName.equals("content") && isParsingAnOtherToc){
			if (_currentTocContentParser.isDone()) {
				TocContent tocCreated = _currentTocContentParser.getTocCreated();
				if (tocCreated != null && !tocCreated.isNull()) {
					_mainTocContent.addChildToc(tocCreated);
				}
				isParsingAnOtherToc = false;
				_currentTocContentParser = null;
			}
		}else if (localName.equals("title") && !isParsingAnOtherToc){
			_mainTocContent.setTitle(_parameterStringBuilder.toString());
		}
		else if (localName.equals("subTitle") && !isParsingAnOtherToc){
			_mainTocContent.setSubTitle(_parameterStringBuilder.toString());
		}
		else if (localName.equals("author") && !isParsingAnOtherToc){
			_mainTocContent.setAuthor(_parameterStringBuilder.toString());
		}
		else if (localName.equals("preview") && !isParsingAnOtherToc){
			_mainTocContent.setPreview(_parameterStringBuilder.toString());
		}else if (localName.equals("contents") && !isParsingAnOtherToc && _firstContent){
			_firstContent = false;
		}
	
		
		
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	/**
	 * Marks this parser as top-level, parses, always closes the stream, and returns the root
	 * entry, which stays null if no element was handled.
	 */
	public TocContent parseDocument() {
		_firstContent = true;
		InputStream tocStream = null;
		try {
			tocStream = InputStreamFactory.getInstance().createFileInputStream(_tocFilePath);
            parseDocument(tocStream);
		} finally {
			IOUtils.closeQuietly(tocStream);
		}
        
        return _mainTocContent;
	}
	
	/**
	 * External entities are switched off where supported; any parse error is swallowed, so the
	 * caller gets the tree built up to that point.
	 */
	private void parseDocument(InputStream in) {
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
			saxParser.parse(in, this);
		} catch (Exception e) {
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Text follows the same routing as elements, so nested entries never append to this
		// parser's buffer.
		if (_currentTocContentParser != null) {
			_currentTocContentParser.characters(ch, start, length);
		}else {
			_parameterStringBuilder.append(ch, start, length);
		}
	}
	
	public boolean isDone(){
		return (_rootElementInc == 0 && _rootElement != null);
	}
	
	public TocContent getTocCreated(){
		return _mainTocContent;
	}
	
	public void addLocationWithPossibleSimplification(String locationVal, String locationType){
		
		boolean hasBeenSimplified = false;
		
		// The raw location is kept unless it is an anchor whose layout element leads to a known
		// spread.
		ReaderLocation readerLocation = ReaderLocation.createReaderLocation(locationType);
		readerLocation.setLocation(locationVal);
		
		// 1 is the anchor location type
		if (readerLocation.getLocationType() == ReaderLocation.LOCATION_TYPE_ANCHOR) {
			AnchorLocation anchorLocation = (AnchorLocation) readerLocation;
			String anchoName = anchorLocation.getAnchorName();
			Anchor anchor = _document.getAnchor(anchoName);
			if (anchor != null) {
				String sceneId = _document.getSceneIdOfLayoutElement(anchor.getLayoutElementID());
				Spread spread = _document.getScenes().get(sceneId);
				if (spread != null) {
					List<Page> pages = spread.getPages();
					double score = -1;
					double factor = -1;
					int pageIndexFounded = -1;
					Constants.Rect intersectRect = new Constants.Rect();
					Constants.Rect spreadRect = new Constants.Rect();
					// Keep the page whose area covers the largest part of the scene
					for (Page page : pages) {
						
						Constants.Rect sceneRect = _document.getSceneRect().get(sceneId);
						spreadRect.origin.x += spreadRect.size.width;
						spreadRect.size.height = page.getSize().height/spread.getSize().height;
						spreadRect.size.width = page.getSize().width/spread.getSize().width;
						intersectRect.set(spreadRect);
						sceneRect.intersect(intersectRect);
						factor = intersectRect.size.width * intersectRect.size.height;
						if (factor > score) {
							score = factor;
							pageIndexFounded = pages.indexOf(page);
						}
					}
					if (pageIndexFounded != -1) {
						// Stores the article index, the index within the article and the chosen
						// page index in the spread.
						_mainTocContent.setReaderLocation(new PagePositionLocation(spread.getArticleIndex(), spread.getIndexInArticle(), pageIndexFounded));
						hasBeenSimplified = true;
					}
				}
			}			
		}
		
		if (!hasBeenSimplified) {
			_mainTocContent.setReaderLocation(readerLocation);
		}
		
	}
	
}
