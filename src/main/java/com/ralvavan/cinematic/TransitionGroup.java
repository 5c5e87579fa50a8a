package com.ralvavan.cinematic;

import java.util.Dictionary;
import java.util.Hashtable;

/** 
 * The transition groups can be used to group scene transitions.
 */
public final class TransitionGroup {

	/**
	 * A unique identifier used by scenes to connect to the group.
	 */		
	public String groupId;
	/**
	 * How the group transitions are handled.
	 */		
	public int order;
	/**
	 * The targets of the scene transitions.
	 */		
	public Dictionary<String, Transition> targets;
	
	/** 
	 * TransitionGroup Constructor
	 * Initializes the dictionary of targets.
	 * @param	_groupId	group id for group specific transitions	
	 */		
	public TransitionGroup(String _groupId) {
		groupId = _groupId;
		// Starts with order 301 until it is set from the parsed file.
		order = 301;
		targets = new Hashtable<String, Transition>();
	}
	/**
	 * Returns the transition group parsing information for verification and debugging.
	 * @return String  
	 */		
	@Override
	public final String toString() {
		String str = "";
		str = "group > targets: " + groupId + "   order: " + order;
		return str;
	}
	
}
