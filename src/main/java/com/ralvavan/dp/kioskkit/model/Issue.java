package com.ralvavan.dp.kioskkit.model;

import android.text.TextUtils;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.utils.JSONUtils;
import com.google.gson.Gson;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@DatabaseTable(tableName = Issue.DB_TABLE_NAME)
public class Issue implements Serializable
{
    public static final String DB_TABLE_NAME = "Issue";

    public static final String ID_FIELD_NAME = "id";
    public static final String NUMBER_FIELD_NAME = "numberState";
    public static final String NAME_FIELD_NAME = "name";
    public static final String PRICE_FIELD_NAME = "price";
    public static final String READDATE_FIELD_NAME = "readDate";
    public static final String READ_FIELD_NAME = "read";
    /**
     * The column name is spelled exactly as the existing schema expects. Correcting the spelling
     * would rename the column.
     */
    public static final String BUYING_FIELD_NAME = "buuyingState";
    public static final String MANIFEST_FIELD_NAME = "manifest";
    public static final String DESCRIPTION_FIELD_NAME = "description";
    public static final String PUBLICATIONDATE_FIELD_NAME = "publicationDate";
    public static final String VERSION_FIELD_NAME = "version";
    public static final String KIND_FIELD_NAME = "kind";
    public static final String TYPE_FIELD_NAME = "type";
    public static final String METADATA_FIELD_NAME = "metadata";
    public static final String DOWNLOADDATE_FIELD_NAME = "downloadDate";
    public static final String SKU_FIELD_NAME = "sku";
    public static final String TEST_FIELD_NAME = "test";
    public static final String ACQUIRED_FIELD_NAME = "acquired";
    public static final String ACQUIRABLEVIASUBSCRIPTION_FIELD_NAME = "acquirableViaSubscription";
    public static final String AVAILABLE_FIELD_NAME = "available";
    public static final String INLIBRARY_FIELD_NAME = "inLibrary";
    public static final String COVER_ID_FIELD_NAME = "coverId";
    public static final String COVER_IDS_FIELD_NAME = "coverIds";
    public static final String SUMMARY_ID_FIELD_NAME = "summaryId";
    public static final String SUMMARY_IDS_FIELD_NAME = "summaryIds";
    public static final String THUMBNAIL_ID_FIELD_NAME = "thumbnailId";
    public static final String THUMBNAIL_IDS_FIELD_NAME = "thumbnailIds";
    public static final String PREVIEW_ID_FIELD_NAME = "previewId";
    public static final String PREVIEW_IDS_FIELD_NAME = "previewIds";
    public static final String SOURCES_FIELD_NAME = "sources";

    /**
     * Fixed serialVersionUID, so serialized Issue instances stay readable while fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true, columnName = ID_FIELD_NAME, dataType = DataType.STRING)
    protected String _id;

    @DatabaseField(columnName = NAME_FIELD_NAME, dataType = DataType.STRING)
    protected String _name;

    @DatabaseField(columnName = PRICE_FIELD_NAME, dataType = DataType.STRING)
    protected String _price;

    @DatabaseField(columnName = READ_FIELD_NAME, dataType = DataType.BOOLEAN)
    protected boolean _read;

    @DatabaseField(columnName = BUYING_FIELD_NAME, dataType = DataType.BOOLEAN)
    protected boolean _isBuying = false;

    /**
     * Stored as a foreign key to Title. With foreignAutoRefresh, reading an Issue also loads its
     * Title row.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    protected Title _title;

    /**
     * DATE_LONG stores the date as epoch milliseconds in a numeric column.
     */
    @DatabaseField(columnName = READDATE_FIELD_NAME, dataType = DataType.DATE_LONG)
    protected Date _readDate;

    @DatabaseField(columnName = DESCRIPTION_FIELD_NAME, dataType = DataType.STRING)
    protected String _description;

    @DatabaseField(columnName = PUBLICATIONDATE_FIELD_NAME, dataType = DataType.DATE_LONG)
    protected Date _publicationDate;

    @DatabaseField(columnName = METADATA_FIELD_NAME, dataType = DataType.STRING)
    protected String _metadata;

    /**
     * Parsed form of _metadata, built lazily by getMetaDatas. setMetaData sets it back to null so
     * the next call parses again.
     */
    protected HashMap<String, Object> _metadatas;

