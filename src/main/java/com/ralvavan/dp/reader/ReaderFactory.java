/*
 * Picks which reader opens an unpacked document folder and builds the Intent that launches it.
 * start calls getReaderForDocumentPath, which runs the synchronous check on a new thread. start
 * then fills the shared _intent with the target class and path extras and hands it to the
 * listener. The putExtra methods write into the same _intent, so values set earlier travel with
 * it. Detection looks for magazine info files first, then for comic config files, whose devices
 * section is parsed with SAX.
 */
package com.ralvavan.dp.reader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.ralvavan.dp.reader.engine.DocumentHistoryEntry;
import com.ralvavan.dp.reader.engine.IReaderFactory;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.playeranime.MainPlayerGL;
import com.ralvavan.playerscreen.PlayerScreenActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds the intent that opens a document with the reader matching its type.
 */
public class ReaderFactory extends IReaderFactory
{
    private String _docPath;
    private Context _context;
    /**
     * Single intent shared by start and every putExtra method; it is created once, so calling
     * start twice fills and returns the same object.
     */
    private Intent _intent = new Intent();
    /**
     * Merged into _intent last in start, so any key it holds would replace a same-named
     * type-specific extra.
     */
    private Bundle _extras;

    public ReaderFactory(Context context, String documentPath)
    {
        _context = context;
        _docPath = documentPath;
        _extras = new Bundle();
    }

