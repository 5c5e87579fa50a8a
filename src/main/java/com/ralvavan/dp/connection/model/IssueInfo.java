/*
 * Turns one issue's loosely typed map into typed fields. Strings and flags come from
 * CollectionsUtils lookups with defaults, and a seconds timestamp becomes a Date. A resources
 * sub-map becomes paired single and list resource ids, and a sources list becomes SourceInfo
 * objects. The constructor runs these steps in a fixed order: it presets the resource fields
 * before parseResources and stores the app id before parseSources. After construction only the
 * availability can be changed, through its setter.
 */
package com.ralvavan.dp.connection.model;

import android.text.TextUtils;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class IssueInfo {

	private String _id;
	private String _name;
	private String _description;
	private String _version;

	private String _type;
	private String _sku;

	private String _titleBundleId;
	private TitleInfo _titleInfo;

	private boolean _test;
	private boolean _acquired;
	private boolean _inLibrary;

	private boolean _acquirableViaSubscription;

	/**
	 * Parsed from the availability string by IssueAvailability.getIssueAvailability, which
	 * receives "" when the key is absent.
	 */
	private ConnectionGlobals.IssueAvailability _availability;
	private Date _publicationDate;

	private List<String> _headlines;
	private String _number;
	private Map<String, String> _metadata;

	/**
	 * The single resource ids are "" when unknown, never null, because the constructor presets
	 * them and parseResources defaults to "".
	 */
	private String _coverId;
	private String _thumbnailId;

	private String _summaryId;
	private String _previewId;

	private List<String> _coverIds;
    private List<String> _thumbnailIds;
    private List<String> _summaryIds;
    private List<String> _previewIds;

	/**
	 * Built by parseSources, so after construction it is a list, empty when the issue has no
	 * sources.
	 */
	private List<SourceInfo> _sourceInfos;

	private String _appId;

	@SuppressWarnings("unchecked")
    public IssueInfo(Map<String, Object> issueInfos, String appId) {
		// Missing keys here give null, unlike the resource ids, which default to "".
		_id = CollectionsUtils.optStringFromMap(issueInfos, "id", null);
		_name = CollectionsUtils.optStringFromMap(issueInfos, "name", null);
		_description = CollectionsUtils.optStringFromMap(issueInfos, "description", null);
		_version = CollectionsUtils.optStringFromMap(issueInfos, "version", null);
		_type = CollectionsUtils.optStringFromMap(issueInfos, "typeId", null);
		_sku = CollectionsUtils.optStringFromMap(issueInfos, "sku", null);
		_titleBundleId = CollectionsUtils.optStringFromMap(issueInfos, "titleBundleId", null);
		_number = CollectionsUtils.optStringFromMap(issueInfos, "number", null);
		// Each flag is false unless the map supplies it.
		_test = CollectionsUtils.optBooleanFromMap(issueInfos, "test", false);
		_acquired = CollectionsUtils.optBooleanFromMap(issueInfos, "acquired", false);
		_inLibrary = CollectionsUtils.optBooleanFromMap(issueInfos, "inAppLibrary", false);
		_acquirableViaSubscription = CollectionsUtils.optBooleanFromMap(issueInfos, "acquirableViaSubsciption", false);
		_availability = ConnectionGlobals.IssueAvailability.getIssueAvailability(CollectionsUtils.optStringFromMap(issueInfos,
				"availability", ""));

		// The map holds seconds since the epoch, and multiplying by 1000 gives the milliseconds
		// Date expects: 1500000000 becomes 1500000000000. A missing key gives -1, so the Date is
		// 1000 ms before the epoch rather than null.
		long publicationDateTs = CollectionsUtils.optLongFromMap(issueInfos, "publicationDate", -1);
		_publicationDate = new Date(publicationDateTs * 1000);

		// An empty list is the default, so a missing key does not leave the headlines null.
		_headlines = CollectionsUtils.optStringListFromMap(issueInfos, "headlines", new ArrayList<String>());

		// Read with a direct get and cast rather than a CollectionsUtils lookup, so it is null
		// when the key is absent and the stored map itself is kept.
		_metadata = (HashMap<String, String>) issueInfos.get("metadata");

		// Preset so the resource fields hold defined values even when parseResources finds no
		// resources and assigns nothing.
		_coverId = "";
		_thumbnailId = "";
		_summaryId = "";
		_previewId = "";

		_coverIds = new ArrayList<String>();
		_thumbnailIds = new ArrayList<String>();
		_summaryIds = new ArrayList<String>();
		_previewIds = new ArrayList<String>();

		// A missing resources key gives null, which parseResources treats like an empty map.
		parseResources(CollectionsUtils.optHashMapFromMap(issueInfos, "resources", null), appId);
		
		_appId = appId;
		parseSources(CollectionsUtils.optHashMapListFromMap(issueInfos, "sources", null));
	}

	@SuppressWarnings("unchecked")
	private void parseResources(Map<String, Object> resourcesInfos, String appId) {
		if (resourcesInfos != null && resourcesInfos.size() > 0) {
			_coverId = CollectionsUtils.optStringFromMap(resourcesInfos, "coverId", "");
			_thumbnailId = CollectionsUtils.optStringFromMap(resourcesInfos, "thumbnailId", "");
			_summaryId = CollectionsUtils.optStringFromMap(resourcesInfos, "summaryId", "");
			_previewId = CollectionsUtils.optStringFromMap(resourcesInfos, "previewId", "");

			_coverIds = CollectionsUtils.optStringListFromMap(resourcesInfos, "coverIds", new ArrayList<String>());
			_thumbnailIds = CollectionsUtils.optStringListFromMap(resourcesInfos, "thumbnailIds", new ArrayList<String>());
			_summaryIds = CollectionsUtils.optStringListFromMap(resourcesInfos, "summaryIds", new ArrayList<String>());
			_previewIds = CollectionsUtils.optStringListFromMap(resourcesInfos, "previewIds", new ArrayList<String>());

			if (TextUtils.isEmpty(_coverId) && _coverIds.size() > 0) {
				_coverId = _coverIds.get(0);
			}

			if (TextUtils.isEmpty(_thumbnailId) && _thumbnailIds.size() > 0) {
				_thumbnailId = _thumbnailIds.get(0);
			}

			if (TextUtils.isEmpty(_summaryId) && _summaryIds.size() > 0) {
				_summaryId = _summaryIds.get(0);
			}

			if (TextUtils.isEmpty(_previewId) && _previewIds.size() > 0) {
				_previewId = _previewIds.get(0);
			}

			if (!TextUtils.isEmpty(_coverId) && _coverIds.size() == 0) {
				_coverIds.add(_coverId);
			}

			if (!TextUtils.isEmpty(_thumbnailId) && _thumbnailIds.size() == 0) {
				_thumbnailIds.add(_thumbnailId);
			}

			if (!TextUtils.isEmpty(_summaryId) && _summaryIds.size() == 0) {
				_summaryIds.add(_summaryId);
			}

			if (!TextUtils.isEmpty(_previewId) && _previewIds.size() == 0) {
				_previewIds.add(_previewId);
			}
		}
	}
	
	/**
	 * Always installs a new list first, so _sourceInfos is non-null even when the sources key is
	 * absent or empty.
	 */
	private void parseSources(List<HashMap<String, Object>> sourcesInfosList) {
		_sourceInfos = new ArrayList<SourceInfo>();
		
		if (sourcesInfosList == null || sourcesInfosList.isEmpty()) {
			return;
		}
		
		for (HashMap<String, Object> sourcesInfos : sourcesInfosList) {
			// The constructor's appId parameter is passed here, so every SourceInfo hashes with the
			// caller's app id.
			_sourceInfos.add(new SourceInfo(sourcesInfos, _appId, _id));
		}
	}

	/*
	 * GETTERS
	 */

	public final String getId() {
		return _id;
	}

	public final String getName() {
		return _name;
	}

	public final String getDescription() {
		return _description;
	}

	public final Date getPublicationDate() {
		return _publicationDate;
	}

	public final String getVersion() {
		return _version;
	}

	public final String getType() {
		return _type;
	}

	public final String getSku() {
		return _sku;
	}

	public final String getTitleBundleId() {
		return _titleBundleId;
	}

	public final TitleInfo getTitleInfo() {
		return _titleInfo;
	}

	public final boolean isTest() {
		return _test;
	}

	public final boolean isAcquired() {
		return _acquired;
	}

	public final boolean isInLibrary() {
		return _inLibrary;
	}

	public final boolean isAcquirableViaSubscription() {
		return _acquirableViaSubscription;
	}

	public final List<String> getHeadlines() {
		return _headlines;
	}

	public final String getNumber() {
		return _number;
	}

	/**
	 * Returns the stored map itself, which is null when the issue had no metadata key.
	 */
	public final Map<String, String> getMetadata() {
		return _metadata;
	}

	public final ConnectionGlobals.IssueAvailability getAvailability() {
		return _availability;
	}

	/**
	 * Lets callers replace the availability parsed at construction.
	 */
	public final void setAvailability(ConnectionGlobals.IssueAvailability availability) {
		_availability = availability;
	}

	public final String getCoverId() {
		return _coverId;
	}

	public final List<String> getCoverIds() {
		// Returns the internal list, so changes made by the caller alter this issue's ids; the
		// other id-list getters behave the same way.
		return _coverIds;
	}

	public final String getThumbnailId() {
		return _thumbnailId;
	}

	public final List<String> getThumbnailIds() {
		return _thumbnailIds;
	}

	public final String getSummaryId() {
		return _summaryId;
	}

	public final List<String> getSummaryIds() {
		return _summaryIds;
	}

	public final String getPreviewId() {
		return _previewId;
	}

	public final List<String> getPreviewIds() {
		return _previewIds;
	}
	
	public final List<SourceInfo> getSourceInfos() {
		return _sourceInfos;
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		// An empty map also counts as null, so the output reads true in both cases.
		boolean isMetadataNull = (_metadata == null || _metadata.size() == 0);
		sb.append("[");
		sb.append(_name);
		sb.append(", type:").append(_type);
		sb.append(", sku:").append(_sku);
		sb.append(", titleInfoNull?").append(_titleInfo == null);
		sb.append(", aquired:").append(_acquired);
		sb.append(", inLibrary:").append(_inLibrary);
		sb.append(", metadatasNull?").append(isMetadataNull);
		sb.append("]");

		return sb.toString();
	}

}
