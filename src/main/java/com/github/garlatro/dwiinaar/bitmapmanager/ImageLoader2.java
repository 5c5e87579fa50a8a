/*
 * Decodes bitmaps on a fixed pool of background threads and keeps them in one process-wide LRU
 * cache measured in bytes. Views register as listeners of an ImageRequest in sListeners. decode
 * either answers at once from the cache or submits one task per request, with sPending keeping
 * equal requests from being decoded twice. Results, errors and cache removals go to a copy of the
 * listener list, which is read when the event happens, so listeners added while a decode runs are
 * told too. Requests are matched by class and key(), so equal requests from different views share
 * one decode and one cached bitmap.
 */
package com.github.garlatro.dwiinaar.bitmapmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.Process;
import android.util.Log;
import android.util.LruCache;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Decodes bitmaps (files, regions of files, URLs, resources) on background threads and keeps them in a memory cache
 * shared by the application. Views ask for an {@link ImageRequest} and listen to it: they are told when its bitmap is
 * loaded, when it leaves the cache, or when it can't be decoded.
 */
public final class ImageLoader2 {

    private static final String TAG = ImageLoader2.class.getSimpleName();

    /**
     * Size of the fixed thread pool that runs the decodes.
     */
    private static final int DECODING_THREADS = 2;

    /**
     * Told about the bitmap of a request
     */
    public interface ImageLoadListener {

        void onBitmapLoaded(ImageRequest request, Bitmap bitmap);

        /**
         * @param removed
         *            true if the bitmap left the cache, false if another bitmap replaced it
         */
        void onBitmapEvicted(ImageRequest request, boolean removed, Bitmap old, Bitmap replaced);

        void onBitmapDecodingError(ImageRequest request, Throwable t);
    }

    /**
     * What to decode: equal requests share one bitmap in the cache.
     */
    public abstract static class ImageRequest {

        /**
         * A null result counts as an error unless options.mCancel was set, which marks a cancelled
         * decode.
         */
        protected abstract Bitmap decode(BitmapFactory.Options options) throws IOException;

        /**
         * Must be stable and support equals and hashCode, since requests are keys of the cache and
         * of both maps.
         */
        protected abstract Object key();

        @Override
        public boolean equals(Object o) {
            // The class check keeps requests from different factories apart even if their keys are
            // equal strings, e.g. a file path and a URL string.
            return o != null && o.getClass() == getClass() && key().equals(((ImageRequest) o).key());
        }

        @Override
        public int hashCode() {
            return key().hashCode();
        }

        @Override
        public String toString() {
            return key().toString();
        }
    }

    /**
     * Decoding options of a view: a decode still running may be cancelled by the view that asked for it.
     */
    public static class ImageDecoder {

        /**
         * The options of the decode running for this view. They are replaced once cancelled,
         * because options with mCancel set would stop every later decode.
         */
        private BitmapFactory.Options _options;

        public ImageDecoder() {
            _options = newOptions();
        }

        private static BitmapFactory.Options newOptions() {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return options;
        }

        /**
         * Called on a decoding thread. It is synchronized with requestCancelDecode, so a cancel
         * acts either on the options handed out here or on ones not yet used.
         */
        synchronized BitmapFactory.Options startDecode() {
            if (_options.mCancel) {
                _options = newOptions();
            }
            return _options;
        }

        /**
         * Stops the decode running for the view, if any.
         */
        public synchronized void requestCancelDecode() {
            _options.requestCancelDecode();
        }
    }

    /**
     * The maximum is one eighth of the heap limit, clamped to int. For example, a 256 MB limit
     * gives 32 MB. Sizes are bitmap bytes, so a 1000x1000 ARGB_8888 bitmap counts 4,000,000.
     */
    private static final LruCache<ImageRequest, Bitmap> sCache = new LruCache<ImageRequest, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(ImageRequest key, Bitmap value) {
            return value.getByteCount();
        }

