/*
 * Callback that receives each zoomed zone rectangle and the zoom chosen for it.
 */
package com.ralvavan.dp.reader.motion;

import com.ralvavan.dp.reader.model.Constants;

public interface RectZoomListener
{
    public void onRectChanged(Constants.Rect currentZone, double targetZoom);
}
