package com.ralvavan.utils.cache;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

import java.lang.ref.WeakReference;

/**
 * @brief Handles cache of Bitmap object
 */
public class BitmapCache {
	private static BitmapCache _instance = null;
	
	private LruCache<String, BitmapCacheItem> _memoryCache = null;
	private DiskLruImageCache _diskCache = null;
	
	private Context _context;
	
	private int _nearLimit;
	private int memClass;
	
	private class BitmapCacheItem{
		Bitmap _bmp;
		WeakReference<OnEntryRemovedListener> _listener;
	}
	
	
	private BitmapCache(Context context) {
		// Keeps the application context so the singleton never holds on to an activity.
		this._context = context.getApplicationContext();
		this.memClass = ((ActivityManager) this._context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		
		// a third of the VM heap, in kilobytes
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Compound assignment truncates back to int. Example: a 96 MB heap is 98304 KB, giving
		// 32768 KB of cache and a near limit of 31129 KB.
		maxMemory /= 3f;

        init(maxMemory);
        this._nearLimit = (int) (maxMemory * 0.95);
	}
	
	/**
	 * Build a BitmapCache.
	 *
	 * @param context	The context
	 * @param maxMemory	The maximum amount of memory you allocate for caching bitmaps
	 *
	 */
	public BitmapCache(Context context, int maxMemory) {
		this._context = context.getApplicationContext();
        init(maxMemory);
        this._nearLimit = (int) (maxMemory * 0.95);
    }
	
	/**
	 * The first context passed wins; later calls return the same instance and ignore their
	 * argument.
	 */
	public static BitmapCache getInstance(Context context){
		if(_instance == null){
			_instance = new BitmapCache(context);
		}
		
		return _instance;
	}
	
	@SuppressWarnings("deprecation")
	private void init(int maxMemory){
		_memoryCache = new LruCache<String, BitmapCache.BitmapCacheItem>(maxMemory){
			
			@Override
            @SuppressLint("NewApi")
            protected int sizeOf(String key, BitmapCacheItem bitmap) {
				if(bitmap != null && bitmap._bmp != null){
					// getByteCount needs API 12; older versions use rowBytes times height instead.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				        return bitmap._bmp.getByteCount() / 1024;
				    } else {
				    	return ((bitmap._bmp.getRowBytes() * bitmap._bmp.getHeight()) / 1024);
				    }
				}
				else{
					return 0;
				}
			}
			
			@Override
			protected void entryRemoved(boolean evicted, String key, BitmapCacheItem oldValue, BitmapCacheItem newValue) {
				if (oldValue._bmp != null && !oldValue._bmp.isRecycled() && evicted) {
					OnEntryRemovedListener listener = oldValue._listener.get();
					
					if(listener != null){
						listener.onEntryRemoved(evicted, key, oldValue != null ? oldValue._bmp : null, newValue != null ? newValue._bmp : null);
					}
		            
		            oldValue._bmp = null;
		            oldValue._listener.clear();
		        }
			}
		};
	}
	
	/**
	 * Put a bitmap in the cache. 
	 * If a bitmap is already present for the key, it is replaced
	 * @param key - key related to the bitmap
	 * @param bitmap - the bitmap to add
	 */
	public void put(String key, Bitmap bitmap){
		put(key, bitmap, null);
	}
	
	/**
	 * Put a bitmap in the cache. 
	 * If a bitmap is already present for the key, it is replaced
	 * @param key - key related to the bitmap
	 * @param bitmap - the bitmap to add
	 * @param listener - the listener to be notified when the bitmap is evicted from the cache
	 */
	public void put(String key, Bitmap bitmap, OnEntryRemovedListener listener){
		// A null bitmap is ignored, and any existing entry stays in place.
		if(bitmap != null){
			BitmapCacheItem bci = new BitmapCacheItem();
			bci._bmp = bitmap;
			// The listener is weakly held, so the caller must keep a strong reference for it to be
			// notified.
			bci._listener = new WeakReference<OnEntryRemovedListener>(listener); 
			_memoryCache.put(key, bci);
		}
	}
	
	/**
	 * Clears the cache
	 */
	public void clear() {
		// evictAll reports every entry as evicted, so listeners fire here and through
		// releaseInstance.
		_memoryCache.evictAll();
		System.gc();
	}
	
