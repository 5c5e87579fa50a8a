package com.ralvavan.dp.reader.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * gathers all the information related to a given reading zone
 * 
 * 
 */
public class ReadingZone implements Cloneable {
	
	/**
	 * A page-relative rectangle. ReadingMotion multiplies it by page size and zoom to get pixels.
	 */
	private Constants.Rect _zone;
	private Constants.ReadingZoneType _type;

	private String _sceneID;
	
	/**
	 * Both shot collections start empty, so their getters never return null unless setShotRects is
	 * passed null.
	 */
	@SuppressWarnings("unchecked")
	private List<String> _shots = new ArrayList();
	@SuppressWarnings("unchecked")
	private Map<String, Constants.Rect> _shotRects = new HashMap();
	
	/**
	 * gets the reading zone size and position 
	 * 
	 * @return
	 */
	public Constants.Rect getZone() {
		return _zone;
	}

	/**
	 * sets the reading zone size and position 
	 * 
	 * @param zone
	 */
	public void setZone(Constants.Rect zone) {
		this._zone = zone;
	}

	/**
	 * gets the reading zone type
	 * 
	 * @return
	 */
	public Constants.ReadingZoneType getType() {
		return _type;
	}

	/**
	 * sets the reading zone type
	 * 
	 * @param type
	 */
	public void setType(Constants.ReadingZoneType type) {
		this._type = type;
	}

	
	/**
	 * sets the scene ID 
	 * 
	 * @param sceneID
	 */
	public void setSceneID(String sceneID) {
		this._sceneID = sceneID;
	}
	
	/**
	 * gets the scene ID 
	 * 
	 * @return
	 */
	public String getSceneID() {
		return _sceneID;
	}
	
	@SuppressWarnings("unchecked")
	public List<String> getShots() {
		return _shots;
	}

	@SuppressWarnings("unchecked")
	public Map<String, Constants.Rect> getShotRects() {
		return _shotRects;
	}
	

	
	@SuppressWarnings("unchecked")
	public void setShots(List<String> shots) {
		// Appends to the existing list instead of replacing it, so repeated calls add up and can
		// keep duplicates. A null argument throws NullPointerException.
		this._shots.addAll(shots);
	}
	
	@SuppressWarnings("unchecked")
	public void setShotRects(Map<String, Constants.Rect> shotRects) {
		// Unlike setShots, this replaces the map and keeps the caller's instance.
		this._shotRects = shotRects;
	}
	
	

	/**
	 * The copy gets its own zone rectangle, but the shots list and shot rect map are shared with
	 * the original.
	 */
	@Override
	public Object clone() {
		ReadingZone clone = null;
		
		try {
			clone = (ReadingZone) super.clone();
		} catch (CloneNotSupportedException e) {}
		
		
		if (_zone != null) {
			clone._zone = (Constants.Rect) _zone.clone();
		}
		
		return clone;
	}

		

}
