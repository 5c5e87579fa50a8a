/*
 * Callback that receives a pager, a page index and a gesture listener.
 */
package com.ralvavan.dp.reader.engine.navigation;

import com.ralvavan.dp.reader.engine.GestureListener;

public interface PageIndexListener
{
	public void isAtIndex(Pager pager, int pageIndex, GestureListener containedLayout);
}
