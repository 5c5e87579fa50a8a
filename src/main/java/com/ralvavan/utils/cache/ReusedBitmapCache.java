/*
 * Keeps a single shared pool of soft-referenced bitmaps, keyed by a caller id or by insertion
 * time, so callers can take a bitmap back out for reuse by id, by size, or both. The pool is a
 * LinkedHashMap, so size searches meet the oldest entries first. Scans drop entries whose bitmap
 * has been collected. Every remove takes its match out of the pool.
 */
package com.ralvavan.utils.cache;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReusedBitmapCache {
	private LinkedHashMap<String, SoftReference<Bitmap>> _cache;
	
	private static class ReusedBitmapCacheHolder {
        // Instance unique non préinitialisée
        private static ReusedBitmapCache sInstance = new ReusedBitmapCache();
    }
	
	private ReusedBitmapCache() {
        _cache = new LinkedHashMap<String, SoftReference<Bitmap>>();
    }

    public static ReusedBitmapCache getInstance() {
    	return ReusedBitmapCacheHolder.sInstance;
	}
    
    public void add(Bitmap bitmap) {
    	// Two adds in the same millisecond get the same key, so the later one replaces the
    	// earlier.
    	_cache.put(System.currentTimeMillis() + "", new SoftReference<Bitmap>(bitmap));
    }
    
    public void add(String id, Bitmap bitmap) {
    	_cache.put(id, new SoftReference<Bitmap>(bitmap));
    }
    
    /**
     * Returns the oldest live bitmap of exactly this size and removes it from the pool, or null if
     * there is none.
     */
    public Bitmap remove(int width, int height) {
		Bitmap bitmap = null;

		for (Iterator<Map.Entry<String, SoftReference<Bitmap>>> iterator = _cache.entrySet().iterator(); iterator.hasNext();) {
			bitmap = iterator.next().getValue().get();
			if (bitmap != null) {
				if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
					iterator.remove();
					break;
				}

			} else {
				iterator.remove();
			}
			// Without this reset, a mismatched bitmap from the last entry would be returned.
			bitmap = null;
		}
		
		return bitmap;
	}
    
    public Bitmap remove(String id, int width, int height) {
		Bitmap bitmap = null;

		SoftReference<Bitmap> softReference = _cache.get(id);
		if (softReference != null)
			bitmap = softReference.get();

		// The id is removed even when its bitmap was already collected.
		_cache.remove(id);

		// Fallback for when the id is absent or collected: any same-size entry whose key ends with
		// the id's suffix from its last '.'. An id without '.' skips this fallback.
		if (bitmap == null && id.lastIndexOf(".") >= 0) {
			for (Iterator<Map.Entry<String, SoftReference<Bitmap>>> iterator = _cache.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry<String, SoftReference<Bitmap>> entry = iterator.next();
				Bitmap bmp = entry.getValue().get();
				String key = entry.getKey();
				if (bmp != null) {
					if (bmp.getWidth() == width && bmp.getHeight() == height) {
						// For example, id "p3.png" matches a same-size entry keyed "p9.png".
						if(key.endsWith(id.substring(id.lastIndexOf(".")))){
							bitmap = bmp;
							iterator.remove();
							break;
						}
					}

				} else {
					iterator.remove();
				}
			}
		}

		return bitmap;
	}
	
	public Bitmap remove(String id) {
		Bitmap bitmap = null;

		SoftReference<Bitmap> softReference = _cache.get(id);
		if (softReference != null)
			bitmap = softReference.get();

		_cache.remove(id);

		return bitmap;
	}
    
    public static void releaseInstance() {
    	// Empties the pool but keeps the same instance for later use.
    	ReusedBitmapCacheHolder.sInstance._cache.clear();
	}
}
