/*
 * Fills a map layout element description from SAX events: map options, the start position,
 * annotations, toolbar items, and three image buttons that each have their own file. Boolean flags
 * are set when the map or a button element opens, and they tell the next fileSource element which
 * object it belongs to. endElement clears the button flags again. While the base class holds an
 * action parser, this class handles no elements itself.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.MapAnnotationDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.MapCoordinatesGPS;
import com.ralvavan.dp.reader.model.layoutelements.map.MapImageButtonDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.MapStartPosition;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEMapParser extends LEParser<LEMapDescription>{
	
	/**
	 * Set by map and cleared by the first fileSource after it, so only that fileSource becomes the
	 * map's own file.
	 */
	boolean _isMap = false;
	/**
	 * The button flags stay set until the matching end tag.
	 */
	boolean _isImageButton = false;
	boolean _isImageButtonFullScreen = false;
	boolean _isImageButtonQuitFullScreen = false;

	public LEMapParser(AVEDocument aveDocument) {
		
		super(aveDocument);	
	}

	@Override
	public LEMapDescription getLayoutElementDescription() {

		if (_layoutElementDescription == null){
			_layoutElementDescription = new LEMapDescription();
            _layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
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
        
        // If there is no action parser.
        if (_actionParser == null){
        	if (localName.contentEquals("map")) {
        		_isMap = true;
        		// Each map option is set only when its attribute is present; otherwise the
        		// description keeps its defaults.
        		if (attributes.getValue("mapType") != null)
        			_layoutElementDescription.setMapType(LEMapDescription.LEMapType.getMapType(Constants.parseInt(attributes.getValue("mapType"))));
        		if (attributes.getValue("panEnabled") != null)
        			_layoutElementDescription.setPanEnabl(Constants.parseBoolean(attributes.getValue("panEnabled")));
        		if (attributes.getValue("showUserLocation") != null)
        			_layoutElementDescription.setShowUserLocation(Constants.parseBoolean(attributes.getValue("showUserLocation")));
        		if (attributes.getValue("zoomEnabled") != null)
        			_layoutElementDescription.setZoomEnabl(Constants.parseBoolean(attributes.getValue("zoomEnabled")));
        		
            } else if (localName.contentEquals("startPosition")) {
            	
            	// Start position attributes are read without presence checks, and every value goes
            	// through the Constants parse helpers.
            	MapCoordinatesGPS mapCoordinatesGPS = new MapCoordinatesGPS();
            	mapCoordinatesGPS.setLatitude(Constants.parseFloat(attributes.getValue("latitude")));
            	mapCoordinatesGPS.setLongitude(Constants.parseFloat(attributes.getValue("longitude")));
            	
            	MapStartPosition mapStartPosition = new MapStartPosition();
            	mapStartPosition.setLatLng(mapCoordinatesGPS);
            	mapStartPosition.setLatitudinalMeters(Constants.parseFloat(attributes.getValue("latitudinalMeters")));
            	mapStartPosition.setLongitudinalMeters(Constants.parseFloat(attributes.getValue("longitudinalMeters")));
            	mapStartPosition.setZoom(Constants.parseInt(attributes.getValue("zoom")));
            	_layoutElementDescription.setStartPosition(mapStartPosition);
            	
            } else if (localName.contentEquals("imageButton")) {
        		_isImageButton = true;
            	MapImageButtonDescription mapImageButton = new MapImageButtonDescription();
        		// The button object is registered now, and its fileSource is filled later through
        		// getToolBarImageButton.
        		_layoutElementDescription.setToolBarImageButton(mapImageButton);
        		
        	} else if (localName.contentEquals("item")) {
        		// Each item element appends its item to the toolbar's list.
        		_layoutElementDescription.setToolBarItems(LEMapDescription.LEMapItems.getMapItem(Constants.parseInt(attributes.getValue("mapItem"))));
        		
        	} else if (localName.contentEquals("imageButtonFullScreen")) {
        		_isImageButtonFullScreen = true;
            	MapImageButtonDescription mapImageButtonFullScreen = new MapImageButtonDescription();
            	_layoutElementDescription.setImageButtonFullScreen(mapImageButtonFullScreen);
            	
        		
            } else if (localName.contentEquals("imageButtonQuitFullScreen")) {
        		_isImageButtonQuitFullScreen = true;
                MapImageButtonDescription mapImageButtonQuitFullScreen = new MapImageButtonDescription();
                _layoutElementDescription.setImageButtonQuitFullScreen(mapImageButtonQuitFullScreen);
            	
        		
            } else if (localName.contentEquals("annotation")) {
            	
            	MapCoordinatesGPS mapCoordinatesGPS = new MapCoordinatesGPS();
            	mapCoordinatesGPS.setLatitude(Constants.parseFloat(attributes.getValue("latitude")));
            	mapCoordinatesGPS.setLongitude(Constants.parseFloat(attributes.getValue("longitude")));
            	
            	MapAnnotationDescription mapAnnotationDescription = new MapAnnotationDescription();
            	mapAnnotationDescription.setLatLng(mapCoordinatesGPS);
            	// The pin color arrives as an integer code mapped by MapPinColor.getPinColor.
            	// Title and subtitle are stored as given, possibly null.
            	mapAnnotationDescription.setPinColor(MapAnnotationDescription.MapPinColor.getPinColor(Constants.parseInt(attributes.getValue("pinColor"))));
        		mapAnnotationDescription.setTitle(attributes.getValue("title"));
        		mapAnnotationDescription.setSubTitle(attributes.getValue("subtitle"));
        		mapAnnotationDescription.setShowCallOut(Constants.parseBoolean(attributes.getValue("showCallOut")));
            	
            	// Each annotation element adds one entry, so repeated annotations accumulate in
            	// document order.
            	_layoutElementDescription.getAnnotations().add(mapAnnotationDescription);
            	
            } else  if (localName.contentEquals("fileSource")) {
        		// Flags are checked in the order map, toolbar button, full-screen button,
        		// quit-full-screen button, and the first one set wins. E.g.
        		// <map><fileSource/><imageButton><fileSource/></imageButton> gives the map the
        		// first file and clears _isMap, so the second file goes to the toolbar button. A
        		// fileSource with no flag set is ignored.
        		if (_isMap) {
    	            _layoutElementDescription.setFileSource(parserFileSource(attributes));
        			_isMap = false;
            	} else if (_isImageButton) {
        			_layoutElementDescription.getToolBarImageButton().setFileSource(parserFileSource(attributes));
            	} else if (_isImageButtonFullScreen) {
            		_layoutElementDescription.getImageButtonFullScreen().setFileSource(parserFileSource(attributes));
            	} else if (_isImageButtonQuitFullScreen) {
            		_layoutElementDescription.getImageButtonQuitFullScreen().setFileSource(parserFileSource(attributes));
            	}
            }
        }
    }
	
	@Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
    	
        super.endElement(uri, localName, qName);
        
         // Flags are cleared only outside action parsing, matching where they are set.
         if (_actionParser == null){ 
        	 
            if (localName.contentEquals("imageButton")) {
            	_isImageButton = false;
            	
            } else if (localName.contentEquals("imageButtonFullScreen")) {
            	_isImageButtonFullScreen = false;
            	
            } else if (localName.contentEquals("imageButtonQuitFullScreen")) {
            	_isImageButtonQuitFullScreen = false;
            	
	       } else if (localName.contentEquals("map")) {
	    	   
	       }
        }
    }
}
