package com.ralvavan.cinematic;

import android.widget.ImageView;

/** 
 * A shotView is a shot rectangle inside a scene, kept with the label of its scene file
 * and the size of its page. It is used in scene sequences along with transition shots.
 */
public final class ShotView extends Shot {

	public ImageView imageView = null;
	//label of parent fileName
	public String label = "";	
	
	private int pageWidth = 0;
	private int pageHeight = 0;
	
	//for shot view reference to the sequence parent ( which contains transitionShots and other shotView)
	private SceneSequence sequence = null;
	
	public ShotView(){
		super();
    }
	
	
	/**
	 * ShotView constructor. Copies the shot and keeps the label of its scene file and the size of its page.
	 */
	public ShotView(Shot shot, String label_, int pageWidth_, int pageHeight_)
	{
		super(shot);
		
		 label = label_;
		 pageWidth = pageWidth_;
		 pageHeight = pageHeight_;
	}
	
}
