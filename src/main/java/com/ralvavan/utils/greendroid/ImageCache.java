/*
 * Wraps the shared BitmapCache with string keys and clears the whole cache when a low-memory
 * notice arrives.
 */
package com.ralvavan.utils.greendroid;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralvavan.utils.cache.BitmapCache;

public class ImageCache implements GDApplication.OnLowMemoryListener {

	private final BitmapCache mCache;

	public ImageCache(Context context) {
		mCache = BitmapCache.getInstance(context);
		// Each instance registers itself, so every instance flushes on low memory.
		GDUtils.getGDApplication(context).registerOnLowMemoryListener(this);
	}
	
	public Bitmap get(String url) {
		return mCache.get(url);
	}

	public void put(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
	}

	public void flush() {
		mCache.clear();
	}

	public void onLowMemoryReceived() {
		flush();
	}

}
