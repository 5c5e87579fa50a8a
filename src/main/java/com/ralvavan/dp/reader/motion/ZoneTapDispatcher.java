/*
 * Forwards a tap on a reading zone to a single listener. Taps are dropped while the dispatcher is
 * disabled or has no listener; nothing is queued, so they are never replayed later.
 */
package com.ralvavan.dp.reader.motion;

import com.ralvavan.dp.reader.engine.GestureListener.GestureType;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;

public final class ZoneTapDispatcher 
{
	public ZoneTapListener listener;
	public boolean enabled;
	
	public void dispatchTap(
		final LayoutContainer container, 
		final ReadingMotion motion, 
		Constants.Point tapPoint, 
		GestureType type)
	{
		if(enabled && listener != null) {
			listener.onZoneTap(container, motion, tapPoint, type);
		}
	}
}
