/*
 * Holds Tincan settings: the endpoint, user name, password and enabled flag are read from a JSON
 * string or an already parsed map, and every other entry goes into the inherited _metaData. The
 * String overload parses into a map and delegates to the map overload, so both inputs get the same
 * defaults and filtering.
 */
package com.ralvavan.dp.connection.education.model;

import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.JSONUtils;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * Tincan data model
 *
 */
public class TincanData extends EducationData
{
    public static final String TINCAN_USERNAME_PARAMS = "username";
    public static final String TINCAN_PASSWORD_PARAMS = "password";
    public static final String TINCAN_ENABLE_PARAMS = "enabled";
    public static final String TINCAN_ENDPOINT_PARAMS = "endpoint";

    protected String _userName;

    protected String _password;

    protected boolean _enable;

    public TincanData()
    {
    }

    public TincanData(String json)
    {
        super(json);
    }

    public TincanData(Map<String, Object> map)
    {
        super(map);
    }

    @Override
    void parseEducationData(String json)
    {
        JsonParser parser = new JsonParser();
        Map<String, Object> map = JSONUtils.createMapFromJsonObject(parser.parse(json).getAsJsonObject());
        parseEducationData(map);
    }

    @Override
    void parseEducationData(Map<String, Object> map)
    {
        // A null or empty map returns early and leaves every field as it was, so values set
        // earlier survive.
        if(map == null || map.isEmpty())
            return;

        // Missing keys fall back to "" for the strings and false for the flag, e.g.
        // {"enabled":true} yields an empty endpoint, user name and password with _enable true.
        _endpoint = CollectionsUtils.optStringFromMap(map, TINCAN_ENDPOINT_PARAMS, "");
        _userName = CollectionsUtils.optStringFromMap(map, TINCAN_USERNAME_PARAMS, "");
        _password = CollectionsUtils.optStringFromMap(map, TINCAN_PASSWORD_PARAMS, "");
        _enable = CollectionsUtils.optBooleanFromMap(map, TINCAN_ENABLE_PARAMS, false);

        for (Map.Entry<String, Object> entry : map.entrySet())
        {
            addMapEntry(entry.getKey(), entry.getValue());
        }
    }

    private void addMapEntry(String key, Object value)
    {
        if(key != null && value != null)
        {
            // Only the four keys already copied into fields are excluded, so
            // {"endpoint":"x","course":"y"} adds just "course"; entries with a null key or value
            // were already dropped above.
            if(!key.equals(TINCAN_ENDPOINT_PARAMS) && !key.equals(TINCAN_USERNAME_PARAMS) && !key.equals(TINCAN_PASSWORD_PARAMS) && !key.equals(TINCAN_ENABLE_PARAMS))
            {
                _metaData.put(key, value);
            }
        }
    }

    public boolean isEnable()
    {
        return _enable;
    }

    public void setEnable(boolean enable)
    {
        _enable = enable;
    }

    public String getPassword()
    {
        return _password;
    }

    public void setPassword(String password)
    {
        _password = password;
    }

    public String getUserName()
    {
        return _userName;
    }

    public void setUserName(String userName)
    {
        _userName = userName;
    }
}
