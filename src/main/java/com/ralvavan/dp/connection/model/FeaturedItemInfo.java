/*
 * Parses one featured-item entry, tagged with a caller-supplied key, into typed fields using the
 * CollectionsUtils lookup helpers, each given an explicit fallback. The constructor resolves link
 * and media types by matching enum constant names, records four image variants and picks one for
 * the current device type and screen density. The getters then return these stored values, and
 * only the enabled flag can change afterwards.
 */
package com.ralvavan.dp.connection.model;

import android.content.Context;
import android.util.DisplayMetrics;

import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeaturedItemInfo {

    /**
     * Constant names double as the accepted link "type" strings through Enum.valueOf, so renaming
     * a constant changes which input it matches.
     */
    public static enum FeaturedItemLinkType {
        unknown,

        url,

        video,

        title,

        issue,

        custom,

        ave,

        /** The featured item has no link type. */
        none;
    }

    /**
     * Matched by name against the media "type" string, as with the link enum.
     */
    public static enum FeaturedItemMediaType {
        /** The featured item has a video media type. */
        video,

        /** The featured item has no media type. */
        none;
    }

    
    
    
    
    private Map<String, Object> _info;

    /**
     * The caller-supplied key returned by getKey; it is not read from the map.
     */
    private String _key;
    
    private String _id;

    private String _publicIdentifier;

    private Date _startDate;

    private Date _endDate;

    private int _index;

    private boolean _isEnabled;

    private FeaturedItemLinkType _linkType;

    private String _linkSrc;

    private FeaturedItemMediaType _mediaType;

    private String _mediaSrc;

    private String _itemId;

    private String _imagePhoneLdSource;

    private String _imagePhoneHdSource;

    private String _imageTabletLdSource;

    private String _imageTabletHdSource;

    private String _imageSource;


    /**
     * The fallbacks passed here are an empty map for "link" and "media" and "none" for their
     * types, so with either entry missing its type comes out as none and its source as null.
     */
    @SuppressWarnings("unchecked")
    public FeaturedItemInfo(Context context, String key, Map<String, Object> info) {
        _info = info;
        _key = key;
        
        _id = CollectionsUtils.optStringFromMap(_info, "id", null);
        _publicIdentifier = CollectionsUtils.optStringFromMap(_info, "publicIdentifier", null);
        _isEnabled = CollectionsUtils.optBooleanFromMap(_info, "enable", false);
        _itemId = CollectionsUtils.optStringFromMap(_info, "itemId", null);
        // Passes 0 for the index, false for the enabled flag and null for the identifiers as the
        // values to use when their keys are missing.
        _index = CollectionsUtils.optIntFromMap(_info, "index", 0);
        
        
        HashMap<String, Object> linkHashMap = CollectionsUtils.optHashMapFromMap(_info, "link", new HashMap<String, Object>());
        // The match is case-sensitive; any type not named in the enum, including different case,
        // falls back to unknown.
        try {
            // A link map without a "type" takes the fallback "none", so {"src": "x"} gives link
            // type none with source "x".
            _linkType = FeaturedItemLinkType.valueOf(CollectionsUtils.optStringFromMap(linkHashMap, "type", "none"));
        } catch (IllegalArgumentException e) {
            _linkType = FeaturedItemLinkType.unknown;
        }
        _linkSrc = CollectionsUtils.optStringFromMap(linkHashMap, "src", null);

        HashMap<String, Object> mediaHashMap = CollectionsUtils.optHashMapFromMap(_info, "media", new HashMap<String, Object>());
        // This enum has no unknown constant, so any media type other than "video" or "none" is
        // treated as none.
        try {
            _mediaType = FeaturedItemMediaType.valueOf(CollectionsUtils.optStringFromMap(mediaHashMap, "type", "none"));
        } catch (IllegalArgumentException e) {
            _mediaType = FeaturedItemMediaType.none;
        }
        _mediaSrc = CollectionsUtils.optStringFromMap(mediaHashMap, "src", null);

        List<HashMap<String, Object>> imagesList = CollectionsUtils.optHashMapListFromMap(_info, "images", new ArrayList<HashMap<String,Object>>());
        // An entry without a "type" key is skipped; its "src" is read but never stored.
        for (HashMap<String, Object> imageHashMap : imagesList) {
            String source = CollectionsUtils.optStringFromMap(imageHashMap, "src", null);
            
            if (imageHashMap.containsKey("type")) {
                String type = CollectionsUtils.optStringFromMap(imageHashMap, "type", "");
                
                // Each match stores the source and moves to the next entry; a later entry of the
                // same type replaces an earlier one, and an unrecognised type such as "phone-XL"
                // is ignored.
                if (type.contentEquals("phone-LD")) {
                    _imagePhoneLdSource = source;
                    continue;
                }

                if (type.contentEquals("phone-HD")) {
                    _imagePhoneHdSource = source;
                    continue;
                }

                if (type.contentEquals("tablet-LD")) {
                    _imageTabletLdSource = source;
                    continue;
                }

                if (type.contentEquals("tablet-HD")) {
                    _imageTabletHdSource = source;
                    continue;
                }
                
            }
        }

        // The device's own type comes first, ordered by density, so a low-density phone lists
        // phone-LD, phone-HD, tablet-LD, tablet-HD and a high-density tablet lists tablet-HD,
        // tablet-LD, phone-HD, phone-LD for StringUtils.firstNonNullOrEmpty.
        int currentDensity = DeviceUtils.getDensity(context);
        if (DeviceUtils.getDeviceType(context) == DeviceUtils.DeviceType.PHONE) {
            if (currentDensity >= DisplayMetrics.DENSITY_HIGH) {
                _imageSource = StringUtils.firstNonNullOrEmpty(_imagePhoneHdSource, _imagePhoneLdSource, _imageTabletLdSource, _imageTabletHdSource);
            } else {
                _imageSource = StringUtils.firstNonNullOrEmpty(_imagePhoneLdSource, _imagePhoneHdSource, _imageTabletLdSource, _imageTabletHdSource);
            }
        } else {
            if (currentDensity >= DisplayMetrics.DENSITY_HIGH) {
                _imageSource = StringUtils.firstNonNullOrEmpty(_imageTabletHdSource, _imageTabletLdSource, _imagePhoneHdSource, _imagePhoneLdSource);
            } else {
                _imageSource = StringUtils.firstNonNullOrEmpty(_imageTabletLdSource, _imageTabletHdSource, _imagePhoneHdSource, _imagePhoneLdSource);
            }
        }

        // Taken as milliseconds since the epoch; the fallback -1 marks an absent value and leaves
        // the date null, so a stored -1 is treated the same way.
        long startDate = CollectionsUtils.optLongFromMap(_info, "startDate", -1);
        if (startDate != -1) {
            _startDate = new Date(startDate);
        }

        // Read like the start date; a null end date means no usable value.
        long endDate = CollectionsUtils.optLongFromMap(_info, "endDate", -1);
        if (endDate != -1) {
            _endDate = new Date(endDate);
        }
    }

    public Map<String, Object> getInfo() {
        return _info;
    }

    public String getId() {
        return _id;
    }
    
    public String getKey() {
        return _key;
    }

    public String getPublicIdentifier() {
        return _publicIdentifier;
    }

    public Date getStartDate() {
        return _startDate;
    }

    public Date getEndDate() {
        return _endDate;
    }

    public int getIndex() {
        return _index;
    }

    public FeaturedItemLinkType getLinkType() {
        return _linkType;
    }

    public String getLinkSource() {
        return _linkSrc;
    }

    public FeaturedItemMediaType getMediaType() {
        return _mediaType;
    }

    public String getMediaSrc() {
        return _mediaSrc;
    }

    public String getItemId() {
        return _itemId;
    }

    /**
     * The only setter here; every other value is fixed once the constructor finishes.
     */
    public void setEnabled(boolean isEnabled) {
        _isEnabled = isEnabled;
    }

    public boolean isEnabled() {
        return _isEnabled;
    }

    public String getImageSource() {
        return _imageSource;
    }


    public String getPhoneLdImageSource() {
        return _imagePhoneLdSource;
    }

    public String getPhoneHdImageSource() {
        return _imagePhoneHdSource;
    }

    public String getTabletLdImageSource() {
        return _imageTabletLdSource;
    }

    public String getTabletHdImageSource() {
        return _imageTabletHdSource;
    }

}
