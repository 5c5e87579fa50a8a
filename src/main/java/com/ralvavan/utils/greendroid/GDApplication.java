/*
 * Lazily builds the application-wide image cache and image-loading executor, and relays system
 * low-memory callbacks to registered listeners. Each getter creates its object on its first call,
 * under the instance lock, so concurrent first calls share one instance. Listeners are held
 * weakly. On low memory, the live listeners are copied under the lock, cleared references are
 * pruned, and the copies are called after the lock is released. GDUtils creates the single
 * instance and registers it for component callbacks.
 */
package com.ralvavan.utils.greendroid;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Process;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Application wide objects of the image loading: the image cache, the executor loading the images, and the listeners
 * told when the system runs low on memory. One instance is registered on the application context (see
 * {@link GDUtils#getGDApplication(Context)}).
 */
public class GDApplication implements ComponentCallbacks {

    private static final int CORE_POOL_SIZE = 5;

    /**
     * Told when the system runs low on memory
     */
    public interface OnLowMemoryListener {
        void onLowMemoryReceived();
    }

    /**
     * Each worker lowers itself to background priority before running its task. Thread names count
     * from 1, so the second thread created is "GreenDroid thread #2".
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(final Runnable r) {
            return new Thread(new Runnable() {
                @Override
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    r.run();
                }
            }, "GreenDroid thread #" + mCount.getAndIncrement());
        }
    };

    private final Context _context;

    private ExecutorService _executor;

    private ImageCache _imageCache;

    /**
     * Weak references keep registration alone from holding a listener in memory. Cleared entries
     * are removed at the next onLowMemory.
     */
    private final ArrayList<WeakReference<OnLowMemoryListener>> _lowMemoryListeners = new ArrayList<WeakReference<OnLowMemoryListener>>();

    GDApplication(Context applicationContext) {
        _context = applicationContext;
    }

    /**
     * The first call creates a fixed pool of CORE_POOL_SIZE threads, and every later call returns
     * that same pool.
     */
    public synchronized ExecutorService getExecutor() {
        if (_executor == null) {
            _executor = Executors.newFixedThreadPool(CORE_POOL_SIZE, sThreadFactory);
        }
        return _executor;
    }

    public synchronized ImageCache getImageCache() {
        if (_imageCache == null) {
            _imageCache = new ImageCache(_context);
        }
        return _imageCache;
    }

    /**
     * A null listener is ignored. A listener registered twice gets two entries and is called
     * twice.
     */
    public synchronized void registerOnLowMemoryListener(OnLowMemoryListener listener) {
        if (listener != null) {
            _lowMemoryListeners.add(new WeakReference<OnLowMemoryListener>(listener));
        }
    }

    @Override
    public void onLowMemory() {
        // Listeners are called outside the lock, so a slow listener doesn't block registration
        // from other threads.
        ArrayList<OnLowMemoryListener> listeners = new ArrayList<OnLowMemoryListener>();
        synchronized (this) {
            Iterator<WeakReference<OnLowMemoryListener>> iterator = _lowMemoryListeners.iterator();
            while (iterator.hasNext()) {
                OnLowMemoryListener l = iterator.next().get();
                if (l == null) {
                    iterator.remove();
                }
                else {
                    listeners.add(l);
                }
            }
        }
        for (OnLowMemoryListener listener : listeners) {
            listener.onLowMemoryReceived();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }
}
