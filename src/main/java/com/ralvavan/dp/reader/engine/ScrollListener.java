package com.ralvavan.dp.reader.engine;

/**
 * Receives the new scroll position in x and y.
 */
public interface ScrollListener
{
    /**
     * Notification de changement de scroll.
     * 
     * @param x la nouvelle position en X.
     * @param y la nouvelle position en Y.
     */
    public void onScrollChanged(int x, int y);
}
