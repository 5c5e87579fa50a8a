/*
 * Singleton for reader-wide settings, kept in the "AFPDFSettings_" section of its own
 * PersistenceStore based at the app's files directory. Values are read back through the store's
 * type-based parsing.
 */
package com.ralvavan.dp.reader.persistence;

import android.content.Context;

import com.ralvavan.dp.reader.model.Constants;

import java.util.HashMap;
import java.util.Map;

public final class ReaderSettings2
{
    private static ReaderSettings2 instance;
    public static final Constants.PageDisplay defaultPageDisplay = Constants.PageDisplay.PageDisplayDefault;
    private PersistenceStore store;

    private ReaderSettings2(Context context)
    {
        store = new PersistenceStore();
        // Setting the base path loads any settings already saved in the app's files directory.
        store.setBasePath( context.getFilesDir().getAbsolutePath() );
    }

    public static ReaderSettings2 getInstance( Context context )
    {
        if (instance == null)
        {
            instance = new ReaderSettings2( context );
        }
        return instance;
    }

    public final Constants.PageDisplay getPageDisplay()
    {
        // The mode is stored under "ContentMode" as the page display's value and converted back to
        // the enum. Without a stored mode, the default page display's value is used.
        return Constants.PageDisplay.getPageDisplay( getValue("ContentMode", defaultPageDisplay.getValue()) );
    }

    public final float getZoomMax()
    {
        // A missing or unparseable "ZoomMax" gives 1.0f.
        return getValue("ZoomMax", 1.0f);
    }

    /**
     * The value is stored as its string form and parsed back by the type of the default when read;
     * the settings file is written at once.
     */
    public final void setValue( String key, Object value )
    {
        // The section is created on first write and registered in the store, so later puts go into
        // the same map.
        Map<String, String> metadata = store.getMetadata( "AFPDFSettings_" );
        if (metadata == null)
        {
            metadata = new HashMap<String, String>();
            store.putMetadata( "AFPDFSettings_", metadata );
        }
        metadata.put(key, String.valueOf(value));
        store.save();
    }

    public final <T> T getValue(String key, T defaultValue)
    {
        // The default's type decides the result type, so a Float default yields a parsed Float.
        return store.getValue("AFPDFSettings_", key, defaultValue);
    }
}
