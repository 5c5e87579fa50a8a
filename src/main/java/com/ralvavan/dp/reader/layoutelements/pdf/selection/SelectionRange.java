/*
 * A rectangle of selectable content on a page, identified by document id and index, carrying its
 * text and scale factors. It converts to a RectF, copies itself field by field, and builds a
 * documentId:index key.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.RectF;

public final class SelectionRange
{

    public int width;
    public int height;
    public int x;
    public int y;
    int page;
    private boolean selected;
    public int index;
    public String text;
    public String documentId;
    float scaleX;
    float scaleY;

    public SelectionRange(int width, int height, int x, int y, int page, int index, boolean selected)
    {
        this.width = width;
        this.height = height;
        this.page = page;
        this.x = x;
        this.y = y;
        this.selected = selected;
        this.index = index;
        // Scale defaults to 1.0 on both axes; copy() carries over any later value.
        scaleX = 1.0F;
        scaleY = 1.0F;
    }

    @Override
    public final boolean equals(Object o)
    {
        SelectionRange other = null;
        boolean equal = false;
        if(o != null && (o instanceof SelectionRange))
            other = (SelectionRange)o;
        // Equality ignores text, selected and scale, and a null documentId on the other range
        // makes the result false, even when a range is compared with itself.
        if(other != null && other.documentId != null && other.documentId.equals(documentId) && other.index == index && other.width == width && other.height == height && other.y == y && other.x == x && other.page == page)
            equal = true;
        return equal;
    }

    public final RectF toRectF()
    {
        // For x=10, y=20, width=30, height=5 this gives left 10, top 20, right 40, bottom 25.
        return new RectF(x, y, x + width, y + height);
    }

    public final SelectionRange copy()
    {
        SelectionRange copy = new SelectionRange(width, height, x, y, page, index, selected);
        copy.text = text;
        copy.documentId = documentId;
        copy.scaleX = scaleX;
        copy.scaleY = scaleY;
        return copy;
    }

    public final String getKey()
    {
        // For documentId "doc" and index 3 the key is "doc:3"; a null documentId gives "null:3".
        return (new StringBuilder()).append(documentId).append(":").append(index).toString();
    }
}
