/*
 * Holds named sections of string key-value pairs in memory, and loads and saves them as one JSON
 * file named .readerpersistence under a base path. load replaces the whole in-memory map whenever
 * the base path changes. save writes it back and silently does nothing on failure or without a
 * base path. getValue turns stored strings back into Integer, Float, Double or Boolean with the
 * parsers in converters, falling back to the caller's default. A shared instance is available
 * through getInstance, and flush saves it and discards it.
 */
package com.ralvavan.dp.reader.persistence;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

public final class PersistenceStore
{
    public static interface ValueParser<T>
    {
        public T parse( String value, T defaultValue );
    }

    private String basePath;
    private Map<String, Map<String, String>> values;
    private static PersistenceStore instance;
    /**
     * Parsers keyed by the class of the default passed to getValue. A default of any other class,
     * apart from String, is returned unparsed.
     */
    private static HashMap<Class<?>, ValueParser<?>> converters;

    static 
	{
		converters = new HashMap<Class<?>, ValueParser<?>>() {
			{
				put(Integer.class, new PersistenceStore.ValueParser<Integer>() {
					@Override
					public final Integer parse(String value, Integer defaultValue) {
						try
						{
							// On unparseable text the default is returned, so "abc" with a default
							// of 7 gives 7.
							defaultValue = Integer.parseInt(value);
						}
						catch(NumberFormatException e)
						{

						}
						return defaultValue;
					}
				});

				put(Float.class, new PersistenceStore.ValueParser<Float>() {
					@Override
					public final Float parse(String value, Float defaultValue) {
						try
						{
							defaultValue = Float.parseFloat(value);
						}
						catch(NumberFormatException e)
						{

						}
						return defaultValue;
					}
				});

				put(Double.class, new PersistenceStore.ValueParser<Double>() {
					@Override
					public final Double parse(String value, Double defaultValue) {
						try
						{
							defaultValue = Double.parseDouble(value);
						}
						catch(NumberFormatException e)
						{

						}
						return defaultValue;
					}
				});

				put(Boolean.class, new PersistenceStore.ValueParser<Boolean>() {
					@Override
					public final Boolean parse(String value, Boolean defaultValue) {
						try
						{
							// Boolean.parseBoolean does not throw: any text other than a
							// case-insensitive "true" gives false, not the default.
							defaultValue = Boolean.parseBoolean(value);
						}
						catch(NumberFormatException e)
						{

						}
						return defaultValue;
					}
				});
			}
		};
	}

    public PersistenceStore()
    {
        values = new HashMap<String, Map<String, String>>();
    }

    public PersistenceStore( String basePath )
    {
        this();
        setBasePath(basePath);
    }

    /**
     * Creates the shared instance without a base path, so it holds no saved data and save writes
     * nothing until setBasePath is called.
     */
    public static PersistenceStore getInstance()
    {
        if (instance == null)
        {
            instance = new PersistenceStore();
        }
        return instance;
    }

    /**
     * Writes the shared instance to disk if one exists, then drops it, so the next getInstance
     * starts a fresh, empty store.
     */
    public static void flush()
    {
        if (instance != null)
        {
            instance.save();
        }
        instance = null;
    }

    public final void setBasePath( String basePath )
    {
        // When either path is empty, only a store with no path yet adopts the new one, even an
        // empty one, and loads. A store holding an empty path keeps it.
        if (TextUtils.isEmpty(this.basePath) || TextUtils.isEmpty(basePath))
        {
            if (this.basePath == null)
            {
                this.basePath = basePath;
                load();
            }
            return;
        }
        File pathChecker = new File(this.basePath);
        File newPathChecker = new File(basePath);
        // File equality compares the path names, so passing the same path again keeps the
        // in-memory values. A different path reloads and drops any unsaved changes.
        if (!pathChecker.equals(newPathChecker))
        {
            this.basePath = basePath;
            load();
        }
    }

