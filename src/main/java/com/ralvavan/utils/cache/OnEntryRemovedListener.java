package com.ralvavan.utils.cache;

import android.graphics.Bitmap;

/**
 * Told when a bitmap leaves the memory cache.
 */
public interface OnEntryRemovedListener {

    /**
     * @param evicted
     *            true if the entry was removed to make space, false if it was removed or replaced by a call
     * @param key
     *            key of the entry
     * @param oldValue
     *            bitmap removed
     * @param newValue
     *            bitmap replacing it, null if none
     */
    void onEntryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue);
}
