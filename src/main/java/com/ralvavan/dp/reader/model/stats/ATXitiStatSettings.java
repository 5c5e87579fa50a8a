/*
 * Xiti settings extended with launch, download and read tag strings, reported as StatsType.ATXITI.
 * The tags are set only by the constructors, have no setters and are never null. Equality and
 * hashCode come from XitiStatSettings, so the tags, and whether an object is this subclass or its
 * parent, are ignored when comparing.
 */
package com.ralvavan.dp.reader.model.stats;

/**
 * Xiti statistics data for AT Internet, with launch, download and read tags.
 */
public class ATXitiStatSettings extends XitiStatSettings
{
    private static final long serialVersionUID = 5694168784650517247L;

    private String _launchTag;
    private String _dowloadTag;
    private String _readTag;

    public ATXitiStatSettings(String subDomain, String siteId, String subSiteId, String pagePattern)
    {
        super(subDomain, siteId, subSiteId, pagePattern);
        _launchTag = "";
        _dowloadTag = "";
        _readTag = "";
    }

    public ATXitiStatSettings(String subDomain, String siteId, String subSiteId, String pagePattern,
            String launchTag, String dowloadTag, String readTag)
    {
        super(subDomain, siteId, subSiteId, pagePattern);
        // The tags default to empty first, so a null argument leaves "" rather than null.
        _launchTag = "";
        _dowloadTag = "";
        _readTag = "";
        if (launchTag != null) _launchTag = launchTag;
        if (dowloadTag != null) _dowloadTag = dowloadTag;
        if (readTag != null) _readTag = readTag;
    }

    public String getLaunchTag()
    {
        return _launchTag;
    }

    public String getDowloadTag()
    {
        return _dowloadTag;
    }

    public String getReadTag()
    {
        return _readTag;
    }

    @Override
    public StatsType getType()
    {
        return StatsType.ATXITI;
    }
}
