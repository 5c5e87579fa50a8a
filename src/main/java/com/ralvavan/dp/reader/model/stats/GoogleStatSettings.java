/*
 * Google settings holding an account ID alongside the inherited page pattern, reported as
 * StatsType.GOOGLE.
 */
package com.ralvavan.dp.reader.model.stats;

public class GoogleStatSettings extends StatSettings
{
    private static final long serialVersionUID = -5433541437641307370L;

    private String _accountID;

    public GoogleStatSettings(String accountID, String pagePattern)
    {
        super(pagePattern);
        _accountID = accountID;
    }

    public String getAccountID()
    {
        return _accountID;
    }

    @Override
    public StatsType getType()
    {
        return StatsType.GOOGLE;
    }

    @Override
    public boolean equals(Object o)
    {
        Boolean result = false;

        // Only the account IDs are compared; the page pattern, issue id and tag are ignored, and
        // null or non-Google objects give false.
        if (o instanceof GoogleStatSettings)
        {
            GoogleStatSettings otherGoogleStatSettings = (GoogleStatSettings) o;
            result = otherGoogleStatSettings.getAccountID().equals(_accountID);
        }

        return result;
    }
}
