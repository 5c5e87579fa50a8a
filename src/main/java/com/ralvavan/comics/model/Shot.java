/*
 * Describes one shot in a scene: id, type text, bounds rectangle, 1-based index, and a numeric
 * kind parsed from the type attribute.
 */
package com.ralvavan.comics.model;

import android.graphics.RectF;

public final class Shot {

    public String shotId;
    String type;
    public RectF bounds;
    int index;

    private float baseWidth = 500;
    private float baseHeight = 500;
    private float baseScale = 500;
    /**
     * These defaults come from Constants2's values at the moment each Shot is constructed.
     */
    private int horizontalAlign = Constants2.CODE_1_SECOND;
    private int verticalAlign = Constants2.CODE_1_SECOND;
    private int transition = Constants2.CODE_233;

    /**
     * The handler overwrites this default with the integer parsed from the type attribute.
     */
    int shotKind = Constants2.CODE_100;
}
