package com.ralvavan.utils.media;

import org.apache.commons.io.IOUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.TypedValue;
import android.widget.ImageView;

import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.cache.OnEntryRemovedListener;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.io.SharedBufferedInputStream;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Wrapper over bitmap decoding and caching, that will manage itself depending state. Moreover it
 * will use all the resize capabilities of the BitmapFactory in order to avoid swapping.
 */
public class BitmapWrapper implements OnEntryRemovedListener {

    /**
     * Listener for a bitmap event
     */
    public interface BitmapWrapperListener {

        /**
         * Notify the loading of a new bitmap
         */
        void onValidBitmap(BitmapWrapper wrapper, Bitmap bitmap);

        /**
         * Notify the unloading of a bitmap, or the error that happened
         */
        void onInvalidBitmap(BitmapWrapper wrapper, Throwable thr);
    }
    
    /**
     * Forwards only successful loads to the view; unload and error events are ignored, so the view
     * keeps showing its last bitmap.
     */
    public static class SimpleImageViewProviderListener implements BitmapWrapperListener {

        protected ImageView _imageView;
        
        public SimpleImageViewProviderListener(ImageView imageView) {
            _imageView = imageView;
        }
        
        @Override
        public void onValidBitmap(BitmapWrapper wrapper, Bitmap bitmap) {
            _imageView.setImageBitmap(bitmap);
        }

        @Override
        public void onInvalidBitmap(BitmapWrapper wrapper, Throwable thr) {
        }
        
    }

    public class BitmapUnloadedException extends RuntimeException {
        private static final long serialVersionUID = 7422867540123569859L;
    }

    /**
     * The buffer size for temporary decoding storage
     */
    private static final int TEMP_STORAGE_SIZE = 16 * 1024;

    /**
     * The buffer size for decoding
     */
    private static final int DECODE_BUFFER_SIZE = 64 * 1024;

    /**
     * Tag for debugging purposes
     */
    private static final String LOG_TAG = "BitmapWrapper";

    /**
     * Lowest allowed value for the maximum size of the bitmap
     */
    private static final int MIN_MAXSIZE = 256;

    /**
     * Default maximum size for the bitmap
     */
    private static final int DEFAULT_MAXSIZE = 2048;

    /**
     * Some debug flagging
     */
    private static final boolean DEBUG = false;

    /**
     * Executor for asynchronous bitmap loading
     */
    private static BlockingQueue<Runnable> sWorkQueue = new LinkedBlockingQueue<Runnable>();
    /**
     * One core thread with an unbounded queue: the pool never grows past one thread, because extra
     * threads are only created when the queue refuses work, so loads run one at a time.
     */
    private static ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(1, 5, 200, TimeUnit.MILLISECONDS, sWorkQueue);

    /**
     * Reference counting for concurrency delaying
     */
    private static HashMap<String, AtomicInteger> sReferences = new HashMap<String, AtomicInteger>();

    /**
     * Handler for the UI thread
     */
    private static SafeHandler sHandler = SafeHandler.getInstance();

    /**
     * Shared temporary storage for decoding
     */
    private static byte[] sSharedTempStorage = new byte[TEMP_STORAGE_SIZE];

    /**
     * Shared buffer for decoding
     */
    private static byte[] sDecodeBuffer = new byte[DECODE_BUFFER_SIZE];

    /**
     * Shared options for size
     */
    private static BitmapFactory.Options sDecodeOptionsForSize;

    /**
     * Static constructor
     */
    static {
        // Bounds-only options shared by every instance; decoding with them fills outWidth and
        // outHeight without allocating pixels.
        sDecodeOptionsForSize = new BitmapFactory.Options();
        sDecodeOptionsForSize.inJustDecodeBounds = true;
        // The temp storage array is shared by all instances and both option objects, so decodes
        // must not overlap; the single-thread executor keeps them serial.
        sDecodeOptionsForSize.inTempStorage = sSharedTempStorage;
    }

    /**
     * Context
     */
    private Context _context;

    /**
     * Associated listener
     */
    private BitmapWrapperListener _listener;

    /**
     * If this is still active
     */
    private boolean _active = false;

    /**
     * The current maximum size of the bitmap
     */
    private int _curMaxSize = DEFAULT_MAXSIZE;

    /**
     * An identity for this bitmap (either the path to file or the resource identifier, with
     * additional size data
     */
    private String _key;

    /**
     * The associated bitmap, internal reference stored here
     */
    private Bitmap _bitmap = null;

    /**
     * The options object, for possibly avoiding allocations
     */
    private BitmapFactory.Options _options;

    /**
     * The loading runnable
     */
    private AsyncLoader _loader = null;

