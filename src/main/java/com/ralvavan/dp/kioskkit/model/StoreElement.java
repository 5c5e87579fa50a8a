/*
 * Maps one element of a store model to a row of the StoreElement table through ORMLite. It holds
 * an id, a type and a foreign link to the owning StoreModel, and StoreModel's lazy collection of
 * elements is read back through that link. A row is built either by ORMLite, through the no-arg
 * constructor, or from a StoreElementInfo together with its owning model.
 */
package com.ralvavan.dp.kioskkit.model;

import com.ralvavan.dp.connection.model.StoreElementInfo;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = StoreElement.DB_TABLE_NAME)
public class StoreElement implements Serializable{

    public static final String DB_TABLE_NAME ="StoreElement";

    public static final String ID_FIELD_NAME ="id";
    public static final String TYPE_FIELD_NAME ="type";

    /**
     * The id alone is the primary key, so two elements with the same id under different store
     * models would map to the same row.
     */
    @DatabaseField(
            columnName = ID_FIELD_NAME,
            dataType = DataType.STRING,
            id = true)
    protected String _id;

    @DatabaseField(
            columnName = TYPE_FIELD_NAME,
            dataType = DataType.ENUM_STRING)
    protected StoreElementInfo.StoreElementType _type;

    /**
     * The link that StoreModel's foreign collection uses to find its elements; it is
     * auto-refreshed when an element is read.
     */
    @DatabaseField(
    		foreign = true, foreignAutoRefresh = true)
    private StoreModel _storeModel;

    public StoreElement() {
        super();
        this._id = "";
        // UNKNOWN is only a default; ORMLite overwrites it with the stored value.
        this._type = StoreElementInfo.StoreElementType.UNKNOWN;
    }

    public StoreElement(StoreModel storeModel, StoreElementInfo storeElementInfo)
    {
        this._storeModel = storeModel;
        this._id = storeElementInfo.getId();
        this._type = storeElementInfo.getType();
    }

    public StoreModel getStoreModel() {
        return _storeModel;
    }

    public void setStoreModel(StoreModel storeModel) {
        this._storeModel = storeModel;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    public StoreElementInfo.StoreElementType getType() {
        return _type;
    }

    public void setType(StoreElementInfo.StoreElementType type) {
        this._type = type;
    }

    @Override
    public String toString() {
        return "{StoreElement - id:"+this._id+" type:"+this._type+"}";
    }
}
