/*
 * Callbacks a layout element receives for page selection, visibility changes and playback toggling
 * or stopping.
 */
package com.ralvavan.dp.reader.layoutelements;

public interface LayoutElementCallback {
    
    public void onPageSelected(int pPageIndex);

    public void onShow();

    public void onHide();

    public void onTogglePlayback();

    public void onStopPlayback();
}
