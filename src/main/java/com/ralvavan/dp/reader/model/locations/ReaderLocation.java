package com.ralvavan.dp.reader.model.locations;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Class representing a location in a book.
 * <p>Usage :<br />
 * - get page position or current location of the Reader<br />
 * - save this location to restore it later<br />
 * - go to a location given by another reader<br />
 *
 */
public class ReaderLocation implements Serializable
{

    private static final long serialVersionUID = 1L;

    /**
     * Usage of a page position in the book<br />
     * - section index<br />
     * - spread index<br />
     * - page index<br />
     *
     * @see PagePositionLocation
     */
    public static final int LOCATION_TYPE_PAGE_POSITION = 0;

    /**
     * Usage of a location based on the name of an anchor in the book
     *
     * @see AnchorLocation
     */
    public static final int LOCATION_TYPE_ANCHOR = 1;

    /**
     * Usage of a location based on the scene id in the book
     *
     * @see SceneLocation
     */
    public static final int LOCATION_TYPE_SCENE = 2;

    /**
     * Usage of a location based on the element id in the book
     *
     * @see ElementLocation
     */
    public static final int LOCATION_TYPE_ELEMENT = 3;

    // ////////////////////////////////////////
    // VARIABLES
    //
    // ////////////////////////////////////////
    public static final String ENCODE_PREFIX = "readerLocation://";
    public static final String ENCODE_DIV = "/";

    private int _locationType;

    // ////////////////////////////////////////
    // STATIC METHODS
    //
    // ////////////////////////////////////////

    /**
     * Creates the correct ReaderLocation from the given type
     *
     * @param locationType get from encode result
     * @return the correct sub-class or base class depending on type
     * @see ReaderLocation#encode()
     */
    public static ReaderLocation createReaderLocation(String locationType)
    {
        ReaderLocation result = null;

        int type = -1;
        try
        {
            // A null or non-numeric type leaves -1, which falls to the default branch below.
            type = Integer.parseInt(locationType);
        }
        catch (NumberFormatException e)
        {
            // unknown type, falls back to the base class
        }

        switch (type)
        {
            case LOCATION_TYPE_PAGE_POSITION:
                result = new PagePositionLocation(type);
                break;
            case LOCATION_TYPE_ANCHOR:
                result = new AnchorLocation(type);
                break;
            case LOCATION_TYPE_SCENE:
                result = new SceneLocation(type);
                break;
            case LOCATION_TYPE_ELEMENT:
                result = new ElementLocation(type);
                break;
            default:
                // Unknown types get a plain ReaderLocation. Its setLocation ignores the data and
                // its getLocation returns "".
                result = new ReaderLocation(type);
                break;
        }
        return result;
    }

    // ////////////////////////////////////////
    // CONSTRUCTORS
    //
    // ////////////////////////////////////////

    public ReaderLocation(int locationType)
    {
        // The type is only stored, never checked. It is the value that encode() writes back out.
        _locationType = locationType;
    }

    // ////////////////////////////////////////
    // PUBLIC INTERFACE
    //
    // ////////////////////////////////////////

    /**
     * Generic way to set a location, can be an index, an anchor, a scene id ...
     */
    public void setLocation(String location)
    {

    }

    /**
     * Generic way to get a location, can be an index, an anchor, a scene id ...
     */
    public String getLocation()
    {
        return "";
    }

    public int getLocationType()
    {
        return _locationType;
    }

    /**
     * Return URI for encoded location, with format "readerLocation://LocationType/Data"
     *
     * @return URI for this location
     */
    public String encode()
    {
        return ENCODE_PREFIX + _locationType + ENCODE_DIV + getLocation();
    }

    /**
     * Create the location corresponding to encoded location
     *
     * @return the location corresponding to the uri
     * @see ReaderLocation#encode()
     */
    public static ReaderLocation decode(String uri)
    {
        ReaderLocation result = null;
        if (!TextUtils.isEmpty(uri) && uri.startsWith(ENCODE_PREFIX))
        {
            // The search starts after the prefix, so the slashes in "://" are not taken as the
            // type divider.
            int index = uri.indexOf(ENCODE_DIV, ENCODE_PREFIX.length());
            // Because of the start offset, a match is always past the prefix, so this only rules
            // out -1. A URI with no divider after the type returns null.
            if (index > 0)
            {
                // Create correct type
                String locationType = uri.substring(ENCODE_PREFIX.length(), index);
                result = ReaderLocation.createReaderLocation(locationType);

                if (result != null)
                {
                    // Then get location
                    result.setLocation(uri.substring(index + 1));
                }
            }
        }
        return result;
    }

}
