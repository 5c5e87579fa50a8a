/*
 * Parses one store model map into an id, a display name, a default flag, a locale and a list of
 * StoreElementInfo objects, one per entry of the elements list. Missing strings default to "", the
 * flag to false, and the locale to the device's current language. Every field has a setter, so a
 * parsed model can be edited afterwards.
 */
package com.ralvavan.dp.connection.model;

import com.ralvavan.utils.CollectionsUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Class representing a store model info
 */
public class StoreModelInfo implements Serializable {

    private static String LOG_TAG = "StoreModelInfo";

    protected String _id;
    protected String _displayName;
    protected boolean _default;
    protected String _locale;

    protected List<StoreElementInfo> _storeElementInfoList;

    public StoreModelInfo(HashMap<String, Object> jsonElementMap) {
        _id = CollectionsUtils.optStringFromMap(jsonElementMap, "id", "");

        _displayName = CollectionsUtils.optStringFromMap(jsonElementMap, "displayName", "");

        _default = CollectionsUtils.optBooleanFromMap(jsonElementMap, "isDefault", false);

        // When the key is absent, Locale.getDefault().getLanguage() supplies the device language
        // code, such as "en" for an English locale, so the result depends on the device at parse
        // time.
        _locale = CollectionsUtils.optStringFromMap(jsonElementMap, "locale", Locale.getDefault().getLanguage());

        _storeElementInfoList = new ArrayList<StoreElementInfo>();
        // A missing elements key gives an empty list, so the model ends with zero elements rather
        // than a null list; each entry becomes one StoreElementInfo, in the same order.
        List<HashMap<String, Object>> elements = CollectionsUtils.optHashMapListFromMap(jsonElementMap, "elements",
                new ArrayList<HashMap<String, Object>>());
        for (HashMap<String, Object> hashMap : elements) {
            _storeElementInfoList.add(new StoreElementInfo(hashMap));
        }
    }

    public void setId(String id) {
        this._id = id;
    }

    public String getId() {
        return _id;
    }

    public void setLocale(String locale) {
        this._locale = locale;
    }

    public String getLocale() {
        return _locale;
    }

    public void setDefault(boolean isDefault) {
        this._default = isDefault;
    }

    public boolean getDefault() {
        return _default;
    }

    public void setDisplayName(String displayName) {
        this._displayName = displayName;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public void setElements(List<StoreElementInfo> elements) {
        this._storeElementInfoList = elements;
    }

    public List<StoreElementInfo> getElements() {
        return _storeElementInfoList;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{" + LOG_TAG + " - ");
        builder.append("id:" + _id);
        builder.append(" displayName:" + _displayName);
        builder.append(" default:" + _default);
        builder.append(" locale:" + _locale);
        // Prints the element count, or null if setElements was given null.
        builder.append(" elements:" + ((_storeElementInfoList == null) ? "null" : _storeElementInfoList.size()));
        builder.append("}");
        return builder.toString();
    }
}