        @Override
        protected void entryRemoved(boolean evicted, ImageRequest key, Bitmap oldValue, Bitmap newValue) {
            // LruCache calls this on eviction, removal and replacement. Listeners see removed =
            // true only when nothing replaced the bitmap.
            for (ImageLoadListener listener : listenersOf(key)) {
                listener.onBitmapEvicted(key, newValue == null, oldValue, newValue);
            }
        }
    };

    /**
     * Guarded by its own lock. Callers get copies, so callbacks run outside the lock and may add
     * or remove listeners.
     */
    private static final Map<ImageRequest, List<ImageLoadListener>> sListeners = new HashMap<ImageRequest, List<ImageLoadListener>>();

    /**
     * Futures of decodes queued or running, guarded by synchronizing on the map. An entry leaves
     * in the task's finally block, before results are broadcast.
     */
    private static final Map<ImageRequest, Future<?>> sPending = new HashMap<ImageRequest, Future<?>>();

    /**
     * Threads run at background priority, are daemons and are named with a counter.
     */
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(DECODING_THREADS, new ThreadFactory() {
        private int _count = 0;

        @Override
        public synchronized Thread newThread(final Runnable r) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    r.run();
                }
            }, "ImageLoader2 #" + (++_count));
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Statistics printed by logStats.
     */
    private static int sHits;

    private static int sMisses;

    private static int sErrors;

    private ImageLoader2() {
    }

    private static List<ImageLoadListener> listenersOf(ImageRequest request) {
        synchronized (sListeners) {
            List<ImageLoadListener> listeners = sListeners.get(request);
            // A copy is returned, so iterating it can't clash with concurrent add or remove calls.
            return listeners == null ? new ArrayList<ImageLoadListener>() : new ArrayList<ImageLoadListener>(listeners);
        }
    }

    public static void addListener(ImageRequest request, ImageLoadListener listener) {
        synchronized (sListeners) {
            List<ImageLoadListener> listeners = sListeners.get(request);
            if (listeners == null) {
                listeners = new ArrayList<ImageLoadListener>();
                sListeners.put(request, listeners);
            }
            // A listener is registered at most once per request, so it is never told twice.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public static void removeListener(ImageRequest request, ImageLoadListener listener) {
        synchronized (sListeners) {
            List<ImageLoadListener> listeners = sListeners.get(request);
            if (listeners != null) {
                listeners.remove(listener);
                // Empty lists are dropped so the map doesn't keep requests nobody listens to.
                if (listeners.isEmpty()) {
                    sListeners.remove(request);
                }
            }
        }
    }

    /**
     * Gives the bitmap of the request to its listeners: at once if it is in the cache, else once decoded. A request
     * already being decoded is not decoded twice.
     */
    public static void decode(final ImageRequest request, final ImageDecoder decoder) {
        if (request == null) {
            return;
        }
        // On a hit, listeners are told synchronously on the caller's thread.
        Bitmap cached = sCache.get(request);
        if (cached != null) {
            sHits++;
            for (ImageLoadListener listener : listenersOf(request)) {
                listener.onBitmapLoaded(request, cached);
            }
            return;
        }
        sMisses++;
        synchronized (sPending) {
            // An equal request is already queued or running; its task reads the listeners when it
            // ends, so listeners added now are told too.
            if (sPending.containsKey(request)) {
                return;
            }
            sPending.put(request, sExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    Throwable error = null;
                    try {
                        // Without a decoder (the retry below), fresh options are used, which no
                        // view can cancel.
                        BitmapFactory.Options options = decoder != null ? decoder.startDecode() : new BitmapFactory.Options();
                        bitmap = request.decode(options);
                        // A null bitmap with mCancel set means the decode was cancelled, which is
                        // not an error.
                        if (bitmap == null && !options.mCancel) {
                            error = new IOException("cannot decode " + request);
                        }
                    }
                    catch (Throwable t) {
                        error = t;
                    }
                    finally {
                        synchronized (sPending) {
                            // Done in finally, so a failed or thrown decode still frees the slot
                            // for a later decode call.
                            sPending.remove(request);
                        }
                    }

                    if (bitmap != null) {
                        sCache.put(request, bitmap);
                        for (ImageLoadListener listener : listenersOf(request)) {
                            listener.onBitmapLoaded(request, bitmap);
                        }
                    }
                    else if (error != null) {
                        sErrors++;
                        Log.w(TAG, "decoding error " + request, error);
                        for (ImageLoadListener listener : listenersOf(request)) {
                            listener.onBitmapDecodingError(request, error);
                        }
                    }
                    else if (!listenersOf(request).isEmpty()) {
                        // A cancelled decode is retried only if someone still listens. The retry
                        // passes no decoder, so one view's cancel can't leave other views of the
                        // same request without a bitmap.
                        decode(request, null);
                    }
                }
            }));
        }
    }

    /**
     * Drops the decode of the request if it has not started yet and no listener other than the given one waits for it.
     */
    public static void cancel(ImageRequest request, ImageLoadListener listener) {
        if (request == null) {
            return;
        }
        // The given listener is removed from a copy, so a decode still awaited by another view
        // keeps going.
        List<ImageLoadListener> others = listenersOf(request);
        others.remove(listener);
        if (!others.isEmpty()) {
            return;
        }
        synchronized (sPending) {
            Future<?> future = sPending.remove(request);
            if (future != null) {
                // cancel(false) stops a queued task but lets a running one finish. Removing the
                // entry lets a later decode submit again.
                future.cancel(false);
            }
        }
    }

    /**
     * Empties the memory cache; the listeners are told their bitmap left it.
     */
    public static void evictAll() {
        // Each entry leaves with newValue null, so listeners get removed = true; views still shown
        // show their default and decode again.
        sCache.evictAll();
    }

    public static void logStats() {
        Log.i(TAG, "cache " + sCache.size() + "/" + sCache.maxSize() + " bytes, " + sCache.snapshot().size() + " bitmaps, hits " + sHits + ", misses " + sMisses + ", errors " + sErrors);
    }

    public static ImageRequest fromFile(final File file) {
        return new ImageRequest() {
            @Override
            protected Bitmap decode(BitmapFactory.Options options) {
                return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            }

            @Override
            protected Object key() {
                // Keyed by absolute path, so relative and absolute File objects for the same path
                // share one entry.
                return file.getAbsolutePath();
            }
        };
    }

    /**
     * @param region
     *            part of the image decoded, in pixels of the image
     */
    public static ImageRequest fromFileRegion(final File file, final Rect region) {
        // The region is copied, so later changes to the caller's Rect can't change the key or the
        // decoded area.
        final Rect clipping = new Rect(region);
        return new ImageRequest() {
            @Override
            protected Bitmap decode(BitmapFactory.Options options) throws IOException {
                // A region decoder is opened for each decode and recycled in finally, even when
                // decodeRegion throws.
                BitmapRegionDecoder regionDecoder = BitmapRegionDecoder.newInstance(file.getAbsolutePath(), false);
                try {
                    return regionDecoder.decodeRegion(clipping, options);
                }
                finally {
                    regionDecoder.recycle();
                }
            }

            @Override
            protected Object key() {
                // For example, region (0, 0, 100, 100) of /x/a.jpg gives "/x/a.jpg#0 0 100 100".
                return file.getAbsolutePath() + "#" + clipping.flattenToString();
            }
        };
    }

    public static ImageRequest fromURL(final URL url) {
        return new ImageRequest() {
            @Override
            protected Bitmap decode(BitmapFactory.Options options) throws IOException {
                InputStream in = null;
                try {
                    in = url.openStream();
                    return BitmapFactory.decodeStream(in, null, options);
                }
                finally {
                    // closeQuietly also covers the case where openStream threw and in is still
                    // null.
                    IOUtils.closeQuietly(in);
                }
            }

            @Override
            protected Object key() {
                return url.toString();
            }
        };
    }

    public static ImageRequest fromResource(Context context, final int resource) {
        // The application context is kept when there is one, so a cached request doesn't hold on
        // to an activity.
        final Context applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return new ImageRequest() {
            @Override
            protected Bitmap decode(BitmapFactory.Options options) {
                return BitmapFactory.decodeResource(applicationContext.getResources(), resource, options);
            }

            @Override
            protected Object key() {
                return "res:" + resource;
            }
        };
    }
}
