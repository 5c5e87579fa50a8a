/*
 * LEImage shows one image inside a layout element. At construction it picks one of four child
 * image views by display mode, and it loads bitmaps from disk through a shared bitmap cache keyed
 * by an MD5 of an optional prefix plus the path. onLoad first tries a stored camera screenshot for
 * the current orientation. Failing that, it resolves a thumbnail, a full file or a pan-zoom reel
 * image, decodes it and applies it through displayBitmap. A cache eviction reported to
 * onEntryRemoved can clear the view and set needsReload, and the next prepareContent then queues a
 * PathLoadTask on a static executor. handlePhotoCapture stores screenshot paths and opens the
 * camera activity, and openFullScreen describes the image to the full-screen activity in an
 * intent.
 */
package com.ralvavan.dp.reader.layoutelements.image;

import org.apache.commons.io.IOUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.ralvavan.dp.reader.persistence.PersistenceStore;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementStore;
import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.layoutelements.cameracapture.CameraCaptureActivity;
import com.ralvavan.dp.reader.layoutelements.cameracapture.PhotoCaptureListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Constants.FileSourceType;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.Status.LoadState;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionPhotoCapture;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.Debug;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.cache.OnEntryRemovedListener;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.crypto.MD5;
import com.ralvavan.utils.os.SingleThreadExecutor;
import com.ralvavan.utils.os.Task;
import com.ralvavan.utils.widgets.KenBurnsImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Represents an Image view Integrated in a LayoutElement View
 */
public class LEImage extends LayoutElement<LEImageDescription> implements PhotoCaptureListener, OnEntryRemovedListener {

    /**
     * Plain image view, created only when the display mode is none of KEN_BURNS, PAN_ZOOM or
     * PAN_NO_ZOOM; otherwise null.
     */
    private ImageView imageView;

    /**
     * Created only in KEN_BURNS mode; it stays null in the other modes, which is why
     * isKenBurnsMode and the color-filter methods test it for null.
     */
    private KenBurnsImageView kenBurnsView;

    /**
     * Created only in PAN_ZOOM mode and reset in onRelease.
     */
    private PanZoomImageViewEventWell panZoomView;

    /**
     * Created in PAN_NO_ZOOM mode, and replaced with a new instance by BitmapApplier before each
     * bitmap is applied.
     */
    private PanNoZoomImageViewEventWell panNoZoomView;

    /**
     * Path last chosen by onLoad or loadScreenshotFrom; both background tasks read this field when
     * they run, not a copy taken when they were created.
     */
    protected String imagePath;

    protected boolean autoStart;

    protected boolean kenBurnsEnabled;

    /**
     * True once a bitmap is applied or a scale-triggered load has started; reset() clears it, and
     * ThumbnailLoadTask drops its result if it has been cleared meanwhile.
     */
    protected boolean contentLoaded;

    /**
     * When true, onLoad and BitmapApplier do not apply a bitmap, and loading is driven by
     * setFactorScale instead.
     */
    protected boolean loadOnlyAfterScale;

    /**
     * Guards applyColorFilter and clearColorFilter so that each one acts only once per toggle.
     */
    protected boolean colorFilterApplied;

    /**
     * False until computeRoundedBounds has dropped the cached copy of the current screenshot;
     * handlePhotoCapture sets it back to false so a newly captured file is decoded afresh.
     */
    protected boolean screenshotLoaded;

    /**
     * Adds a black shadow during decoding, but only on the non-encrypted path in decodeBitmap.
     */
    protected boolean shadowDisplay;

    /**
     * Prepended to the path before hashing, so the same file loaded with different prefixes gets
     * separate cache entries.
     */
    protected String prefixCacheName;

    /**
     * When true, onLoad prefers the full file source over the thumbnail and skips the
     * transparent-layout shortcut.
     */
    protected boolean bestQualityKept;

    /**
     * One of the DisplayMode constants, fixed for the life of the instance.
     */
    private int displayMode;

    /**
     * Caption text
     */
    TextView captionView;

    /**
     * The key that reset() removes when the cache is near its limit.
     */
    protected String cacheKey = "";

    /**
     * Static, so PathLoadTasks from every LEImage are queued on this one executor.
     */
    private static SingleThreadExecutor loadExecutor = new SingleThreadExecutor();

    /**
     * Set by invalidateCachedBitmap and by eviction in onEntryRemoved; cleared only by
     * PathLoadTask.postExecute.
     */
    protected boolean needsReload = false;

    // Memory handler
    private Handler unloadHandler = SafeHandler.getInstance().createHandler();
    /**
     * Returned by getEventWellListener to route touch events for this element.
     */
    private LEImageEventHandler eventWellListener;

