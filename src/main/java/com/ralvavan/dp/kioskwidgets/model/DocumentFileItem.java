/*
 * Holds three mutable strings (an identifier, a file name and a URL), set together by the
 * constructor and changed one at a time through the setters. No value is checked or copied, so any
 * of them may be null.
 */
package com.ralvavan.dp.kioskwidgets.model;

public class DocumentFileItem
{
    private String identifier;
    private String fileName;
    private String url;
    
    public DocumentFileItem(String identifier, String fileName, String url)
    {
        this.identifier = identifier;
        this.fileName = fileName;
        this.url = url;
    }
    
    public void setIdentifier(String identifier)
    {
        this.identifier = identifier;
    }
    
    public String getIdentifier()
    {
        return identifier;
    }
    
    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }
    
    public String getFileName()
    {
        return fileName;
    }
    
    /**
     * Stores the URL exactly as given; no format check is made.
     */
    public void setURL(String url)
    {
        this.url = url;
    }
    
    public String getURL()
    {
        return url;
    }
}
