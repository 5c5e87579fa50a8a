/*
 * Serializable description of a map layout element: map type, pan, zoom and user-location flags, a
 * file source, a start position, a toolbar button with its items, full-screen and quit-full-screen
 * buttons, and the annotations to pin. A reader fills it through setters one value at a time. The
 * two list setters append rather than replace, and setFileSource keeps only the first non-null
 * source it is given. Both nested enums carry the integer codes used to build them from numbers,
 * and the map-type codes 2 to 5 are shared by both.
 */
package com.ralvavan.dp.reader.model.layoutelements.map;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * Map layout descriptor
 *
 */
public class LEMapDescription extends LayoutElementDescription {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Possible map types
	 */
	public enum LEMapType
	{
		STANDARD(2),
		SATELLITE(3),
		HYBRID(4),
		TERRAIN(5);
		
		/**
		 * Integer code for the type; getMapType maps it back, so codes must stay in step with that
		 * method.
		 */
		private int _value;
		
		LEMapType(int value) {
			_value = value;
		}
				
		public final int getValue() {
			return _value;
		}
		
		public static LEMapType getMapType(int value)
		{
			// Only 2, 3 and 4 are tested, so every other value falls to TERRAIN: getMapType(5) and
			// getMapType(9) both give TERRAIN.
			return (value == 2) ? STANDARD : (value == 3) ? SATELLITE :(value == 4) ? HYBRID : TERRAIN;
		}
	};

	/**
	 * Possible map toolbar items
	 */
	public enum LEMapItems
	{
		GEOLOCALISATION(0),
		GO_TO_ORIGIN(1),
		STANDARD(2),
		SATELLITE(3),
		HYBRID(4),
		TERRAIN(5);
		
		private int _value;
		LEMapItems(int value) {
			_value = value;
		}
		
		
		public final int getValue() {
			return _value;
		}
		
		public static LEMapItems getMapItem(int value)
		{
			// Codes 0 to 4 are tested in turn and anything else becomes TERRAIN, so getMapItem(1)
			// is GO_TO_ORIGIN while getMapItem(-1) is TERRAIN.
			return (value == 0) ? GEOLOCALISATION : (value == 1) ? GO_TO_ORIGIN : (value == 2) ? STANDARD :(value == 3) ? SATELLITE :(value == 4) ? HYBRID : TERRAIN;
		}
	};
	
	// Map type
	private LEMapType _mapType;
	// Panning state
	private boolean _isPanEnabled;
	// Zoom state
	private boolean _isZoomEnabled;
	// user location state
	private boolean _isUserLocationShowed;
	// Map file source
	private FileSource _fileSource;
	// Map starting point
	private MapStartPosition _startPosition;
	// toolbar button
	private MapImageButtonDescription _toolBarImageButton;
	// toolbar items
	private List<LEMapItems> _toolBarItems = new ArrayList<LEMapItems>();
	// full screen button
	private MapImageButtonDescription _imageButtonFullScreen;
	// quit full screen button
	private MapImageButtonDescription _imageButtonQuitFullScreen;
	// Map annotations
	private List<MapAnnotationDescription> _annotations = new ArrayList<MapAnnotationDescription>();
	
	public LEMapType getMapType() {
		return _mapType;
	}

	public void setMapType(LEMapType mapType) {
		_mapType = mapType;
	}
	
	public boolean isPanEnabled() {
		return _isPanEnabled;
	}

	public void setPanEnabl(boolean isPanEnabled) {
		_isPanEnabled = isPanEnabled;
	}
	
	public boolean isUserLocationShowed() {
		return _isUserLocationShowed;
	}

	public void setShowUserLocation(boolean isShowUserLocation) {
		_isUserLocationShowed = isShowUserLocation;
	}
	
	public boolean isZoomEnabled() {
		return _isZoomEnabled;
	}

	public void setZoomEnabl(boolean isZoomEnabled) {
		_isZoomEnabled = isZoomEnabled;
	}
		
	public FileSource getFileSource() {
		return _fileSource;
	}

	/**
	 * The first non-null source sticks and later calls are ignored, while a null passed first
	 * leaves the field open to a later call.
	 */
	public void setFileSource(FileSource fileSource) {
		if (_fileSource == null)
			_fileSource = fileSource;
	}

	public MapStartPosition getStartPosition() {
		return _startPosition;
	}
	
	public void setStartPosition(MapStartPosition mapStartPosition) {
		_startPosition = mapStartPosition;
	}
	
	/**
	 * Returns the live list, so changes made by the caller are seen by this description.
	 */
	public List<MapAnnotationDescription> getAnnotations() {
		return _annotations;
	}

	/**
	 * Appends one annotation per call; nothing is removed or checked for duplicates.
	 */
	public void setAnnotations(MapAnnotationDescription annotation) {
		this._annotations.add(annotation);
	}
	
	public MapImageButtonDescription getToolBarImageButton() {
		return _toolBarImageButton;
	}

	public void setToolBarImageButton(MapImageButtonDescription toolBarImageButton) {
		_toolBarImageButton = toolBarImageButton;
	}
	
	public List<LEMapItems> getToolBarItems() {
		return _toolBarItems;
	}
	
	/**
	 * Appends one item per call in call order, so calling it twice with STANDARD lists STANDARD
	 * twice.
	 */
	public void setToolBarItems(LEMapItems toolBarItems) {
		_toolBarItems.add(toolBarItems);
	}
	
	public MapImageButtonDescription getImageButtonFullScreen() {
		return _imageButtonFullScreen;
	}

	public void setImageButtonFullScreen(MapImageButtonDescription imageButtonFullScreen) {
		_imageButtonFullScreen = imageButtonFullScreen;
	}
	
	public MapImageButtonDescription getImageButtonQuitFullScreen() {
		return _imageButtonQuitFullScreen;
	}

	public void setImageButtonQuitFullScreen(MapImageButtonDescription imageButtonQuitFullScreen) {
		_imageButtonQuitFullScreen = imageButtonQuitFullScreen;
	}
	
	@Override
	public String toString() {
		// Annotations and toolbar items are printed through the lists' own toString, which prints
		// each element in turn.
		return "LEMapDescription [_mapType=" + _mapType
				+ ", _isPanEnabled=" + _isPanEnabled
				+ ", _isZoomEnabled=" + _isZoomEnabled
				+ ", _isShowUserLocation=" + _isUserLocationShowed
				+ ", _fileSource=" + _fileSource
				+ ", _startPosition=" + _startPosition
				+ ", _toolBarImageButton=" + _toolBarImageButton
				+ ", _toolBarItems=" + _toolBarItems
				+ ", _imageButtonFullScreen=" + _imageButtonFullScreen
				+ ", _imageButtonQuitFullScreen=" + _imageButtonQuitFullScreen
				+ ", _annotations=" + _annotations
				+ "]";
	}
}
