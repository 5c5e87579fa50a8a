/*
 * Holds one parsed comic: its descriptive attributes, every catalog page's info keyed by page id
 * in document order, and the layouts and devices built per device type, all filled in by
 * ComicXmlHandler.
 */
package com.ralvavan.comics.model;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;

public final class Comic {

    String comicId;
    public String title;
    String author;
    String publishingYear;
    String collection;
    String advisedOrientation;
    String coverImage;
    public LinkedHashMap<String, PageInfo> pagesById = new LinkedHashMap<String, PageInfo>();
    /**
     * A Hashtable, so a null key or value throws; a second device with the same type replaces the
     * first one's layout here.
     */
    public Dictionary<String, DeviceLayout> devicesByType = new Hashtable<String, DeviceLayout>();
    Vector<Device> devices = new Vector<Device>();

    /**
     * Returns null when no page has that id; a repeated pageId in the XML keeps the later
     * PageInfo.
     */
    public final PageInfo findPage(String pageId) {
        return pagesById.get(pageId);
    }

}
