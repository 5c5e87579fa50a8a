package com.ralvavan.dp.reader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * aims at allowing a navigation between the reading motion of a issue, based on
 * the pages and reading zones
 * 
 * 
 */
public class ReadingMotion implements Cloneable {

	/**
	 * Reading motion type codes that are compared against getType().
	 */
	public static final String SMART_READING = "711";
	public static final String SMART_ZOOMING = "730";
	
	/**
	 * Returned by getType() when no type has been set, so getType() never returns null.
	 */
	public static final String MOTION_TYPE_NONE = "";
	
	private String _pageID;
	private String _type;
	private ArrayList<ReadingZone> _readingZones;
	private ReadingMotion _previousReadingMotion;
	private ReadingMotion _nextReadingMotion;
	private ReadingMotionDescription _readingMotionDescription;
	
	public ReadingMotion() {
		_readingZones  = new ArrayList<ReadingZone>();
	}
	
	/**
	 * gets the id of the page linked to this reading motion
	 * 
	 * @return
	 */
	public String getPageID() {
		return _pageID;
	}

	/**
	 * sets the id of the page linked to this reading motion
	 * 
	 * @param pageID
	 */
	public void setPageID(String pageID) {
		this._pageID = pageID;
	}
	
	/**
	 * gets the reading zones linked to this reading motion
	 * 
	 * @return
	 */
	public List<ReadingZone> getReadingZones() {
		// Returns the live list, so changes by the caller affect this motion.
		return _readingZones;
	}
	
	/**
	 * sets the reading zones linked to this reading motion
	 * 
	 * @param readingZones
	 */
	public void setReadingZones(ArrayList<ReadingZone> readingZones) {
		// Keeps the caller's list without copying it. Null is accepted, but then the split methods
		// throw NullPointerException.
		this._readingZones = readingZones;
	}


	/**
	 * gets the reading motion which was linked to the previous pageId
	 * 
	 * @return
	 */
	public ReadingMotion getPreviousReadingMotion() {
		return _previousReadingMotion;
	}

	/**
	 * sets the reading motion which was linked to the previous pageId
	 * 
	 * @param previousReadingMotion
	 */
	public void setPreviousReadingMotion(ReadingMotion previousReadingMotion) {
		this._previousReadingMotion = previousReadingMotion;
	}

	/**
	 * gets the reading motion which was linked to the next pageId
	 * 
	 * @return
	 */
	public ReadingMotion getNextReadingMotion() {
		return _nextReadingMotion;
	}

	/**
	 * sets the reading motion which was linked to the next pageId
	 * 
	 * @param nextReadingMotion
	 */
	public void setNextReadingMotion(ReadingMotion nextReadingMotion) {
		this._nextReadingMotion = nextReadingMotion;
	}
	
	/**
	 * sets the reading motion type
	 * 
	 * @param type
	 */
	public void setType(String type) {
		this._type = type;
	}
	
	/**
	 * gets the reading motion type
	 * 
	 * @return
	 */
	public String getType() {
		if (_type == null)
			return MOTION_TYPE_NONE;
		return _type;
	}
	
	
	/**
	 * get the first reading motion
	 * @return
	 */
	public ReadingMotion getFirstReadingMotion() {
		ReadingMotion firstReadingMotion = this;
	
		// Walks the previous links back to the head of the chain. A cycle in the previous links
		// would loop forever.
		ReadingMotion rm = _previousReadingMotion;
		if (_previousReadingMotion != null) {
			
			firstReadingMotion = rm;
			while (rm.getPreviousReadingMotion() != null) {
				firstReadingMotion = rm.getPreviousReadingMotion();
				rm = rm.getPreviousReadingMotion();
			}
		}
		return firstReadingMotion;
	}
	
	
	/**
	 * get that page ReadingMotionDescription
	 * 
	 * @return
	 */
	public ReadingMotionDescription getReadingMotionDescription() {
		return _readingMotionDescription;
	}
	
	
	
	/**
	 * set that page ReadingMotionDescription
	 * 
	 * @param readingMotionDescription
	 */
	public void setReadingMotionDescription(
			ReadingMotionDescription readingMotionDescription) {
		this._readingMotionDescription = readingMotionDescription;
	}
	

	
	
	/**
	 * splits every reading zone into slices of at most 200px (scaled by the editorial zoom) in height,
	 * in device coordinates
	 * 
	 * @param editorialZoom
	 * @param deviceSize
	 * @return
	 */
	public List<ReadingZone> split200pxReadingZones(float editorialZoom, Constants.Size deviceSize) {
	
		List<ReadingZone> splited200pxReadingZones = new ArrayList<ReadingZone>();
		for (ReadingZone readingZone : _readingZones) {
			
		
			Constants.Rect copyZone = new Constants.Rect(readingZone.getZone());
			
			copyZone.origin.x = copyZone.origin.x * (deviceSize.width * editorialZoom);
			copyZone.origin.y = copyZone.origin.y * (deviceSize.height * editorialZoom);
			copyZone.size.width = copyZone.size.width * (deviceSize.width * editorialZoom);
			copyZone.size.height = copyZone.size.height * (deviceSize.height * editorialZoom);
			
			double yStart = 0;
			double yEnd = yStart;
			do {
				// A zero or negative editorialZoom never advances yEnd, so the loop never ends for
				// zones with positive height.
				yEnd += 200 * editorialZoom;
				if (yEnd > copyZone.size.height)
					yEnd = copyZone.size.height;
				
				Constants.Rect readingZoneSplit = new Constants.Rect();
				readingZoneSplit.origin.x = copyZone.origin.x;
				readingZoneSplit.origin.y = copyZone.origin.y + yStart;
				readingZoneSplit.size.width = copyZone.size.width;
				readingZoneSplit.size.height = yEnd - yStart;
				
				ReadingZone splitReadingZone = new ReadingZone();
				splitReadingZone.setType(readingZone.getType());
				splitReadingZone.setZone(readingZoneSplit);
									
				splited200pxReadingZones.add(splitReadingZone);
				
				yStart = yEnd;
			} while (yEnd < copyZone.size.height);
			
		}
		return splited200pxReadingZones;
	}
	
