package com.ralvavan.dp.reader.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes a media item that can have one file path per locale, plus a default locale to fall
 * back on.
 */
public class Media {

    // //////////////////////////////////// //
    // //////////////////////////////////// //
    // METHODS ///////////////////////////// //
    // //////////////////////////////////// //
    // //////////////////////////////////// //

    // PUBLIC ////////////////////////////////

    /**
     * Set the path for a locale
     */
    public void setFileForLocal(String path, String locale) {
        // A second call with the same locale replaces the earlier path. HashMap also accepts a
        // null locale as a key.
        _locales.put(locale, path);
    }

    /**
     * Get the path of the file for the given locale, or null if there is none
     */
    public String getFileForLocal(String locale) {
        return _locales.containsKey(locale) ? _locales.get(locale) : null;
    }

    /**
     * Get the path of the file for the default locale
     */
    public String getFileForDefaultLocale() {

        // Returns null when no default locale has been set, unless a path was stored under a null
        // locale.
        return getFileForLocal(_defaultLocale);
    }

    /**
     * Get the id of this media description
     */
    public String getId() {
        return _id;
    }

    /**
     * Set the id of this media description
     */
    public void setId(String id) {
        this._id = id;
    }

    /**
     * Get the media type
     */
    public Constants.MediaType getMediaType() {
        return _mediaType;
    }

    /**
     * Set the media type
     */
    public void setMediaType(final Constants.MediaType mediaType) {
        this._mediaType = mediaType;
    }

    /**
     * Get the size of the media
     */
    public Constants.Size getSize() {
        return _size;
    }

    /**
     * Set the size of the media
     */
    public void setSize(Constants.Size size) {
        this._size = size;
    }

    /**
     * Get the locale used by default when no locale is preferable.
     */
    public String getDefaultLocale() {
        return _defaultLocale;
    }

    /**
     * Set the locale used by default when no locale is preferable.
     */
    public void setDefaultLocale(String defaultLocale) {
        this._defaultLocale = defaultLocale;
    }

    @Override
    public String toString() {
        return "Media [id=" + _id + ", mediaType=" + _mediaType + ", size="
                + _size + ", defaultLocale=" + _defaultLocale + ", locales="
                + _locales + "]";
    }

    // //////////////////////////////////// //
    // //////////////////////////////////// //
    // ATTRIBUTES ////////////////////////// //
    // //////////////////////////////////// //
    // //////////////////////////////////// //

    // Private //////////////////////////////

    private String _id;
    private Constants.MediaType _mediaType;
    private Constants.Size _size;
    private java.lang.String _defaultLocale;
    private Map<String, String> _locales;
    {
        _locales = new HashMap<String, String>();
    }

}