    @DatabaseField(columnName = COVER_IDS_FIELD_NAME, dataType = DataType.STRING)
    protected String _coverIds;

    /**
     * Cache filled by getCoverIds. setCoverIds does not reset it, so once built it keeps the list
     * it was first parsed from.
     */
    protected List<String> _coverIdsList;

    @DatabaseField(columnName = SUMMARY_IDS_FIELD_NAME, dataType = DataType.STRING)
    protected String _summaryIds;

    protected List<String> _summaryIdsList;

    @DatabaseField(columnName = THUMBNAIL_IDS_FIELD_NAME, dataType = DataType.STRING)
    protected String _thumbnailIds;

    protected List<String> _thumbnailIdsList;

    @DatabaseField(columnName = PREVIEW_IDS_FIELD_NAME, dataType = DataType.STRING)
    protected String _previewIds;

    protected List<String> _previewIdsList;

    @DatabaseField(columnName = COVER_ID_FIELD_NAME, dataType = DataType.STRING)
    protected String _coverId;

    @DatabaseField(columnName = SUMMARY_ID_FIELD_NAME, dataType = DataType.STRING)
    protected String _summaryId;

    @DatabaseField(columnName = THUMBNAIL_ID_FIELD_NAME, dataType = DataType.STRING)
    protected String _thumbnailId;

    @DatabaseField(columnName = PREVIEW_ID_FIELD_NAME, dataType = DataType.STRING)
    protected String _previewId;

    @DatabaseField(columnName = VERSION_FIELD_NAME, dataType = DataType.STRING)
    protected String _version;

    @DatabaseField(columnName = KIND_FIELD_NAME, dataType = DataType.STRING)
    protected String _kind;

    /**
     * Stores the int code of ConnectionGlobals.IssueAvailability rather than the enum.
     * getAvailability maps the code back to the enum.
     */
    @DatabaseField(columnName = AVAILABLE_FIELD_NAME, dataType = DataType.INTEGER)
    protected int _availability;

    @DatabaseField(columnName = TYPE_FIELD_NAME, dataType = DataType.STRING)
    protected String _type;

    @DatabaseField(columnName = SKU_FIELD_NAME, dataType = DataType.STRING)
    protected String _sku;

    @DatabaseField(columnName = NUMBER_FIELD_NAME, dataType = DataType.STRING)
    protected String _number;

    @DatabaseField(columnName = TEST_FIELD_NAME, dataType = DataType.BOOLEAN)
    protected boolean _test;

    @DatabaseField(columnName = MANIFEST_FIELD_NAME, dataType = DataType.STRING)
    protected String _manifest;

    // acquirable parameters
    @DatabaseField(columnName = ACQUIRED_FIELD_NAME, dataType = DataType.BOOLEAN)
    protected boolean _acquired;

    @DatabaseField(columnName = INLIBRARY_FIELD_NAME, dataType = DataType.BOOLEAN)
    protected boolean _inLibrary;

    @DatabaseField(columnName = ACQUIRABLEVIASUBSCRIPTION_FIELD_NAME, dataType = DataType.BOOLEAN)
    protected boolean _acquirableViaSubscription;

    /**
     * An eager foreign collection, so the Source rows are loaded together with the Issue.
     */
    @ForeignCollectionField(columnName = SOURCES_FIELD_NAME, eager = true)
    protected ForeignCollection<Source> _sources;