	/**
	 * get all splited ReadingZones in original size
	 * 
	 * @param finalSize
	 * @param editorialZoom
	 * @return
	 */
	public List<ReadingZone> splitedReadingZonesOriginalSize(Constants.Size finalSize, float editorialZoom) {
		
		List<ReadingZone> splited200pxReadingZones = new ArrayList<ReadingZone>();
		
		for (ReadingZone readingZone : _readingZones) {
			
			// Only text and title zones are split. Other zones are added as-is, as the same
			// instance rather than a copy.
			if (readingZone.getType() != Constants.ReadingZoneType.ReadingZoneTypeText && readingZone.getType() != Constants.ReadingZoneType.ReadingZoneTypeTitle)
				splited200pxReadingZones.add(readingZone);
			else {
				Constants.Rect copyZone = new Constants.Rect(readingZone.getZone());
				
				copyZone.origin.x = copyZone.origin.x * (finalSize.width * editorialZoom);
				copyZone.origin.y = copyZone.origin.y * (finalSize.height * editorialZoom);
				copyZone.size.width = copyZone.size.width * (finalSize.width * editorialZoom);
				copyZone.size.height = copyZone.size.height * (finalSize.height * editorialZoom);
				
				double yStart = 0;
				double yEnd = yStart;
				do {
					// Slices here are a fixed 200 px of the scaled height, unlike
					// split200pxReadingZones, which scales the step by the zoom. Each slice is
					// divided back to page-relative units. Zero width, zero height or zero zoom
					// makes that division produce NaN or infinity.
					yEnd += 200;
					if (yEnd > copyZone.size.height)
						yEnd = copyZone.size.height;
					
					Constants.Rect readingZoneSplit = new Constants.Rect();
					readingZoneSplit.origin.x = copyZone.origin.x / (finalSize.width * editorialZoom);
					readingZoneSplit.origin.y = (copyZone.origin.y + yStart) / (finalSize.height * editorialZoom);
					readingZoneSplit.size.width = copyZone.size.width / (finalSize.width * editorialZoom);
					readingZoneSplit.size.height = (yEnd - yStart) / (finalSize.height * editorialZoom);
					
					ReadingZone splitReadingZone = new ReadingZone();
					splitReadingZone.setType(readingZone.getType());
					splitReadingZone.setZone(readingZoneSplit);
										
					splited200pxReadingZones.add(splitReadingZone);
					
					yStart = yEnd;
				} while (yEnd < copyZone.size.height);
			}

		}
		
		return splited200pxReadingZones;
	}
	
	

	@Override
	public String toString() {
		// Shows only the page IDs of the neighbours, so printing never recurses through the whole
		// chain.
		String nextRMId = "null";
		String prevRMId = "null";
		if (_nextReadingMotion != null) {
			nextRMId = _nextReadingMotion.getPageID();
		}
		if (_previousReadingMotion != null) {
			prevRMId = _previousReadingMotion.getPageID();
		}
		
		StringBuilder sb = new StringBuilder("\n");
		sb.append("ReadingMotion [pageId=");
		sb.append(_pageID);
		sb.append(", readingZones=");
		sb.append(_readingZones);
		sb.append(", nextReadingMotion=");
		sb.append(nextRMId);
		sb.append(", previousReadingMotion=");
		sb.append(prevRMId);
		sb.append("]\n");
		
		return sb.toString();
	}

	/**
	 * Deep-copies the whole chain in both directions. Each neighbour is cloned with its link back
	 * to this object cut temporarily, so the recursion only moves outward. The link is then
	 * restored on the original and pointed at the new clone. The reading zone list is copied
	 * shallowly, so the clones share ReadingZone instances.
	 */
	@Override
	public Object clone() {
		ReadingMotion clone = null;	
		
		try {
			// Cannot fail because the class implements Cloneable, so clone is never null below.
			clone = (ReadingMotion) super.clone();
		} catch (CloneNotSupportedException e) {}
		
		if (_previousReadingMotion != null) {
			// Because of recursive calling, next reading motion of previous reading motion can be current reading motion
			// So we have to break that link in order to avoid looping.
			ReadingMotion temp = _previousReadingMotion._nextReadingMotion;
			_previousReadingMotion._nextReadingMotion = null;
			clone._previousReadingMotion = (ReadingMotion) _previousReadingMotion.clone();
			_previousReadingMotion._nextReadingMotion = temp;
			clone._previousReadingMotion._nextReadingMotion = clone;
		}

		if (_nextReadingMotion != null) {
			// Same case as previous reading motion.
			ReadingMotion temp = _nextReadingMotion._previousReadingMotion;
			_nextReadingMotion._previousReadingMotion = null;
			clone._nextReadingMotion = (ReadingMotion) _nextReadingMotion.clone();
			_nextReadingMotion._previousReadingMotion = temp;
			clone._nextReadingMotion._previousReadingMotion = clone;
		}

		if (_readingZones != null) {
			clone._readingZones = (ArrayList<ReadingZone>) _readingZones.clone();
		}
		
		return clone;
	}	
}
