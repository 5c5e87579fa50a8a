/*
 * Describes one downloadable source of an issue and can be built three ways: empty with fixed
 * defaults, as a field-by-field copy, or from a source map through parseInfo. parseInfo reads the
 * plain fields and maps the kind, type, screen density and screen size strings onto the nested
 * enums by exact, case-sensitive match. It then builds the part list from the resources list plus
 * a leading part made from the whole map. It derives hashUBIH from the app id, issue id and hash,
 * and last of all falls back to the source key for the url.
 */
package com.ralvavan.dp.connection.model;

import android.text.TextUtils;

import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.crypto.MD5;
import com.ralvavan.utils.zave.ZavePart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a source of an issue.
 */
public class SourceInfo implements Serializable{

    private static String LOG_TAG = "SourceInfo";

    /**
     * Fixed identifier for Java serialization; changing it makes previously serialized SourceInfo
     * objects fail to deserialize.
     */
    private static final long serialVersionUID = -6269226345399473104L;

    protected String _id;
    protected String _url;
    protected String _hash;
    /**
     * MD5 digest of app id, issue id and hash, or "" when any of the three is empty; it has no
     * setter.
     */
    protected String _hashUBIH;
    protected boolean _test;
    protected SourceKind _kind;
    protected SourceType _type;

    protected SourceScreenDensity _screenDensity;
    protected SourceScreenSize _screenSize;
    /**
     * -1 means unknown, both in the empty constructor and when the filesize key is absent.
     */
    protected long _fileSize;
    protected String _manifestId;
    protected List<ZavePart> _parts;
    protected String _resolution;
    /**
     * -1 when parsed without a version key, 0 from the empty constructor.
     */
    protected int _version;

    /**
     * Defaults for building a source by hand. _resolution stays null and _version 0 here, whereas
     * parseInfo gives "" and -1.
     */
    public SourceInfo() {
        _id = "";
        _url = "";
        _test = false;
        _hash = "";
        _hashUBIH = "";
        _type = SourceType.CONTENT;
        _kind = SourceKind.SINGLE_PART;
        _screenDensity = SourceScreenDensity.LDPI;
        _screenSize = SourceScreenSize.NORMAL;
        _fileSize = -1;
        _manifestId = "";
        _parts = new ArrayList<ZavePart>();
    }

    /**
     * Copy constructor.
     */
    public SourceInfo(SourceInfo other) {
        _id = other.getId();
        _url = other.getUrl();
        _test = other.isTest();
        _hash = other.getHash();
        _hashUBIH = other.getHashUBIH();
        _type = other.getType();
        _kind = other.getKind();
        _screenDensity = other.getScreenDensity();
        _screenSize = other.getScreenSize();
        _fileSize = other.getFileSize();
        _manifestId = other.getManifestId();
        _parts = other.getParts();
        _resolution = other.getResolution();
        _version = other.getVersion();
    }
    
    /**
     * Delegates to parseInfo; appId and issueId serve only to derive hashUBIH.
     */
    public SourceInfo(Map<String, Object> jsonSourceMap, String appId, String issueId) {
        parseInfo(jsonSourceMap, appId, issueId);
    }

