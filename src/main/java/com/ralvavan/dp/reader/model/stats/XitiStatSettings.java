package com.ralvavan.dp.reader.model.stats;

/**
 * Xiti statistics data. Include :
 * <UL>
 *	<LI>Subdomain.</LI>
 *	<LI>Site id.</LI>
 *	<LI>Subsite id.</LI>
 *	<LI>Page pattern (pattern for pages interception. See StatSettings for details).</LI>
 * </UL>
 */
public class XitiStatSettings extends StatSettings
{
    private static final long serialVersionUID = 2588086784408218008L;

    private String _subDomain;
    
    private String _siteId;
    
    private String _subSiteId;
    
    /**
     * Constructor. Null values are replaced by empty strings.
     * 
     * @param subDomain - the subdomain
     * @param siteId - the site id
     * @param subSiteId - the subsite id
     * @param pagePattern - pattern for pages interception
     */
    public XitiStatSettings(String subDomain, String siteId, String subSiteId, String pagePattern)
    {
        super(pagePattern);
        
        _subDomain = "";
        _siteId = "";
        _subSiteId = "";
        
        // Null arguments are replaced with "" before they are stored, so the null-free fields are
        // what let equals below call equals on them directly.
        if (siteId == null)
        {
            siteId = "";
        }
        if (subSiteId == null)
        {
            subSiteId = "";
        }
        if (subDomain == null)
        {
            subDomain = "";
        }
        
        _subDomain = subDomain;
        _siteId = siteId;
        _subSiteId = subSiteId;
    }

    /**
     * Return the subdomain.
     * 
     * @return the subdomain
     */
    public String getSubDomain()
    {
        return _subDomain;
    }

    /**
     * Returns the site id.
     * 
     * @return the site id
     */
    public String getSiteId()
    {
        return _siteId;
    }

    /**
     * Return the subsite id.
     * 
     * @return the subsite id
     */
    public String getSubSiteId()
    {
        return _subSiteId;
    }

    @Override
    public StatsType getType()
    {
        return StatsType.XITI;
    }
    
    /**
     * Two settings are equal when subdomain, site id and sub-site id all match. The page pattern,
     * issue id and tag are ignored, by equals and hashCode alike.
     */
    @Override
    public boolean equals(Object o)
    {
        Boolean result = false;
        
        // instanceof also accepts ATXitiStatSettings, so a plain Xiti object and an AT Xiti object
        // with the same ids compare equal.
        if (o instanceof XitiStatSettings)
        {
            XitiStatSettings xitiStat = (XitiStatSettings)o;
            
            return xitiStat._subDomain.equals(_subDomain)
                   && xitiStat._siteId.equals(_siteId)
                   && xitiStat._subSiteId.equals(_subSiteId);
        }
        
        return result;
    }

    @Override
    public int hashCode()
    {
        int hash = _subDomain.hashCode();
        hash = 31 * hash + _siteId.hashCode();
        hash = 31 * hash + _subSiteId.hashCode();
        return hash;
    }
}
