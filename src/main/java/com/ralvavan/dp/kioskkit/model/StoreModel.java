/*
 * Maps one store model to a row of the StoreModel table through ORMLite. It holds a key, a locale,
 * a default flag and a display name, copied from a StoreModelInfo by the second constructor. Its
 * elements live in the StoreElement table and are reached through a lazy foreign collection, which
 * getStoreElements copies into a plain list.
 */
package com.ralvavan.dp.kioskkit.model;

import com.ralvavan.dp.connection.model.StoreModelInfo;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = StoreModel.DB_TABLE_NAME)
public class StoreModel implements Serializable{

    public static final String DB_TABLE_NAME ="StoreModel";

    public static final String KEY_FIELD_NAME ="id";
    public static final String LOCALE_FIELD_NAME ="locale";
    public static final String DEFAULT_FIELD_NAME ="default";
    public static final String DISPLAY_NAME_FIELD_NAME ="display_name";
    public static final String STORE_ELEMENTS_FIELD_NAME ="store_elements";

    /**
     * The primary key, held in a column named "id" even though the field is named _key.
     */
    @DatabaseField(
            columnName = KEY_FIELD_NAME,
            dataType = DataType.STRING,
            id = true)
    protected String _key;

    @DatabaseField(
            columnName = LOCALE_FIELD_NAME,
            dataType = DataType.STRING)
    protected String _locale;

    @DatabaseField(
            columnName = DEFAULT_FIELD_NAME,
            dataType = DataType.BOOLEAN)
    protected boolean _default;

    @DatabaseField(
            columnName = DISPLAY_NAME_FIELD_NAME,
            dataType = DataType.STRING)
    protected String _displayName;

    /**
     * eager = false makes the collection lazy, so reading a StoreModel does not load its elements
     * until the collection is used.
     */
    @ForeignCollectionField(
            columnName = STORE_ELEMENTS_FIELD_NAME,
            eager = false)
    protected ForeignCollection<StoreElement> _storeElementInfoList;

    /**
     * Only the key gets a value; locale and display name stay null and the default flag stays
     * false until ORMLite or the setters fill them.
     */
    public StoreModel() {
        this._key = "";
    }
    
    /**
     * Does not fill _storeElementInfoList, so a model built this way reports no elements until it
     * is read back from the database.
     */
    public StoreModel(StoreModelInfo storeModelInfo) {
        this._key = storeModelInfo.getId();
        this._locale = storeModelInfo.getLocale();
        this._default = storeModelInfo.getDefault();
        this._displayName = storeModelInfo.getDisplayName();
    }

    public String getKey() {
        return _key;
    }

    public void setKey(String key) {
        this._key = key;
    }

    public boolean getDefault() {
        return _default;
    }

    public void setDefault(boolean aDefault) {
        this._default = aDefault;
    }

    public String getLocale() {
        return _locale;
    }

    public void setLocale(String locale) {
        this._locale = locale;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public void setDisplayName(String displayName) {
        this._displayName = displayName;
    }

    /**
     * Copying the lazy collection reads its rows. A null collection gives an empty list, and
     * adding to or removing from the returned list does not change the stored elements.
     */
    public List<StoreElement> getStoreElements() {

        List<StoreElement> storeElements = new ArrayList<StoreElement>();

        if (_storeElementInfoList != null)
        {
            storeElements = new ArrayList<StoreElement>(_storeElementInfoList);
        }

        return storeElements;
    }

    @Override
    public String toString() {
        return "{StoreModel - id:"+_key+"}";
    }
}
