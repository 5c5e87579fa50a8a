/*
 * Maps a FeaturedItemInfo onto one database row through ORMLite annotations, with each annotated
 * field bound to the column named by a constant. The copying constructor reads every value from
 * the info object once, while the no-arg constructor leaves fields at defaults for ORMLite or
 * callers to fill. The info's free-form map is wrapped in the inner InfoSerializable holder and
 * stored as a single serialized column. After construction, setters can change only the index,
 * link type, media type, enabled flag and image source; other values come only from the source
 * info or the database.
 */
package com.ralvavan.dp.kioskkit.model;

import com.ralvavan.dp.connection.model.FeaturedItemInfo;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * DB POJO of FeaturedItemInfo
 * 
 * 
 */
@DatabaseTable(tableName = FeaturedItem.DB_TABLE_NAME)
public class FeaturedItem implements Serializable
{
    public static final String DB_TABLE_NAME = "FeaturedItem";

    public static final String ID_FIELD_NAME = "id";
    public static final String ITEM_ID_FIELD_NAME = "item_id";
    public static final String KEY_FIELD_NAME = "key";
    public static final String DATA_FIELD_NAME = "data";
    public static final String INTERNAL_ID_FIELD_NAME = "internalId";
    /**
     * This column name contains a space, so any hand-written SQL must quote it.
     */
    public static final String PUBLIC_IDENTIFIER_FIELD_NAME = "public identifier";
    public static final String START_DATE_FIELD_NAME = "start_date";
    public static final String END_DATE_FIELD_NAME = "end_date";
    public static final String INDEX_FIELD_NAME = "index";
    public static final String ENABLED_FIELD_NAME = "enabled";
    public static final String LINK_TYPE_FIELD_NAME = "link_type";
    public static final String LINK_SOURCE_FIELD_NAME = "link_source";
    public static final String MEDIA_TYPE_FIELD_NAME = "media_type";
    public static final String MEDIA_SOURCE_FIELD_NAME = "media_source";
    public static final String IMAGE_SOURCE_FIELD_NAME = "image_source";
    public static final String IMAGE_PHONE_LD_SOURCE_FIELD_NAME = "image_phone_ld_source";
    public static final String IMAGE_PHONE_HD_SOURCE_FIELD_NAME = "image_phone_hd_source";
    public static final String IMAGE_TABLET_LD_SOURCE_FIELD_NAME = "image_tablet_ld_source";
    public static final String IMAGE_TABLET_HD_SOURCE_FIELD_NAME = "image_tablet_hd_source";

    /**
     * Marked id = true, so ORMLite uses this column for lookups, updates and deletes; an item made
     * with the no-arg constructor keeps "" until a value is assigned.
     */
    @DatabaseField(id = true, columnName = ID_FIELD_NAME, dataType = DataType.STRING)
    protected String _id = "";

    /**
     * Written as Java-serialized bytes; every value in the map must itself be Serializable or
     * writing the row fails. Because InfoSerializable is an inner (non-static) class, it carries a
     * reference to its FeaturedItem, so that item is serialized along with it.
     */
    @DatabaseField(columnName = DATA_FIELD_NAME, dataType = DataType.SERIALIZABLE)
    private InfoSerializable _infos;

    @DatabaseField(columnName = KEY_FIELD_NAME, dataType = DataType.STRING)
    protected String _key;

    @DatabaseField(columnName = ITEM_ID_FIELD_NAME, dataType = DataType.STRING)
    protected String _itemId;

    @DatabaseField(columnName = PUBLIC_IDENTIFIER_FIELD_NAME, dataType = DataType.STRING)
    protected String _publicIdentifier;

    @DatabaseField(columnName = START_DATE_FIELD_NAME, dataType = DataType.DATE)
    protected Date _startDate;

    @DatabaseField(columnName = END_DATE_FIELD_NAME, dataType = DataType.DATE)
    protected Date _endDate;

