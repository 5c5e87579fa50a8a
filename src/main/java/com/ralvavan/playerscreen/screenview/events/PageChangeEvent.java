/*
 * Event object that PageNavigator sends to its listeners, carrying the page id, the scene id and
 * the NavigationDirection value as state.
 */
package com.ralvavan.playerscreen.screenview.events;

import java.util.EventObject;

public final class PageChangeEvent extends EventObject {
    private String pageId;
    private String sceneId;
    public int state;

    public PageChangeEvent(Object source, String pageId, String sceneId, int state) {
        super(source);
        this.pageId = pageId;
        this.sceneId = sceneId;
        this.state = state;
    }
}
