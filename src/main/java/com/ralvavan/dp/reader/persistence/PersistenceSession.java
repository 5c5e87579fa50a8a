/*
 * Keeps one session per key in static maps. The key is used as the base path of that session's
 * PersistenceStore. Creating a session builds its store, seeds a metadata map with fixed fields,
 * and overlays whatever the store has saved. getSession returns the cached session for a key,
 * making it the current one.
 */
package com.ralvavan.dp.reader.persistence;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PersistenceSession
{

    private static Map<String, PersistenceSession> sessions = new ConcurrentHashMap<String, PersistenceSession>();
    private static Map<String, PersistenceStore> metadataStores = new ConcurrentHashMap<String, PersistenceStore>();
    /**
     * Metadata per session key, readable from outside this class. Each map keeps insertion order,
     * so the seeded fields come first.
     */
    public static Map<String, Map<String, String>> allMetadata = new ConcurrentHashMap<String, Map<String, String>>();
    private static PersistenceSession current;
    public String key;

    private PersistenceSession(String key)
    {
        this.key = key;
        // The store is created with the key as its base path, so it loads any saved file from that
        // directory at once.
        metadataStores.put(key, new PersistenceStore( key ));
        allMetadata.put(key, new LinkedHashMap<String, String>());
        // Must run after both maps hold entries for this key, because initMetadata reads them back
        // by key.
        initMetadata();
    }

    public static PersistenceSession getSession( String key )
    {
        if (!sessions.containsKey(key))
        {
            PersistenceSession newSession = new PersistenceSession(key);
            sessions.put(key, newSession);
        }
        return current = sessions.get(key);
    }

    private void initMetadata()
    {
        Map<String, String> metadata;
        Map<String, String> currentMetadata = allMetadata.get(key);
        PersistenceStore metadataStore = metadataStores.get(key);

        metadata = allMetadata.get(key);
        // Each known field is seeded with null, so it exists even when nothing was saved. Stored
        // values for the same names then overwrite these placeholders.
        metadata.put("Title", null);
        metadata.put("Author", null);
        metadata.put("Collection", null);
        metadata.put("Publisher", null);
        metadata.put("Description", null);
        metadata.put("Key", null);
        metadata.put("ZaveUrl", null);

        if (metadataStore != null)
        {
            Map<String, String> storedMetadata = metadataStore.getMetadata( "com.ralvavan.dp.reader.persistance.ReaderPersistance.metadata" );
            if (storedMetadata != null)
            {
	            for (String key : storedMetadata.keySet())
	            {
	                // Copies every stored entry, including keys beyond the seeded fields.
	                currentMetadata.put(key, storedMetadata.get(key));
	            }
            }
        }
    }
    
    public static void clearAll()
    {
    	// Only the metadata and session maps are emptied, and current keeps its last session.
    	allMetadata.clear();
    	sessions.clear();
    }

}
