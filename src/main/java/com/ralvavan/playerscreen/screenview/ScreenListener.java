package com.ralvavan.playerscreen.screenview;

/**
 * Callbacks from the screen view about zoom state and the current scene.
 */
public interface ScreenListener
{
    void onStateChanged(boolean loaded);
    
    void onIndexChanged(int resultCode);
}
