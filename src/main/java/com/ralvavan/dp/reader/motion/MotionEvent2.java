package com.ralvavan.dp.reader.motion;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;

/**
 * Représente un évènement en provenance de la scène de lecture.
 * 
 */
public final class MotionEvent2 {
	
    /**
     * Le container émettrice de l'évènement.
     */
    public LayoutContainer container;
	
	/**
	 * Coordonnée (x,y) du déplacement courant.
	 */
	public Constants.Point point;
	
	/**
	 * Index du rectangle dans le container.
	 */
	public int index;
	/**
	 * Package-private, unlike the other fields; it is set by the dispatcher but cannot be read
	 * outside this package.
	 */
	int count;
	
	/**
	 * Si déplacement vers l'avant.
	 */
	public boolean forward;
	
	/**
	 * Reading motion concerned by the event.
	 */
	public ReadingMotion motion;
	
	
	/**
	 * Only the container is set here; point, index, count, forward and motion stay null, 0 or
	 * false until the dispatcher fills them in.
	 */
	public MotionEvent2(LayoutContainer container) {
	    super();
	    this.container = container;
    }
	
}
