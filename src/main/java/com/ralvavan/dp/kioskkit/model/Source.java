/*
 * Maps one downloadable source of an Issue to a row of the Source table through ORMLite. The
 * primary key _internalId joins the issue id and the source id, so the same source id can be
 * stored once for each issue. The SourceInfo constructor builds a row from connection data, the
 * copy constructor rebuilds one from another Source, and the no-arg constructor fills defaults.
 * The list of ZavePart objects is kept in a single serialized column through the nested
 * ZavePartsSerializable wrapper.
 */
package com.ralvavan.dp.kioskkit.model;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.utils.zave.ZavePart;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = Source.DB_TABLE_NAME)
public class Source implements Serializable{

    public static final String DB_TABLE_NAME ="Source";

    public static final String ID_FIELD_NAME ="id";
    public static final String INTERNAL_ID_FIELD_NAME ="internal_id";
    public static final String VERSION_FIELD_NAME ="zave_version";
    public static final String URL_FIELD_NAME ="url";
    public static final String TEST_FIELD_NAME ="test";
    public static final String HASH_FIELD_NAME ="hash";
    public static final String HASH_UBIH_FIELD_NAME ="hash_ubih";
    public static final String TYPE_FIELD_NAME ="type";
    public static final String KIND_FIELD_NAME ="kind";
    public static final String SCREEN_DENSITY_FIELD_NAME ="screen_density";
    public static final String SCREEN_SIZE_FIELD_NAME ="screen_size";
    public static final String RESOLUTION_FIELD_NAME ="resolution";
    public static final String FILE_SIZE_FIELD_NAME ="file_size";
    public static final String MANIFEST_ID_FIELD_NAME ="manifest_id";

    public static final String ZAVE_PARTS_FIELD_NAME = "zave_parts";

    /**
     * Starts at -1 in the no-arg constructor, which marks a version that has not been set yet.
     */
    @DatabaseField(
            columnName = VERSION_FIELD_NAME,
            dataType = DataType.INTEGER)
    public int _version;

    @DatabaseField(
            columnName = URL_FIELD_NAME,
            dataType = DataType.STRING)
    public String _url;

    @DatabaseField(
            columnName = TEST_FIELD_NAME,
            dataType = DataType.BOOLEAN)
    protected boolean _test;

    @DatabaseField(
            columnName = HASH_FIELD_NAME,
            dataType = DataType.STRING)
    protected String _hash;
    
    /**
     * Set only by the constructors; there is no setter for it.
     */
    @DatabaseField(
            columnName = HASH_UBIH_FIELD_NAME,
            dataType = DataType.STRING)
    protected String _hashUBIH;

    /**
     * ENUM_STRING stores the constant's name, not its ordinal, so reordering constants is
     * harmless, but renaming one breaks the match with rows already stored.
     */
    @DatabaseField(
            columnName = TYPE_FIELD_NAME,
            dataType = DataType.ENUM_STRING)
    public SourceInfo.SourceType _type;

    @DatabaseField(
            columnName = KIND_FIELD_NAME,
            dataType = DataType.ENUM_STRING)
    public SourceInfo.SourceKind _kind;

    @DatabaseField(
            columnName = SCREEN_DENSITY_FIELD_NAME,
            dataType = DataType.ENUM_STRING)
    protected SourceInfo.SourceScreenDensity _screenDensity;

    @DatabaseField(
            columnName = SCREEN_SIZE_FIELD_NAME,
            dataType = DataType.ENUM_STRING)
    protected SourceInfo.SourceScreenSize _screenSize;

    @DatabaseField(
            columnName = RESOLUTION_FIELD_NAME,
            dataType = DataType.STRING)
    protected String _resolution;

    /**
     * Starts at -1 in the no-arg constructor, just like _version.
     */
    @DatabaseField(
            columnName = FILE_SIZE_FIELD_NAME,
            dataType = DataType.LONG)
    protected long _fileSize;

    @DatabaseField(
            columnName = MANIFEST_ID_FIELD_NAME,
            dataType = DataType.STRING)
    protected String _manifestId;

    /**
     * The wrapper is written with Java serialization into one column; its fixed serialVersionUID
     * keeps stored blobs readable after compatible changes to the class.
     */
    @DatabaseField(
            columnName = ZAVE_PARTS_FIELD_NAME,
            dataType = DataType.SERIALIZABLE)
    public ZavePartsSerializable _parts;

    /**
     * The primary key. The no-arg constructor leaves it null; the other two constructors build it
     * as issue id + "_" + source id.
     */
    @DatabaseField(
            columnName = INTERNAL_ID_FIELD_NAME,
            dataType = DataType.STRING,
            id = true)
    protected String _internalId;
    
    /**
     * Owning issue; it is auto-refreshed on read, and the copy constructor needs it to be
     * non-null.
     */
    @DatabaseField(
    		foreign = true, foreignAutoRefresh = true)
    private Issue _issue;

    /**
     * This is the source's own id, not the table key: the same value can appear in several rows,
     * one per issue.
     */
    @DatabaseField(
            columnName = ID_FIELD_NAME,
            dataType = DataType.STRING)
    public String _id;

    /**
     * Used by ORMLite when it reads rows; these defaults are then overwritten with the stored
     * column values.
     */
    public Source()
    {
        this._id = "";
        this._url = "";
        this._test = false;
        this._hash = "";
        this._hashUBIH = "";
        this._version = -1;
        this._type = SourceInfo.SourceType.CONTENT;
        this._kind = SourceInfo.SourceKind.SINGLE_PART;
        this._screenDensity = SourceInfo.SourceScreenDensity.LDPI;
        this._screenSize = SourceInfo.SourceScreenSize.NORMAL;
        this._resolution = "";
        this._fileSize = -1;
        this._manifestId = "";
        this._parts = new ZavePartsSerializable();
    }
    
