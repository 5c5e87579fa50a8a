/*
 * Builds a karaoke layout element description from SAX events, recording autoplay, channel and
 * version, audio tracks, highlight styling, and word timings read from a separate timing file.
 * Nested words and pdf sections are handed to a child LEHighlightParser or LEPDFParser held in
 * _currentLEParser. That child receives every start, end and text event while it is set, and its
 * description is collected when its section closes. _currentType records which section is open, so
 * fileSource and styling elements are attributed to that section. When the karaoke element closes,
 * the collected PDF and highlight descriptions are placed on a single page sized from the PDF
 * bounds.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import org.apache.commons.io.IOUtils;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LEHighlightDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEKaraokeDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutPageDescription;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser used to parse an XML for the karaoke layoutElement
 */
public class LEKaraokeParser extends LEParser<LEKaraokeDescription> {

    /**
     * Set when the pdf section closes; together with _pdfBounds and _highlightDescription it feeds
     * createPageInLayoutElement.
     */
    private LEPDFDescription _LayoutElementPdf;
    private Constants.Rect _pdfBounds;
    private LEHighlightDescription _highlightDescription;
    /**
     * Styling for the highlight, created when a highlight element opens and then filled by its
     * animation, border and color children.
     */
    private LEKaraokeDescription.HighlightDetails _highlightDetails;
    /**
     * Child parser for the open words or pdf section, or null outside them; every SAX event is
     * forwarded to it while it is set.
     */
    private LEParser _currentLEParser;
    private StringBuilder _captionBuilder;
    /**
     * Which section is currently open; it is null between sections, which turns off the
     * section-specific branches in startElement.
     */
    private ParameterNameType _currentType;
    /**
     * Set by gradientColors and not cleared anywhere in this class, so later direction and color
     * elements inside a highlight section are read as gradient data.
     */
    private boolean _isParsingColors;
    
	public LEKaraokeParser(AVEDocument aveDocument) {
		
		super(aveDocument);
		_captionBuilder = new StringBuilder();
	}

	@Override
	public LEKaraokeDescription getLayoutElementDescription() {

		if (_layoutElementDescription == null){
			_layoutElementDescription = new LEKaraokeDescription();
            _layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
            // The cache directory is the document path plus a _cache folder, e.g. /docs/book
            // becomes /docs/book/_cache when the separator is '/'.
            _layoutElementDescription.setCacheDirPath(_aveDocument.getDocumentPath() + File.separator + "_cache");
		}
		return _layoutElementDescription;
	}

	@Override
	public boolean isParsingChildLayoutElement() {
		return false;
	}
	