    private void load()
    {
        // The file is UTF-8, as written by save.
        File dbFile = new File(this.basePath + File.separator + ".readerpersistence");
        if (dbFile.exists())
        {
            StringBuilder content = new StringBuilder();

            FileInputStream input = null;
            try
            {
                input = new FileInputStream(dbFile);
                Reader reader = new InputStreamReader(input, "UTF-8");
                int c;
                // Decodes one character at a time into the buffer before parsing the whole text as
                // JSON.
                while ((c = reader.read()) != -1)
                {
                    content.append((char) c);
                }

                // Gson fills a raw HashMap here, so the nested section maps are whatever types
                // Gson chooses for JSON objects.
                values = new Gson().fromJson(content.toString(), HashMap.class);
                if (values == null)
                {
                    values = new HashMap<String, Map<String, String>>();
                }
            }
            catch (Exception e)
            {
                // Any read or parse failure deletes the file and starts from an empty map.
                dbFile.delete();
                values = new HashMap<String, Map<String, String>>();
            }
            finally
            {
                if (input != null)
                {
                    try
                    {
                        input.close();
                    }
                    catch (Exception innerE)
                    {

                    }
                }
            }
        }
        else
        {
            values = new HashMap<String, Map<String, String>>();
        }
    }

    void save()
    {
        String json = new Gson().toJson(values);
        // Without a base path nothing is written, though the JSON is still built.
        if (!TextUtils.isEmpty(basePath))
        {
            BufferedOutputStream output = null;
            File dbFile = new File(this.basePath + File.separator + ".readerpersistence");
            File baseFile = new File(this.basePath + File.separator);
            // A plain file occupying the base path is deleted so the directory can be created in
            // its place.
            if (!baseFile.isDirectory())
            {
                baseFile.delete();
            }
            baseFile.mkdirs();
            try
            {
                if (!dbFile.exists())
                {
                    dbFile.createNewFile();
                }

                // The append flag is false, so the whole file is replaced with the current JSON.
                FileOutputStream fos = new FileOutputStream(dbFile, false);
                output = new BufferedOutputStream(fos, 8192);
                output.write(json.getBytes("UTF-8"));
            }
            catch (FileNotFoundException e)
            {
            }
            catch (IOException e)
            {
            }
            finally
            {
                if (output != null)
                {
                    try
                    {
                        output.flush();
                        output.close();
                    }
                    catch (Exception innerE)
                    {

                    }
                }
            }
        }
    }

    public final void putMetadata( String section, Map<String, String> metadata )
    {
        // Replaces the whole section. It only changes memory until save runs.
        values.put(section, metadata);
    }

    public final Map<String, String> getMetadata( String section )
    {
        return values.get(section);
    }

    /**
     * A missing section or key returns the default. A String default returns the raw text, and a
     * class in converters returns the parsed value, so "2.5" with a default of 1.0f gives 2.5f.
     * The default must not be null once a stored value is found, because its class chooses the
     * parser.
     */
    public final <T> T getValue( String section, String key, T defaultValue )
    {
        Map<String, String> store = getMetadata(section);
        T result = defaultValue;

        String value = null;
        if (store != null)
        {
            value = store.get(key);

            if (value != null)
            {
                if (!defaultValue.getClass().equals(String.class))
                {
                    ValueParser<T> parser = null;
                    if (converters.containsKey(defaultValue.getClass()))
                    {
                        parser = (ValueParser<T>) converters.get(defaultValue.getClass());
                    }
                    if (parser != null)
                    {
                        result = parser.parse(value, defaultValue);
                    }
                }
                else
                {
                    result = (T) value;
                }
            }
        }
        return result;
    }

    public final String getPersistenceDirectory()
    {
        // mkdir creates only this last level, so the base path directory must already exist for
        // the creation to succeed.
        File persistenceDirectory = new File( this.basePath + File.separator + ".AFDPPersistance" + File.separator );
        if (!persistenceDirectory.exists())
        {
            persistenceDirectory.mkdir();
        }

        return persistenceDirectory.getAbsolutePath();
    }
}
