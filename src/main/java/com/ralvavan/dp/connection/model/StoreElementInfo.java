package com.ralvavan.dp.connection.model;

import com.ralvavan.utils.CollectionsUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Class representing a store element info
 */
public class StoreElementInfo implements Serializable {

    private static String LOG_TAG = "StoreElementInfo";

    protected String _id;
    protected StoreElementType _type;
    protected Map<String, Object> _data;

    public StoreElementInfo(HashMap<String, Object> jsonElementMap) {
        _id = CollectionsUtils.optStringFromMap(jsonElementMap, "id", "");
        // valueOf throws IllegalArgumentException for any type string not in StoreElementType, and
        // the match is case-sensitive. Such a type, like a missing key, maps to UNKNOWN.
        try {
            _type = StoreElementType.valueOf(CollectionsUtils.optStringFromMap(jsonElementMap, "type", "UNKNOWN"));
        } catch (IllegalArgumentException e) {
            _type = StoreElementType.UNKNOWN;
        }
        // A missing data block gives an empty map, so getData is non-null right after
        // construction.
        _data = CollectionsUtils.optHashMapFromMap(jsonElementMap, "data", new HashMap<String, Object>());
    }

    public void setId(String id) {
        this._id = id;
    }

    public String getId() {
        return _id;
    }

    public void setType(StoreElementType type) {
        this._type = type;
    }

    public StoreElementType getType() {
        return _type;
    }

    public void setData(Map<String, Object> data) {
        this._data = data;
    }

    public Map<String, Object> getData() {
        return _data;
    }

    /**
     * type of store element.
     * 
     * <b>STORE_MODEL</b> -> reference to another store model.
     * <b>CATEGORY</b> -> category data container.
     * <b>FEATURED_ITEM</b> -> featured data container.
     * <b>VIEW</b> -> view data container.
     * <b>UNKNOWN</b> -> unknown data container.
     */
    public enum StoreElementType {
        STORE_MODEL, CATEGORY, FEATURED_ITEM, VIEW, UNKNOWN;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{" + LOG_TAG + " - ");
        builder.append("id:" + _id);
        builder.append(" type:" + _type);
        builder.append(" data:" + (_data == null ? "null" : _data.size()));
        builder.append("}");
        return builder.toString();
    }
}