    /**
     * The cache for this object
     */
    private BitmapCache _cache;

    /**
     * The file path for the bitmap
     */
    private String _path = null;

    /**
     * The resource identifier for the bitmap
     */
    private int _res = 0;

    /**
     * Constructor for loading a bitmap from the given path
     * 
     * @param path the path to the image
     * @param listener the listener for the image load event
     */
    public BitmapWrapper(Context ctx, String path, BitmapWrapperListener listener) {
        // The key carries the maximum size so the same image cached at different sizes gets
        // separate entries, e.g. "/a.png@2048".
        _path = path;
        _key = path + '@' + DEFAULT_MAXSIZE;
        init(ctx, listener);
    }

    /**
     * Constructor for loading a bitmap from the given resources
     * 
     * @param resId the resource identifier
     * @param listener the listener for the image load event
     */
    public BitmapWrapper(Context ctx, int resId, BitmapWrapperListener listener) {
        _res = resId;
        _key = String.valueOf(resId) + '@' + DEFAULT_MAXSIZE;
        init(ctx, listener);
    }

    /**
     * Lower level constructor, use with care, likely this constructor won't do anything unless you
     * call reuse(...) with a valid reference
     * 
     * @param ctx
     * @param listener
     */
    public BitmapWrapper(Context ctx, BitmapWrapperListener listener) {
        // No path or resource is bound yet, so check() does nothing until reuse() sets one.
        _context = ctx;
        _listener = listener;
        _cache = BitmapCache.getInstance(ctx);
        _options = new BitmapFactory.Options();
        _options.inTempStorage = sSharedTempStorage;

        // Mutable decoding is needed so a previous bitmap can later be handed to inBitmap.
        enableReusing();
    }

    /**
     * Shared init code
     * 
     * @param ctx
     * @param listener
     */
    private void init(Context ctx, BitmapWrapperListener listener) {
        _context = ctx;
        _listener = listener;
        _cache = BitmapCache.getInstance(ctx);
        _options = new BitmapFactory.Options();
        _options.inTempStorage = sSharedTempStorage;

        // Passes this as listener so the cache can report eviction or replacement back here.
        _bitmap = _cache.get(_key, this);
        if (_bitmap != null) {
            // A recycled bitmap left in the cache is dropped instead of being handed out.
            if (_bitmap.isRecycled()) {
                _bitmap = null;
                _cache.remove(_key);
            } else
                incRef(this);
        }
    }

    /**
     * Gets the associated bitmap
     * 
     * @return the bitmap or null if not set
     */
    public Bitmap get() {
        return _bitmap;
    }

    /**
     * Preloads the bitmap, so that it won't fire the events
     */
    public void preload() {
        check();
    }

    /**
     * Declares that the bitmap will be used, so it will try to load it if still not available;
     * furthermore, it will notify the listener
     */
    public void load() {
        _active = true;
        if (loaded())
            notifyValid();
        else
            check();
    }

    /**
     * Control for the Cache. Tells the BWrapper that it won't get any more request for some time
     * and possibly makes it eligible for unloading.
     */
    public void unload() {
        // Cleared before cancelling so any notification raised during cancellation is not
        // delivered.
        _active = false;
        requestCancel();

        // Keeps the bitmap unless the cache is close to its limit, so a later load() can reuse it
        // without decoding again.
        if (_cache.isNearLimit())
            destroy();
    }

    /**
     * Destroys the bitmap, removing the reference to it, as well as canceling possible threads.
     * After calling this method {@link BitmapWrapper#loaded()} shall return false
     */
    public void destroy() {
        if (_bitmap != null) {
            // Removal from the cache happens only when no other wrapper with the same key still
            // holds a reference.
            decRef(this);
            if (loaded() && sReferences.get(_key) != null && sReferences.get(_key).get() == 0) {
                _cache.remove(_key);
            }

            _bitmap = null;
            // Posted before _active changes, so pause() still delivers this event when the wrapper
            // was active.
            notifyInvalid(new BitmapUnloadedException());
        } else
            requestCancel();
    }

    /**
     * Deactivates the {@link BitmapWrapper}, this is meant to be used with more "primitive" means
     * of caching. Call {@link BitmapWrapper#resume()} to undo it.
     */
    public void pause() {
        destroy();
        _active = false;
    }

    /**
     * Reactivates the {@link BitmapWrapper}, the object will check if it has to reload the bitmap
     */
    public void resume() {
        _active = true;
        check();
    }

    /**
     * Gets the amount of memory used by the wrapper for this image
     * 
     * @return the amount of memory in bytes
     */
    public long memorySize() {
        return loaded() ? BitmapUtils.getAllocationByteCount(_bitmap) : 0;
    }

