/*
 * Stores catalog data for one page from the top-level pages list; Comic keys it by pageId, and
 * index is its 1-based position in that list.
 */
package com.ralvavan.comics.model;

public final class PageInfo {

    public String pageId;
    String name;
    public String fileName;
    public String thumbnail;
    String backgroundColor;
    String censored;
    float width;
    float height;
    public int index;
}
