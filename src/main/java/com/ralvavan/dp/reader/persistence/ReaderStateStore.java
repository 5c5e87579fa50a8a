/*
 * Singleton that follows reader navigation and actions to remember reading state. Page changes
 * update the current article and page and, when enabled, record each article's last page in
 * pageStore. Actions copy the current position into the shared PersistenceStore's main section,
 * which getSavedArticleIndex and getSavedPageIndex read back. Drawing overlays and highscores are
 * kept as JSON strings in that same section. getCurrent exposes the instance, which is null before
 * the first getInstance and after reset.
 */
package com.ralvavan.dp.reader.persistence;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.layoutelements.draw.LEDraw;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Highscore;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ReaderStateStore implements com.ralvavan.dp.reader.engine.EventDispatcher.GoToPageListener, com.ralvavan.dp.reader.engine.EventDispatcher.ActionListener
{

    private static ReaderStateStore instance;
    private int currentArticle;
    private int currentPage;
    /**
     * The shared PersistenceStore instance, so whatever base path it holds decides where this
     * state is saved.
     */
    public PersistenceStore persistence;
    public PersistenceStore pageStore;
    private ReaderView readerView;
    private AVEDocument document;
    private Context context;

    /**
     * Both flags stay true unless a document supplies its own settings.
     */
    private boolean saveArticleSession = true;
    private boolean saveLastPage = true;

    private ReaderStateStore(ReaderView readerView, AVEDocument document)
    {
        currentArticle = 0;
        currentPage = 0;
        this.readerView = readerView;
        context = this.readerView.getContext();
        persistence = PersistenceStore.getInstance();
        pageStore = new PersistenceStore();
        // Without a context, the listeners are not registered and the document is not kept.
        if (context != null)
        {
            this.readerView.getGlobalListener().addGoToPageListener( this );
            this.readerView.getGlobalListener().listenerList.add( com.ralvavan.dp.reader.engine.EventDispatcher.ActionListener.class, this );
            
            this.document = document;
            if (this.document != null)
            {
                saveArticleSession = document.isArticleSessionSaved();
                saveLastPage = document.isLastPageReadSaved();
            }
        }
    }

    /**
     * Only the first call's reader and document take effect until reset clears the instance.
     */
    public static ReaderStateStore getInstance( ReaderView readerView, AVEDocument document )
    {
        if (instance == null)
        {
            instance = new ReaderStateStore( readerView, document );
        }
        return instance;
    }

    public static ReaderStateStore getCurrent()
    {
        return instance;
    }

    public final int getSavedArticleIndex()
    {
    	int savedIndex = 0;
    	// A missing section, a missing key or unparseable text all give 0.
    	Map<String, String> metadata = persistence.getMetadata("com.ralvavan.dp.reader.persistance.ReaderPersistance");
    	if (metadata != null)
    	{
	    	if (metadata.containsKey("articleIndex"))
	        {
                try {
                    savedIndex = Integer.parseInt(metadata.get("articleIndex"));
                } catch (Exception ignored) {
                }
            }
    	}
        return savedIndex;
    }

    public final int getSavedPageIndex()
    {
    	int savedPageIndex = 0;
    	Map<String, String> metadata = persistence.getMetadata("com.ralvavan.dp.reader.persistance.ReaderPersistance");
    	if (metadata != null)
    	{
	    	if (metadata.containsKey("pageIndex"))
	    	{
                try {
                    savedPageIndex = Integer.parseInt(metadata.get("pageIndex"));
                } catch (Exception e) {
                }
            }
    	}
        return savedPageIndex;
    }

    @Override
    public final void onGoToPageInArticle( com.ralvavan.dp.reader.engine.navigation.LayoutContainer container, int articleIndex, int pageIndex )
    {
        currentArticle = articleIndex;
        currentPage = pageIndex;

        if (saveArticleSession)
        {
            // Starts from any per-article map already in the shared store, such as
            // "...ReaderPersistance.article-2", adds pageIndex and files it in pageStore under the
            // same section name.
            Map<String, String> metadata = persistence.getMetadata( "com.ralvavan.dp.reader.persistance.ReaderPersistance" + ".article-" + articleIndex );
            if (metadata == null)
            {
                metadata = new HashMap<String, String>();
            }
            
            metadata.put( "pageIndex", String.valueOf( pageIndex ) );

            pageStore.putMetadata( "com.ralvavan.dp.reader.persistance.ReaderPersistance" + ".article-" + articleIndex, metadata );
        }
    }
    
    @Override
    public void onAction()
    {
    	// The position is only put into memory here. It reaches disk when the shared store is
    	// saved.
    	if (saveLastPage)
    	{
	    	Map<String, String> metadata = persistence.getMetadata( "com.ralvavan.dp.reader.persistance.ReaderPersistance" );
	        if (metadata == null)
	        {
	            metadata = new HashMap<String, String>();
	        }
	        
	        // Stores the position from the last page change, or 0 and 0 if none has happened yet.
	        metadata.put( "articleIndex", String.valueOf( currentArticle ) );
	        metadata.put( "pageIndex", String.valueOf( currentPage ) );
	        
	        persistence.putMetadata( "com.ralvavan.dp.reader.persistance.ReaderPersistance", metadata );
    	}
    }
    
    @SuppressLint("UseSparseArrays")
	public final Map<Integer, String> getDrawOverlays( String defaultKey )
    {
        Map<Integer, String> result = new HashMap<Integer, String>();
        Map<String, String> metadata = persistence.getMetadata( "com.ralvavan.dp.reader.persistance.ReaderPersistance" );
        if ( metadata != null )
        {
            // "Draws" holds JSON shaped like {"key":[{"overlay":0,"path":"..."}]}. Each array
            // lists the drawing files of one key, by overlay index.
            String draws = metadata.get( "Draws" );
            if ( draws != null && draws.length() > 0 )
            {
                try
                {
                    JsonParser parser = new JsonParser();
                    JsonObject root = (JsonObject) parser.parse( draws );
                    JsonArray col = root.getAsJsonArray( defaultKey );
                    if (col != null && col.iterator() != null)
                    {
	                    for ( JsonElement node : col )
	                    {
	                        JsonObject sub = (JsonObject) node;
	                        // A malformed entry throws and ends the loop. Entries read before it
	                        // stay in the result.
	                        result.put( sub.get( "overlay" ).getAsInt(), sub.get( "path" ).getAsString() );
	                    }
                    }
                }
                catch ( Exception e )
                {
                }
            }
        }

        return result;
    }

    public final String saveDrawOverlay( String key, int index, Bitmap bmp )
    {
        // The new file is chosen before any JSON is touched, and its path becomes the stored path
        // for this overlay.
        File newFile = LEDraw.nextDrawingFile( new File( persistence.getPersistenceDirectory() ) );
        Map<String, String> metadata = persistence.getMetadata( "com.ralvavan.dp.reader.persistance.ReaderPersistance" );
        if ( metadata == null )
        {
            metadata = new HashMap<String, String>();
        }
        String json = metadata.get( "Draws" );
        String result = null;
        try
        {
            JsonParser parser = new JsonParser();
            JsonObject root = null;
            if ( json != null && json.length() > 0 )
            {
                root = ( JsonObject ) parser.parse( json );
            }
            JsonArray col;
            if ( root == null )
            {
                root = new JsonObject();
                col = new JsonArray();
                root.add( key, col );
            }
            else
            {
                col = root.getAsJsonArray( key );
                if ( col == null )
                {
                    col = new JsonArray();
                }
            }
            Iterator<JsonElement> it = col.iterator();
            // Every existing entry with the same overlay index is removed and its file deleted.
            // Saving overlay 0 twice leaves one entry pointing at the newest file.
            while ( it.hasNext() )
            {
                JsonObject sub = ( JsonObject ) it.next();
                if ( sub.getAsJsonPrimitive( "overlay" ).getAsInt() == index )
                {
                    ( new File( sub.getAsJsonPrimitive( "path" ).getAsString() ) ).delete();
                    it.remove();
                }
            }
            JsonObject sub = new JsonObject();
            sub.addProperty( "overlay", Integer.valueOf( index ) );
            sub.addProperty( "path", newFile.getAbsolutePath() );
            col.add( sub );
            // The array is re-added under the key, which is needed when it was newly created for
            // an existing root and so not yet attached.
            root.remove( key );
            root.add( key, col );
            metadata.put( "Draws", ( ( new Gson() ) ).toJson( root ) );
            persistence.putMetadata( "com.ralvavan.dp.reader.persistance.ReaderPersistance", metadata );
            // When the directory is created, a .nomedia file is added so Android's media scanner
            // skips the drawings.
            if ( !newFile.getParentFile().exists() )
            {
                newFile.getParentFile().mkdirs();
                ( new File( newFile.getParentFile(), ".nomedia" ) ).createNewFile();
            }
            OutputStream output = new BufferedOutputStream( new FileOutputStream( newFile ) );
            // Written as PNG, where the quality value has no effect because the format is
            // lossless.
            bmp.compress( Bitmap.CompressFormat.PNG, 100, output );
            output.close();
            result = newFile.getAbsolutePath();
        }
        catch ( Exception e )
        {
            // Any failure returns null, so callers must check the path before using it.
            result = null;
        }
        return result;
    }

    public final List<Highscore> getHighscores( String key )
    {
        List<Highscore> result = new ArrayList<Highscore>();

        Map<String, String> metadata = persistence.getMetadata( "com.ralvavan.dp.reader.persistance.ReaderPersistance" );
        if ( metadata != null )
        {
            String json = metadata.get( "Highscores" );
            if ( json != null && json.length() > 0 )
            {
                try
                {
                    JsonParser parser = new JsonParser();
                    JsonObject root = ( JsonObject ) parser.parse( json );
                    // A missing key gives a null array, and the exception it causes is caught, so
                    // the result stays empty. A malformed entry stops the read, keeping the scores
                    // added before it.
                    JsonArray col = root.getAsJsonArray( key );
                    for ( JsonElement node : col )
                    {
                        JsonObject sub = ( JsonObject ) node;
                        result.add( new Highscore( sub.get( "name" ).getAsString(), sub.get( "score" ).getAsLong() ) );
                    }
                }
                catch ( Exception e )
                {

                }
            }
        }

        return result;
    }

    public static void reset()
    {
        // Only drops the instance. Listeners it registered are not removed here.
        instance = null;
    }
}