	@Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    	
        super.startElement(uri, localName, qName, attributes);
        // Forwarding runs before this parser's own handling and regardless of the version check
        // below, so the child sees each nested element as it arrives.
        if (_currentLEParser != null){
        	_currentLEParser.startElement(uri, localName, qName, attributes);
        }
    	// Everything below runs only when the description reports isVersionManaged; otherwise the
    	// element is left to the base class alone.
    	if (_layoutElementDescription.isVersionManaged()){
	        if (localName.contentEquals("karaoke")) {
	        	// autoPlay falls back to false. channel goes through Integer.parseInt, so a
	        	// missing or non-numeric value throws NumberFormatException out of the handler.
	        	_layoutElementDescription.setAutoPlay(Constants.parseBoolean(attributes.getValue("autoPlay"), false));     	
	        	_layoutElementDescription.setChannel(Integer.parseInt(attributes.getValue("channel")));
	        	_layoutElementDescription.setVersion(attributes.getValue("version"));
	        } else if (localName.contentEquals("audio")){
	        	_currentType = ParameterNameType.Audio;
	        } else if (localName.contentEquals("fileSource") && _currentType != null && _currentType.equals(ParameterNameType.Audio)) {
	            FileSource fs = parserFileSource(attributes);
	            _layoutElementDescription.addAudioTracks(fs);
	        } else if (localName.contentEquals("fileSource") && _currentType != null && _currentType.equals(ParameterNameType.WordTiming)) {
	        	// Inside wordTiming, the fileSource names the timing file. That file is parsed
	        	// right away, synchronously, with its own namespace-aware SAX parser, and
	        	// KtpParser fills the description's highlight times.
	        	FileSource fs = parserFileSource(attributes);
	        	
	        	KtpParser ktpParser = new KtpParser(_layoutElementDescription);
	        	
	        	_layoutElementDescription.setWordTimingPath(fs.getAbsoluteFilePath());
	        	
	        	FileInputStream fis = null;
	        	try {
	        		fis = new FileInputStream(fs.getAbsoluteFilePath());
	        		SAXParserFactory factory = SAXParserFactory.newInstance();
	        		factory.setNamespaceAware(true);
					SAXParser parser = factory.newSAXParser();
					parser.parse(fis, ktpParser);
	        	} catch (IOException e) {
					return;
				} catch (ParserConfigurationException e) {
					return;
				} finally {
					// Closes the stream on every path, including the early returns.
					IOUtils.closeQuietly(fis);
				}
	        } else if (localName.contentEquals("highlight")){
	        	_currentType = ParameterNameType.Highlight;
	            // Each highlight element gets a fresh details object, and its later sub-elements
	            // write into it.
	            _highlightDetails = _layoutElementDescription.createHighlightDetails();
	        } else if (localName.contentEquals("wordTiming")){
	            _currentType = ParameterNameType.WordTiming;
	        } else if (localName.contentEquals("words")){
	            _currentType = ParameterNameType.Words;
	            // The child is created after the forwarding at the top of this method, so the
	            // words start tag has to be passed to it explicitly here.
	            _currentLEParser = new LEHighlightParser(_aveDocument);
	            if (_currentLEParser != null){
	                _currentLEParser.setParentParser(this);
	            }
	            _currentLEParser.startElement(uri, localName, qName, attributes);
	
	        } else if (localName.contentEquals("pdf")){
	           _currentType = ParameterNameType.Pdf;
	           // As with words, the pdf start tag is passed by hand because the child did not
	           // exist when forwarding ran.
	           _currentLEParser = new LEPDFParser(_aveDocument);
	            if (_currentLEParser != null){
	                _currentLEParser.setParentParser(this);
	            }
	            _currentLEParser.startElement(uri, localName, qName, attributes);
	        } else if (_currentType != null && _currentType.equals(ParameterNameType.Highlight) && _highlightDetails != null){
	            if (localName.contentEquals("animation")){
	                _highlightDetails.setApparitionDuration(Constants.parseInt(attributes.getValue("apparitionDuration")));
	                _highlightDetails.setFadeDuration(Constants.parseInt(attributes.getValue("fadeDuration")));
	                _highlightDetails.setMargin(Constants.parseInt(attributes.getValue("margin")));
	            } else if (localName.contentEquals("border")){
	                _highlightDetails.setCornerRadius(Constants.parseInt(attributes.getValue("cornerRadius")));
	            } else if (localName.contentEquals("solidColor")){
	                // Colors arrive as RGBA text and are converted to the ARGB form that
	                // Color.parseColor reads; an unparseable value makes it throw
	                // IllegalArgumentException.
	                _highlightDetails.setMainColor(Color.parseColor(Constants.RGBAtoARGB(attributes.getValue("color"))));
	            } else if (localName.contentEquals("gradientColors")){
	                _isParsingColors = true;
	                _highlightDetails.setUseGradientColors(true);
	            } else if (_isParsingColors){
	                if (localName.contentEquals("direction")){
	                    int xB = Constants.parseInt(attributes.getValue("xBegin"));
	                    int xE = Constants.parseInt(attributes.getValue("xEnd"));
	                    int yB = Constants.parseInt(attributes.getValue("yBegin"));
	                    int yE = Constants.parseInt(attributes.getValue("yEnd"));
	                    _highlightDetails.setGradientDirection(xB, yE, xE, yB);
	                } else if (localName.contentEquals("color")){
	                    // A color goes to the main color while that still equals Color.WHITE, and
	                    // later ones go to the second color. If solidColor already set a non-white
	                    // main color, every gradient color lands in the second color.
	                    if (_highlightDetails.getMainColor() == Color.WHITE){
	                        _highlightDetails.setMainColor(Color.parseColor(Constants.RGBAtoARGB(attributes.getValue("color"))));
	                    } else {
	                        _highlightDetails.setSecondColor(Color.parseColor(Constants.RGBAtoARGB(attributes.getValue("color"))));
	                    }
	                }
	            }
	        }
    	}

    }
	
	@Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
    	
        super.endElement(uri, localName, qName);

        if (_layoutElementDescription.isVersionManaged()){
	        // The child sees the closing tag before it is collected below, so it can finish its
	        // own description first.
	        if (_currentLEParser != null){
	        	_currentLEParser.endElement(uri, localName, qName);
	        }
	        
	        // Closing a section resets _currentType, so a fileSource or styling element that comes
	        // afterwards is not attributed to it.
	        if (localName.contentEquals("audio") && _currentType.equals(ParameterNameType.Audio)){
	            _currentType = null;
	        } else if (localName.contentEquals("highlight") && _currentType.equals(ParameterNameType.Highlight) && _highlightDetails != null){
	            _currentType = null;
	        } else if (localName.contentEquals("wordTiming") && _currentType.equals(ParameterNameType.WordTiming)){
	        	_currentType = null;
	        } else if (localName.contentEquals("words") && _currentType.equals(ParameterNameType.Words) && _currentLEParser != null){
	            _currentType = null;
	            // The finished child description is kept and the child is dropped, which ends
	            // event forwarding.
	            _highlightDescription = (LEHighlightDescription)_currentLEParser.getLayoutElementDescription();
	            _currentLEParser = null;
	        } else if (localName.contentEquals("pdf") && _currentType.equals(ParameterNameType.Pdf) && _currentLEParser != null){
	            _currentType = null;
	            _LayoutElementPdf = (LEPDFDescription)_currentLEParser.getLayoutElementDescription();
	            // The PDF's absolute bounds are kept for sizing the page.
	            _pdfBounds = _currentLEParser.getAbsoluteBounds();
	            _currentLEParser = null;
	        } else if (localName.contentEquals("karaoke")) {
	        
	        	// Needs the pdf and words sections to have closed earlier inside this karaoke
	        	// element, because the page is built from what they left behind.
	        	createPageInLayoutElement();
	        }
        }
    }   
	
	/**
	 * Builds one vertically scrolling page with index 0, sharing the document's layout
	 * descriptions and reader settings, and adds it to the karaoke description.
	 */
	private void createPageInLayoutElement(){
		
        LESubLayoutPageDescription page = new LESubLayoutPageDescription();
        page.setPageIndex("0");
        page.setLayoutDescriptions(_aveDocument.getLayoutDesc());
        page.setReaderSettings(_aveDocument.getReaderSettings());
        page.setScrollDirection(LESubLayoutDescription.SCROLL_DIRECTION_VERTICAL); 
        _layoutElementDescription.addPage(page);
        
        // Page size is the PDF width and the larger of this element's height and the PDF height.
        // E.g. a PDF of 800x600 in an element 900 high gives an 800x900 page. The origin is reset
        // to 0,0, so only the size is used.
        Constants.Rect maxRect = new Constants.Rect(_pdfBounds);
        maxRect.origin.x = 0;
        maxRect.origin.y = 0;
        
        maxRect.size.height =  Math.max(getAbsoluteBounds().size.height, maxRect.size.height);

        // Cloned so the page does not share its size object with maxRect.
        page.setSize(maxRect.size.clone());

        // The PDF is added first, then the highlight layer on top of it.
        page.add(_LayoutElementPdf);

        // The highlight frame spans the whole page from 0,0.
        Constants.Rect highlightRect = new Constants.Rect(0, 0, page.getSize().width, page.getSize().height);
        _highlightDescription.setFrame(highlightRect, page.getSize().clone());
        _highlightDescription.setHighlightDetails(_highlightDetails);

        page.add(_highlightDescription);

	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Text is forwarded to the active child so it can collect element content.
		if (_currentLEParser !=  null){
			_currentLEParser.characters(ch, start, length);
        }
		_captionBuilder.append(ch, start, length);
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	//
	//
	// Parse the .ktp file (timing of words)
	//
	//
	//////////////////////////////////////////////////////////////////////////////////////////////
	
	public class KtpParser extends DefaultHandler {
		
		/**
		 * Holds the text of the current Time or SweepTime element; it is cleared when either one
		 * opens.
		 */
		private StringBuilder _captionBuilderKtp;
		private LEKaraokeDescription _karaokeDesc;
		private LEKaraokeDescription.TimeCodes _currentTimeCodes = null;
		/**
		 * True between any start tag and the next end tag, so text after a closing tag, such as
		 * whitespace between elements, is not collected.
		 */
		private Boolean _elementOn = false;
		private List<LEKaraokeDescription.TimeCodes> _timeCodes;

		/**
		 * Reads a timing file of Timecodes entries, each with Time and SweepTime children, and
		 * appends one TimeCodes per entry to the list obtained from getHighlightTimes.
		 */
		public KtpParser(LEKaraokeDescription karaokeDesc){
			_karaokeDesc = karaokeDesc;
			_timeCodes = _karaokeDesc.getHighlightTimes();
			_captionBuilderKtp = new StringBuilder();
		}
		
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			_elementOn = true;
			// A Timecodes start opens a new entry at 0,0 only when none is open; a nested one is
			// ignored.
			if (localName.equals("Timecodes") && _currentTimeCodes == null) {
				_currentTimeCodes = _karaokeDesc.createTimeCodes(0, 0);
			} else if (localName.equals("Time") && _currentTimeCodes != null) {
				_captionBuilderKtp.setLength(0);
			} else if (localName.equals("SweepTime") && _currentTimeCodes != null) {
				_captionBuilderKtp.setLength(0);
			}
		}
		
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			
			_elementOn = false;
			
			// Closing Timecodes appends the entry and clears it, so Time or SweepTime elements
			// outside an entry are ignored.
			if (localName.equals("Timecodes")) {
				_timeCodes.add(_currentTimeCodes);
				_currentTimeCodes = null;
			} else if (localName.equals("Time") && _currentTimeCodes != null) {
				// The collected text is parsed as an int; e.g. <Time>1500</Time> sets a time of
				// 1500.
				_currentTimeCodes.setTime(Constants.parseInt(_captionBuilderKtp.toString()));
			} else if (localName.equals("SweepTime") && _currentTimeCodes != null) {
				_currentTimeCodes.setSweepTime(Constants.parseInt(_captionBuilderKtp.toString()));
			}
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			if (_elementOn) {
				_captionBuilderKtp.append(ch, start, length);
			}
		}
	}
	
	/**
	 * Sections of the karaoke element tracked by _currentType.
	 */
	private enum ParameterNameType {
    	Pdf, 
    	Audio,
    	Highlight,
    	Words,
    	WordTiming
    }
}
