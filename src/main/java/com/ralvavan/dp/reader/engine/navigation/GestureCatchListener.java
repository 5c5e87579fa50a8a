/*
 * Callback pair that receives the layout container at the start and at the end of a caught
 * gesture; only the begin call carries the touch point.
 */
package com.ralvavan.dp.reader.engine.navigation;

import com.ralvavan.dp.reader.engine.GestureListener.GestureType;
import com.ralvavan.dp.reader.engine.GestureListener.SwipeDirection;
import com.ralvavan.dp.reader.model.Constants;

public interface GestureCatchListener
{
	public void onCatchBeginGesture(final LayoutContainer layout, final GestureType type, final SwipeDirection direction, final Constants.Point point);
	public void onCatchEndGesture(final LayoutContainer layout, final GestureType type, final SwipeDirection direction);
}
