/*
 * Describes a region of a device page, in the XML's coordinates, with its shots in order. Shot
 * navigation works like Page2's scene navigation: findShot matches the id ignoring case, and
 * nextShot and previousShot step one place, returning null at either end or for an unknown id.
 */
package com.ralvavan.comics.model;

import android.graphics.RectF;

import java.util.Vector;

public final class Scene {

    public String sceneId;
    String type;
    public String pageId;
    String backgroundColor;
    String backgroundColorActive;
    public RectF bounds;
    public int index;
    public Vector<Shot> shots = new Vector<Shot>();

    // Returns the last shot whose id matches
    private Shot findShot(String shotId) {
        Shot found = null;
        for (Shot s : shots) {
            if (s.shotId.equalsIgnoreCase(shotId)) {
                found = s;
            }
        }
        return found;
    }

    /**
     * Null when the scene has no shots, where firstElement would throw.
     */
    public final Shot firstShot() {
        return shots.size() > 0 ? shots.firstElement() : null;
    }

    public final Shot nextShot(String shotId) {
        Shot s = findShot(shotId);
        if (s != null) {
            int i = shots.indexOf(s) + 1;
            return i < shots.size() ? shots.elementAt(i) : null;
        }
        return null;
    }

    public final Shot previousShot(String shotId) {
        Shot s = findShot(shotId);
        if (s != null) {
            int i = shots.indexOf(s) - 1;
            return i >= 0 ? shots.elementAt(i) : null;
        }
        return null;
    }
}
