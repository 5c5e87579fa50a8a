/*
 * Shows a default drawable while an image is loaded off the main thread, then swaps in the result.
 * There are two load paths that exclude each other: ImageLoader2 requests (a file, a file region
 * or a URL object) and string URLs loaded through ImageLoader and its memory cache. loadRequest
 * cancels any URL load and clears _url, while setUrl pauses any current request. Callbacks from
 * either loader are checked against the current request or loader, so late results are dropped.
 * Attach and detach register and unregister the ImageLoader2 listener, and onDraw can shift a
 * FIT_CENTER image to the bottom.
 */
package com.github.garlatro.dwiinaar.bitmapmanager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralvavan.utils.R;
import com.ralvavan.utils.greendroid.GDUtils;
import com.ralvavan.utils.greendroid.ImageLoader;
import com.ralvavan.utils.greendroid.ImageProcessor;

import java.io.File;
import java.net.URL;
import java.util.concurrent.Future;

/**
 * ImageView showing a default drawable until its image is loaded in the background. The image is a file (or a region
 * of it), a resource or a URL decoded by {@link ImageLoader2}, or a URL loaded through the cached
 * {@link ImageLoader} ({@link #setUrl(String, String)}).
 */
public class AsyncImageView extends ImageView implements ImageLoader2.ImageLoadListener, ImageLoader.ImageLoaderCallback {

    /**
     * One decoder per view: it holds the BitmapFactory options used by this view's decodes, so
     * pause can stop a decode already running through requestCancelDecode.
     */
    protected final ImageLoader2.ImageDecoder decoder = new ImageLoader2.ImageDecoder();

    /**
     * Current ImageLoader2 request, or null after pause or while a string URL is shown. Every
     * ImageLoader2 callback compares its request with this one by equals and ignores any other.
     */
    protected ImageLoader2.ImageRequest request;

    /**
     * Shown while loading, after an error or eviction. It is also compared by identity with
     * getDrawable() to tell whether a real image is already on screen.
     */
    private Drawable _defaultDrawable;

    /**
     * Set only by setUrl(String, String) and cleared by loadRequest. onImageLoadingEnded shows its
     * bitmap only while this is non-null.
     */
    private String _url;

    /**
     * Extra identifier appended to the memory-cache key of _url and passed to ImageLoader.
     */
    private String _urlId;

    /**
     * When non-null, it is passed to ImageLoader and its getProcessId() is appended to the cache
     * key, so processed and unprocessed versions of one URL are cached apart.
     */
    private ImageProcessor _imageProcessor;

    /**
     * Future of the running ImageLoader load; cancelled with cancel(false), so a load already
     * running is not interrupted.
     */
    private Future<?> _urlLoading;

    /**
     * Loader of the current URL load. Callbacks coming from any other ImageLoader instance are
     * ignored by identity, so a replaced load can't overwrite a newer image.
     */
    private ImageLoader _urlLoader;

