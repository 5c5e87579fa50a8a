/*
 * Parses one featured-item entry from a loosely typed map into typed fields, resolving link and
 * media types from fixed strings, collecting four image variants and picking the one that fits the
 * device type and screen density. All parsing happens once in the constructor; afterwards the
 * getters read the stored fields, and a few setters let callers override the index, link type,
 * media type, enabled flag and chosen image. Visibility is held separately: setIsVisible stores
 * the flag and at once reports it to the registered FeaturedItemListener, if there is one.
 */
package com.ralvavan.dp.connection.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.StringUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

@Deprecated
public class FeaturedItem {

    /**
     * Link kinds resolved by determineLinkType from the link's "type" string; unknown marks any
     * string that matches none of the others.
     */
    public static enum FeaturedItemLinkType {
        /** The link type is not recognised. */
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
     * Media kinds resolved by determineMediaType, where only "video" maps to a real kind.
     */
    public static enum FeaturedItemMediaType {
        /** The media type is not recognised. */
        unknown,

        /** The featured item has a video media type. */
        video,

        /** The featured item has no media type. */
        none;
    }

    private static String LOG_TAG = "FeaturedItem";

    /**
     * Keys read from the top-level item map and from its nested link, media and image maps; "type"
     * and "src" are shared by all three nested kinds.
     */
    private static String ID_KEY = "id";
    private static String PUBLIC_ID_KEY = "publicIdentifier";
    private static String START_DATE_KEY = "startDate";
    private static String END_DATE_KEY = "endDate";
    private static String INDEX_KEY = "index";
    private static String ENABLE_KEY = "enable";
    private static String TYPE_KEY = "type";
    private static String ITEM_ID_KEY = "itemId";
    private static String IMAGES_KEY = "images";
    private static String SRC_KEY = "src";
    /**
     * Values of an image entry's "type" that decide which of the four image fields receives its
     * "src".
     */
    private static String RES_PHONE_LD = "phone-LD";
    private static String RES_PHONE_HD = "phone-HD";
    private static String RES_TABLET_LD = "tablet-LD";
    private static String RES_TABLET_HD = "tablet-HD";
    private static String MEDIA_KEY = "media";
    private static String MEDIA_TYPE_VIDEO = "video";
    private static String LINK_KEY = "link";
    private static String LINK_TYPE_URL = "url";
    private static String LINK_TYPE_VIDEO = "video";
    private static String LINK_TYPE_TITLE = "title";
    private static String LINK_TYPE_ISSUE = "issue";
    private static String LINK_TYPE_CUSTOM = "custom";
    private static String LINK_TYPE_AVE = "ave";
    private static String LINK_TYPE_NONE = "none";

    /**
     * Receives the visibility flag each time setIsVisible is called, whether or not the value
     * changed.
     */
    public static interface FeaturedItemListener {

        public void onFeaturedItemVisible(boolean isVisible);
    }

    /**
     * The map passed to the constructor, stored as given and returned by getInfos.
     */
    private Map<String, Object> _infos;

    private String _id;

    private String _publicIdentifier;

    private Date _startDate;

    private Date _endDate;

    private int _index;

    private boolean _isEnabled;

    /**
     * Set to none when there is no usable link map, but stays null when a link map exists without
     * a "type" key.
     */
    private FeaturedItemLinkType _linkType;

    private String _linkSrc;

    /**
     * Set to none when there is no usable media map, but stays null when a media map lacks a
     * "type" key.
     */
    private FeaturedItemMediaType _mediaType;

    private String _mediaSrc;

    private String _itemId;

    private String _imagePhoneLdSource;

    private String _imagePhoneHdSource;

    private String _imageTabletLdSource;

    private String _imageTabletHdSource;

    /**
     * The variant chosen for this device in the constructor, or whatever setImageSource last
     * stored.
     */
    private String _imageSource;

    private boolean _isVisible;

    private FeaturedItemListener _featuredItemListener;

