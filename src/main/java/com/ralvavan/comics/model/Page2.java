/*
 * Represents one page as laid out for a device: its id, size, background, 1-based position and its
 * scenes in order. Scene navigation finds a scene by id, ignoring case, then steps to a neighbour
 * in the vector, giving null past either end or for an unknown id.
 */
package com.ralvavan.comics.model;

import java.util.Vector;

public final class Page2 {

    public String pageId;
    String backgroundColor;
    public float width;
    public float height;
    public int index;
    Vector<Scene> scenes = new Vector<Scene>();

    // Returns the last scene whose id matches
    public final Scene findScene(String sceneId) {
        Scene found = null;
        for (Scene s : scenes) {
            if (s.sceneId.equalsIgnoreCase(sceneId)) {
                found = s;
            }
        }
        return found;
    }

    /**
     * Null on a page with no scenes, where firstElement would throw.
     */
    public final Scene firstScene() {
        return scenes.size() > 0 ? scenes.firstElement() : null;
    }

    public final Scene lastScene() {
        return scenes.size() > 0 ? scenes.lastElement() : null;
    }

    public final Scene nextScene(String sceneId) {
        Scene s = findScene(sceneId);
        if (s != null) {
            int i = scenes.indexOf(s) + 1;
            return i < scenes.size() ? scenes.elementAt(i) : null;
        }
        return null;
    }

    public final Scene previousScene(String sceneId) {
        Scene s = findScene(sceneId);
        if (s != null) {
            // For the first scene i is -1, so the result is null.
            int i = scenes.indexOf(s) - 1;
            return i >= 0 ? scenes.elementAt(i) : null;
        } else {
            return null;
        }
    }

}