    private boolean _enableFitBottom = false;

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, int defaultDrawableResource) {
        super(context);
        setDefaultImageResource(defaultDrawableResource);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads afDefaultSrc and afUrl first and falls back to loadingDrawable only when no
     * afDefaultSrc is given. The default is set before setUrl, so it is what shows while the URL
     * loads.
     */
    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AsyncImageView, defStyle, 0);
        Drawable defaultDrawable = a.getDrawable(R.styleable.AsyncImageView_afDefaultSrc);
        String url = a.getString(R.styleable.AsyncImageView_afUrl);
        // Recycled before the second obtainStyledAttributes, because the TypedArray variable is
        // reused.
        a.recycle();

        if (defaultDrawable == null) {
            a = context.obtainStyledAttributes(attrs, R.styleable.DwiinaarAsyncImageView, defStyle, 0);
            defaultDrawable = a.getDrawable(R.styleable.DwiinaarAsyncImageView_loadingDrawable);
            a.recycle();
        }
        setDefaultImageDrawable(defaultDrawable);
        if (url != null) {
            setUrl(url);
        }
    }

    // ---------------------------------------------------------------- default image

    public void setDefaultImageDrawable(Drawable drawable) {
        _defaultDrawable = drawable;
        // Parsed as (request == null && _url == null) || getDrawable() == null. The new default
        // replaces what is shown only when nothing is loading or nothing is shown, so a loaded
        // image stays.
        if (request == null && _url == null || getDrawable() == null) {
            safeSetDrawable(drawable);
        }
    }

    public void setDefaultImageResource(int resId) {
        setDefaultImageDrawable(getResources().getDrawable(resId));
    }

    private void showDefault() {
        safeSetDrawable(_defaultDrawable);
    }

    /**
     * Sets the drawable shown, from any thread.
     */
    protected void safeSetDrawable(final Drawable drawable) {
        // On the main thread the drawable is set at once; from a loader thread it is posted to the
        // view's queue instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setImageDrawable(drawable);
        }
        else {
            post(new Runnable() {
                @Override
                public void run() {
                    setImageDrawable(drawable);
                }
            });
        }
    }

    // ---------------------------------------------------------------- ImageLoader2 requests

    public void setImageFile(File file) {
        loadRequest(ImageLoader2.fromFile(file));
    }

    public void setImageFile(File file, Rect clipping) {
        loadRequest(ImageLoader2.fromFileRegion(file, clipping));
    }

    public void setImageURL(URL url) {
        loadRequest(ImageLoader2.fromURL(url));
    }

    /**
     * Two requests are equal when their classes and keys match, e.g. two fromFile calls on the
     * same absolute path. Such a request is skipped only if its image is already displayed.
     * Otherwise the old listener is dropped before the new request is registered.
     */
    private void loadRequest(ImageLoader2.ImageRequest newRequest) {
        cancelUrlLoading();
        _url = null;
        if (newRequest.equals(request) && getDrawable() != _defaultDrawable && getDrawable() != null) {
            return;
        }
        if (request != null) {
            ImageLoader2.removeListener(request, this);
        }
        // The default is shown before decode because decode can call onBitmapLoaded synchronously
        // on a cache hit. Showing it afterwards would hide the cached image.
        showDefault();
        request = newRequest;
        // The listener is added before decode, so both a synchronous cache hit and a later
        // background result reach this view.
        ImageLoader2.addListener(request, this);
        ImageLoader2.decode(request, decoder);
    }

    /**
     * Stops loading the image and shows the default one; the image is loaded again once the view is attached again.
     */
    public void pause() {
        // cancel only drops a queued decode that no other listener waits for. requestCancelDecode
        // asks a decode already running with this view's options to stop. Nulling request makes
        // any later callback for it be ignored.
        if (request != null) {
            ImageLoader2.cancel(request, this);
            decoder.requestCancelDecode();
            ImageLoader2.removeListener(request, this);
            request = null;
        }
        cancelUrlLoading();
        showDefault();
    }

    /**
     * @return the drawable showing a loaded bitmap
     */
    protected Drawable transformDrawable(Bitmap bitmap) {
        // Subclasses can override this to wrap or change the bitmap. It is used only for
        // ImageLoader2 results.
        return new BitmapDrawable(getResources(), bitmap);
    }

    @Override
    public void onBitmapLoaded(ImageLoader2.ImageRequest loadedRequest, Bitmap bitmap) {
        // This can run on a decoding thread or on the caller's thread after a cache hit, hence
        // safeSetDrawable.
        if (loadedRequest.equals(request)) {
            safeSetDrawable(transformDrawable(bitmap));
        }
    }

    @Override
    public void onBitmapEvicted(ImageLoader2.ImageRequest evictedRequest, boolean removed, Bitmap old, Bitmap replaced) {
        // removed is true when the cache dropped the bitmap (newValue null) and false when a put
        // of an equal request replaced it.
        if (!evictedRequest.equals(request)) {
            return;
        }
        // A dropped bitmap is decoded again only while the view is shown; otherwise the default
        // stays until the next decode.
        if (removed) {
            showDefault();
            if (isShown()) {
                // still on screen: decode it again
                ImageLoader2.decode(request, decoder);
            }
        }
        else if (replaced != null) {
            onBitmapLoaded(evictedRequest, replaced);
        }
    }

    @Override
    public void onBitmapDecodingError(ImageLoader2.ImageRequest failedRequest, Throwable t) {
        if (failedRequest.equals(request)) {
            showDefault();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (request != null) {
            // The listener is registered again after onDetachedFromWindow removed it, and the
            // decode is requested again in case the bitmap left the cache meanwhile.
            ImageLoader2.addListener(request, this);
            ImageLoader2.decode(request, decoder);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (request != null) {
            // request is kept, so onAttachedToWindow can resume the same image.
            ImageLoader2.cancel(request, this);
            ImageLoader2.removeListener(request, this);
        }
    }

    // ---------------------------------------------------------------- URL through ImageLoader

    /**
     * Key of the bitmap of the url in the memory cache of {@link ImageLoader}.
     */
    public static String getBitmapIdentifier(String url, String id, ImageProcessor imageProcessor) {
        // The key is the plain concatenation of url, id and process id. For example, url "img.png"
        // with id "42" and no processor gives "img.png42".
        String key = url;
        if (id != null) {
            key = key + id;
        }
        if (imageProcessor != null) {
            key = key + imageProcessor.getProcessId();
        }
        return key;
    }

    public void setUrl(String url) {
        setUrl(url, null);
    }

    /**
     * Shows the image at the url, from the memory cache if it is there, else loaded in the background.
     * 
     * @param id
     *            identifier of the image, added to its cache key
     */
    public void setUrl(String url, String id) {
        // pause shows the default and nulls request. This ends the ImageLoader2 path before the
        // URL path takes over.
        if (request != null) {
            pause();
        }
        // TextUtils.equals treats two nulls as equal, so repeating the same call while a loaded
        // image shows does nothing.
        if (TextUtils.equals(url, _url) && TextUtils.equals(id, _urlId) && getDrawable() != null && getDrawable() != _defaultDrawable) {
            return;
        }
        cancelUrlLoading();
        _url = url;
        _urlId = id;

        // A cache hit is shown synchronously and no loader is started. A null or empty url skips
        // the lookup and goes to reload.
        Bitmap cached = TextUtils.isEmpty(url) ? null : GDUtils.getImageCache(getContext()).get(getBitmapIdentifier(url, id, _imageProcessor));
        if (cached != null) {
            safeSetDrawable(new BitmapDrawable(getResources(), cached));
        }
        else {
            showDefault();
            reload();
        }
    }

    /**
     * @param isLocal
     *            true if the url is the path of a local file
     */
    public void setUrl(String url, String id, boolean isLocal) {
        if (isLocal && !TextUtils.isEmpty(url)) {
            setImageFile(new File(url.startsWith("file://") ? url.substring("file://".length()) : url));
        }
        else {
            setUrl(url, id);
        }
    }

    /**
     * Loads the image of the url again, whatever is shown.
     */
    public void reload() {
        if (_url == null) {
            return;
        }
        cancelUrlLoading();
        // A new ImageLoader for each load gives every load its own identity, which the callbacks
        // check.
        _urlLoader = new ImageLoader(getContext());
        _urlLoading = _urlLoader.loadImage(_url, _urlId, this, _imageProcessor);
    }

    private void cancelUrlLoading() {
        if (_urlLoading != null) {
            _urlLoading.cancel(false);
            _urlLoading = null;
        }
        // Clearing the loader makes the callbacks of a load still running be ignored.
        _urlLoader = null;
    }

    @Override
    public void onImageLoadingStarted(ImageLoader imageLoader) {
    }

    @Override
    public void onImageLoadingEnded(ImageLoader imageLoader, Bitmap bitmap) {
        // Results from a cancelled or replaced loader are dropped.
        if (imageLoader != _urlLoader) {
            return;
        }
        _urlLoading = null;
        if (_url != null) {
            safeSetDrawable(new BitmapDrawable(getResources(), bitmap));
        }
    }

    @Override
    public void onImageLoadingFailed(ImageLoader imageLoader, Throwable throwable) {
        if (imageLoader != _urlLoader) {
            return;
        }
        _urlLoading = null;
        showDefault();
    }

    // ---------------------------------------------------------------- drawing

    /**
     * With FIT_CENTER, puts the image at the bottom of the view instead of its center.
     */
    public void setEnableFitBottom(boolean enableFitBottom) {
        // Redraw so the new offset applies at once.
        _enableFitBottom = enableFitBottom;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // Positive intrinsic sizes are required because the scale divides by them.
        if (_enableFitBottom && getScaleType() == ScaleType.FIT_CENTER && drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            int height = getHeight() - getPaddingTop() - getPaddingBottom();
            // For example, content 300x600 and drawable 100x100 give scale min(3, 6) = 3, so the
            // image is 300x300 and dy is (600 - 300) / 2 = 150. The image moves from 150–450 to
            // 300–600.
            float scale = Math.min(width / (float) drawable.getIntrinsicWidth(), height / (float) drawable.getIntrinsicHeight());
            // FIT_CENTER leaves half the free height above the image: move it down by that much
            float dy = (height - drawable.getIntrinsicHeight() * scale) / 2f;
            // The canvas state is saved and restored so the translation applies only to this draw.
            int saveCount = canvas.save();
            canvas.translate(0, dy);
            super.onDraw(canvas);
            canvas.restoreToCount(saveCount);
        }
        else {
            super.onDraw(canvas);
        }
    }
}
