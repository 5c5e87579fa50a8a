/*
 * Callback asking its listener to open the clipping tool on a given area.
 */
package com.ralvavan.dp.reader.engine;

import android.graphics.Rect;

public interface ClippingToolListener
{
    /**
     * Notification requestClippingTool
     */
    public void requestClippingTool(Rect area);
}
