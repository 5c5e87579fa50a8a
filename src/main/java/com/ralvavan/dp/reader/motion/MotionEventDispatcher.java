/*
 * Delivers one MotionEvent2 describing a reading-scene movement to every registered
 * MotionListener. Listeners are held in a copy-on-write list, so a listener can add or remove
 * listeners while a dispatch is running.
 */
package com.ralvavan.dp.reader.motion;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Dispatches reading motion events to the registered listeners.
 */
final public class MotionEventDispatcher 
{
    public LayoutContainer container;
    
	public int pageIndex;

    public Constants.Rect viewport = new Constants.Rect();
	public List<ReadingMotion> motions = new ArrayList<ReadingMotion>();
	public CopyOnWriteArrayList<MotionListener> listeners =  new CopyOnWriteArrayList<MotionListener>();
	
	public Constants.Rect contentRect = new Constants.Rect();
	public Constants.Rect selectionRect = new Constants.Rect();
	
	public void dispatchEvent(final LayoutContainer container, final Constants.Point p, final int index, final int count, final ReadingMotion motion, final boolean forward)
	{
	    // No event object is built when nobody listens. Otherwise a single event is shared by all
	    // listeners, so a listener that changes it affects the listeners after it. Null entries
	    // are skipped.
	    if (listeners != null && listeners.size() > 0) 
		{
            MotionEvent2 event = new MotionEvent2(container);
			event.point = p;
			event.index = index; 
			event.count = count;
			event.forward = forward;
			event.motion = motion;
			
			for (MotionListener listener : listeners) 
			{
			    if (listener!=null) 
			    {
                    listener.onMotionEvent(event);
                }
			}
		}
	}
	
}
