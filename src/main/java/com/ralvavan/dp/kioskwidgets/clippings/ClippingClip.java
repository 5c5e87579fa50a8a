/*
 * Represents one saved clip: a file path with a description, a date used for ordering, an
 * article/spread/page location and issue and title ids. A clip is built from a File or a path,
 * which take the date from the file's last-modified time, or rebuilt by buildFromStringMap from a
 * map that Gson parsed, reached through ClippingFile.buildFromStringMap. Among clips, order is by
 * date. Against directories, the base ClippingFile ordering puts the clip after them.
 */
package com.ralvavan.dp.kioskwidgets.clippings;


import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ClippingClip extends ClippingFile
{
    public static final String MESSAGE = "message";
    public static final String DATE = "date";
    /**
     * Key names for the index map that getLocationMap returns.
     */
    public static final String CLIPPING_ARTICLE_INDEX = "clippingArticleIndex";
    public static final String CLIPPING_SPREAD_INDEX = "clippingSpreadIndex";
    public static final String CLIPPING_PAGE_INDEX = "clippingPageInex";

    private String _description = "";
    private Date _date = null;
    private int _articleIndex;
    private int _spreadIndex;
    private int _pageIndex;
    private String _thumbnailPath = "";
    private String _issueId = "";
    private String _titleId = "";
    
    /*
     * CONSTRUCTOR
     */
    public ClippingClip(File dir)
    {
        super(ClippingFileType.FILETYPE_CLIP);
        // A null or missing directory leaves the path empty and the date null.
        if(dir != null && dir.exists())
        {
            this.setFilePath(dir.getAbsolutePath());
            this.setDate(new Date(dir.lastModified()));
        }
    }
    
    public ClippingClip(String path)
    {
        super(ClippingFileType.FILETYPE_CLIP);
        this.setFilePath(path);
        
        File fileDir = new File(path);
        // A path with nothing on disk still yields a clip, dated with the current time.
        if(fileDir.exists())
            this.setDate(new Date(fileDir.lastModified()));
        else
            this.setDate(Calendar.getInstance().getTime());
    }
    
    /*
     * METHODS
     */
    public void addDescription(String description)
    {
        this.setDescription(description);
    }

    /*
     * GETTERS
     */
    public String getDescription()
    {
        return _description;
    }
    public Date getDate()
    {
        return _date;
    }

    /*
     * SETTERS
     */
    public void setDescription(String _description)
    {
        this._description = _description;
    }
    public void setDate(Date date)
    {
        this._date = date;
    }
    
    @Override
    public boolean equals(Object o)
    {
        if(o instanceof ClippingClip)
        {
            ClippingClip clipping = (ClippingClip) o;
            // Two clips match when they are the same object or when both description and path are
            // equal strings. For example, two instances with path "/c/x" and description "note"
            // are equal, so ClippingDAO.removeFile drops both of them.
            if(super.equals(o) || (clipping.getDescription().equals(_description) && clipping.getFilePath().equals(getFilePath())))
                return true;
            else
                return false;
        }
        else
            return super.equals(o);
    }

    public String getThumbnailPath() {
        return _thumbnailPath;
    }

    public void setThumbnailPath(String _thumbnailPath) {
        this._thumbnailPath = _thumbnailPath;
    }

    public static ClippingFile buildFromStringMap(Map<String, Object> map)
    {
        // Keys are the private field names that Gson wrote when it serialized the clip list.
        String path = (String) map.get("_filePath");
        ClippingClip newElem = null;
        
        if(path != null)
        {
            // The date is not read from the map. The path constructor derives it again from the
            // file on disk, or uses the current time if that file is gone.
            newElem = new ClippingClip(path);
            // A string key missing from the map sets the field to null, which replaces the
            // empty-string default.
            newElem.setFileName((String) map.get("_fileName"));
            newElem.setThumbnailPath((String) map.get("_thumbnailPath"));
            newElem.setDescription((String) map.get("_description"));
            newElem.setIssueId((String) map.get("_issueId"));
            newElem.setTitleId((String) map.get("_titleId"));
            
            // Gson parses JSON numbers inside untyped maps as Double, so a stored 3 comes back as
            // 3.0 and is narrowed to int 3. A missing index leaves its field at 0.
            if(map.get("_articleIndex") != null)
                newElem.setArticleIndex((int)(double)(Double) map.get("_articleIndex"));
            
            if(map.get("_pageIndex") != null)
                newElem.setPageIndex((int)(double)(Double) map.get("_pageIndex"));
            
            if(map.get("_spreadIndex") != null)
                newElem.setSpreadIndex((int)(double)(Double) map.get("_spreadIndex"));
        }
        return newElem;
    }



    @Override
    public int compareTo(ClippingFile another) 
    {
        // Two clips compare by date, oldest first. A clip against a directory falls back to the
        // base ordering, which puts directories first.
        if(getFileType().equals(another.getFileType()))
            return getDate().compareTo(((ClippingClip) another).getDate());
        else
            return super.compareTo(another);
    }

    public void setArticleIndex(int articleIndex) {
        this._articleIndex = articleIndex;
    }

    public void setSpreadIndex(int spreadIndex) {
        this._spreadIndex = spreadIndex;
    }

    public void setPageIndex(int pageIndex) {
        this._pageIndex = pageIndex;
    }

    public void setIssueId(String _issueId) {
        this._issueId = _issueId;
    }

    public void setTitleId(String _titleId) {
        this._titleId = _titleId;
    }

    
    public String getIssueId()
    {
        return this._issueId;
    }
    
    public String getTitleId()
    {
        return this._titleId;
    }
    
    /**
     * Returns a new map on each call, with the three indices boxed as Integer under the CLIPPING_*
     * keys.
     */
    public Map<String, Object> getLocationMap()
    {
        Map<String, Object> map = new HashMap<>();
        map.put(CLIPPING_ARTICLE_INDEX, _articleIndex);
        map.put(CLIPPING_PAGE_INDEX, _pageIndex);
        map.put(CLIPPING_SPREAD_INDEX, _spreadIndex);
        return map;
    }
}
