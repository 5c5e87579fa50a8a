package com.ralvavan.cinematic;

import android.graphics.RectF;

import com.ralvavan.playeranime.CamCoord;

/** 
 * A Shot class.
 */
public class Shot {
		
	/**
	 * Wait time.
	 */			
	public float waitTime;
	/**
	 * Camera move time.
	 */		
	public float moveTime;
	/**
	 * Zoom time.
	 */		
	public float zoomTime;
	/**
	 * Easing of the camera movement.
	 */			
	public int moveEasing = 1;
	/**
	 * Easing of the camera zoom.
	 */			
	public int zoomEasing = 1;
	/**
	 * Shot Rect.
	 */		
	public RectF bounds;
	/**
	 * Shot Effect.
	 */	
	public int effect;			
	/**
	 * Shot Type.
	 */	
	public int type;
	/**
	 * Cached height / width ratio of the shot on its page.
	 */			
	public float cachedRatio = 0.0f;
	/**
	 * Default max duration.
	 */			
	private int maxDuration = 710;
		
	/**
	 *	Default Shot animation parameters Constructor
	 */	
	public Shot() {
	        this.waitTime = 500;
            this.moveTime = 500;
            this.zoomTime = 500;
            this.moveEasing = 1;
            this.zoomEasing = 1;
			this.type = 233;
			this.effect = 100;
	}
	
	/**
	* Copy Shot Constructor
	* @param copy 	The shot copy  
	*/	
	public Shot(Shot copy) {
		this.waitTime = copy.waitTime;
		this.moveTime = copy.moveTime;
		this.zoomTime = copy.zoomTime;
		// Bounds is shared with the source shot; cachedRatio and maxDuration are not copied.
		this.bounds = copy.bounds;
		this.effect = copy.effect;
		this.type = copy.type;
		this.moveEasing = copy.moveEasing;
		this.zoomEasing = copy.zoomEasing;
	}
	
	@Override
	public String toString() {
		String s = "Shot " + bounds.toString();
		s += " wait=" + waitTime + "  move=" + moveTime + " (easing=" + moveEasing + ")";
		s += "  zoom=" + zoomTime + " (easing=" + zoomEasing + ")";
		s += "  type=" + type;
		return s;
	}

	/**
	 * Builds the camera target from information in the 
	 * shot rectangle and the metadata of its parent page
	 * @param scn the new scene rect  
	 * @param pageBaseInfo metadata about the page
	 */		
	public final CamCoord buildAnimation(RectF scn, PageInfo pageBaseInfo) {
		// The ratio is worked out only once and then reused, even if a later call passes a
		// different scene or page.
		if (cachedRatio == 0.0f) {
			cachedRatio = (bounds.height() * scn.height() * pageBaseInfo.size.height) 
						/ (bounds.width() * scn.width() * pageBaseInfo.size.width);
		}
		// tx and ty are the negated shot center in page units, so the camera moves the shot center
		// to the origin.
		float tx = -(bounds.width()/2f + bounds.left) * scn.width() * pageBaseInfo.size.width;
		float ty = -(bounds.height()/2f + bounds.top) * scn.height();
		ty *= pageBaseInfo.size.height;
		float tz;
		// When the shot is taller than the screen, the zoom fits half its height, and effects 104
		// and 103 push x by half the spare width. Otherwise the zoom fits a third of its width,
		// and effects 101 and 102 push y by half the spare height.
		if (ScreenConfig.aspectRatio < cachedRatio) {
			tz = (-bounds.height() * scn.height() * pageBaseInfo.size.height) * 0.5f;
			if (this.effect == 104) {
				tx += (((1.0f/ScreenConfig.aspectRatio*bounds.height()*scn.height()*pageBaseInfo.size.height)-(bounds.width()*scn.width()*pageBaseInfo.size.width)) / 2);
			}
			else if (this.effect == 103) {
				tx -= (((1.0f/ScreenConfig.aspectRatio*bounds.height()*scn.height()*pageBaseInfo.size.height)-(bounds.width()*scn.width()*pageBaseInfo.size.width)) / 2);
			}
		} else {
			tz = (-bounds.width() * scn.width() * pageBaseInfo.size.width) * 0.33f;
			if (this.effect == 101) {
				ty -= (((ScreenConfig.aspectRatio*bounds.width()*scn.width()*pageBaseInfo.size.width)-(bounds.height()*scn.height()*pageBaseInfo.size.height)) / 2);
			}
			else if (this.effect == 102) {
				ty += (((ScreenConfig.aspectRatio*bounds.width()*scn.width()*pageBaseInfo.size.width)-(bounds.height()*scn.height()*pageBaseInfo.size.height)) / 2);
			}
		}
		return new CamCoord(tx, ty, tz);
	}
}