    /**
     * A null map skips all parsing, leaving the strings, dates and both type enums null, the flags
     * false and the index 0.
     */
    @SuppressWarnings("unchecked")
    public FeaturedItem(Context context, Map<String, Object> infos) {

        _infos = infos;
        if (_infos != null) {

            if (_infos.containsKey(ID_KEY)) {
                // String.valueOf turns any value type into text, so a numeric id 42 becomes "42"
                // and a key mapped to null becomes "null".
                _id = String.valueOf(_infos.get(ID_KEY));
            }
            if (_infos.containsKey(PUBLIC_ID_KEY)) {
                _publicIdentifier = String.valueOf(_infos.get(PUBLIC_ID_KEY));
            }
            if (_infos.containsKey(ENABLE_KEY)) {
                // Only text equal to "true", ignoring case, enables the item, so Boolean true or
                // "TRUE" enable it while "1" does not.
                _isEnabled = Boolean.valueOf(String.valueOf(_infos.get(ENABLE_KEY)));
            }
            if (_infos.containsKey(ITEM_ID_KEY)) {
                _itemId = String.valueOf(_infos.get(ITEM_ID_KEY));
            }

            _index = 0;
            if (_infos.containsKey(INDEX_KEY)) {
                try {
                    // The value goes through its text form, so a whole number decoded as the
                    // Double 2.0 becomes "2.0", fails Integer.valueOf and leaves 0.
                    _index = Integer.valueOf(String.valueOf(_infos.get(INDEX_KEY)));
                } catch (Exception e) {
                    _index = 0;
                }
            }

            Map<String, Object> link = null;
            try {
                // If "link" holds something other than a map, the cast throws, link stays null and
                // the link type falls to none below.
                link = (_infos.containsKey(LINK_KEY) ? (Map<String, Object>) _infos.get(LINK_KEY) : null);
            } catch (Exception e) {
                new StringBuilder("error on link parse (").append(_infos.get(LINK_KEY)).append(") : ").append(e.getMessage());
            }
            if (link != null) {
                if (link.containsKey(TYPE_KEY)) {
                    _linkType = determineLinkType(link.get(TYPE_KEY).toString());
                }
                if (link.containsKey(SRC_KEY)) {
                    _linkSrc = link.get(SRC_KEY).toString();
                }
            } else {
                _linkType = FeaturedItemLinkType.none;
            }

            Map<String, Object> mediaInfos = null;
            try {
                // A non-map "media" value is caught the same way as the link and yields media type
                // none.
                mediaInfos = (_infos.containsKey(MEDIA_KEY) ? (Map<String, Object>) _infos.get(MEDIA_KEY) : null);
            } catch (Exception e) {
                new StringBuilder("error on media parse (").append(_infos.get(MEDIA_KEY)).append(") : ").append(e.getMessage());
            }

            if (mediaInfos != null) {
                if (mediaInfos.containsKey(TYPE_KEY)) {
                    // A media type string of "none" resolves to unknown, not none, because
                    // determineMediaType recognises only "video"; only a missing or non-map media
                    // entry gives none.
                    _mediaType = determineMediaType((String) mediaInfos.get(TYPE_KEY));
                }
                if (mediaInfos.containsKey(SRC_KEY)) {
                    _mediaSrc = (String) mediaInfos.get(SRC_KEY);
                }
            } else {
                _mediaType = FeaturedItemMediaType.none;
            }

            List<Object> images = null;
            try {
                images = (_infos.containsKey(IMAGES_KEY) ? (List<Object>) _infos.get(IMAGES_KEY) : null);
            } catch (Exception e) {
                new StringBuilder("error on images parse (").append(_infos.get(IMAGES_KEY)).append(") : ").append(e.getMessage());
            }

            // Null entries are skipped; every other entry must be a map, since the casts below are
            // not guarded, and entries without a "type" are ignored.
            if (images != null && images.size() > 0) {
                for (Object imageInfos : images) {
                    if (imageInfos == null) {
                        continue;
                    }

                    String source = null;
                    if (((Map<String, Object>) imageInfos).containsKey(SRC_KEY)) {
                        source = (String) ((Map<String, Object>) imageInfos).get(SRC_KEY);
                    }

                    if (((Map<String, Object>) imageInfos).containsKey(TYPE_KEY)) {
                        // The four checks compare against distinct strings, so at most one field
                        // is set per entry; a later entry of the same type replaces an earlier
                        // one, and an entry without "src" stores null.
                        if (((String) ((Map<String, Object>) imageInfos).get(TYPE_KEY)).contentEquals(RES_PHONE_LD)) {
                            _imagePhoneLdSource = source;
                        }
                        if (((String) ((Map<String, Object>) imageInfos).get(TYPE_KEY)).contentEquals(RES_PHONE_HD)) {
                            _imagePhoneHdSource = source;
                        }
                        if (((String) ((Map<String, Object>) imageInfos).get(TYPE_KEY)).contentEquals(RES_TABLET_LD)) {
                            _imageTabletLdSource = source;
                        }
                        if (((String) ((Map<String, Object>) imageInfos).get(TYPE_KEY)).contentEquals(RES_TABLET_HD)) {
                            _imageTabletHdSource = source;
                        }
                    }
                }
            }

            // Candidates go to StringUtils.firstNonNullOrEmpty in preference order, device type
            // first and then density: a phone at or above DisplayMetrics.DENSITY_HIGH lists
            // phone-HD, phone-LD, tablet-LD, tablet-HD, while a low-density tablet lists
            // tablet-LD, tablet-HD, phone-HD, phone-LD.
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

            // The value is taken as milliseconds since the epoch with no scaling; -1 marks absent
            // or unparsable input, so a real timestamp of -1 is also dropped, and text such as
            // "1.6E12" from a Double fails Long.valueOf and leaves the date null.
            long startDate = -1;
            if (_infos.containsKey(START_DATE_KEY)) {
                try {
                    startDate = Long.valueOf(String.valueOf(_infos.get(START_DATE_KEY)));
                } catch (Exception e) {
                    startDate = -1;
                }
            }
            if (startDate != -1) {
                _startDate = new Date(startDate);
            }

            // Parsed the same way as the start date; a null end date means none was given or it
            // could not be read.
            long endDate = -1;
            if (_infos.containsKey(END_DATE_KEY)) {
                try {
                    endDate = Long.valueOf(String.valueOf(_infos.get(END_DATE_KEY)));
                } catch (Exception e) {
                    endDate = -1;
                }
            }
            if (endDate != -1) {
                _endDate = new Date(endDate);
            }

        }
    }

