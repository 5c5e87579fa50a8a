/*
 * Keeps per-element and per-group key/value settings in the shared PersistenceStore metadata,
 * prefixing each ID to separate elements from groups. Writes turn values into strings, while reads
 * ask the store for a typed value with a default.
 */
package com.ralvavan.dp.reader.layoutelements;

import com.ralvavan.dp.reader.persistence.PersistenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LayoutElementStore {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static LayoutElementStore instance = null;

    private PersistenceStore store = null;

    private LayoutElementStore() {
        store = PersistenceStore.getInstance();
    }

    public static LayoutElementStore getInstance() {
        if (instance == null)
            instance = new LayoutElementStore();

        return instance;
    }

    public final void setLayoutElementValue(String layoutelementID, String key, Object value) {
        putValue("AFLayoutElementID_" + layoutelementID, key, value);
    }

    public final void setGroupValue(String groupID, String key, Object value) {
        putValue("AFGroupID_" + groupID, key, value);
    }

    /**
     * For a new ID this creates an empty map and registers it with the store before writing.
     * Values are saved through String.valueOf, so 3 becomes "3" and null becomes "null".
     */
    private void putValue(String id, String key, Object value) {
        Map<String, String> map = store.getMetadata(id);

        if (map == null) {
            map = new HashMap<String, String>();
            store.putMetadata(id, map);
        }

        map.put(key, String.valueOf(value));
    }

    public final boolean getGroupBoolean(List<String> linkedElementsIDs, String key, boolean defaultValue) {
        return getValue("AFGroupID_", linkedElementsIDs, key, defaultValue);
    }

    public final int getGroupInt(List<String> linkedElementsIDs, String key, int defaultValue) {
        return getValue("AFGroupID_", linkedElementsIDs, key, defaultValue);
    }

    public final <T> T getLayoutElementValue(String layoutElementID, String key, T defaultValue) {
        List<String> linkedElements = new ArrayList<String>();
        linkedElements.add(layoutElementID);
        return getValue("AFLayoutElementID_", linkedElements, key, defaultValue);
    }

    /**
     * Queries each ID in turn and keeps only the last answer: for IDs a and b with prefix
     * AFGroupID_, the result comes from AFGroupID_b. An empty list, or a null answer from the
     * store, yields defaultValue.
     */
    public final <T> T getValue(String group, List<String> linkedElementIDs, String key, T defaultValue) {
        T toReturn = defaultValue;
        for (String subString : linkedElementIDs) {
            String aveGroup = group + subString;
            toReturn = store.getValue(aveGroup, key, defaultValue);
        }

        if (toReturn == null) {
            toReturn = defaultValue;
        }

        return toReturn;
    }
}
