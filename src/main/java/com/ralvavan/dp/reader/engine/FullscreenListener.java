package com.ralvavan.dp.reader.engine;

/**
 * Notified when fullscreen mode is started.
 */
public interface FullscreenListener
{

    /**
     * Oy ça déclenche le fullScreen !!!!
     */
    public void onLEStartFullscreen();
}
