/*
 * Stores two keyed sets of action lists, composition lists and will-appear lists, plus a fade
 * flag, on top of a web-view element description. Looking up a key returns the list stored under
 * it. The reserved key "randomAction" instead picks one stored entry at random, using a single
 * Random shared by all instances. The set methods merge into the existing maps, and the map
 * getters return the live maps, so callers' edits show up here.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class LEMotionComposerDescription extends LEWebViewDescription {

	private static final long serialVersionUID = 1L;
	
	// Random
	private static Random sRandomGenerator = new Random();
	
	// Action composer system
	private Map<String, List<AveActionDescription>> _willAppearActionLists = new HashMap<String, List<AveActionDescription>>();
	/**
	 * Keys name compositions. A put stores the caller's list reference, so later changes to that
	 * list are visible through this map.
	 */
	private Map<String, List<AveActionDescription>> _compositionActionLists = new HashMap<String, List<AveActionDescription>>();
	
	private boolean _fade = false;
	
	/**
	 * Returns null when the key is absent or, for "randomAction", when the map is empty. The key
	 * must be non-null, since key.equals is called on it.
	 */
	public List<AveActionDescription> getCompositionList(String key){
		List<AveActionDescription> actionsList = null;
		if(!key.equals("randomAction")){
			actionsList = _compositionActionLists.get(key);
		}
		else{
			// With several entries, nextInt(size) picks an index into a snapshot of the key set.
			// For example, three keys give index 0, 1 or 2, in HashMap iteration order.
			if (_compositionActionLists.size() > 1) {
				List<String> keys = new ArrayList<String>(_compositionActionLists.keySet());
				String randomKey = keys.get(sRandomGenerator.nextInt(_compositionActionLists.size()));
				
				actionsList = _compositionActionLists.get(randomKey);
			} else if (_compositionActionLists.size() > 0) {
				// A single entry is returned directly, without drawing a random number.
				List<String> keys = new ArrayList<String>(_compositionActionLists.keySet());
				String randomKey = keys.get(0);
				
				actionsList = _compositionActionLists.get(randomKey);
			}
		}
		return actionsList;
	}
	
	/**
	 * An existing list under the same key is replaced.
	 */
	public void addCompositionActionList(String key, List<AveActionDescription> actionsList){
		_compositionActionLists.put(key, actionsList);
	}
	
	public void removeCompositionActionList(String key){
		_compositionActionLists.remove(key);
	}
	
	public Map<String, List<AveActionDescription>> getCompositionActionLists() {
		return _compositionActionLists;
	}
	
	/**
	 * Merges instead of replacing: keys absent from the argument are kept, and matching keys are
	 * overwritten.
	 */
	public void setCompositionActionLists(Map<String, List<AveActionDescription>> compositionActionLists) {
		_compositionActionLists.putAll(compositionActionLists);
	}
	
	/**
	 * The same lookup as getCompositionList, but one branch covers any non-empty map. With one
	 * entry, nextInt(1) is always 0.
	 */
	public List<AveActionDescription> getWillAppearList(String key) {
		List<AveActionDescription> actionsList = null;
		if(!key.equals("randomAction")){
			actionsList = _willAppearActionLists.get(key);
		}
		else{
			if (_willAppearActionLists.size() > 0) {
				List<String> keys = new ArrayList<String>(_willAppearActionLists.keySet());
				String randomKey = keys.get(sRandomGenerator.nextInt(_willAppearActionLists.size()));
				
				actionsList = _willAppearActionLists.get(randomKey);
			}
		}
			
		return actionsList;
	}
	
	/**
	 * Concatenates every will-appear list in HashMap iteration order, which is unspecified. It
	 * returns null rather than an empty list when there are none. A key mapped to a null list
	 * makes addAll throw NullPointerException.
	 */
	public List<AveActionDescription> getWillAppearActions() {
		List<AveActionDescription> actionsList = null;
		if (_willAppearActionLists != null && _willAppearActionLists.size() > 0) {
			List<String> keys = new ArrayList<String>(_willAppearActionLists.keySet());
			List<AveActionDescription> actions = new ArrayList<AveActionDescription>();
			for (String key : keys) {
				actions.addAll(_willAppearActionLists.get(key));
			}
			actionsList = actions;
		}
		return actionsList;
	}
	
	public void addWillAppearActionList(String key, List<AveActionDescription> actionsList){
		_willAppearActionLists.put(key, actionsList);
	}
	
	public void removeWillAppearActionList(String key){
		_willAppearActionLists.remove(key);
	}
	
	public Map<String, List<AveActionDescription>> getWillAppearActionLists() {
		return _willAppearActionLists;
	}
	
	/**
	 * Merges into the existing map like setCompositionActionLists; it does not clear it first.
	 */
	public void setWillAppearActionLists(Map<String, List<AveActionDescription>> willAppearActionLists) {
		_willAppearActionLists.putAll(willAppearActionLists);
	}

	public boolean isFade() {
		return _fade;
	}

	public void setFade(boolean _fade) {
		this._fade = _fade;
	}
}