    @Override
    public void getReaderForDocumentPath(final Context context, final String path, final EventsListener<Reader> listener)
    {
        // Detection touches the file system and parses XML, so it runs on a new thread; both
        // listener callbacks are therefore invoked on that thread, not on the caller's.
        Thread t = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    listener.onDocTypeDetermined(ReaderFactory.this.getReaderForDocumentPathSynchronous(context, path));
                }
                catch (Exception e)
                {
                    // Every exception from detection, including the missing-folder and
                    // missing-config errors, goes to the listener instead of being thrown.
                    listener.onDocTypeDeterminationException(e);
                }
            }
        });

        t.start();
    }

    @Override
    public void start(final EventsListener<Intent> listener)
    {
        getReaderForDocumentPath(_context, _docPath, new EventsListener<Reader>()
        {
            @Override
            public void onDocTypeDetermined(Reader reader)
            {
                if (reader != null)
                {
                    switch (reader)
                    {
                    case MAGAZINES:
                        try
                        {
                            // The activity class is resolved by name at runtime rather than
                            // referenced directly.
                            _intent.setClass(_context, Class.forName("com.ralvavan.dp.reader.ReaderActivity"));
                        }
                        catch (Exception e)
                        {
                            // the intent is kept without a target class
                        }
                        // Magazines receive the path under a different key than the two comic
                        // readers.
                        _intent.putExtra("ExtraDocumentPath", _docPath);
                        break;
                    case COMICS_ANIME:
                        _intent.setClass(_context, MainPlayerGL.class);
                        // Both comic readers get the same pair of extras: the folder path and a
                        // fixed user ID.
                        _intent.putExtra("AvePath", _docPath);
                        _intent.putExtra("UserID", "user@example.com");
                        break;
                    case COMICS_SCREEN:
                        _intent.setClass(_context, PlayerScreenActivity.class);
                        _intent.putExtra("AvePath", _docPath);
                        _intent.putExtra("UserID", "user@example.com");
                        break;
                    }

                    _intent.putExtras(_extras);

                }
                // Reached for a null reader too, so the listener receives the shared intent in
                // either case.
                listener.onDocTypeDetermined(_intent);

            }

            @Override
            public void onDocTypeDeterminationException(Exception e)
            {
                listener.onDocTypeDeterminationException(e);
            }
        });
    }

    /**
     * Returns the reader type for a given document path.
     */
    @Override
    public Reader getReaderForDocumentPathSynchronous(final Context context, final String path) throws Exception
    {
        // Kept when a comic config lists device types other than a single Screen entry, for
        // example two devices or one device of any other type.
        Reader reader = Reader.COMICS_ANIME;

        File extracted = new File(path);
        // The path must be an existing directory, that is an unpacked document; a plain file or a
        // missing path is rejected.
        if (!extracted.exists() || !extracted.isDirectory())
        {
            throw new IllegalArgumentException(context.getString(ResourceIds.string.afdpreaderengine_fatal_error_cant_find_document));
        }

        // test if it's a magazine
        if (new File(path, "documentInfo.proj").exists())
        {
            // The .proj info file is checked first and the .xml one only as a fallback; either one
            // means a magazine.
            reader = Reader.MAGAZINES;
        }
        else if (new File(path, "documentInfo.xml").exists())
        {
            reader = Reader.MAGAZINES;
        }
        else
        {
            // if not a magazine, check if it's an anime
            File configFile = new File(path, "comicInfo.proj");

            // The .proj comic config is preferred; the .xml one is only looked up when the .proj
            // file is missing.
            if (!configFile.exists())
            {
                configFile = new File(path, "comicInfo.xml");
            }

            if (configFile.exists())
            {
                // check its device type
                DeviceTypeHandler handler = new DeviceTypeHandler();

                try
                {
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    // Namespace awareness is needed so that the handler's localName holds the bare
                    // element name it compares against.
                    factory.setNamespaceAware(true);
                    SAXParser saxParser = factory.newSAXParser();

                    XMLReader xmlReader = saxParser.getXMLReader();
                    xmlReader.setContentHandler(handler);
                    // When filling the source, just make sure that you add "file://" before the path to the file
                    xmlReader.parse(new InputSource("file://" + configFile.getAbsolutePath()));
                }
                catch (Exception e)
                {
                    // Silent catch
                }

                // After a parse failure the list holds whatever was gathered before the error,
                // possibly nothing. An empty list, or exactly one Screen entry, selects the screen
                // player; two entries, even if one is Screen, keep COMICS_ANIME.
                if (handler.deviceTypes.size() == 0)
                {
                    reader = Reader.COMICS_SCREEN;
                }
                else if ((handler.deviceTypes.size() == 1) && (handler.deviceTypes.get(0).equals("Screen")))
                {
                    reader = Reader.COMICS_SCREEN;
                }
            }
            else
            {
                // Neither a magazine nor a comic info file exists, so the folder is reported as
                // unparseable.
                throw new FileNotFoundException(context.getString(ResourceIds.string.afdpreaderengine_fatal_error_cant_parse_document));
            }
        }
        return reader;
    }

    /**
     * For enable debug of engine to a path
     */
    @Override
    public void putExtraDebug(String path)
    {
        // Turns on engine logging and names the file the log goes to, both as extras on the shared
        // intent.
        _intent.putExtra("ExtraOptionLogEnable", true);
        _intent.putExtra("ExtraOptionLogFile", path);
    }

    /**
     * For put location
     */
    @Override
    public void putExtraLocation(ReaderLocation location)
    {
        _intent.putExtra("readerLocation", location);
    }

    /**
     * For put information to check integrity of the document
     */
    @Override
    public void putExtraIntegrityInfo(String hash, String issueID)
    {
        _intent.putExtra("ExtraAndroidHash", hash);
        _intent.putExtra("ExtraIssueID", issueID);
    }

    /**
     * For put information to the history
     */
    @Override
    public void putExtraHistoryEntry(DocumentHistoryEntry historyEntry)
    {
        _intent.putExtra("ExtraHistoryEntry", historyEntry);
    }

    @Override
    public void putExtra(String key, String value)
    {
        // These overloads pass each value straight to the shared intent. When a key is reused, the
        // last write wins, so start overwrites earlier values under its own keys.
        _intent.putExtra(key, value);
    }

    @Override
    public void putExtra(String key, boolean value)
    {
        _intent.putExtra(key, value);
    }

    @Override
    public void putExtra(String key, long value)
    {
        _intent.putExtra(key, value);
    }

    @Override
    public void putExtra(String key, int value)
    {
        _intent.putExtra(key, value);
    }

    @Override
    public void putExtra(String key, double value)
    {
        _intent.putExtra(key, value);
    }

    @Override
    public void putExtra(String key, Serializable value)
    {
        _intent.putExtra(key, value);
    }

    @Override
    public void putExtra(String key, Parcelable value)
    {
        _intent.putExtra(key, value);
    }

    /**
     * Collects, in document order, the type attribute of each device element found between an
     * opening and a closing devices tag.
     */
    private final static class DeviceTypeHandler extends DefaultHandler
    {
        private boolean inDevicesSection;

        List<String> deviceTypes = new ArrayList<String>();

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
        {
            if (localName.equals("devices"))
            {
                // The flag spans from the opening to the closing devices tag; device elements
                // outside that span are ignored.
                inDevicesSection = true;
            }

            if (inDevicesSection && localName.equals("device"))
            {
                // Device elements without a type attribute are skipped rather than stored as null.
                if (attributes.getValue("type") != null)
                {
                    deviceTypes.add(attributes.getValue("type"));
                }
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException
        {
            if (localName.equals("devices"))
            {
                inDevicesSection = false;
            }
        }
    }
}