    /**
     * A primitive, so an item built without an info object has index 0 until setIndex is called.
     */
    @DatabaseField(columnName = INDEX_FIELD_NAME, dataType = DataType.INTEGER)
    protected int _index;

    @DatabaseField(columnName = ENABLED_FIELD_NAME, dataType = DataType.BOOLEAN)
    protected boolean _isEnabled;

    /**
     * ENUM_STRING stores the enum constant's name, so renaming a FeaturedItemLinkType constant
     * leaves older rows holding a name that no longer matches; the same holds for the media type
     * column.
     */
    @DatabaseField(columnName = LINK_TYPE_FIELD_NAME, dataType = DataType.ENUM_STRING)
    protected FeaturedItemInfo.FeaturedItemLinkType _linkType;

    @DatabaseField(columnName = LINK_SOURCE_FIELD_NAME, dataType = DataType.STRING)
    protected String _linkSrc;

    @DatabaseField(columnName = MEDIA_TYPE_FIELD_NAME, dataType = DataType.ENUM_STRING)
    protected FeaturedItemInfo.FeaturedItemMediaType _mediaType;

    @DatabaseField(columnName = MEDIA_SOURCE_FIELD_NAME, dataType = DataType.STRING)
    protected String _mediaSrc;

    @DatabaseField(columnName = IMAGE_SOURCE_FIELD_NAME, dataType = DataType.STRING)
    protected String _imageSource;

    @DatabaseField(columnName = IMAGE_PHONE_LD_SOURCE_FIELD_NAME, dataType = DataType.STRING)
    protected String _imagePhoneLdSource;

    @DatabaseField(columnName = IMAGE_PHONE_HD_SOURCE_FIELD_NAME, dataType = DataType.STRING)
    protected String _imagePhoneHdSource;

    @DatabaseField(columnName = IMAGE_TABLET_LD_SOURCE_FIELD_NAME, dataType = DataType.STRING)
    protected String _imageTabletLdSource;

    @DatabaseField(columnName = IMAGE_TABLET_HD_SOURCE_FIELD_NAME, dataType = DataType.STRING)
    protected String _imageTabletHdSource;

    /**
     * Empty Constructor
     */
    public FeaturedItem()
    {
        // Gives a freshly built item a non-null holder with an empty map; when ORMLite loads a row
        // it replaces this with the deserialized column value.
        _infos = new InfoSerializable();
    }

    /**
     * Constructor
     * 
     * @param featuredItemInfo
     */
    public FeaturedItem(FeaturedItemInfo featuredItemInfo)
    {
        // Throws NullPointerException if featuredItemInfo is null, because the first getter call
        // dereferences it.
        this._id = featuredItemInfo.getId();
        this._key = featuredItemInfo.getKey();
        this._itemId = featuredItemInfo.getItemId();
        this._publicIdentifier = featuredItemInfo.getPublicIdentifier();
        this._startDate = featuredItemInfo.getStartDate();
        this._endDate = featuredItemInfo.getEndDate();
        this._index = featuredItemInfo.getIndex();
        this._isEnabled = featuredItemInfo.isEnabled();
        this._linkType = featuredItemInfo.getLinkType();
        this._linkSrc = featuredItemInfo.getLinkSource();
        this._mediaType = featuredItemInfo.getMediaType();
        this._mediaSrc = featuredItemInfo.getMediaSrc();

        // The generic image source and the four phone/tablet, ld/hd variants are copied
        // independently; nothing here chooses between them or fills one from another.
        this._imageSource = featuredItemInfo.getImageSource();
        this._imagePhoneLdSource = featuredItemInfo.getPhoneLdImageSource();
        this._imagePhoneHdSource = featuredItemInfo.getPhoneHdImageSource();
        this._imageTabletLdSource = featuredItemInfo.getTabletLdImageSource();
        this._imageTabletHdSource = featuredItemInfo.getTabletHdImageSource();

        // setData keeps the map object returned by getInfo rather than a copy, so later changes to
        // that map show up here; if getInfo returns null, the holder's map becomes null.
        this._infos = new InfoSerializable();
        this._infos.setData(featuredItemInfo.getInfo());
    }

