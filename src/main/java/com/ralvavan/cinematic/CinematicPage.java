package com.ralvavan.cinematic;

import android.graphics.PointF;

import java.util.Vector;

/** 
 * The parsed contents of a cinematic page
 */
public final class CinematicPage {	
	
	/**
	 * The id of the page.
	 */
	public String pageId;
	/**
	 * The width of the page.
	 */
	public float width;
	/**
	 * The height of the page.
	 */
	public float height;
	/**
	 * The scene array of the page
	 */
	public Vector<Scene> scenes;
	/**
	 * Background color (red, green, blue), white by default.
	 */
	float[] backgroundColor = {1.0f, 1.0f, 1.0f};	


	/** 
	 * CinematicPage Constructor
	 * @param	pageId_		the page id of the cinematic page
	 */	
	public CinematicPage(String pageId_) {
		pageId = pageId_;
		scenes = new Vector<Scene>();
	}
	/** 
	 * Gets the aspect ratio of the cinematic page
	 * @return float width / height  
	 */
	public final float getAspectRatio() {
		// Height 0 gives an infinite or NaN ratio.
		return width / height;
	}
	/** 
	 * Gets the number scenes on the page
	 * @return if the scene vector is empty return 0 else return number of scenes in the array  
	 */	
	public final int getSceneCount() {
		if (scenes.isEmpty() == false) {
			return scenes.size();
		}
		return 0;
	}
	/** 
	 * Gets a scene specified by sceneIndex 
	 * @param	sceneIndex	the index of the scene
	 * @return Scene|null
	 */		
	public final Scene getScene(int sceneIndex) {
		if (sceneIndex < scenes.size() && sceneIndex >= 0) {
			return scenes.get(sceneIndex);
		}
		return null;			
	}
	/** 
	 * Gets the last scene of the page 
	 * @return Scene lastElement()
	 */		
	public final Scene getLastScene() {
		return scenes.lastElement();
	}
	
	/**
	 * Returns {scene index, shot index} for a point in page-relative coordinates, or {-1,-1} when
	 * no scene holds it.
	 */
	public final int[] hitTest(float x, float y) {
		int[] hit = {-1,-1};
		for (int s = 0; s < getSceneCount() && hit[0] == -1; ++s) {
			if (getScene(s).bounds.contains(x, y)) {
				hit[0] = s;
			}
		}
		hit[1] = -1;
		if (hit[0] != -1) {
			// findNearestShot changes the point it is given, so a fresh PointF is passed in.
			hit[1] = getScene(hit[0]).findNearestShot(new PointF(x, y));
		}
		return hit;
	}

	/**
	 * Returns the x and y offset of the shot center from the page center and a zoom value, all in
	 * page units. An out of range shot index falls back to the first shot.
	 */
	public final float[] computeFocusPoint(int sceneIndex, int shotIndex) {
		float[] focusPoint = {0, 0, 0};
		
		Scene scene = getScene(sceneIndex);
		float sceneX = scene.bounds.left * width;
		float sceneY = scene.bounds.top * height;
		if (shotIndex >= scene.shots.size()) { 
			shotIndex = 0;
		}
		Shot shot = scene.getShots().get(shotIndex);
		float shotX = sceneX + (shot.bounds.left * scene.bounds.width() * width);
		float shotY = sceneY + (shot.bounds.top * scene.bounds.height() * height);
		float shotW = shot.bounds.width() * scene.bounds.width() * width;
		float shotH = shot.bounds.height() * scene.bounds.height() * height;
		float centerX = shotX + shotW / 2;		
		float centerY = shotY + shotH / 2;
		// A shot taller than the screen ratio is fitted by half its height; otherwise by a third
		// of its width.
		float zoomFactor = (ScreenConfig.aspectRatio < shotH / shotW) ? 0.5f * shotH : 0.32f * shotW;
		focusPoint[0] = centerX - (width / 2);
		focusPoint[1] = centerY - (height / 2);
		focusPoint[2] = zoomFactor;
		
		return focusPoint;
	}
	
	@Override
	public final String toString() {
		String text = "\n Page id= " + pageId + " scenes:\n ";
		text += scenes.toString();
		return text;
	}
	
}
