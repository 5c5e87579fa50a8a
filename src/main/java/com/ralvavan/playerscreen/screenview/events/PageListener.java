/*
 * Listener that PageNavigator calls with a PageChangeEvent when its position changes.
 */
package com.ralvavan.playerscreen.screenview.events;

import java.util.EventListener;

public interface PageListener extends EventListener {
    void onPageChanged(PageChangeEvent pageChangeEvent);
}
