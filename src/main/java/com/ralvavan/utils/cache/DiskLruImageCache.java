package com.ralvavan.utils.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;

import org.apache.commons.io.IOUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Bitmaps kept on disk, the least recently used ones removed once the cache is full.
 */
public class DiskLruImageCache {

    private static final String TAG = DiskLruImageCache.class.getSimpleName();

    /**
     * Each entry holds a single value, the compressed bitmap, written and read at index 0.
     */
    private static final int VALUE_COUNT = 1;

    /**
     * Output buffer of 8 * 1024 = 8192 bytes.
     */
    private static final int IO_BUFFER_SIZE = 8 * 1024;

    private final DiskLruCache _diskCache;

    private final Bitmap.CompressFormat _compressFormat;

    private final int _compressQuality;

    /**
     * @param context
     *            context of the application
     * @param uniqueName
     *            folder of the cache: an absolute path, or a folder in the cache folder of the application
     * @param versionName
     *            version of the content: a cache written by another version is emptied
     * @param diskCacheSize
     *            maximum size of the cache in bytes
     * @param compressFormat
     *            format the bitmaps are stored in
     * @param quality
     *            compression quality, 0 to 100
     * @throws IOException
     *             if the cache folder can't be opened
     */
    public DiskLruImageCache(Context context, String uniqueName, String versionName, int diskCacheSize, Bitmap.CompressFormat compressFormat, int quality) throws IOException {
        // A relative name is resolved inside the cache folder of the application; an absolute path
        // is used as it is.
        File diskCacheDir = new File(uniqueName);
        if (!diskCacheDir.isAbsolute()) {
            diskCacheDir = new File(context.getCacheDir(), uniqueName);
        }
        // A null versionName counts as version 0. Two names with the same hashCode count as the
        // same version, so the cache is kept.
        _diskCache = DiskLruCache.open(diskCacheDir, versionName != null ? versionName.hashCode() : 0, VALUE_COUNT, diskCacheSize);
        _compressFormat = compressFormat;
        _compressQuality = quality;
    }

    /**
     * The keys of the disk cache are limited to [a-z0-9_-]: the key given is hashed.
     */
    private static String diskKey(String key) {
        // The key must not be null: getBytes would throw a NullPointerException, which no caller
        // here catches.
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(key.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : hash) {
                // Two characters per digest byte, leading zero kept: 16 bytes give 32 characters,
                // and the byte 0x0a gives "0a".
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        }
        catch (NoSuchAlgorithmException e) {
            // Without MD5 the key becomes the hex of its 32 bit hashCode: at most 8 characters,
            // and distinct keys can share an entry.
            return Integer.toHexString(key.hashCode());
        }
        catch (IOException e) {
            // The same fallback is used when the UTF-8 encoding fails.
            return Integer.toHexString(key.hashCode());
        }
    }

    private boolean writeBitmapToFile(Bitmap bitmap, DiskLruCache.Editor editor) throws IOException {
        OutputStream out = null;
        try {
            // Index 0 is the only value of the entry, since VALUE_COUNT is 1.
            out = new BufferedOutputStream(editor.newOutputStream(0), IO_BUFFER_SIZE);
            return bitmap.compress(_compressFormat, _compressQuality, out);
        }
        finally {
            // The stream is closed even when compress throws, before the caller commits or aborts.
            IOUtils.closeQuietly(out);
        }
    }

    public void put(String key, Bitmap data) {
        DiskLruCache.Editor editor = null;
        try {
            editor = _diskCache.edit(diskKey(key));
            if (editor == null) {
                // being written by another call
                return;
            }

            if (writeBitmapToFile(data, editor)) {
                _diskCache.flush();
                editor.commit();
            }
            else {
                // A failed compression leaves no entry: abort discards what was written.
                editor.abort();
            }
        }
        catch (IOException e) {
            // Write failures are logged and swallowed, and the entry is abandoned.
            Log.w(TAG, "cannot write " + key, e);
            try {
                if (editor != null) {
                    editor.abort();
                }
            }
            catch (IOException ignored) {
            }
        }
    }

    public Bitmap getBitmap(String key) {
        return getBitmap(key, null);
    }

    /**
     * @param reuseBitmap
     *            mutable bitmap of the same size whose memory is used for the bitmap read, may be null
     * @return the bitmap stored under the key, null if none
     */
    public Bitmap getBitmap(String key, Bitmap reuseBitmap) {
        Bitmap bitmap = null;
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = _diskCache.get(diskKey(key));
            if (snapshot == null) {
                return null;
            }
            InputStream in = snapshot.getInputStream(0);
            if (in != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                if (reuseBitmap != null) {
                    // Decoding into reuseBitmap needs a mutable result.
                    options.inMutable = true;
                    options.inBitmap = reuseBitmap;
                }
                // Returns null when the stored data can't be decoded.
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
        }
        catch (IOException e) {
            Log.w(TAG, "cannot read " + key, e);
        }
        catch (IllegalArgumentException e) {
            // the bitmap given can't hold the one read
            Log.w(TAG, "cannot reuse the bitmap for " + key, e);
        }
        finally {
            // The snapshot keeps the entry's stream open, so it is closed on every path, including
            // after a decoding error.
            if (snapshot != null) {
                snapshot.close();
            }
        }
        return bitmap;
    }

    /**
     * Opens and closes a snapshot only to test presence; a read error reports the key as absent.
     */
    public boolean containsKey(String key) {
        boolean contained = false;
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = _diskCache.get(diskKey(key));
            contained = snapshot != null;
        }
        catch (IOException e) {
            Log.w(TAG, "cannot read " + key, e);
        }
        finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }
        return contained;
    }
}
