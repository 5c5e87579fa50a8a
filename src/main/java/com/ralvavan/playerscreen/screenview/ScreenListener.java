package com.ralvavan.playerscreen.screenview;

/**
 * Callbacks from the screen view when a page load finishes, and when it fails with a result code.
 */
public interface ScreenListener
{
    void onPageLoadFinished(boolean loaded);
    
    void onPageLoadFailed(int resultCode);
}