	/**
	 * Checks whether the disk cache contains the specified key
	 * @param key - the key to check
	 * @return true if present
	 */
	public boolean containsKeyDisk(String key) {
		if(_diskCache != null)
			return _diskCache.containsKey(key);
		
		return false;
	}
	
	/**
	 * Put a bitmap in the disk cache. 
	 * @param key - key related to the bitmap
	 * @param bitmap - the bitmap to add
	 */
	public void putDisk(String key, Bitmap bitmap) {
		if (_diskCache != null && bitmap != null) {
			_diskCache.put(key, bitmap);
		}
	}
	
	/**
	 * Gets a corresponding bitmap for the specified key
	 * @param key - the key related to the bitmap
	 * @return the bitmap
	 */
	public Bitmap get(String key) {
		BitmapCacheItem bci = _memoryCache.get(key);
		if(bci != null){
			if(!bci._bmp.isRecycled()){
		        return bci._bmp;
			}
			else{
				// A recycled bitmap is dropped from the cache, and the caller gets null.
				remove(key);
			}
		}
        return null;
	}
	
	/**
	 * Gets a corresponding bitmap for the specified key
	 * @param key - the key related to the bitmap
	 * @param listener - the listener to set if no listener is present
	 * @return the bitmap
	 */
	public Bitmap get(String key, OnEntryRemovedListener listener) {
		BitmapCacheItem bci = _memoryCache.get(key);
		if(bci != null){
			if(!bci._bmp.isRecycled()){
				Bitmap bmp = bci._bmp;
		        
				// An existing live listener is kept. The new one only replaces a cleared
				// reference.
				if(bci._listener.get() == null){
					bci._listener = new WeakReference<OnEntryRemovedListener>(listener); 
				}
				
		        return bmp;
			}
			else{
				remove(key);
			}
		}
        return null;
	}
	
	/**
	 * Removes the bitmap with the specified key
	 * @param key - the key related to the bitmap
	 * @return the removed bitmap
	 */
	public Bitmap remove(String key) {
		BitmapCacheItem bci = _memoryCache.remove(key);
		if(bci != null){
			return bci._bmp;
		}
		return null;
	}
	
	/**
	 * Checks whether the cache is near full
	 * @return true if near full
	 */
	public boolean isNearLimit(){
		if(_memoryCache.size() >= _nearLimit){
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * @param numberOfPages
	 * @return true if near full
	 */
	public boolean isNearLimit(int numberOfPages){
		// The argument is compared directly with the cache size in kilobytes.
		if(_memoryCache.size() >= numberOfPages){
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * @return the limit size
	 */
	public int getLimit(){
		return _nearLimit;
	}
	
	/**
	 * Gets a corresponding bitmap for the specified key
	 * @param key - the key related to the bitmap
	 * @return the bitmap
	 */
	public Bitmap getDiskCache(String key){
		if(_diskCache != null)
			return _diskCache.getBitmap(key);
		
		return null;
	}

	/**
	 * Gets a corresponding bitmap for the specified key
	 * @param key - the key related to the bitmap
	 * @param bmp - bitmap handed to the disk cache lookup
	 * @return the bitmap
	 */
	public Bitmap getDiskCache(String key, Bitmap bmp){
		if(_diskCache != null)
			return _diskCache.getBitmap(key, bmp);
		
		return null;
	}
	
	/**
	 * Init the disk cache
	 * @param imageCacheDirectory
	 * @param versionName
	 * @param size - size of the cache
	 */
	public void initDiskCache(String imageCacheDirectory, String versionName, int size){
		// Failures are swallowed. The disk cache then stays null, and the disk methods return
		// false or null.
		try {
			_diskCache = new DiskLruImageCache(this._context, imageCacheDirectory, versionName, size, Bitmap.CompressFormat.PNG, 0);
		} catch (Exception e) {
		}
	}
	
	/**
	 * @return size in kilobytes
	 */
	public long size(){
		return _memoryCache.size();
	}

	public static void releaseInstance() {
		if (_instance != null) {
			_instance.clear();
			_instance = null;
		}
	}
}
