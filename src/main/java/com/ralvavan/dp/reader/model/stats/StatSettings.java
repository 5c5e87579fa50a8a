package com.ralvavan.dp.reader.model.stats;

import java.io.Serializable;

/**
 * Base class to represent differents kind of statistics/traffic informations.
 * <p>
 * It's just a data representation, not a tracking component.
 * We can find here data that may be shared.<br />
 * Any other data will be defined in the specialized subclass.
 * </p> 
 */
public abstract class StatSettings implements Serializable
{
    private static final long serialVersionUID = -6617744683510405883L;

    /**
     * Pattern for pages interception
     */
    private String _pagePattern;
    
    private String _issueId;
    
    /**
     * An opaque tag that this class only stores and returns.
     */
    private Object _tag;
    
    /**
     * Constructor. Initializes the page pattern to "%p".
     */
    public StatSettings()
    {
        super();
        _pagePattern = "";
        _issueId = "";
        _tag = null;
        
        // The default page pattern is "%p". The empty-string assignment above is always
        // overwritten.
        _pagePattern = "%p";
    }
    
    /**
     * Constructor with page pattern parameter.
     * 
     * @param pagePattern - pattern for pages interception
     */
    public StatSettings(String pagePattern)
    {
        super();
        _pagePattern = "";
        _issueId = "";
        _tag = null;
        
        // The pattern is stored as given, so null is kept as null. The issue id defaults to "" and
        // the tag to null.
        _pagePattern = pagePattern;
    }

    /**
     * Sets the page pattern.
     * 
     * @param pagePattern - pattern for pages interception
     */
    public void setPagePattern(String pagePattern)
    {
        _pagePattern = pagePattern;
    }
    
    /**
     * Return the pattern for page interception in this statistics.
     *
     * @return patterns for pages interception.
     */
    public String getPagePattern()
    {
        return _pagePattern;
    }
    
    /**
     * Return the issue id for these statistics.
     * 
     * @return the issue id
     */
    public String getIssueId()
    {
        return _issueId;
    }    
    
    /**
     * Sets the issue id for these statistics.
     * 
     * @param issueId - the issue id
     */
    public void setIssueId(String issueId)
    {
        _issueId = issueId;
    }
    
    /**
     * Return the tag associated to these statistics.
     * 
     * @return the tag
     */
    public Object getTag()
    {
        return _tag;
    }
    
    /**
     * Sets a tag for these statistics.
     * 
     * @param tag - a tag
     */
    public void setTag(Object tag)
    {
        _tag = tag;
    }
    
    
    public abstract StatsType getType();
}