    public Map<String, Object> getInfos() {
        return _infos;
    }

    public String getId() {
        return _id;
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

    public void setIndex(int index) {
        _index = index;
    }

    public int getIndex() {
        return _index;
    }

    public void setLinkType(FeaturedItemLinkType type) {
        _linkType = type;
    }

    public FeaturedItemLinkType getLinkType() {
        return _linkType;
    }

    public String getLinkSource() {
        return _linkSrc;
    }

    public void setMediaType(FeaturedItemMediaType type) {
        _mediaType = type;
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

    public void setEnabled(boolean isEnabled) {
        _isEnabled = isEnabled;
    }

    public boolean isEnabled() {
        return _isEnabled;
    }

    /**
     * Replaces the density-based choice; the four per-variant fields keep their parsed values.
     */
    public void setImageSource(String source) {
        _imageSource = source;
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



    public void setFeaturedItemListener(FeaturedItemListener listener) {
        _featuredItemListener = listener;
    }

    /**
     * The flag is stored first so that a listener calling isVisible during the synchronous
     * callback already sees the new value.
     */
    public void setIsVisible(boolean isVisible) {
        _isVisible = isVisible;
        performIsVisible();
    }

    public boolean isVisible() {
        return _isVisible;
    }

    /** private methods */

    private void performIsVisible() {
        // Without a registered listener the change is stored but reported to no one.
        if (_featuredItemListener != null) {
            _featuredItemListener.onFeaturedItemVisible(_isVisible);
        }
    }

    /**
     * Matches exact, case-sensitive strings, so "URL" or " url" give unknown, as do null and empty
     * input; the checks are independent but the strings differ, so at most one sets the result.
     */
    private static FeaturedItemLinkType determineLinkType(String type) {
        FeaturedItemLinkType result = FeaturedItemLinkType.unknown;
        if (!TextUtils.isEmpty(type)) {
            if (type.contentEquals(LINK_TYPE_URL)) {
                result = FeaturedItemLinkType.url;
            }
            if (type.contentEquals(LINK_TYPE_VIDEO)) {
                result = FeaturedItemLinkType.video;
            }
            if (type.contentEquals(LINK_TYPE_TITLE)) {
                result = FeaturedItemLinkType.title;
            }
            if (type.contentEquals(LINK_TYPE_ISSUE)) {
                result = FeaturedItemLinkType.issue;
            }
            if (type.contentEquals(LINK_TYPE_CUSTOM)) {
                result = FeaturedItemLinkType.custom;
            }
            if (type.contentEquals(LINK_TYPE_AVE)) {
                result = FeaturedItemLinkType.ave;
            }
            if (type.contentEquals(LINK_TYPE_NONE)) {
                result = FeaturedItemLinkType.none;
            }
        }
        return result;
    }

    /**
     * Only the exact string "video" yields video; everything else, including "none", null and
     * empty text, yields unknown.
     */
    private static FeaturedItemMediaType determineMediaType(String type) {
        FeaturedItemMediaType result = FeaturedItemMediaType.unknown;
        if (!TextUtils.isEmpty(type)) {
            if (type.contentEquals(MEDIA_TYPE_VIDEO)) {
                result = FeaturedItemMediaType.video;
            }
        }
        return result;
    }
}