    /**
     * Being public, it can also be called on an existing object, and it then overwrites every
     * field from the new map.
     */
    public void parseInfo(Map<String, Object> jsonSourceMap, String appId, String issueId) {
        _id = CollectionsUtils.optStringFromMap(jsonSourceMap, "id", "");
        _url = CollectionsUtils.optStringFromMap(jsonSourceMap, "url", "");
        _test = CollectionsUtils.optBooleanFromMap(jsonSourceMap, "test", false);
        _hash = CollectionsUtils.optStringFromMap(jsonSourceMap, "hash", "");

        _manifestId = CollectionsUtils.optStringFromMap(jsonSourceMap, "manifestId", "");
        _resolution = CollectionsUtils.optStringFromMap(jsonSourceMap, "resolution", "");
        _fileSize = CollectionsUtils.optLongFromMap(jsonSourceMap, "filesize", -1);
        _version = CollectionsUtils.optIntFromMap(jsonSourceMap, "version", -1);

        String tempKind = CollectionsUtils.optStringFromMap(jsonSourceMap, "kind", "");
        // Only the exact string MULTI_PART gives MULTI_PART; a missing key, a lowercase spelling
        // or any other value gives SINGLE_PART. The type below works the same way with PREVIEW.
        _kind = (tempKind.contentEquals("MULTI_PART") ? SourceKind.MULTI_PART : SourceKind.SINGLE_PART);

        tempKind = CollectionsUtils.optStringFromMap(jsonSourceMap, "type", "");
        _type = (tempKind.contentEquals("PREVIEW") ? SourceType.PREVIEW : SourceType.CONTENT);

        // Screen Density
        String tempScreenPassedDensity = CollectionsUtils.optStringFromMap(jsonSourceMap, "screenDensity", "");
        // Matching is exact, so values such as "HDPI" or "xxhdpi" reach the else branch.
        if (tempScreenPassedDensity.contentEquals("ldpi")) {
            _screenDensity = SourceScreenDensity.LDPI;
        } else if (tempScreenPassedDensity.contentEquals("mdpi")) {
            _screenDensity = SourceScreenDensity.MDPI;
        } else if (tempScreenPassedDensity.contentEquals("hdpi")) {
            _screenDensity = SourceScreenDensity.HDPI;
        } else if (tempScreenPassedDensity.contentEquals("xhdpi")) {
            _screenDensity = SourceScreenDensity.XHDPI;
        } else {
            // Unknown density defaults to HDPI
            _screenDensity = SourceScreenDensity.HDPI;
        }

        // Screen Size
        String tempScreenSize = CollectionsUtils.optStringFromMap(jsonSourceMap, "screenSize", "");
        // The value "2xlarge" maps to XXLARGE; "xxlarge" matches nothing and takes the default.
        if (tempScreenSize.contentEquals("small")) {
            _screenSize = SourceScreenSize.SMALL;
        } else if (tempScreenSize.contentEquals("normal")) {
            _screenSize = SourceScreenSize.NORMAL;
        } else if (tempScreenSize.contentEquals("large")) {
            _screenSize = SourceScreenSize.LARGE;
        } else if (tempScreenSize.contentEquals("xlarge")) {
            _screenSize = SourceScreenSize.XLARGE;
        } else if (tempScreenSize.contentEquals("2xlarge")) {
            _screenSize = SourceScreenSize.XXLARGE;
        } else {
            // Unknown size defaults to LARGE
            _screenSize = SourceScreenSize.LARGE;
        }

        // A missing resources key gives an empty list, so createZaveParts always receives a list.
        List<HashMap<String, Object>> zavePartForImport = CollectionsUtils.optHashMapListFromMap(jsonSourceMap,
                "resources", new ArrayList<HashMap<String, Object>>());
        _parts = ZavePart.createZaveParts(zavePartForImport);
        // When a part list comes back, a part built from the whole source map is inserted at index
        // 0, ahead of the resource parts, so the list grows by one. If createZaveParts returns
        // null, _parts stays null.
        if(_parts != null)
            _parts.add(0, ZavePart.createFirstZavePart(jsonSourceMap));

        // Reset first so a reused object does not keep a digest from an earlier call. The digest
        // input is the plain concatenation appId + issueId + _hash, with no separator.
        _hashUBIH = "";
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(issueId) && !TextUtils.isEmpty(_hash)) {
            _hashUBIH = MD5.getHashString(appId + issueId + _hash);
        }

        // Without a url, fall back to the source field
        if (TextUtils.isEmpty(_url)) {
            _url = CollectionsUtils.optStringFromMap(jsonSourceMap, "source", _url);
        }
    }

    public int getVersion() {
    	return _version;
    }
    
    public void setVersion(int version) {
    	
    }
    
    public SourceKind getKind() {
        return _kind;
    }

    public void setKind(SourceKind type) {
        this._kind = type;
    }

    public String getHash() {
        return _hash;
    }

    public void setHash(String dataHash) {
        this._hash = dataHash;
    }

    public SourceType getType() {
        return _type;
    }

    public void setType(SourceType type) {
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

    public void setUrl(String dataUrl) {
        this._url = dataUrl;
    }

    public String getManifestId() {
        return _manifestId;
    }

    public void setManifestId(String manifestId) {
        _manifestId = manifestId;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    /**
     * Returns the stored list itself, which may be null after parseInfo.
     */
    public List<ZavePart> getParts() {
        return _parts;
    }

    public void setParts(List<ZavePart> parts) {
        this._parts = parts;
    }

    /**
     * Has no setter, so it changes only through parseInfo or the copy constructor.
     */
    public String getHashUBIH() {
        return _hashUBIH;
    }

    public SourceScreenDensity getScreenDensity() {
        return _screenDensity;
    }

    public void setScreenDensity(SourceScreenDensity screenDensity) {
        this._screenDensity = screenDensity;
    }

    public SourceScreenSize getScreenSize() {
        return _screenSize;
    }

    public void setScreenSize(SourceScreenSize screenSize) {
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

    /**
     * type of source
     */
    public enum SourceType {
        CONTENT, PREVIEW;
    }

    /**
     * kind of source: single part or multi part
     */
    public enum SourceKind {
        SINGLE_PART, MULTI_PART;
    }

    /**
     * screen density of device
     */
    public enum SourceScreenDensity {
        LDPI, MDPI, HDPI, XHDPI;
    }

    /**
     * screen size of device
     */
    public enum SourceScreenSize {
        SMALL, NORMAL, LARGE, XLARGE, XXLARGE;
    }
    
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("{" + LOG_TAG + " - ");
		builder.append("id:" + _id);
		builder.append(" version:" + _version);
		builder.append(" url:" + _url);
		builder.append(" type:" + _type);
		builder.append(" kind:" + _kind);
		builder.append("}");
		return builder.toString();
	}
}