    // //////////////////////////////////////////
    //
    // CONSTRUCTOR
    //
    // //////////////////////////////////////////

    public LEImage(Context context) {
        // Defaults to Ken Burns display.
        this(context, DisplayMode.KEN_BURNS);
    }

    /**
     * Constructor
     *
     * @param context
     *            the context
     */
    public LEImage(Context context, int displayMode) {
        // Sets the flags, builds the caption bar and then creates exactly one image view for the
        // mode; getImageView relies on the view for the current mode being the one that exists.
        super(context);
        this.displayMode = displayMode;
        autoStart = true;
        kenBurnsEnabled = true;
        contentLoaded = false;
        loadOnlyAfterScale = false;
        colorFilterApplied = false;
        bestQualityKept = false;
        eventWellListener = new LEImageEventHandler(this);
        // ViewGroups skip their own drawing by default; this turns it back on.
        setWillNotDraw(false);

        captionView = new TextView(getContext());
        // Caption bar is 25 dp high and pinned to the bottom, with a dark grey background at alpha
        // 150 out of 255.
        captionView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                Pixels.convertDipsToPixels(getContext(), 25), Gravity.BOTTOM));
        captionView.setBackgroundColor(Color.argb(150, 50, 50, 50));

        captionView.setPadding(Pixels.convertPixelsToDips(getContext(), 8), 0, Pixels.convertPixelsToDips(getContext(), 8),
                0);
        captionView.setGravity(Gravity.CENTER);
        captionView.setTextSize(14);
        captionView.setSingleLine();
        captionView.setEllipsize(TruncateAt.END);
        captionView.setTextColor(Color.WHITE);

        // Hidden until onLoad finds a caption to show.
        captionView.setVisibility(View.GONE);

        // The image view goes in at index 0 and the caption is added last, so the caption always
        // draws above the image.
        if (displayMode == DisplayMode.KEN_BURNS) {
            kenBurnsView = new KenBurnsImageView(getContext());
            kenBurnsView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            kenBurnsView.setScaleType(ScaleType.FIT_CENTER);
            addView(kenBurnsView, 0);
        }
        else if (displayMode == DisplayMode.PAN_ZOOM) {
            panZoomView = new PanZoomImageViewEventWell(getContext());
            panZoomView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            panZoomView.setScaleType(ScaleType.FIT_CENTER);
            addView(panZoomView, 0);
        }
        else if (displayMode == DisplayMode.PAN_NO_ZOOM) {
            createPanNoZoomView();
        }
        else {
            imageView = new ImageView(getContext());
            imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ScaleType.FIT_CENTER);
            addView(imageView, 0);
        }

        // Added after the image view so it sits on top in z-order.
        addView(captionView);
    }

    /**
     * Also called from BitmapApplier to swap in a fresh view; index 0 keeps it below the caption.
     */
    protected final void createPanNoZoomView() {
        panNoZoomView = new PanNoZoomImageViewEventWell(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        panNoZoomView.setLayoutParams(layoutParams);
        panNoZoomView.setScaleType(ScaleType.FIT_CENTER);
        addView(panNoZoomView, 0);
    }

    @Override
    public final void onLoad() {
        // Ken Burns timing and curve are configured only when a description exists and Ken Burns
        // is enabled.
        LEImageDescription.KenBurnsDescription kenBurnsDescription = this.layoutElementDescription.getKenBurnsDescription();

        if (displayMode == DisplayMode.KEN_BURNS && kenBurnsDescription != null && kenBurnsEnabled) {
            // update content rect if needed
            if (layoutElementDescription.getRelativeContentRect() != null) {
                kenBurnsView.setRelativeContentRect(layoutElementDescription.getRelativeContentRect());
            }
            kenBurnsView.setCurve(kenBurnsDescription.getKenBurnsCurve());
            kenBurnsView.setFitMode(kenBurnsDescription.getKenBurnsMode());
            kenBurnsView.setDelay(kenBurnsDescription.getKenBurnsDelay());
            kenBurnsView.setDuration(kenBurnsDescription.getKenBurnsDuration());
        }

        // Caption changes go through SafeHandler.postAndWait, the same route displayBitmap uses
        // for view updates.
        SafeHandler.getInstance().postAndWait(new Runnable() {
            @Override
            public void run() {
                // The caption shows only when it is flagged and non-empty; getCaption must not
                // return null here, because contentEquals is called on it.
                if (layoutElementDescription.isShowedCaption()
                        && !layoutElementDescription.getCaption().contentEquals("")) {
                    captionView.setText(layoutElementDescription.getCaption());
                    captionView.setVisibility(View.VISIBLE);
                }
                else {
                    captionView.setText("");
                    captionView.setVisibility(View.GONE);
                }
            }
        });

        // Cleared so that a path from an earlier load is not reused; only the pan-zoom branch sets
        // it directly, and the others set it from fs further down.
        imagePath = "";
        FileSource fs = null;
        // If a stored screenshot for the current orientation was displayed, all normal file
        // resolution below is skipped.
        boolean usingScreenshot = computeRoundedBounds();

        // A transparent layout element shows no bitmap, unless best quality is kept, the mode is
        // PAN_NO_ZOOM or a screenshot is showing.
        if (layoutElementDescription.isTransparentInLayout() && !bestQualityKept && displayMode != DisplayMode.PAN_NO_ZOOM && !usingScreenshot) {
            // The LayoutElement must be fully transparent.
            setBackgroundColor(Color.TRANSPARENT);
            getImageView().setImageBitmap(null);

        } else if (!usingScreenshot) {

            // Without best quality the order is: thumbnail; then, for pan-zoom, a reel image
            // inside the source directory, or else the file source; then getFilePath, used only if
            // that file exists.
            if (!bestQualityKept) {
                fs = this.layoutElementDescription.getThumbSource();
                if (fs == null) {
                    if (layoutElementDescription.isPanZoom()) {
                        imagePath = layoutElementDescription.getFileSource().getAbsoluteFilePath();
                        // Example: a source path of /a/b/pic with reel format png gives
                        // /a/b/pic/pic.png, the directory's own name plus the format inside it.
                        imagePath = new File(imagePath, new File(imagePath).getName() + "."
                                + this.layoutElementDescription.getPZReelImageFormat()).getPath();
                    } else {
                        fs = this.layoutElementDescription.getFileSource();
                    }
                    // Fallback needs a non-null file name and an existing file; it builds a
                    // File-type source from the file's parent and name.
                    if (fs == null && this.layoutElementDescription.getFileName() != null) {
                        File file = new File(this.layoutElementDescription.getFilePath());
                        if (file.exists()) {
                            fs = new FileSource();
                            fs.setRelativePath(file.getName());
                            fs.setAbsoluteFilePath(file.getParent() + File.separator
                                    + file.getName());
                            fs.setType(FileSourceType.File);
                        }
                    }
                }
            } else {
                // With best quality, a pan-zoom source that is an existing directory is searched
                // for getFileName inside it; if that is not a regular file, or there is no file
                // source at all, the thumbnail is used instead.
                fs = this.layoutElementDescription.getFileSource();
                if (fs != null) {
                    File file = new File(fs.getAbsoluteFilePath());
                    if (layoutElementDescription.isPanZoom() && file.exists() && !file.isFile()) {
                        fs = new FileSource();
                        fs.setAbsoluteFilePath(this.layoutElementDescription.getFileSource()
                                .getAbsoluteFilePath()
                                + File.separator
                                + this.layoutElementDescription.getFileName());
                        file = new File(fs.getAbsoluteFilePath());
                        if (!file.exists() || !file.isFile()) {
                            // We need to use low quality
                            fs = this.layoutElementDescription.getThumbSource();
                        }
                    }
                } else {
                    fs = this.layoutElementDescription.getThumbSource();
                }
            }

            // fs supplies the path only when the pan-zoom branch has not already set one.
            if (imagePath.equals("") && fs != null) {
                imagePath = fs.getAbsoluteFilePath();
            }
            // With loadOnlyAfterScale, nothing is decoded here; setFactorScale starts the load
            // once the element is zoomed in.
            if (!TextUtils.isEmpty(imagePath) && !loadOnlyAfterScale) {

                // In Ken Burns mode the flag is set before decoding; BitmapApplier sets it too on
                // success.
                if (displayMode == DisplayMode.KEN_BURNS) {
                    contentLoaded = true;
                }
                try {
                    // Decodes synchronously on the calling thread; any exception is swallowed and
                    // the view keeps its previous content.
                    Bitmap tmp = loadBitmap(imagePath);
                    if (tmp != null && !tmp.isRecycled()) {
                        displayBitmap(tmp);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void setFactorScale(double scale) {
        // Only acts when loadOnlyAfterScale is set. Example: scale 1.5 starts one
        // ThumbnailLoadTask, and contentLoaded blocks repeats while zoomed; 1.0 calls reset(); 2.0
        // loads again.
        super.setFactorScale(scale);
        if (loadOnlyAfterScale) {
            if (parentScale > 1.0f) {
                if (!contentLoaded) {
                    contentLoaded = true;
                    new ThumbnailLoadTask().execute();
                }
            } else if (parentScale <= 1.0f) {
                reset();
            }
        }
    }

    @Override
    public final void prepareContent() {

        // A reload starts only after an eviction or a cache invalidation, and only if no
        // PathLoadTask is pending; the task is tagged with the current imagePath.
        if (needsReload && loadTask == null) {
            setLoadContentState(LoadState.Loading);
            loadTask = new PathLoadTask(imagePath);
            loadTask.executeOnExecutor(loadExecutor);
        }

        // Re-checks for an orientation screenshot each time content is prepared.
        computeRoundedBounds();

    }

    @Override
    public final void onStartContent() {
        // autoStart is always passed to the view, but the animation is started here only when the
        // view reports it is ready.
        if (isKenBurnsMode()) {
            kenBurnsView.setAutoStart(autoStart);
            if (autoStart)
                if (kenBurnsView.isKenBurnsReady())
                    kenBurnsView.startDelayedAnimation();
        }

    }

    @Override
    public final void onPause() {
        // Stop KenBurns animation (if any)
        if (isKenBurnsMode() && kenBurnsView.isAnimationRunning())
            kenBurnsView.stopAnimationWithCurrent();

        if (loadTask != null)
            loadTask.cancel();
    }

    @Override
    public final void onRelease() {

        // Returns the Ken Burns view to its initial state and the pan-zoom view to its default pan
        // and zoom.
        if (isKenBurnsMode()) {
            kenBurnsView.reinit();
        }

        if (displayMode == DisplayMode.PAN_ZOOM)
            panZoomView.resetPanZoom();

    }

    @Override
    public final void onReset() {
    }

    @Override
    public final void onAfterLoad() {
        super.onAfterLoad();
        computeRoundedBounds();
    }

    @Override
    public final void reset() {

        // Clearing this lets setFactorScale start a new load and makes any running
        // ThumbnailLoadTask discard its result.
        contentLoaded = false;

        final BitmapCache bitmapCache = BitmapCache.getInstance(getContext());
        // The cached bitmap is removed only when the cache reports it is near its limit; otherwise
        // it stays cached for a later reload.
        if (bitmapCache.isNearLimit()) {
            bitmapCache.remove(cacheKey);
        }
    }

    public void setBestQualityKept(boolean bestQualityKept) {
        this.bestQualityKept = bestQualityKept;
    }

    public PanZoomImageViewEventWell getPanZoomImageViewEventWell() {
        return panZoomView;
    }

    public PanNoZoomImageViewEventWell getPanCannotZoomImageViewEventWell() {
        return panNoZoomView;
    }

    /**
     * @return the kenBurnsView
     */
    public KenBurnsImageView getKenBurnsImageView() {
        return kenBurnsView;
    }

    public void setLoadOnlyAfterScale(boolean loadOnlyAfterScale) {
        this.loadOnlyAfterScale = loadOnlyAfterScale;
    }

    protected ImageView getImageView() {
        // Maps the display mode to the one child view the constructor created for it; any
        // unrecognised mode falls through to imageView.
        return displayMode == DisplayMode.KEN_BURNS ? kenBurnsView : displayMode == DisplayMode.PAN_ZOOM ? panZoomView
                : displayMode == DisplayMode.PAN_NO_ZOOM ? panNoZoomView : imageView;
    }

    private boolean isKenBurnsMode() {
        // Checks both the mode and the view, so callers never touch a null Ken Burns view.
        return kenBurnsView != null && displayMode == DisplayMode.KEN_BURNS;
    }

    /**
     * Darkens the current drawable with black at alpha 0x77 (119 of 255, about 47%) using
     * SRC_ATOP, so only opaque pixels are tinted. The flag is set even when there is no drawable,
     * and further calls then do nothing until clearColorFilter.
     */
    public final void applyColorFilter() {
        if (!colorFilterApplied) {
            // Only the Ken Burns or pan-zoom drawable is filtered; the plain and pan-no-zoom views
            // are not touched.
            if (kenBurnsView != null && kenBurnsView.getDrawable() != null) {
                kenBurnsView.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
            } else if (panZoomView != null && panZoomView.getDrawable() != null) {
                panZoomView.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
            }
            colorFilterApplied = true;
            invalidate();
        }

    }

    public final void clearColorFilter() {
        // Mirror of applyColorFilter: removes the filter from the same views and clears the flag
        // even if there was no drawable.
        if (colorFilterApplied) {
            if (kenBurnsView != null && kenBurnsView.getDrawable() != null) {
                kenBurnsView.getDrawable().setColorFilter(null);
            } else if (panZoomView != null && panZoomView.getDrawable() != null) {
                panZoomView.getDrawable().setColorFilter(null);
            }
            colorFilterApplied = false;
            invalidate();
        }

    }

    public void setIsShadowDisplay(boolean isShadowDisplay) {
        this.shadowDisplay = isShadowDisplay;
    }

    public String getPrefixCacheName() {
        return prefixCacheName;
    }

    public void setPrefixCacheName(String prefixCacheName) {
        this.prefixCacheName = prefixCacheName;
    }

    public void setImageBitmap(Bitmap bm) {
        getImageView().setImageBitmap(bm);
    }

    /**
     * Non-null while a reload is pending; prepareContent checks it to avoid starting a second one.
     */
    private PathLoadTask loadTask = null;

    /**
     * Background reload used after the cached bitmap was evicted or invalidated; Task runs
     * doInBackground and passes its result to postExecute.
     */
    private final class PathLoadTask extends Task {

        public PathLoadTask(String tag) {
            super(tag);
        }

        @Override
        public Object doInBackground() {
            Bitmap result = null;
            // If the task is already cancelled, the result stays null.
            if (!isCancelled()) {
                Bitmap bitmap = null;
                bitmap = loadBitmap(imagePath);
                result = bitmap;
            }
            return result;
        }

        @Override
        public void postExecute(Object result) {
            Bitmap bitmap = (Bitmap) result;
            boolean log = Debug.LOGENABLED;
            // Applies whatever came back, null included, then marks the element loaded.
            getImageView().setImageBitmap(bitmap);
            setLoadContentState(LoadState.Loaded);

            // Clearing both fields lets a later eviction trigger another reload.
            needsReload = false;
            loadTask = null;
        }

    }

    @Override
    public final void setClipRects(Constants.Rect rect, Constants.Rect clip) {
    }

    @Override
    public LayoutElementTouchListener<?> getEventWellListener() {
        return eventWellListener;
    }

    @Override
    public final void launchFullscreen() {
        openFullScreen();
    }

    private void displayBitmap(Bitmap image) {
        // View changes are handed to SafeHandler.postAndWait rather than made on the decoding
        // thread.
        BitmapApplier bitmapApplier = new BitmapApplier(image);
        SafeHandler.getInstance().postAndWait(bitmapApplier);
    }

    /**
     * Applies a decoded bitmap to the current image view and, in Ken Burns mode, sets up the
     * animation frames.
     */
    final class BitmapApplier implements Runnable {
        Bitmap bitmap;

        BitmapApplier(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            // In PAN_NO_ZOOM mode the old view is removed and a new one is created at index 0
            // before each bitmap.
            if (displayMode == DisplayMode.PAN_NO_ZOOM) {
                removeView(panNoZoomView);
                createPanNoZoomView();
            }

            // When loadOnlyAfterScale is set, the bitmap is not applied here and the element is
            // not marked loaded.
            if (!loadOnlyAfterScale) {
                contentLoaded = true;
                try {
                    getImageView().setImageBitmap(bitmap);
                    setLoadContentState(LoadState.Loaded);
                } catch (Exception e) {
                }
            }

            // Ken Burns setup order: absolute start and end frames first, then relative frames,
            // then a positive amplitude if Ken Burns is enabled; if none of these apply, no setup
            // is done.
            if (displayMode == DisplayMode.KEN_BURNS) {

                LEImageDescription.KenBurnsDescription kenBurnsDescription = layoutElementDescription.getKenBurnsDescription();
                if (kenBurnsDescription != null) {
                    if (kenBurnsDescription.getKenBurnsStartFrame() != null
                            && kenBurnsDescription.getKenBurnsEndFrame() != null) {
                        kenBurnsView.initWithStartEndFrames(kenBurnsDescription.getKenBurnsStartFrame(),
                                kenBurnsDescription.getKenBurnsEndFrame());
                    }
                    else if (kenBurnsDescription.getKenBurnsRelStartFrame() != null
                            && kenBurnsDescription.getKenBurnsRelEndFrame() != null) {
                        kenBurnsView
                                .initWithStartEndRelativeFrames(kenBurnsDescription.getKenBurnsRelStartFrame(), kenBurnsDescription.getKenBurnsRelEndFrame(), true);

                    } else if (kenBurnsDescription.getKenBurnsAmplitude() > 0 && kenBurnsEnabled)
                        kenBurnsView.initWithAmplitude(kenBurnsDescription.getKenBurnsAmplitude());

                }
            }

            // Drops the reference so that the runnable no longer holds the bitmap after it has
            // run.
            bitmap = null;
        }

    }

    private void invalidateCachedBitmap(String file) {
        final String cacheKey;
        final BitmapCache bitmapCache;

        // Builds the same key as decodeBitmap, so this removes exactly the entry that decodeBitmap
        // would have stored for the file.
        if (prefixCacheName != null)
            cacheKey = MD5.getHashString(prefixCacheName + file);
        else
            cacheKey = MD5.getHashString(file);

        bitmapCache = BitmapCache.getInstance(getContext());

        bitmapCache.remove(cacheKey);

        // Makes the next prepareContent queue a background reload.
        needsReload = true;

    }

    /**
     * Opens the image in the full screen activity, choosing the file to show.
     */
    public final void openFullScreen() {

        // LEImageListener observers are told onImageReady before the activity starts.
        DispatchListenersManager.getInstance().perform(new DispatchEvent(LEImageListener.class) {

            @Override
            public void dispatch(Object observer) {
                ((LEImageListener) observer).onImageReady(LEImage.this);
            }
        });
        // For pan-zoom, a regular file is shown directly without tiles. Otherwise getFileName
        // inside the directory is tried, and failing that a reel image named after the last path
        // segment, both with usingTiles true.
        String imgSrc = layoutElementDescription.getFileSource().getAbsoluteFilePath();
        String imgName = layoutElementDescription.getFileName();
        boolean usingTiles = false;
        if (layoutElementDescription.isPanZoom()) {

            usingTiles = true;
            File img = new File(imgSrc);
            if (img.exists() && img.isFile()) {
                usingTiles = false;
            } else {
                String separator = "/";
                // Example: /a/b/pic/ with format png gives an empty separator; split drops the
                // trailing empty element, so the last segment is pic and the result is
                // /a/b/pic/pic.png.
                if (imgSrc.endsWith("/")) {
                    separator = "";
                }
                String path = imgSrc + separator + imgName;
                img = new File(path);
                if (img.exists()) {
                    imgSrc = path;
                } else {
                    String splittedPath[] = imgSrc.split("/");
                    imgSrc += separator + splittedPath[splittedPath.length - 1] + "."
                            + layoutElementDescription.getPZReelImageFormat();
                }
            }

        }

        // Supplies the real image size extras; it must not be null, because width and height are
        // read from it.
        Rect r = layoutElementDescription.getPZSizeToApply();

        Intent intent = new Intent(getContext(), LEImageFullScreenActivity.class);
        intent.putExtra("ImagePath", imgSrc);
        intent.putExtra("ImageCaption", layoutElementDescription.getFullScreenCaption());
        intent.putExtra("bckColor", layoutElementDescription.getCellBackgroundColor());
        intent.putExtra("usingTiles", usingTiles);
        intent.putExtra("panZoom", layoutElementDescription.isPanZoom());
        intent.putExtra("tileSize", layoutElementDescription.getPZTileWidth());
        intent.putExtra("imageFormat", layoutElementDescription.getPZReelImageFormat());
        intent.putExtra("imgRealWidth", r.width());
        intent.putExtra("imgRealH", r.height());
        getContext().startActivity(intent);

        // The fade-in transition is applied only when the context is an Activity.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).overridePendingTransition(android.R.anim.fade_in, 0);
        }
    }

    public void setOffsetForCaption(int captionOffset) {
        // Builds new params on each call, so any earlier bottom margin is replaced; -1 means no
        // offset.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                Pixels.convertDipsToPixels(getContext(), 25), Gravity.BOTTOM);

        if (captionOffset != -1) {
            params.bottomMargin = captionOffset;
        }

        captionView.setLayoutParams(params);
    }

    /**
     * Shows the captured screenshot stored for the current orientation, if any.
     */
    private boolean computeRoundedBounds() {
        // Stored paths default to an empty string, meaning no screenshot. Portrait uses only the
        // vertical path and landscape only the horizontal one; any other orientation shows none.
        // Returns true only if a bitmap was displayed.
        String filePathH = LayoutElementStore.getInstance().getLayoutElementValue(layoutElementDescription.getID(),
                "horizontal_screenshot_path", "");
        String filePathV = LayoutElementStore.getInstance().getLayoutElementValue(layoutElementDescription.getID(),
                "vertical_screenshot_path", "");

        boolean screenshotShown = false;
        if (!TextUtils.isEmpty(filePathV) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            // The first time after a capture, the stale cache entry for this path is dropped so
            // that the rewritten file is decoded again.
            if (!screenshotLoaded) {
                invalidateCachedBitmap(filePathV);
                screenshotLoaded = true;
            }

            screenshotShown = loadScreenshotFrom(filePathV, "vertical_screenshot_path");

        } else if (!TextUtils.isEmpty(filePathH) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            if (!screenshotLoaded) {
                invalidateCachedBitmap(filePathH);
                screenshotLoaded = true;
            }

            screenshotShown = loadScreenshotFrom(filePathH, "horizontal_screenshot_path");

        }

        return screenshotShown;
    }

    private boolean loadScreenshotFrom(final String screenshotPath, final String screenshotKey) {
        boolean screenshotShown = false;

        Bitmap testImage = null;

        final File imageFile = new File(screenshotPath);
        // A missing screenshot file has its stored path cleared, so later calls skip it.
        if (imageFile.exists()) {
            testImage = loadBitmap(screenshotPath);
        } else {
            LayoutElementStore.getInstance().setLayoutElementValue(layoutElementDescription.getID(), screenshotKey, "");
        }

        if (testImage != null && !testImage.isRecycled()) {
            imagePath = screenshotPath;
            displayBitmap(testImage);
            screenshotShown = true;
        }

        // Layout and redraw are requested whether or not a screenshot was shown.
        requestLayout();
        invalidate();

        return screenshotShown;
    }

    @Override
    public final void handlePhotoCapture(AveActionPhotoCapture action) {

        // Only capture actions are handled; other action types do nothing.
        if (action.getType() == AveActionDescription.ACTION_TYPE_CAPTURE) {

            float verticalRatio = action.getOrientationRatio(Configuration.ORIENTATION_PORTRAIT);
            float horizontalRatio = action.getOrientationRatio(Configuration.ORIENTATION_LANDSCAPE);

            PersistenceStore storeInstance = PersistenceStore.getInstance();

            // Path is persistence directory/LEDraw/ID plus ratio plus .jpg; for example, ID 12
            // with ratio 0.75 gives LEDraw/120.75.jpg.
            String verticalBitmapPath = storeInstance.getPersistenceDirectory() + File.separator + "LEDraw" + File.separator + getLayoutElementDescription().getID()
                    + verticalRatio + ".jpg";
            String horizontalBitmapPath = storeInstance.getPersistenceDirectory() + File.separator + "LEDraw" + File.separator + getLayoutElementDescription().getID()
                    + horizontalRatio + ".jpg";

            // Creates empty placeholder files before the camera activity writes to these paths.
            ensureFile(verticalBitmapPath);
            ensureFile(horizontalBitmapPath);

            // The paths are stored before the camera starts, so computeRoundedBounds looks for
            // these files afterwards.
            LayoutElementStore.getInstance().setLayoutElementValue(layoutElementDescription.getID(), "vertical_screenshot_path", verticalBitmapPath);
            LayoutElementStore.getInstance().setLayoutElementValue(layoutElementDescription.getID(), "horizontal_screenshot_path", horizontalBitmapPath);

            Intent intent = new Intent(getContext(), CameraCaptureActivity.class);
            intent.putExtra("LayoutElementVRatio", verticalRatio);
            intent.putExtra("LayoutElementHRatio", horizontalRatio);
            intent.putExtra("VerticalLayoutElementImagePath", verticalBitmapPath);
            intent.putExtra("horizontalLayoutElementImagePath", horizontalBitmapPath);

            getContext().startActivity(intent);

            // Forces the next computeRoundedBounds to invalidate the cached copy of the new
            // screenshot.
            screenshotLoaded = false;

        }
    }

    /**
     * Creates an empty file if none exists; createNewFile does not create parent directories, an
     * IOException is swallowed and the File is returned either way.
     */
    private static File ensureFile(String verticalBitmapPath) {
        File file = new File(verticalBitmapPath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
            }
        }
        return file;
    }

    protected final Bitmap loadBitmap(String filePath) {

        // Passes 2048 as the maxSide limit and allows one retry after running out of memory.
        int maxSide = 2048;
        return decodeBitmap(filePath, true, maxSide);
    }

    private Bitmap decodeBitmap(String path, boolean retryOnFailure, int maxSide) {
        Bitmap mBackgroundBitmap = null;

        final String cacheKey;
        final BitmapCache bitmapCache;

        // The key is the MD5 of the prefix plus the path, matching invalidateCachedBitmap; passing
        // this as the listener routes evictions of the entry to onEntryRemoved.
        if (prefixCacheName != null)
            cacheKey = MD5.getHashString(prefixCacheName + path);
        else
            cacheKey = MD5.getHashString(path);

        bitmapCache = BitmapCache.getInstance(getContext());
        mBackgroundBitmap = bitmapCache.get(cacheKey, this);

        if (mBackgroundBitmap == null || mBackgroundBitmap.isRecycled()) {
            try {

                // When encrypted input is active, enrichment backgrounds are read through the
                // factory stream and other images through a plain file stream; shadowDisplay is
                // not applied on this path.
                if (InputStreamFactory.getInstance().isZaveCrypted()) {
                    InputStream inputStream = null;
                    try {
                        if (layoutElementDescription.isBackgroundEnrichment()) {
                            inputStream = InputStreamFactory.getInstance().createInputStream(path);
                        }
                        else {
                            inputStream = new FileInputStream(path);
                        }
                        mBackgroundBitmap = BitmapUtils.getOptimizedBitmap(path, inputStream, maxSide);
                    } finally {
                        IOUtils.closeQuietly(inputStream);
                    }
                } else {
                    if (shadowDisplay) {
                        // Adds a 10 px black shadow on each side around the decoded bitmap.
                        mBackgroundBitmap = BitmapUtils.addAllAroundShadow(BitmapUtils.getOptimizedBitmap(path, maxSide), new Rect(10, 10, 10, 10), Color.BLACK);
                    } else {
                        mBackgroundBitmap = BitmapUtils.getOptimizedBitmap(path, maxSide);
                    }
                }

                // Only successful decodes are cached.
                if (mBackgroundBitmap != null) {
                        bitmapCache.put(cacheKey, mBackgroundBitmap, this);
                }

            } catch (IOException e) {
            } catch (OutOfMemoryError ex) {
                // Example: running out of memory at 2048 empties the whole cache and retries once
                // at 512 with retryOnFailure false, so a second failure does not retry again.
                bitmapCache.clear(); // empty the cache and try again
                if (retryOnFailure) {
                    mBackgroundBitmap = decodeBitmap(path, false, maxSide / 4);
                }
            }
        }

        return mBackgroundBitmap;
    }

    @Override
    public void onEntryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {

        // Reacts only to evictions; it skips them while the element is loading and its window is
        // visible. The view is cleared on the main thread, directly or through unloadHandler.
        if (evicted && !(loading && getWindowVisibility() == View.VISIBLE)) {
            Runnable unloadRunnable = new Runnable() {
                @Override
                public void run() {
                    // Set so that the next prepareContent reloads the evicted image.
                    needsReload = true;
                    getImageView().setImageBitmap(null);
                    setLoadContentState(LoadState.None);
                }
            };
            if (Looper.myLooper() == Looper.getMainLooper()) {
                unloadRunnable.run();
            }
            else {
                unloadHandler.post(unloadRunnable);
            }
            boolean log = Debug.LOGENABLED;
        }
    }

    private static long getDrawableByteCount(Drawable drawable) {

        // Null and non-bitmap drawables count as zero bytes.
        if (drawable == null || !(drawable instanceof BitmapDrawable)) {
            return 0;
        }

        return BitmapUtils.getAllocationByteCount(((BitmapDrawable) drawable).getBitmap());
    }

    @Override
    protected final long computeMemorySize() {
        // Counts only the plain and Ken Burns drawables; the pan views always contribute zero.
        long size = (imageView != null ? getDrawableByteCount(imageView.getDrawable()) : 0) + 0 + (kenBurnsView != null ? getDrawableByteCount(kenBurnsView.getDrawable()) : 0);
        return size;
    }

    public void setBitmapFromFileSource(FileSource fileSource) {
        // An empty path displays a null bitmap, clearing the view unless loadOnlyAfterScale is
        // set; otherwise the file is decoded synchronously on the caller's thread.
        if (TextUtils.isEmpty(fileSource.getAbsoluteFilePath())) {
            displayBitmap((Bitmap) null);
        } else {
            displayBitmap(loadBitmap(fileSource.getAbsoluteFilePath()));
        }
    }

    /**
     * AsyncTask decodes imagePath on a worker thread and applies the result on the UI thread, for
     * the scale-triggered load.
     */
    private final class ThumbnailLoadTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... params) {
            return loadBitmap(imagePath);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // The result is dropped if reset() ran in the meantime; it is applied only to the
            // plain image view in IMAGE mode, but the loaded state is set in every mode.
            if (contentLoaded) {
                if (displayMode == DisplayMode.IMAGE) {
                    imageView.setImageBitmap(result);
                }
                setLoadContentState(LoadState.Loaded);
            }
        }

    }

    /**
     * Integer constants for the display mode passed to the constructor.
     */
    public final static class DisplayMode {

        public final static int KEN_BURNS = 1;
        public final static int PAN_ZOOM = 2;
        public final static int IMAGE = 3;
        public final static int PAN_NO_ZOOM = 4;

        private final static int[] values = new int[] { KEN_BURNS, PAN_ZOOM, IMAGE, PAN_NO_ZOOM };

        protected DisplayMode() {
        }

    }
}