    // Getters And Setters

    /**
     * @return the id
     */
    public String getId()
    {
        // Returns "" for an item built with the no-arg constructor and never filled.
        return _id;
    }

    /**
     * @return the public identifier
     */
    public String getPublicIdentifier()
    {
        return _publicIdentifier;
    }

    /**
     * @return the start date
     */
    public Date getStartDate()
    {
        return _startDate;
    }

    /**
     * @return the end date
     */
    public Date getEndDate()
    {
        return _endDate;
    }

    /**
     * @param the index
     */
    public void setIndex(int index)
    {
        // Changes only the in-memory field; the new value reaches the database only when the item
        // is written back through its DAO.
        _index = index;
    }

    /**
     * @return the index
     */
    public int getIndex()
    {
        return _index;
    }

    /**
     * @param the link type
     */
    public void setLinkType(FeaturedItemInfo.FeaturedItemLinkType linkType)
    {
        _linkType = linkType;
    }

    /**
     * @return the link type
     */
    public FeaturedItemInfo.FeaturedItemLinkType getLinkType()
    {
        return _linkType;
    }

    /**
     * @return the link source
     */
    public String getLinkSource()
    {
        return _linkSrc;
    }

    /**
     * @param the media type
     */
    public void setMediaType(FeaturedItemInfo.FeaturedItemMediaType mediaType)
    {
        _mediaType = mediaType;
    }

    /**
     * @return the media type
     */
    public FeaturedItemInfo.FeaturedItemMediaType getMediaType()
    {
        return _mediaType;
    }

    /**
     * @return the media source
     */
    public String getMediaSrc()
    {
        return _mediaSrc;
    }

    /**
     * @return the item id
     */
    public String getItemId()
    {
        return _itemId;
    }

    /**
     * @param the enabled state
     */
    public void setEnabled(boolean enabled)
    {
        // Like the other setters, this affects storage only after the item is saved again.
        this._isEnabled = enabled;
    }

    /**
     * @return true if enabled, false if disabled
     */
    public boolean isEnabled()
    {
        return _isEnabled;
    }

    /**
     * @return the image source
     */
    public String getImageSource()
    {
        return _imageSource;
    }

    /**
     * @param url the image source to set
     */
    public void setImageSource(String url)
    {
        // Replaces only the generic image source; the four device-specific sources keep their
        // values.
        _imageSource = url;
    }

    /**
     * @return the image phone ld source
     */
    public String getPhoneLdImageSource()
    {
        return _imagePhoneLdSource;
    }

    /**
     * @return the image phone hd source
     */
    public String getPhoneHdImageSource()
    {
        return _imagePhoneHdSource;
    }

    /**
     * @return the image tablet ld source
     */
    public String getTabletLdImageSource()
    {
        return _imageTabletLdSource;
    }

    /**
     * @return the image tablet hd source
     */
    public String getTabletHdImageSource()
    {
        return _imageTabletHdSource;
    }

    // Utils

    @Override
    public String toString()
    {
        // Only the id is shown, so two items with the same id look identical in logs even if their
        // other fields differ.
        return "{FeaturedItem - id:" + _id + "}";
    }

    // Serializable Object Class
    protected class InfoSerializable implements Serializable
    {
        /**
         * Starts as an empty HashMap, so getData is non-null unless setData was given null.
         */
        private Map<String, Object> _data = new HashMap<String, Object>();

        /**
         * Constructor
         * 
         */
        public InfoSerializable()
        {
        }

        public Map<String, Object> getData()
        {
            return _data;
        }

        public void setData(Map<String, Object> data)
        {
            // Stores the given reference directly, so the caller and the holder share one map.
            this._data = data;
        }
    }

}
