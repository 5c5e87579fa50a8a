/*
 * Builds an asset record from a parsed JSON map, copying string and boolean fields with explicit
 * defaults and converting timestamp and counter strings through two lenient helpers that turn bad
 * input into null or 0.
 */
package com.ralvavan.dp.connection.model;

import com.ralvavan.utils.CollectionsUtils;

import java.util.Date;
import java.util.Map;

public class AssetInfo {

    public String _id;
    public String _key;
    public String _name;
    public Date _startDate;
    public Date _expirationDate;
    public int _count;
    public int _limit;
    public boolean _active;
    public String _applicationId;
    public String _titleIdentifier;
    public String _applicationIdentifier;
    public boolean _pending;

    /**
     * Returns null unless the map exists and has both "id" and "key"; the casts expect startDate,
     * expirationDate, count and limit to be strings or absent.
     */
    public static AssetInfo parseJSON(Map<String, Object> json) {
        AssetInfo info = null;
        if (json != null && json.containsKey("id") && json.containsKey("key")) {
            info = new AssetInfo();
            info._id = CollectionsUtils.optStringFromMap(json, "id", "");
            info._key = CollectionsUtils.optStringFromMap(json, "key", "");
            info._name = CollectionsUtils.optStringFromMap(json, "name", "");
            info._startDate = parseDate((String) json.get("startDate"));
            info._expirationDate = parseDate((String) json.get("expirationDate"));
            info._count = parseInt((String) json.get("count"));
            info._limit = parseInt((String) json.get("limit"));
            info._active = CollectionsUtils.optBooleanFromMap(json, "active", false);
            info._applicationId = CollectionsUtils.optStringFromMap(json, "applicationId", "");
            info._titleIdentifier = CollectionsUtils.optStringFromMap(json, "titleIdentifier", "");
            info._applicationIdentifier = CollectionsUtils.optStringFromMap(json, "applicationIdentifier", "");
            info._pending = CollectionsUtils.optBooleanFromMap(json, "pending", false);
        }

        return info;
    }

    static Date parseDate(String date) {
        Date result = null;
        try {
            // The text is read as seconds since the epoch and scaled to the milliseconds Date
            // expects, so "1500" gives 1,500,000 ms; null or non-numeric text is caught and yields
            // null.
            result = new Date(Long.parseLong(date) * 1000);
        } catch (Exception ex) {
        }
        return result;
    }

    static int parseInt(String number) {
        int result = 0;
        try {
            // Null, empty or non-numeric text, or a value outside int range such as "3000000000",
            // throws and leaves the result at 0.
            result = Integer.parseInt(number);
        } catch (Exception ex) {
        }
        return result;
    }
}
