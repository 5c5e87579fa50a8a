/*
 * Loads bitmaps off the calling thread: loadImage submits an ImageFetcher to a shared executor,
 * which reads the disk cache or downloads and decodes the URL, scales it down to a maximum side,
 * optionally processes it, stores it in the memory cache and reports back through an ImageHandler.
 * The caches, executor and default decode options are static and are set by the first ImageLoader
 * constructed, so later instances share them. The callback gets ON_START, then either ON_FAIL or
 * ON_END.
 */
package com.ralvavan.utils.greendroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ralvavan.utils.Debug;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class ImageLoader {

    /**
     * Callbacks run on the thread whose Looper the request's ImageHandler is bound to.
     */
    public static abstract interface ImageLoaderCallback
    {
	public abstract void onImageLoadingStarted(ImageLoader imageLoader);

	public abstract void onImageLoadingEnded(ImageLoader imageLoader, Bitmap bitmap);

	public abstract void onImageLoadingFailed(ImageLoader imageLoader, Throwable throwable);
    }

    /**
     * Message codes sent from the fetcher to ImageHandler and matched in its switch.
     */
    private static final int ON_END = 258;
    private static final int ON_FAIL = 257;
    private static final int ON_START = 256;
    private static final int DEFAULT_POOL_SIZE = 3;
    private static ExecutorService sExecutor;
    private static ImageCache sImageMemoryCache;
    private static ImageSDCache sImageSDCardCache;
    private static BitmapFactory.Options sDefaultOptions;
    /**
     * Read only when the first ImageLoader creates the disk cache; changing it afterwards does not
     * move the existing cache.
     */
    public static String CACHE_SDCARD_DIR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp";
    /**
     * When false, fetched bitmaps are not put in the memory cache.
     */
    public static boolean USER_MEMORY_CACHE = true;
    private static final int DEFAULT_TTL_MINUTES = 1440;
    private static final int DEFAULT_RETRY_HANDLER_SLEEP_TIME = 1000;
    private static final int DEFAULT_NUM_RETRIES = 3;
    private static final String LOG_TAG = ImageLoader.class.getSimpleName();

    /**
     * Each shared resource is created only if still null, so only the first construction sets them
     * up.
     */
    public ImageLoader(Context context) {

        if (sImageMemoryCache == null) {
            sImageMemoryCache = GDUtils.getImageCache(context);
        }

        if (sExecutor == null) {
            sExecutor = GDUtils.getExecutor(context);
        }

        if (sDefaultOptions == null) {
            sDefaultOptions = new BitmapFactory.Options();
            sDefaultOptions.inDither = true;
            sDefaultOptions.inScaled = true;
            sDefaultOptions.inPurgeable = true;
        }

        if (sImageSDCardCache == null) {
            sImageSDCardCache = new ImageSDCache();
            // Creates the directory if needed and turns the disk cache on.
            sImageSDCardCache.setDiskCacheEnabled(CACHE_SDCARD_DIR_PATH);
        }
    }

    public static void clearCaches() {
        if (sImageSDCardCache != null) {
            sImageSDCardCache.clear();
        }
        if (sImageMemoryCache != null) {
            sImageMemoryCache.flush();
        }
    }

    public static void clearMemoryCache() {
        if (sImageMemoryCache != null) {
            sImageMemoryCache.flush();
        }
    }

    public static void clearDiskCache() {
        if (sImageSDCardCache != null) {
            sImageSDCardCache.clear();
        }
    }

    public Future<?> loadImage(String url, String uid, ImageLoaderCallback callback) {
        // No processor, the shared default decode options, and a maximum side of 2048 pixels.
        return loadImage(url, uid, callback, null);
    }

    public Future<?> loadImage(String url, String uid, ImageLoaderCallback callback, ImageProcessor bitmapProcessor) {
        return loadImage(url, uid, callback, bitmapProcessor, null,2048);
    }

    public Future<?> loadImage(String url, String uid, ImageLoaderCallback callback, ImageProcessor bitmapProcessor, BitmapFactory.Options options, int maxSize) {
        // The returned Future can cancel a fetch that has not started yet.
        return sExecutor.submit(new ImageFetcher(url, uid, callback, bitmapProcessor, options, maxSize));
    }

    /**
     * Holds one request's parameters and runs on an executor thread.
     */
    private class ImageFetcher implements Runnable {
        private String mUrl;
        private String mId;
        private ImageHandler mHandler;
        private ImageProcessor mBitmapProcessor;
        private BitmapFactory.Options mOptions;
        private int mMaxSize;

        public ImageFetcher(String url, String id, ImageLoaderCallback callback, ImageProcessor bitmapProcessor, BitmapFactory.Options options, int maxSize) {
            mUrl = url;
            mId = id;
            // Built on the thread calling loadImage, so the Handler binds to that thread's Looper,
            // which must exist.
            mHandler = new ImageHandler(url, callback);
            mBitmapProcessor = bitmapProcessor;
            mOptions = options;
            mMaxSize = maxSize;
        }

        @Override
        public void run() {
        	// Set thread priority to background
        	android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        	// Sent before any work, so the callback always sees a start first.
        	mHandler.sendMessage(Message.obtain(mHandler, ON_START));
            Bitmap resultBitmap = null;
            Throwable exception = null;
            try {
                // Thrown here, caught below and reported as ON_FAIL.
                if (TextUtils.isEmpty(mUrl)) {
                    throw new Exception("The given URL cannot be null or empty");
                }
                // Get the id if there's one
                String SDCardCacheKey = mUrl;
                if (mId != null)
                    SDCardCacheKey = SDCardCacheKey + mId;

                // Value in SDCard cache ?
                // If yes, get the such bitmap
                if (sImageSDCardCache.containsKey(SDCardCacheKey)) {
                	// A null result from a failed file decode falls through to the download.
                	resultBitmap = sImageSDCardCache.getBitmap(SDCardCacheKey);
                }

                if (resultBitmap == null) {
                    // Get data
                    final URL url = new URL(mUrl);
                    // The wrapper makes skip calls made during decoding move the full distance
                    // asked for.
                    final InputStream stream = new FlushedInputStream((InputStream) url.getContent());
                    // Get bitmap
                    BitmapFactory.Options options = mOptions == null ? sDefaultOptions : mOptions;
                    // If decoding returns null, getWidth throws and the exception is caught and
                    // reported as a failure.
                    resultBitmap = BitmapFactory.decodeStream(stream, null, options);
                    int requestedWidth = resultBitmap.getWidth();
                    int requestedHeight = resultBitmap.getHeight();
                    // Only the longer side is clamped, keeping the aspect ratio: 4000x3000 with
                    // max 2048 gives ratio 1.33, 2048x1536; 1000x3000 gives ratio 0.33, 682x2048.
                    // A square image takes the height branch with both sides set to the max.
                    if (Math.max(requestedWidth, requestedHeight) > mMaxSize){
                    	// Multiplying by 1.0f forces float division instead of integer division.
                    	float ratio = (requestedWidth / ( requestedHeight * 1.0f) ); 
                    	if (ratio > 1){
                    		//Utiliser en "largeur"
                    		requestedWidth = mMaxSize;
                    		requestedHeight = (int) (requestedWidth / ratio);
                    	}
                    	else {
                    		//Utiliser en "hauteur"
                    		requestedHeight = mMaxSize;
                    		requestedWidth = (int) (requestedHeight * ratio);
                    	}
                    	
                    	resultBitmap = Bitmap.createScaledBitmap(resultBitmap, requestedWidth, requestedHeight, true);
                    }
                    // Close stream
                    stream.close();
                    if (resultBitmap != null){
                    	// The disk copy is the scaled bitmap, before any processor runs.
                    	if (!sImageSDCardCache.containsKey(SDCardCacheKey)){
                    		sImageSDCardCache.put(SDCardCacheKey, resultBitmap);
                    	}
                    }
                } else {
                    if (Debug.LOGENABLED) {
                    }
                }
            } catch (Exception e) {
                exception = e;
                // Exceptions whose text mentions memory also flush the memory cache to free space.
                if (e.toString().contains("Memory")) {
                    sImageMemoryCache.flush();
                }
            } catch (OutOfMemoryError e) {
                exception = e;
                sImageMemoryCache.flush();
            }


            if (resultBitmap == null) {
                if (exception == null) {
                    // Covers a null bitmap that raised no exception.
                    exception = new Exception("Skia image decoding failed");
                }
                mHandler.sendMessage(Message.obtain(mHandler, ON_FAIL, exception));
            } else {
                Bitmap bitmap = resultBitmap;
                // Process the bitmap if a processor is found
                if (mBitmapProcessor != null && resultBitmap != null) {
                    // A null result from the processor keeps the unprocessed bitmap.
                    Bitmap processedBitmap = mBitmapProcessor.processImage(bitmap);
                    if (processedBitmap != null) {
                        bitmap = processedBitmap;
                    }
                }

                // Put in cache
                if (USER_MEMORY_CACHE) {
                    String cacheKey = mUrl;
                    if (mId != null)
                        cacheKey = cacheKey + mId;
                    if (mBitmapProcessor != null) {
                        // The process id keeps differently processed versions of one URL under
                        // separate keys.
                        cacheKey = cacheKey + mBitmapProcessor.getProcessId();
                    }
                    sImageMemoryCache.put(cacheKey, bitmap);
                }

                // Start completion handler
                mHandler.sendMessage(Message.obtain(mHandler, ON_END, bitmap));
            }
        }
    }

    /**
     * Delivers the fetcher's messages to the callback on the handler's thread; a null callback
     * ignores them.
     */
    private class ImageHandler extends Handler {
        private String mUrl;
        private ImageLoaderCallback mCallback;

        private ImageHandler(String url, ImageLoaderCallback callback) {
            mUrl = url;
            mCallback = callback;
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case ON_START: {

                    if (mCallback != null) {
                        mCallback.onImageLoadingStarted(ImageLoader.this);
                    }

                    break;
                }
                case ON_FAIL: {

                    if (mCallback != null) {
                        mCallback.onImageLoadingFailed(ImageLoader.this, (Throwable) message.obj);
                    }

                    break;
                }

                case ON_END: {
                    Bitmap bitmap = (Bitmap) message.obj;

                    if (mCallback != null) {
                        mCallback.onImageLoadingEnded(ImageLoader.this, bitmap);
                    }

                    break;
                }
                default:
                    // Codes other than the three known ones go to the default Handler behaviour.
                    super.handleMessage(message);
            }
        }
    }


    public static ImageCache getImageMemoryCache() {
        // Null until an ImageLoader has been constructed.
        return sImageMemoryCache;
    }
    
    public static ImageSDCache getImageSDCardCache(){
    	// Null until an ImageLoader has been constructed.
    	return sImageSDCardCache;
    }

}
