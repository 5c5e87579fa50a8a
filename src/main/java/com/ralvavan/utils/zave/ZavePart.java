/*
 * Models one downloadable part as a serializable bean and builds parts from key/value maps.
 * createZaveParts copies each map's "id", "filesize" and "src" into a part, then sorts the list
 * through compareTo, which orders parts by the first number found in their names.
 * createFirstZavePart instead builds a single part with a fixed id and name from the "filesize"
 * and "source" keys.
 */
package com.ralvavan.utils.zave;

import android.text.TextUtils;

import com.ralvavan.utils.CollectionsUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represent a zave part.
 */
public class ZavePart implements Serializable, Comparable<ZavePart> {

    private static final long serialVersionUID = -8677165288744110425L;

    /**
     * In createZaveParts both fields take the same "id" value, so the part name is what supplies
     * the sort position.
     */
    String _id, _partName;
    String _zavePartSrc;
    long _zavePartSize;
    long _zaveSize;
    long _firstPartSize;
    
    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public String getPartName() {
        return _partName;
    }

    public void setPartName(String partName) {
        _partName = partName;
    }

    public String getZavePartSrc() {
        return _zavePartSrc;
    }

    public void setZavePartSrc(String zavePartSrc) {
        _zavePartSrc = zavePartSrc;
    }

    public long getZavePartSize() {
        return _zavePartSize;
    }

    public void setZavePartSize(long zavePartSize) {
        _zavePartSize = zavePartSize;
    }

    public void setZaveSize(long zaveSize) {
        this._zaveSize = zaveSize;
    }

    public long getZaveSize() {
        return _zaveSize;
    }
    
    public Integer getZavePartPosition() {
        // Each run of non-digits becomes ";", so "part_03.bin" gives ";03;", which splits to ["",
        // "03"]; the leading empty entry is skipped and parseInt gives 3. A name with no digits
        // returns -1, and a null name throws NullPointerException.
        String str = _partName.replaceAll("[^0-9]+", ";");
        String[] split = str.trim().split(";");
        int i = 0;
        while (i < split.length) {
            if (TextUtils.isEmpty(split[i])) {
                i++;
            } else {
                break;
            }
        }
        // A digit run too large for an int makes parseInt throw NumberFormatException.
        return i < split.length ? Integer.parseInt(split[i]) : -1;
    }

    @Override
    public int compareTo(ZavePart another) {
        // Parts sort by ascending position, so any part with no digits in its name (-1) sorts
        // before the numbered parts.
        return getZavePartPosition().compareTo(another.getZavePartPosition());
    }

    public static ZavePart createFirstZavePart(Map<String, Object> promoMap) {
        ZavePart part = new ZavePart();
        part.setId("zave.zaveParts");
        part.setPartName("zave.zaveParts");
        // If "filesize" is absent, the size stays at the field default of 0.
        if (promoMap.get("filesize") != null) {
            long filesize = CollectionsUtils.optLongFromMap(promoMap, "filesize", 0);
            part.setZavePartSize(filesize);
        }
        part.setZavePartSrc(CollectionsUtils.optStringFromMap(promoMap, "source", ""));
        return part;
    }
    
    public static List<ZavePart> createZaveParts(List<HashMap<String, Object>> dictionaryZaveParts) {
        
        // Both null and empty input return null rather than an empty list.
        if(dictionaryZaveParts != null && dictionaryZaveParts.size() > 0){
            List<ZavePart> zaveParts = new ArrayList<ZavePart>();
            for (Map<String, Object> itemMap : dictionaryZaveParts) {
                ZavePart part = new ZavePart();
                part.setId(CollectionsUtils.optStringFromMap(itemMap, "id", null));
                part.setPartName(CollectionsUtils.optStringFromMap(itemMap, "id", null));
                part.setZavePartSize(CollectionsUtils.optLongFromMap(itemMap, "filesize", 0));
                part.setZavePartSrc(CollectionsUtils.optStringFromMap(itemMap, "src", null));
                zaveParts.add(part);
            }
            Collections.sort(zaveParts);
            return zaveParts;
        } else {
            return null;
        }
        
    }

}