    /**
     * Example key: issue id "42" and source id "cover" give _internalId "42_cover". issue must be
     * non-null.
     */
    public Source(Issue issue, SourceInfo sourceInfo)
    {
    	this._internalId = issue.getId() + "_" + sourceInfo.getId();
        this._issue = issue;
        this._id = sourceInfo.getId();
        this._version = sourceInfo.getVersion();
        this._url = sourceInfo.getUrl();
        this._test = sourceInfo.isTest();
        this._hash = sourceInfo.getHash();
        this._hashUBIH = sourceInfo.getHashUBIH();
        this._type = sourceInfo.getType();
        this._kind = sourceInfo.getKind();
        this._screenDensity = sourceInfo.getScreenDensity();
        this._screenSize = sourceInfo.getScreenSize();
        this._resolution = sourceInfo.getResolution();
        this._fileSize = sourceInfo.getFileSize();
        this._manifestId = sourceInfo.getManifestId();
        this._parts = new ZavePartsSerializable();
        // The wrapper keeps the list object that getParts returns; setZaveParts does not copy it.
        this._parts.setZaveParts(sourceInfo.getParts());
    }

    /**
     * Rebuilds the key from the other source's issue and id rather than copying _internalId, so
     * the result follows any setId or setIssue made on the original.
     */
    public Source(Source sourceModel)
    {
        this._internalId = sourceModel.getIssue().getId() + "_" + sourceModel.getId();
        this._issue = sourceModel.getIssue();
        this._id = sourceModel.getId();
        this._version = sourceModel.getVersion();
        this._url = sourceModel.getUrl();
        this._test = sourceModel.isTest();
        this._hash = sourceModel.getHash();
        this._hashUBIH = sourceModel.getHashUBIH();
        this._type = sourceModel.getType();
        this._kind = sourceModel.getKind();
        this._screenDensity = sourceModel.getScreenDensity();
        this._screenSize = sourceModel.getScreenSize();
        this._resolution = sourceModel.getResolution();
        this._fileSize = sourceModel.getFileSize();
        this._manifestId = sourceModel.getManifestId();
        this._parts = new ZavePartsSerializable();
        // getParts returns the original's live list and setZaveParts stores that same reference,
        // so the copy and the original share one parts list.
        this._parts.setZaveParts(sourceModel.getParts());
    }



    public String getInternalId() {
        return _internalId;
    }

    public int getVersion() {
        return _version;
    }

    public void setVersion(int version) {
        this._version = version;
    }

    public SourceInfo.SourceKind getKind() {
        return _kind;
    }

    public void setKind(SourceInfo.SourceKind kind) {
        this._kind = kind;
    }

    public String getHash() {
        return _hash;
    }

    public void setHash(String hash) {
        this._hash = hash;
    }

    public SourceInfo.SourceType getType() {
        return _type;
    }

    public void setType(SourceInfo.SourceType type) {
        this._type = type;
    }

    public boolean isTest() {
        return _test;
    }

    public void setTest(boolean test) {
        this._test = test;
    }

    public String getUrl() {
        return _url;
    }

    public void setUrl(String url) {
        this._url = url;
    }

    public String getManifestId() {
        return _manifestId;
    }

    public void setManifestId(String manifestId) {
        this._manifestId = manifestId;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    /**
     * Returns the wrapper's list itself, so changes to it change this source's parts.
     */
    public List<ZavePart> getParts() {
        return this._parts.getZaveParts();
    }

    public void setParts(List<ZavePart> parts) {
        this._parts.setZaveParts(parts);
    }

    public String getHashUBIH() {
        return _hashUBIH;
    }

    public SourceInfo.SourceScreenDensity getScreenDensity() {
        return _screenDensity;
    }

    public void setScreenDensity(SourceInfo.SourceScreenDensity screenDensity) {
        this._screenDensity = screenDensity;
    }

    public SourceInfo.SourceScreenSize getScreenSize() {
        return _screenSize;
    }

    public void setScreenSize(SourceInfo.SourceScreenSize screenSize) {
        this._screenSize = screenSize;
    }

    public long getFileSize() {
        return _fileSize;
    }

    public void setFileSize(long fileSize) {
        this._fileSize = fileSize;
    }

    public String getResolution() {
        return _resolution;
    }

    public void setResolution(String resolution) {
        this._resolution = resolution;
    }

    public Issue getIssue() {
        return _issue;
    }

    public void setIssue(Issue issue) {
        this._issue = issue;
    }

    @Override
    public String toString() {
        return "{Source - id:"+_id+" version:"+_version+" url:"+_url+" type:"+_type+" kind:"+_kind+"}";
    }

    /**
     * Wrapper that lets the part list be stored in a single SERIALIZABLE column. It starts with an
     * empty list. It holds no source: the blob keeps the parts alone, and the source that blobs
     * written earlier still carry is read and dropped.
     */
    public static class ZavePartsSerializable implements Serializable{

        /**
         * Fixed so that part blobs already stored can still be deserialized after compatible
         * changes to this class.
         */
        private static final long serialVersionUID = 4242209779041464121L;

        private List<ZavePart> _zaveParts;

        public ZavePartsSerializable() {
            this._zaveParts = new ArrayList<ZavePart>();
        }

        public List<ZavePart> getZaveParts() {
            return _zaveParts;
        }

        public void setZaveParts(List<ZavePart> zaveParts) {
            this._zaveParts = zaveParts;
        }
    }
}
