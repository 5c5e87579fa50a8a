/*
 * Groups one or more scenes into a sequence and splits their shots in scene order. TransitionShot
 * instances go to transitionShots, and ShotView instances are kept as they are. Any other Shot is
 * wrapped in a new ShotView that carries the scene's file name and its page size cut to whole
 * numbers. The colour is parsed from transition shot values for as long as it is still -1.
 */
package com.ralvavan.cinematic;

import java.util.Vector;

public final class SceneSequence {
	
	//vector of ShotView
	public Vector<ShotView> shots = null;
	//vector of TransitionShot
	public Vector<TransitionShot> transitionShots = null;
	//id of the first scene of the sequence
	public String sceneId = "";
	public String name = "";
	private String label = "";
	/**
	 * -1 means no colour has been parsed yet.
	 */
	public long color = -1;
	public Vector<Scene> scenes = null;
	
	public SceneSequence(Vector<Scene> scenes)
	{
		this.scenes = scenes;
		// The vector must hold at least one scene, because get(0) throws on an empty one.
		sceneId = scenes.get(0).sceneId;
		
		Vector<TransitionShot> transitionShots_ = new Vector<TransitionShot>();
		Vector<ShotView> shots_ = new Vector<ShotView>();
		for (int i = 0; i < scenes.size(); i++) 
		{
			for (int j = 0; j < scenes.get(i).shots.size(); j++) 
			{
				//-- sauvegarde des transition shots 
				if(scenes.get(i).getShots().get(j) instanceof TransitionShot){ 
					
					if(color == -1)
					{
						parseColor(((TransitionShot)scenes.get(i).getShots().get(j)).value);
					}
					
					transitionShots_.add((TransitionShot) scenes.get(i).getShots().get(j));
					
				}else if(scenes.get(i).getShots().get(j) instanceof ShotView){
					
					shots_.add((ShotView)scenes.get(i).getShots().get(j));
					
				}else{
					shots_.add(new ShotView(scenes.get(i).getShots().get(j),scenes.get(i).fileName,(int)scenes.get(i).pageWidth,(int)scenes.get(i).pageHeight));
				}
				 
			}
		}
		
		transitionShots = transitionShots_;
		shots = shots_;
	}
	public SceneSequence(Scene scene)
	{
		scenes = new Vector<Scene>();
		sceneId = scene.sceneId;
		
		Vector<TransitionShot> transitionShots_ = new Vector<TransitionShot>();
		Vector<ShotView> shots_ = new Vector<ShotView>();
		
		for (int i = 0; i < scene.shots.size(); i++) 
		{
			//-- sauvegarde des transition shots 
			if(scene.getShots().get(i) instanceof TransitionShot){ 
				
				if(color == -1)
				{
					parseColor(((TransitionShot)scene.getShots().get(i)).value);
				}
				
				transitionShots_.add((TransitionShot) scene.getShots().get(i));
				
			}else if(scene.getShots().get(i) instanceof ShotView){
				
				shots_.add((ShotView)scene.getShots().get(i));
				
			}else{
				shots_.add(new ShotView(scene.getShots().get(i),scene.fileName,(int)scene.pageWidth,(int)scene.pageHeight));
			}
		}
		
		transitionShots = transitionShots_;
		shots = shots_;
		
		scenes.add(scene);
	}
	
	private void parseColor(String colorStr)
	{
		// A six-digit value gets an opaque alpha prefix. "0" stands for opaque black.
		if(colorStr.length() == 6 )  
		{
			colorStr = "FF"+colorStr;
		}else if(colorStr.equals("0"))
		{
			colorStr = "FF000000";
		}
		
		// For example, "00FF00" becomes "FF00FF00", which is parsed as a long and cut to the int
		// -16711936. The value "FFFFFFFF" gives -1, which still reads as unset.
		color = Long.valueOf(colorStr, 16).intValue();
		
	}
	
}
