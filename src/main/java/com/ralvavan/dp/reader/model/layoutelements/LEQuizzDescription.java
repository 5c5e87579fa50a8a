/*
 * Holds the ids of the layout elements that make up a quiz, plus an auto-save flag. Ids are
 * appended in call order, duplicates are kept, and the getter returns the live list.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.ArrayList;
import java.util.List;

public class LEQuizzDescription extends LayoutElementDescription{
	
	private static final long serialVersionUID = 1L;
	
	protected List<String> _layoutElementIds = new ArrayList<String>();
	/**
	 * This field and the id list are protected, so subclasses can reach them directly.
	 */
	protected boolean _isAutoSaved;
	
	/**
	 * @return the _layoutElementIds
	 */
	public List<String> getLayoutElementIds() {
		return _layoutElementIds;
	}
	
	public void addLayoutElementId(String layoutElementId){
		_layoutElementIds.add(layoutElementId);
	}

	public void setAutoSave(boolean autoSave) {
		this._isAutoSaved = autoSave;
	}

	public boolean isAutoSaved() {
		return _isAutoSaved;
	}
}
