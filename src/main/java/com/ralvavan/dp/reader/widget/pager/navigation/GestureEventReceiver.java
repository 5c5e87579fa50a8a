package com.ralvavan.dp.reader.widget.pager.navigation;

import com.ralvavan.dp.reader.engine.GestureListener;

/**
 * Gesture receiver of a pager, added to the event well of the reader.
 */
public interface GestureEventReceiver extends GestureListener
{
}
