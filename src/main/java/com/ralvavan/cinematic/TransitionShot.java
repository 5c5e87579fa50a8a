package com.ralvavan.cinematic;

/** 
 * A transitionShot inserted in the main scene sequence 
  */
public final class TransitionShot extends Shot {

	public String effectName = "";
	
	//for shot reference to the sequence parent ( which contains transitionShots and other shotView)
	private SceneSequence sequence = null;
	
	//value of the transition, read as a hex color by SceneSequence
	String value = "0";
	
	public TransitionShot(){
		super();
	}
	
	public TransitionShot(Shot shot, String value_)
	{
		super(shot);
		
		value = value_;
	}
}
