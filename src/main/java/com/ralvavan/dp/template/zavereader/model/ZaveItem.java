/*
 * Holds data for one issue entry: key, file name, thumbnail path and title come from the
 * constructor, the boolean flags start false, and the parts list starts null.
 */
package com.ralvavan.dp.template.zavereader.model;

import com.ralvavan.utils.zave.ZavePart;

import java.util.List;

public final class ZaveItem
{
    public String key;
    public String fileName;
    public boolean isDownloaded;
    public String thumbnailPath;
    public boolean isReady;
    public List<ZavePart> parts;
    public boolean isHidden;
    public String title;
    public boolean isSelected;

    public ZaveItem(String key, String fileName, String thumbnailPath, String title)
    {
        this.key = key;
        this.fileName = fileName;
        this.thumbnailPath = thumbnailPath;
        this.title = title;
        // Stays null until some caller assigns it, so code that reads parts has to handle null.
        parts = null;
    }
}
