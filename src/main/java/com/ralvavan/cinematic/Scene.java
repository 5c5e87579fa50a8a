package com.ralvavan.cinematic;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.Vector;

public final class Scene {

	public String fileName;
	public String title;
	/**
	 * A scene has an Id that must be unique, typically an incremented number or a hash value. 
	 * The scene Id is used to identify a specific scene on a specific page.
	 */		
	public String sceneId;
	/**
	 * The scene's bounds are used by the cinematic player to contain and animate the camera.
	 */			
	public RectF bounds;
	/**
	 * The shots vector contains camera animations.
	 */			
	public Vector<Shot> shots;
	/**
	 * Background color of the scene (red, green, blue).
	 */
	public float[] backgroundColor = null;
	/**
	 * A duration length.
	 */		
	public int duration = 710;
	/**
	 * Locked flag.
	 */	
	public boolean locked = false;
	/**
	 * Width of the scene image file, from the widthFile attribute.
	 */			
	public int fileWidth = 0;
	/**
	 * Height of the scene image file, from the heightFile attribute.
	 */	
	public int fileHeight = 0;
	/**
	 * Width of page that houses the scene.
	 */			
	float pageWidth = 0;
	/**
	 * Height of page that houses the scene.
	 */	
	float pageHeight = 0;
	/**
	 * Scene caption string.
	 */	
	public String caption = "";
	/**
	 * Id of the page that holds the scene.
	 */			
	public String pageId;
			
	/**
	 * Scene Constructor
	 * Initializes the page id to null and the shots vector
	 */		
	public Scene(String sceneId_) { 
		sceneId = sceneId_;
		pageId = null;
		shots = new Vector<Shot>();
	}
	/**
	 * Gets a copy of the scene's shots vector
	 * @return Shot returns a vector of shots.
	 */				
	public final Vector<Shot> getShots() { 
		// A copy, so callers may change the returned vector without changing the scene.
		return new Vector<Shot>(shots); 
	}
	/**
	 * Gets the scene's first shot
	 * @return if there are no shots returns null, else returns the first element of shots array
	 */	
	public final Shot getFirstShot() { 
		if (shots.size() <= 0) { return null; }
		return shots.get(0);
	}
	/**
	 * Gets the scene's last shot
	 * @return if there are no shots returns null, else returns the last element of shots array
	 */	
	public final Shot getLastShot() {
		if (shots.size() <= 0) { return null; }
		return shots.get(shots.size()-1); 
	}

	/**
	 * Finds the nearest shot in this scene to a specific x and y point
	 * in the scene starting with the first shot.
	 * @param p the point; it is converted in place to scene coordinates
	 * @return int shotIndex returns the index of the nearest shot
	 */		
	public final int findNearestShot(PointF p) {
		// Returns the first shot that holds the point; otherwise the shot with the nearest corner.
		// With no shots it returns 0.
		int shotIndex = 0;
		RectF r = this.bounds;
		// Turns page coordinates into coordinates relative to the scene bounds; the caller's point
		// is changed.
		p.x = (p.x - r.left) * (1.0f / r.width());
		p.y = (p.y - r.top) * (1.0f / r.height());
		Vector<Shot> shots = getShots();
		if (shots.size() > 0) {
			float sqD, smallestSqD = Float.MAX_VALUE;
			int count = shots.size();
			for (int s = 0; s < count; ++s) {
				RectF sr = shots.get(s).bounds;
				if (sr.contains(p.x, p.y)) {
					return s;
				}
				else {
					PointF q = new PointF(sr.left, sr.top);
					sqD = ((q.x - p.x) * (q.x - p.x)) + ((q.y - p.y) * (q.y - p.y));
					if (sqD < smallestSqD) { shotIndex = s; smallestSqD = sqD; }
					q = new PointF(sr.right, sr.top);
						sqD = ((q.x - p.x)*(q.x - p.x)) + ((q.y - p.y)*(q.y - p.y));
					if (sqD < smallestSqD) { shotIndex = s; smallestSqD = sqD; }
					q = new PointF(sr.left, sr.bottom);
					sqD = ((q.x - p.x) * (q.x - p.x)) + ((q.y - p.y) * (q.y - p.y));
					if (sqD < smallestSqD) { shotIndex = s; smallestSqD = sqD; }
					q = new PointF(sr.right, sr.bottom);
						sqD = ((q.x - p.x)*(q.x - p.x)) + ((q.y - p.y)*(q.y - p.y));
					if (sqD < smallestSqD) { shotIndex = s; smallestSqD = sqD; }
				}
			}
		}
		return shotIndex;
	}

	/**
	 * Returns the scene parsing information for verification and debugging 
	 * along with the shots array.
	 * @return String  
	 */		
	@Override
	public final String toString() {
		String str = "scene , File =" + fileName + " with " + shots.size() + " shots and rect: ";
		str = str + bounds.toString() + "\n" + shots.toString();
		return str;
	}

	/**
	 * Stops at the first TransitionShot found.
	 */
	public final boolean hasTransitionShot() {
		boolean hasTransition = false;
		for (int s = 0; ! hasTransition && s < shots.size(); ++s) {
			if (shots.get(s) instanceof TransitionShot) {
				hasTransition = true;
			}
		}
		return hasTransition;			
	}
	}