    /**
     * Checks if the bitmap is currently loaded
     * 
     * @return true if the bitmap is loaded and valid
     */
    public boolean loaded() {
        return _bitmap != null && !_bitmap.isRecycled();
    }

    /**
     * Sets the maximum image size to be used when loading
     * 
     * @param size The maximum size to load the image
     */
    @SuppressLint("NewApi")
    public void setMaxSize(final int size) {
        if (_bitmap == null) {
            // The key keeps the requested size while loading uses at least 256, so sizes below 256
            // get their own key but load as 256.
            _curMaxSize = Math.max(MIN_MAXSIZE, size);
            _key = (_path != null ? _path : String.valueOf(_res)) + '@' + size;
        }
    }

    /**
     * Enable decoding with reusable bitmaps (for Honeycomb and above)
     */
    @SuppressLint("NewApi")
    public void enableReusing() {
        // These fields and inBitmap reuse need API 11 or higher; on older versions the call does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            _options.inMutable = true;
            _options.inSampleSize = 1;
            _options.inScaled = false;
        }
    }

    /**
     * Enable quality over speed (for Honeycomb and above). Decoding is in ARGB8888 format
     */
    @SuppressLint("NewApi")
    public void enableQuality() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            _options.inPreferQualityOverSpeed = true;
        }
        _options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    }

    @SuppressLint("NewApi")
    public void enableSpeed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            _options.inPreferQualityOverSpeed = false;
        }
        _options.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    /**
     * Sets the decoding configuration
     * 
     * @param config ALPHA_8 for alpha-only bitmap, ARGB_4444 quality oriented, ARGB_8888
     *            optimal/higher quality, RGB_565 speed oriented
     */
    @SuppressLint("NewApi")
    public void setConfiguration(Bitmap.Config config) {
        _options.inPreferredConfig = config;
    }

    /**
     * Reuses this loader for another image. It is safe to assume that it will detach itself from
     * its current content. Possibly the old bitmap is reused.
     * 
     * @param path The new file to decode
     * @throws IllegalArgumentException If the path is null
     */
    @SuppressLint("NewApi")
    public synchronized void reuse(final String path) {
        if (path == null)
            throw new IllegalArgumentException("Path was null");

        if (!path.equals(_path)) {
            if (_bitmap != null) {
                // The old bitmap can only serve as inBitmap if it is mutable and not recycled;
                // otherwise any earlier reuse target is cleared.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    if (_bitmap.isMutable() && !_bitmap.isRecycled())
                        _options.inBitmap = _bitmap;
                    else
                        _options.inBitmap = null;
                }

                decRef(this);
                _bitmap = null;
                notifyInvalid(new BitmapUnloadedException());
            }
            requestCancel();
            _res = 0;
            _path = path;
            _key = _path + '@' + _curMaxSize;
            // Cleared after requestCancel() so the next decode is not cancelled straight away.
            _options.mCancel = false;
        }
    }

    /**
     * Reuses this loader for another image. It is safe to assume that it will detach itself from
     * its current content. Possibly the old bitmap is reused.
     * 
     * @param resId The resource ID
     */
    @SuppressLint("NewApi")
    public synchronized void reuse(final int resId) {
        if (resId != _res) {
            if (_bitmap != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    if (_bitmap.isMutable() && !_bitmap.isRecycled())
                        _options.inBitmap = _bitmap;
                    else
                        _options.inBitmap = null;
                }

                decRef(this);
                _bitmap = null;
                notifyInvalid(new BitmapUnloadedException());
            }
            requestCancel();
            _res = resId;
            _path = null;
            _key = String.valueOf(resId) + '@' + _curMaxSize;
            _options.mCancel = false;
        }
    }

    /**
     * Sets or changes the listener
     * 
     * @param listener an instance of listener
     */
    public void setListener(BitmapWrapperListener listener) {
        _listener = listener;
    }

    /**
     * {@inheritDoc} Used to destroy the bitmap and free memory up, possibly calling again the
     * loader to restore the state
     */

    @Override
    @SuppressLint("NewApi")
    @Deprecated
    public void onEntryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        if (evicted) {
            destroy();

            // destroy() may already have sent this event, so the listener can receive it twice.
            notifyInvalid(new BitmapUnloadedException());

            // Only for immutable (cached) decodes: the size is halved so the reload is more likely
            // to fit, e.g. 2048 becomes 1024.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !_options.inMutable)
                setMaxSize(_curMaxSize / 2); // We're desperate, give me what you got
            // Hopefully will be quicker
            check();
        } else {
            if (newValue != null) {
                // Replacement by the cache: the new bitmap is adopted without changing the
                // reference count.
                _bitmap = newValue;
                // XXX Handle possible reordering problems, loading the old image when the new one
                // is needed
                notifyValid();
            }
        }
    }

    @Override
    @Deprecated
    public void finalize() throws Throwable {
        super.finalize();

        // Below API 11 bitmap memory is released only on an explicit destroy, so the finalizer
        // does it here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            destroy();
    }

    /**
     * Helper to call the UI thread
     */
    private void notifyValid() {
        if (_active && _listener != null) {
            // Posted to the UI thread; the runnable reads _bitmap when it runs, not when it is
            // posted, so it may see a newer value.
            sHandler.post(new Runnable() {

                @Override
                public void run() {
                    _listener.onValidBitmap(BitmapWrapper.this, _bitmap);
                }

            });
        }
    }

    /**
     * Helper to call the UI thread for error or failure
     * 
     * @param error Error that caused the problem
     */
    private void notifyInvalid(final Throwable error) {
        if (_active && _listener != null) {
            sHandler.post(new Runnable() {

                @Override
                public void run() {
                    _listener.onInvalidBitmap(BitmapWrapper.this, error);
                }

            });
        }
    }

    /**
     * Synchronous wrapper to _loader.run(), with exception handling included in order to keep up
     * with changing size requests
     * 
     * @param curSize the current size this bitmap is being requested
     */
    @SuppressLint("NewApi")
    private void loadBitmap(int curSize) {
        // The binding is captured so a decode overtaken by reuse() is not kept.
        final String path = _path;
        final int res = _res;
        try {
            Bitmap bmp = decode();

            synchronized (this) {
                if (res != _res || (path == null ? _path != null : !path.equals(_path)))
                    return;
                _bitmap = bmp;

                if (_bitmap != null) {
                    incRef(this);

                    // The size is recorded only on success, so an OOM retry keeps the smaller size
                    // that worked.
                    _curMaxSize = curSize;
                    notifyValid();

                    // Mutable bitmaps stay out of the cache because they may be overwritten through
                    // inBitmap when the wrapper is reused.
                    if (!_bitmap.isMutable())
                        _cache.put(_key, _bitmap, this);
                } else {
                    if (!_options.mCancel)
                        notifyInvalid(new UnknownError()); // Yeah, this should never happen
                }
            }

        } catch (IllegalArgumentException e) {
            // The reuse target did not fit the new image; retry once with a fresh allocation.
            // Without a reuse target the error is swallowed silently.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && _options.inBitmap != null) {
                _options.inBitmap = null;
                loadBitmap(curSize);
            }
        } catch (OutOfMemoryError e) {
            // Make space for other bitmaps
            _cache.clear();

            // Each retry quarters the size, e.g. 2048 then 512; the next step would be 128, which
            // is at or below 256, so the error is reported instead.
            _bitmap = null;
            // Here we divide, we shouldn't send to the max
            if (curSize / 4 > MIN_MAXSIZE)
                loadBitmap(curSize / 4);
            else
                notifyInvalid(e);
        } catch (IOException e) {
            _bitmap = null;
            notifyInvalid(e);
        } finally {
            // Clears the reuse target on every exit so a stale bitmap is never reused in the next
            // decode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                _options.inBitmap = null;
        }
    }

    /**
     * Executes the runnable and schedules for loading, if the bitmap isn't present or another
     * thread is already loading it. If the loader had been previously canceled, will try again
     */
    private void check() {
        // A non-null _loader means a load is queued or running, so no second one is scheduled.
        if (!loaded() && _loader == null && isBound()) {
            _options.mCancel = false;
            _loader = new AsyncLoader();
            sExecutor.execute(_loader);
        }
    }

    /**
     * Checks if this loader has been bound to something
     * 
     * @return true if it can load something
     */
    private boolean isBound() {
        return _res != 0 || _path != null;
    }

    /**
     * Signals cancellation to the loader and removes the pending request
     */
    @SuppressLint("NewApi")
    private void requestCancel() {
        // XXX this will probably screw something in reordering
        _options.requestCancelDecode();

        // Only removes a task still waiting in the queue; a running decode stops only through
        // requestCancelDecode.
        sExecutor.remove(_loader);
        _loader = null;
    }

    /**
     * Increases reference count
     * 
     * @param wrapper the wrapper object
     */

    private static void incRef(BitmapWrapper wrapper) {
        // Locks on the shared map, so only one thread changes it at a time.
        synchronized (sReferences) {
            if (sReferences.get(wrapper._key) == null)
                sReferences.put(wrapper._key, new AtomicInteger(1));
            else
                sReferences.get(wrapper._key).incrementAndGet();
        }
    }

    /**
     * Decreases reference count
     * 
     * @param wrapper the wrapper object
     */
    private static void decRef(BitmapWrapper wrapper) {
        synchronized (sReferences) {
            if (sReferences.get(wrapper._key) != null)
                sReferences.get(wrapper._key).decrementAndGet();
        }
    }

    /**
     * A custom {@link Object#toString()} implementation for this class
     * 
     * @return a pragmatic visualization of the current object state
     */
    @Override
    public String toString() {
        // For paths only the part from the last '/' is shown, e.g. "/a.png@2048".
        String id = _path == null ? _key : _key.substring(_key.lastIndexOf('/'));
        return new StringBuilder("BitmapWrapper@").append(Integer.toHexString(hashCode())).append("{id: ").append(id).append(", loaded: ")
                .append(loaded()).append(", refcount: ").append(sReferences.get(_key) == null ? 0 : sReferences.get(_key).get()).append("}")
                .toString();
    }

    /**
     * The task that actually fires decoding off a background thread, preserving the UI
     * responsiveness
     */
    private class AsyncLoader implements Runnable {

        @Override
        public void run() {
            loadBitmap(_curMaxSize);
            // Cleared after loading so a later check() can schedule again.
            _loader = null;
        }
    }

    /**
     * Reads only the image bounds and returns the smallest whole factor that fits both sides in
     * _curMaxSize, e.g. 5000x3000 at 2048 gives ceil(2.44) = 3.
     */
    private int getSampleSize() throws FileNotFoundException, IOException {
        InputStream input = null;
        int scale = 1;
        try {
            // XXX This shouldn't happen in constructor, it should not happen at all in the main
            // thread
            if (_path == null) {
                BitmapFactory.decodeResource(_context.getResources(), _res, sDecodeOptionsForSize);
            } else {
                // First we load only the bounds to avoid swapping
                try {
                    if (InputStreamFactory.getInstance().isZaveCrypted())
                        input = InputStreamFactory.getInstance().createImageInputStream(_path);
                    else
                        input = new SharedBufferedInputStream(new FileInputStream(_path), sDecodeBuffer);

                    BitmapFactory.decodeStream(input, null, sDecodeOptionsForSize);
                } catch (FileNotFoundException e) {
                    throw e;

                } finally {
                    // Closes the stream even when bounds decoding throws.
                    IOUtils.closeQuietly(input);
                }
            }

            // XXX This should go in a static function somewhere
            if (sDecodeOptionsForSize.outWidth > _curMaxSize || sDecodeOptionsForSize.outHeight > _curMaxSize)
                // Pick larger between width and height to load as much as possible before
                // scaling
                scale = (int) Math.ceil(Math.max((float) sDecodeOptionsForSize.outWidth / _curMaxSize, (float) sDecodeOptionsForSize.outHeight / _curMaxSize));

        } catch (FileNotFoundException e) {
            throw e;
        }

        return scale;
    }

    /**
     * Decodes a bitmap from the given file path or resource identifier. It will decode it to a size
     * smaller than the current maximum size
     * 
     * @return a decoder Bitmap
     * @throws IllegalArgumentException
     * @throws OutOfMemoryError
     * @throws IOException
     */
    private Bitmap decode() throws IllegalArgumentException, OutOfMemoryError, IOException {
        InputStream input = null;

        Bitmap bmp = null;
        try {
            // Sampling replaces the setting from enableReusing(); reused inBitmap must still match
            // the sampled size, or the decode throws IllegalArgumentException, which loadBitmap
            // handles.
            _options.inSampleSize = getSampleSize();

            // Then we decode really and scale it to the desired size
            if (_path == null) {
                TypedValue value = new TypedValue();
                input = _context.getResources().openRawResource(_res, value);
                // Passing the TypedValue lets the decoder apply density scaling unless inScaled is
                // off.
                bmp = BitmapFactory.decodeResourceStream(_context.getResources(), value, input, null, _options);
            } else {
                if (InputStreamFactory.getInstance().isZaveCrypted())
                    input = InputStreamFactory.getInstance().createImageInputStream(_path);
                else
                    input = new SharedBufferedInputStream(new FileInputStream(_path), sDecodeBuffer);

                bmp = BitmapFactory.decodeStream(input, null, _options);
            }
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (OutOfMemoryError e) {
            throw e;
        } finally {
            // The input is closed on every path; the result may be null if the decode was
            // cancelled.
            IOUtils.closeQuietly(input);
        }

        return bmp;
    }

}
