package com.ralvavan.utils.greendroid;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralvavan.utils.Debug;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * SDCache is a simple disk cache
 *
 */
public class ImageSDCache {

	/**
	 * The directory path where the cache is
	 */
	protected String diskCacheDirectory;
	/**
	 * Boolean to know whether the SDCache is enable or not
	 */
	private boolean isDiskCacheEnabled;
	
	/**
	 * Decode options belong to each instance and hold an 8 KB scratch buffer. getBitmap is
	 * synchronized, so two decodes never use that buffer at once.
	 */
	private BitmapFactory.Options sDefaultOptions;
	
	
	public ImageSDCache() {
		sDefaultOptions = new BitmapFactory.Options();
	    sDefaultOptions.inDither = true;
	    sDefaultOptions.inScaled = true;
	    sDefaultOptions.inPurgeable = true;
	    sDefaultOptions.inTempStorage = new byte[8 * 1024];
	}

	/**
	 * Set the root directory for the SDCache
	 * 
	 * @param rootDirectory path of the directory
	 */
	private void setRootDir(String rootDirectory) {

		// Get the directory path
		this.diskCacheDirectory = rootDirectory;

		// Create the directories
		File rootFile = new File(diskCacheDirectory);
		// The .nomedia file keeps the Android media scanner from indexing cached images. It is
		// created only when mkdirs makes the directory now, so an existing directory gets none.
		if (rootFile.mkdirs()) {
			File noMedia = new File(diskCacheDirectory, ".nomedia");
			try {
				noMedia.createNewFile();
			} catch (IOException e) {

			}
		}

		// Mark as enabled if path is valid
		this.isDiskCacheEnabled = rootFile.exists();

    }
	
	/**
	 * Get the disk cache directory.
	 * 
	 * @return The disk cache directory.
	 */
	public String getDiskCacheDirectory() {
		return diskCacheDirectory;
	}
	
	/**
	 * Get the File for the key.
	 * 
	 * @param key The key for get the File.
	 * @return The File for the key.
	 */
	private File getFileForKey(String key) {
		return new File(this.diskCacheDirectory + "/" + getFileNameForKey(key));
	}
	
	/**
	 * Get the file name for the key.
	 * 
	 * @param key The key for get the file name.
	 * @return The file name for the key.
	 */
	public String getFileNameForKey(String key) {
		return getFileNameFromUrl(key);
	}

	/**
	 * Decode the bitmap stored in the cache for the given key
	 * 
	 * @param key The key to identify the bitmap
	 * @return The decoded bitmap
	 */
	public synchronized Bitmap getBitmap(String key) {
		// Returns null when the file is missing or cannot be decoded.
		return (BitmapFactory.decodeFile(this.diskCacheDirectory + "/" + getFileNameForKey(key), sDefaultOptions));
	}

	/**
	 * Add the given bitmap to the cache
	 * with png compression
	 * 
	 * @param key The key to identify the bitmap
	 * @param bitmap The bitmap to add to the cache
	 */
	public synchronized void put(String key, Bitmap bitmap) {
		if (isDiskCacheEnabled) {
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(new File(this.diskCacheDirectory + "/" + getFileNameForKey(key)));
				// PNG is lossless, so the quality value of 100 is ignored.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Verify if the cache contains the given key.
	 * 
	 * @param key The key to identify the bitmap
	 * @return Whether the cache contains the key or not
	 */
	public synchronized boolean containsKey(String key) {
		// Always false while the cache is disabled, so loads go straight to the network.
		return this.isDiskCacheEnabled && getFileForKey(key).exists();
	}
	
	/**
	 * Remove the bitmap corresponding to the given key
	 * 
	 * @param key
	 */
	public synchronized void remove(String key) {
		if (this.isDiskCacheEnabled) {
			File file = getFileForKey(key);
			if (file.exists())
				file.delete();
		}
	}
	
	/**
	 * Return if the cache is enable or not
	 * @return true if enable
	 */
	public boolean isDiskCacheEnabled() {
		return this.isDiskCacheEnabled;
	}

	/**
	 * Enable/Init the cache with the given path
	 * 
	 * @param cachePath Path where the cache has to store and load elements
	 */
	public void setDiskCacheEnabled(String cachePath) {
		// A null or empty path disables the cache.
		if (cachePath != null && cachePath.length() > 0) {
			this.setRootDir(cachePath);
			this.isDiskCacheEnabled = true;
		} else {
			this.isDiskCacheEnabled = false;
		}
	}

	/**
	 * Delete all elements in the cache
	 */
	public synchronized void clear() {
		if (this.isDiskCacheEnabled) {
			// Deletes every entry, .nomedia included. listFiles returns null when the directory is
			// missing or unreadable. Non-empty subdirectories are not removed by delete.
			File[] list = new File(this.diskCacheDirectory).listFiles();
			if (list == null) {
				return;
			}
			for (File file : list) {
				file.delete();
			}
			if (Debug.LOGENABLED)
			{
			}
		}
	}

	/**
	 * Convert an url to a filename.
	 * 
	 * @param url The url
	 * @return The filename corresponding to the url
	 */
	public static String getFileNameFromUrl(String url) {
		String res = url.replaceAll("[.:/,%?&=]", "+").replaceAll("[+]+", "+");
		return res.substring(0, Math.min(res.length(), 200));
	}

}