    /**
     * @return the id
     */
    public String getId()
    {
        return _id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(String id)
    {
        this._id = id;
    }

    /**
     * @return the name
     */
    public String getName()
    {
        return _name;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name)
    {
        this._name = name;
    }

    /**
     * @return the description
     */
    public String getDescription()
    {
        return _description;
    }

    /**
     * @param description
     *            the description to set
     */
    public void setDescription(String description)
    {
        this._description = description;
    }

    /**
     * @return the publicationDate
     */
    public Date getPublicationDate()
    {
        return _publicationDate;
    }

    /**
     * @param publicationDate
     *            the publicationDate to set
     */
    public void setPublicationDate(Date publicationDate)
    {
        this._publicationDate = publicationDate;
    }

    /**
     * @return the version
     */
    public String getVersion()
    {
        return _version;
    }

    /**
     * @param version
     *            the version to set
     */
    public void setVersion(String version)
    {
        this._version = version;
    }

    /**
     * @return the type
     */
    public String getType()
    {
        return _type;
    }

    /**
     * @return the sku
     */
    public String getSku()
    {
        return _sku;
    }

    /**
     * @return the price
     */
    public String getPrice()
    {
        return _price;
    }

    /**
     * @return the metaData
     */
    public String getMetaData()
    {
        return _metadata;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(String type)
    {
        this._type = type;
    }

    /**
     * @param sku
     *            the sku to set
     */
    public void setSku(String sku)
    {
        this._sku = sku;
    }

    /**
     * @param price
     *            the price to set
     */
    public void setPrice(String price)
    {
        this._price = price;
    }

    /**
     * @return the test
     */
    public boolean isTest()
    {
        return _test;
    }

    /**
     * @param test
     *            the test to set
     */
    public void setTest(boolean test)
    {
        this._test = test;
    }

    /**
     * @return the acquired
     */
    public boolean isAcquired()
    {
        return _acquired;
    }

    /**
     * @param acquired
     *            the acquired to set
     */
    public void setAcquired(boolean acquired)
    {
        this._acquired = acquired;
    }

    /**
     * @return the inLibrary
     */
    public boolean isInLibrary()
    {
        return _inLibrary;
    }

    /**
     * @param inLibrary
     *            the inLibrary to set
     */
    public void setInLibrary(boolean inLibrary)
    {
        this._inLibrary = inLibrary;
    }

    /**
     * @return the acquirableViaSubscription
     */
    public boolean isAcquirableViaSubscription()
    {
        return _acquirableViaSubscription;
    }

    /**
     * @param acquirableViaSubscription
     *            the acquirableViaSubscription to set
     */
    public void setAcquirableViaSubscription(boolean acquirableViaSubscription)
    {
        this._acquirableViaSubscription = acquirableViaSubscription;
    }

    /**
     * @param availability
     *            the availability to set
     */
    public void setAvailability(ConnectionGlobals.IssueAvailability availability)
    {
        // Converts the enum to its int code. A null availability throws here.
        this._availability = availability.getIssueAvailability();
    }

    /**
     * @param availability
     *            the availability to set
     */
    public void setAvailability(int availability)
    {
        this._availability = availability;
    }

    /**
     * @return the availability
     */
    public ConnectionGlobals.IssueAvailability getAvailability()
    {
        // The stored int is turned back into the enum on every call. The result for an unknown
        // code depends on IssueAvailability.getIssueAvailability.
        return ConnectionGlobals.IssueAvailability.getIssueAvailability(_availability);
    }

    /**
     * Return if availability state is {@link ConnectionGlobals.IssueAvailability#ReadyForSale}
     * 
     * @return true if available, false otherwise
     */
    public boolean isAvailable()
    {
        // Compares raw codes, so this is true only when the stored int equals the ReadyForSale
        // code.
        return (_availability == ConnectionGlobals.IssueAvailability.ReadyForSale.getIssueAvailability());
    }

    /**
     * @return the manifest
     */
    public String getManifest()
    {
        return _manifest;
    }

    /**
     * @param manifest
     *            the manifest to set
     */
    public void setManifest(String manifest)
    {
        this._manifest = manifest;
    }

    /**
     * @return the read
     */
    public boolean isRead()
    {
        return _read;
    }

    /**
     * @param read
     *            the read to set
     */
    public void setRead(boolean read)
    {
        this._read = read;
    }

    /**
     * @return the read date
     */
    public Date getReadDate()
    {
        return _readDate;
    }

    /**
     * @param readDate
     *            the read date to set
     */
    public void setReadDate(Date readDate)
    {
        this._readDate = readDate;
    }

    /**
     * @return the serialversionuid
     */
    public static long getSerialversionuid()
    {
        // Static accessor; it returns the same constant for every instance.
        return serialVersionUID;
    }

    /**
     * @return title
     */
    public Title getTitle()
    {
        return _title;
    }

    /**
     * @param title
     *            : Title to set
     */
    public void setTitle(Title title)
    {
        this._title = title;
    }

    public String getNumber()
    {
        return _number;
    }

    public void setNumber(String number)
    {
        this._number = number;
    }

    public boolean isFree()
    {
        // An issue counts as free when its sku is null or empty. Any non-empty sku, even
        // whitespace, makes it paid.
        return (TextUtils.isEmpty(_sku));
    }

    /**
     * @param metadata
     *            the metaData to set
     */
    public void setMetaData(String metadata)
    {
        // The cached map is cleared first so getMetaDatas cannot return data parsed from the
        // previous string.
        this._metadatas = null;
        this._metadata = metadata;
    }

    /**
     * @param isBuying
     *            the isBuying value to set
     */
    public void setBuying(boolean isBuying)
    {
        this._isBuying = isBuying;
    }

    /**
     * @return boolean if buying
     */
    public boolean isBuying()
    {
        return this._isBuying;
    }

    /**
     * @return the kind
     */
    @Deprecated
    public String getKind()
    {
        return _kind;
    }

    /**
     * @param kind
     *            the kind to set
     */
    @Deprecated
    public void setKind(String kind)
    {
        this._kind = kind;
    }

    /**
     * @return the coverId
     */
    public String getCoverId()
    {
        return _coverId;
    }

    /**
     * @param coverId
     *            the coverId to set
     */
    public void setCoverId(String coverId)
    {
        this._coverId = coverId;
    }

    /**
     * @param _coverIds
     *            : coverIds to set
     */
    public void setCoverIds(String _coverIds)
    {
        this._coverIds = _coverIds;
    }

    /**
     * @return the summaryId
     */
    public String getSummaryId()
    {
        return _summaryId;
    }

    /**
     * @param summaryId
     *            the summaryId to set
     */
    public void setSummaryId(String summaryId)
    {
        this._summaryId = summaryId;
    }

    /**
     * @param _summaryIds
     *            : summaryIds to set
     */
    public void setSummaryIds(String _summaryIds)
    {
        this._summaryIds = _summaryIds;
    }

    /**
     * @return the thumbnailId
     */
    public String getThumbnailId()
    {
        return _thumbnailId;
    }

    /**
     * @param thumbnailId
     *            the thumbnailId to set
     */
    public void setThumbnailId(String thumbnailId)
    {
        this._thumbnailId = thumbnailId;
    }

    /**
     * @param _thumbnailIds
     *            : thumbnailIds to set
     */
    public void setThumbnailIds(String _thumbnailIds)
    {
        this._thumbnailIds = _thumbnailIds;
    }

    /**
     * @return the previewId
     */
    public String getPreviewId()
    {
        return _previewId;
    }

    /**
     * @param previewId
     *            the previewId to set
     */
    public void setPreviewId(String previewId)
    {
        this._previewId = previewId;
    }

    /**
     * @param _previewIds
     *            : previewIds to set
     */
    public void setPreviewIds(String _previewIds)
    {
        this._previewIds = _previewIds;
    }

    /**
     * @return metadatas as a Map of String
     */
    public HashMap<String, Object> getMetaDatas()
    {
        // Parsing happens once per instance and the result is reused. The literal text "null", in
        // any case, gives an empty map instead of a parse.
        if (_metadatas == null)
        {
            if (!getMetaData().equalsIgnoreCase("null"))
            {
                _metadatas = JSONUtils.dictionaryWithJSONString(getMetaData());
            }
            else
            {
                _metadatas = new HashMap<String, Object>();
            }
        }
        return _metadatas;
    }

    /**
     * @return coverIds as a String
     */
    public String getCoverIdsDatas()
    {
        return _coverIds;
    }

    /**
     * @return thumbnailIds as a String
     */
    public String getThumbnailIdsDatas()
    {
        return _thumbnailIds;
    }

    /**
     * @return summaryIds as a String
     */
    public String getSummaryIdsDatas()
    {
        return _summaryIds;
    }

    /**
     * @return previewIds as a String
     */
    public String getPreviewIdsDatas()
    {
        return _previewIds;
    }

    /**
     * @return coverIds as a List of String
     */
    public List<String> getCoverIds()
    {
        if (_coverIdsList == null)
        {
            // This branch depends on the _coverIds text. A value of "null" gives an empty list.
            if (_coverIds != null && !_coverIds.equalsIgnoreCase("null"))
            {
                _coverIdsList = JSONUtils.createListFromJsonArray(_coverIds);
            }
            else
            {
                _coverIdsList = new ArrayList<String>();
            }
        }
        return _coverIdsList;
    }

    /**
     * @return thumbnailIds as a List of String
     */
    public List<String> getThumbnailIds()
    {
        if (_thumbnailIdsList == null)
        {
            // Same rule as getCoverIds, applied to the thumbnail ids.
            if (_thumbnailIds != null && !_thumbnailIds.equalsIgnoreCase("null"))
            {
                _thumbnailIdsList = JSONUtils.createListFromJsonArray(_thumbnailIds);
            }
            else
            {
                _thumbnailIdsList = new ArrayList<String>();
            }
        }
        return _thumbnailIdsList;
    }

    /**
     * @return summaryIds as a List of String
     */
    public List<String> getSummaryIds()
    {
        if (_summaryIdsList == null)
        {
            // Same rule as getCoverIds, applied to the summary ids.
            if (_summaryIds != null && !_summaryIds.equalsIgnoreCase("null"))
            {
                _summaryIdsList = JSONUtils.createListFromJsonArray(_summaryIds);
            }
            else
            {
                _summaryIdsList = new ArrayList<String>();
            }
        }
        return _summaryIdsList;
    }

    /**
     * @return previewIds as a List of String
     */
    public List<String> getPreviewIds()
    {
        if (_previewIdsList == null)
        {
            // Same rule as getCoverIds, applied to the preview ids.
            if (_previewIds != null && !_previewIds.equalsIgnoreCase("null"))
            {
                _previewIdsList = JSONUtils.createListFromJsonArray(_previewIds);
            }
            else
            {
                _previewIdsList = new ArrayList<String>();
            }
        }
        return _previewIdsList;
    }

    public ForeignCollection<Source> getForeignSources()
    {
        return _sources;
    }

    public void setSources(ForeignCollection<Source> sources)
    {
        this._sources = sources;
    }

    @Override
    public String toString()
    {
        return "[Issue id=" + _id + ", name=" + _name + ", " + " price=" + _price + ", read=" + _read + ", readDate="
                + _readDate + "]";
    }

    @Override
    public int hashCode()
    {
        // The hash combines the table name with the id, so _id must be set before the hash is
        // used. A null id throws.
        return DB_TABLE_NAME.hashCode() + _id.hashCode();
    }

    /**
     * Get issue From IssueInfo
     * 
     * @param issueInfo
     * @param title
     * @param gson
     * @return the issue
     */
    public static Issue getIssueFromIssueInfo(IssueInfo issueInfo, Title title, Gson gson)
    {
        // Builds a fresh Issue from server data. Local state such as read, readDate, buying,
        // manifest, price and kind is left at its defaults, so a caller that wants to keep that
        // state must copy it over separately.
        Issue issue = new Issue();
        // The enum overload is used, so issueInfo.getAvailability must not return null.
        issue.setAvailability(issueInfo.getAvailability());
        issue.setAcquired(issueInfo.isAcquired());
        issue.setInLibrary(issueInfo.isInLibrary());
        issue.setAcquirableViaSubscription(issueInfo.isAcquirableViaSubscription());
        issue.setDescription(issueInfo.getDescription());
        issue.setId(issueInfo.getId());
        issue.setName(issueInfo.getName());
        issue.setPublicationDate(issueInfo.getPublicationDate());
        issue.setTest(issueInfo.isTest());

        // The Title is passed in by the caller rather than read from issueInfo. It becomes this
        // issue's foreign key.
        issue.setTitle(title);
        issue.setNumber(issueInfo.getNumber());
        issue.setType(issueInfo.getType());
        issue.setSku(issueInfo.getSku());
        issue.setVersion(issueInfo.getVersion());

        // gson
        issue.setMetaData(gson.toJson(issueInfo.getMetadata()));

        // Each single id is copied as-is. The matching id collections are stored as the strings
        // returned by gson.toJson, and the list getters parse them back lazily.
        issue.setCoverId(issueInfo.getCoverId());
        issue.setCoverIds(gson.toJson(issueInfo.getCoverIds()));
        issue.setPreviewId(issueInfo.getPreviewId());
        issue.setPreviewIds(gson.toJson(issueInfo.getPreviewIds()));
        issue.setThumbnailId(issueInfo.getThumbnailId());
        issue.setThumbnailIds(gson.toJson(issueInfo.getThumbnailIds()));
        issue.setSummaryId(issueInfo.getSummaryId());
        issue.setSummaryIds(gson.toJson(issueInfo.getSummaryIds()));

        return issue;
    }

}
