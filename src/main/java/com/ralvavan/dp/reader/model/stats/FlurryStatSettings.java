/*
 * Flurry settings holding an API key alongside the inherited page pattern, reported as
 * StatsType.FLURRY.
 */
package com.ralvavan.dp.reader.model.stats;

public class FlurryStatSettings extends StatSettings
{
    private static final long serialVersionUID = -338596814672483392L;

    private String _apiKey;

    public FlurryStatSettings(String apiKey, String pagePattern)
    {
        super(pagePattern);
        _apiKey = apiKey;
    }

    @Override
    public StatsType getType()
    {
        return StatsType.FLURRY;
    }

    public String getApiKey()
    {
        return _apiKey;
    }

    @Override
    public boolean equals(Object o)
    {
        Boolean result = false;

        // Only the API keys are compared; the page pattern, issue id and tag are ignored, and null
        // or non-Flurry objects give false.
        if (o instanceof FlurryStatSettings)
        {
            FlurryStatSettings otherFlurryStatSettings = (FlurryStatSettings) o;
            result = otherFlurryStatSettings._apiKey.equals(_apiKey);
        }

        return result;
    }
}
