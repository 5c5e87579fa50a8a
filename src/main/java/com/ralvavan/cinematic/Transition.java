package com.ralvavan.cinematic;

/** 
 * The transition between two scene animations
 */
public final class Transition {
	
	/**
	 * The target Id.
	 */					
	public String targetId = "";
	/**
	 * The effect of the transition.
	 */			
	public String name = "";
	public int direction;
	public float duration;
	public int easing;
	
	/**
	 * Transition constructor.
	 * A transition has a target, a name, a duration, a direction and an easing style.
	 */			
	public Transition(String targetId_) {
		targetId = targetId_;
		name = null;
		direction = 0;
		duration = 500;
		easing = 1;
	}
	/** 
 	 * Gets the name of the transition
	 * @return name | ""
	 */	
	public final String getName() {
		if (name == null) name = "";
		return name;
	}
	/**
	 * Returns the transition parsing information for verification and debugging.
	 * @return String  
	 */			
	@Override
	public final String toString() {
		String str = "";
		str = name + " > target: " + targetId + "   direction: " + direction + "   time: ";
		str += duration + "   easing: " + easing;
		return str;
	}
}
