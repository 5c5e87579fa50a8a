/*
 * Implements a drawing layer element: the user paints with a stamped brush, an eraser or a flood
 * fill onto an ARGB paint bitmap shown in mainView, under an optional overlay image in
 * overlayView, and can cycle overlays, clear, snapshot and persist the drawing. Loading and
 * overlay switching run on background threads that wait on BooleanLock gates, released by events
 * such as a bitmap load callback, the end of a fade animation, or the UI thread attaching a new
 * paint bitmap. workerThread tracks the most recent such thread so computeRoundedBounds can
 * interrupt it and re-arm the gates. The package-private fields and methods, such as lastPoint,
 * brushMatrix, drawStroke, floodFill and invalidateRect, are shared with the package's other
 * classes, FloodFillTask among them.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.engine.EngineResources;
import com.ralvavan.dp.reader.engine.ScrollListener;
import com.ralvavan.dp.reader.layoutelements.GenActionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementStore;
import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.layoutelements.cameracapture.CameraCaptureActivity;
import com.ralvavan.dp.reader.layoutelements.cameracapture.PhotoCaptureListener;
import com.ralvavan.dp.reader.persistence.PersistenceStore;
import com.ralvavan.dp.reader.persistence.ReaderStateStore;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionPhotoCapture;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.actions.draw.DrawAction;
import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.crypto.MD5;
import com.ralvavan.utils.media.BitmapWrapper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.seismic.ShakeDetector;

import org.apache.commons.io.IOUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

public class LEDraw extends LayoutElement<LEDrawDescription> implements Animation.AnimationListener, ScrollListener, PhotoCaptureListener, GenActionListener<DrawAction>, BitmapWrapper.BitmapWrapperListener, ShakeDetector.Listener
{
    /**
     * Matches saved snapshot names of the form Drawing.<n>.png; nextDrawingFile parses the part
     * between the 8-character prefix and the 4-character suffix.
     */
    private static final FilenameFilter drawingFileFilter = new FilenameFilter() {
        @Override
        public final boolean accept(File dir, String name) {
            return name.startsWith("Drawing.") && name.endsWith(".png");
        }
    };
    /**
     * Matrix that is never modified, used to draw whole bitmaps at their own origin and scale in
     * drawStroke and in the snapshot.
     */
    private static final Matrix identityMatrix = new Matrix();

    private LEDrawDescription.Tool tool;
    LEDrawDescription.Brush brush;
    /**
     * Alpha threshold of the current overlay: overlay pixels whose alpha byte is below it become
     * fillable in alphaMask. It is -1 when there are no overlays, so no pixel can pass the test.
     */
    private float alphaTolerance;

    int color;

    ImageView mainView;
    ImageView overlayView;
    FrameLayout container;
    /**
     * Wrapper for the current overlay image; renderOverlay replaces it, and the bitmap callbacks
     * tell it apart from the other wrappers by identity.
     */
    BitmapWrapper overlayBitmap = null;

    private BitmapWrapper brushBitmap = null;
    /**
     * Holds either the configured default image or a persisted drawing file; a worker draws it
     * once into paintCanvas, then destroys it and sets it to null.
     */
    BitmapWrapper defaultBitmap = null;
    private LEDrawTouchHandler wellListener;
    @SuppressLint("UseSparseArrays")
    private Map<Integer, String> savedPaths;
    private int overlayIndex = 0;
    /**
     * Set by SnapshotTask so that the next onAfterLoad skips one prepareContent; onAfterLoad
     * clears it again.
     */
    private boolean suppressReload = false;
    /**
     * Set by invalidateRect after any drawing and cleared at the end of saveOverlay; onRelease and
     * switchOverlay save only when it is set.
     */
    private boolean dirty = false;

    /**
     * Scratch array for Matrix.mapPoints, shared by mapToImage and drawStroke.
     */
    private float[] mappedPoint = new float[2];
    /**
     * Latest touch point in paint bitmap coordinates, written by mapToImage and read by
     * FloodFillTask.
     */
    Constants.Point lastPoint = new Constants.Point();
    /**
     * Area touched by the last drawStroke, in bitmap coordinates; invalidateRect maps it into view
     * coordinates in place.
     */
    RectF dirtyRect = new RectF();

    /**
     * Indexed [x][y] over the overlay bitmap; true where the overlay is transparent enough for the
     * flood fill to spread.
     */
    private boolean[][] alphaMask;
    /**
     * ARGB scratch buffer of width*height ints, allocated on the first readPixels and dropped by
     * recycleCanvas; it serves both the overlay and the paint bitmap, which prepareCanvas sizes to
     * the overlay once the overlay has loaded.
     */
    private int[] pixels = null;

    Bitmap paintBitmap = null;
    Canvas paintCanvas = null;
    private Matrix inverseMatrix = new Matrix();

    /**
     * Draws brush stamps; its SRC_IN color filter tints the brush bitmap with the current color
     * while keeping the brush's own alpha shape.
     */
    private Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Brush scale plus the translation of the last stamp; drawStroke reads its mapped origin as
     * the previous brush position and moves it step by step.
     */
    Matrix brushMatrix = new Matrix();
    /**
     * Per-stamp copy of brushMatrix with the rotation, scatter scaling and centering that
     * stampBrush adds.
     */
    private Matrix stampMatrix = new Matrix();

    /**
     * Mask for assisted brushes: drawStroke keeps a stroke's stamps only where this bitmap has
     * alpha, through assistPaint's DST_IN mode.
     */
    Bitmap assistBitmap = null;
    private Paint assistPaint = new Paint();
    /**
     * Layer paint for assisted brushes: with no transfer mode the masked layer is drawn normally,
     * and with DST_OUT (assisted eraser) it removes paint instead.
     */
    private Paint assistedEraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);


    /**
     * Hides the drawing before an overlay switch; its end releases fadeOutLock so the switching
     * worker can go on.
     */
    private Animation overlayFadeOutAnimation = new AlphaAnimation(1, 0);
    /**
     * Shows the drawing once a canvas is ready; its end resets both animations and releases
     * paintLock.
     */
    Animation overlayFadeInAnimation = new AlphaAnimation(0, 1);
    private SensorManager sensorManager;
    private ShakeDetector shakeListener;
    /**
     * Non-null while a snapshot is being written, which stops a second SNAPSHOT action from
     * starting another task.
     */
    private SnapshotTask snapshotTask = null;
    /**
     * Most recently started background thread; computeRoundedBounds interrupts it, and the threads
     * set it back to null when they finish.
     */
    Thread workerThread = null;
    /**
     * Gates between threads: while a BooleanLock is held, a waiter blocks until another thread
     * unlocks it. These five start held; fadeOutLock is released when the fade-out ends,
     * strokeLock when saveOverlay finishes, imageLock when defaultBitmap loads or fails, baseLock
     * when overlayBitmap loads or fails, and canvasLock mainly when the UI thread has attached a
     * new paint bitmap.
     */
    private Lock fadeOutLock = new BooleanLock(true);
    private Lock strokeLock = new BooleanLock(true);
    Lock imageLock = new BooleanLock(true);
    private Lock baseLock = new BooleanLock(true);
    Lock canvasLock = new BooleanLock(true);
    /**
     * Starts free; prepareContent and onRelease take it, and the end of the fade-in or of
     * saveOverlay releases it, so a second build or save waits on a worker thread until the
     * previous one is done.
     */
    private Lock paintLock = new BooleanLock(false);
    /**
     * Work queue of seed points for floodFill; the reducer turns a pair {x, y} into a Point,
     * reusing a pooled instance when one is passed in and allocating one otherwise.
     */
    private ReducingList<Point, Integer> floodQueue = new ReducingList<Point, Integer>(
            new ReducingList.Reducer<Point, Integer>()
            {
                public int reusedCount = 0;
                public int createdCount = 0;

                public final Point reduce(Point reused, Integer[] args)
                {
                    Point p;
                    if (reused != null)
                    {
                        this.reusedCount++;
                        p = reused;
                        p.set(args[0], args[1]);
                    } else
                    {
                        this.createdCount++;
                        p = new Point(args[0], args[1]);
                    }
                    return p;
                }
            }
    );

    public LEDraw(Context context)
    {
        super(context);
        // The fade-out keeps its final transparent state through fillAfter until onAnimationEnd
        // hides the container; both fades last 250 ms.
        overlayFadeOutAnimation.setInterpolator(new LinearInterpolator());
        overlayFadeOutAnimation.setAnimationListener(this);
        overlayFadeOutAnimation.setDuration(250);
        overlayFadeOutAnimation.setFillAfter(true);
        overlayFadeOutAnimation.setFillEnabled(true);
        overlayFadeInAnimation.setInterpolator(new LinearInterpolator());
        overlayFadeInAnimation.setAnimationListener(this);
        overlayFadeInAnimation.setDuration(250);
        container = new FrameLayout(getContext());
        container.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT
        ));
        mainView = new ImageView(getContext());
        mainView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT
        ));
        mainView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        overlayView = new ImageView(getContext());
        overlayView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT
        ));
        overlayView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // mainView, holding the paint bitmap, is added first, so overlayView with the overlay
        // image is drawn on top of it; both use FIT_CENTER inside a container that fills the
        // element.
        container.addView(mainView);
        container.addView(overlayView);
        addView(container);
        this.wellListener = new LEDrawTouchHandler(this);
    }

    @Override
    public LayoutElementTouchListener<?> getEventWellListener()
    {
        return wellListener;
    }

    @Override
    public final void onLoad() {
        // Takes the tolerance of the current overlay, or -1 when there is none; see
        // alphaTolerance.
        alphaTolerance = layoutElementDescription.getOverlays().size() > 0 ? layoutElementDescription.getOverlay(overlayIndex).getAlphaTolerance() : -1;
        color = layoutElementDescription.getDefaultColor();
        tool = layoutElementDescription.getTool();
        brush = layoutElementDescription.getBrush();
        brushPaint.setColorFilter(
                new PorterDuffColorFilter(this.color, PorterDuff.Mode.SRC_IN)
        );
        // DST_IN keeps the destination only where the source has alpha; drawStroke draws
        // assistBitmap with it to mask an assisted stroke.
        assistPaint.setXfermode(
                new PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        );
        // The element stays Loading until a canvas worker reports Loaded.
        setLoadContentState(Status.LoadState.Loading);
        if (layoutElementDescription.getBrush().getImage() != null)
        {
            brushBitmap = new BitmapWrapper(getContext(), layoutElementDescription.getBrush().getImage().getAbsoluteFilePath(), this);
        } else
        {
            brushBitmap = new BitmapWrapper(getContext(), EngineResources.drawable.afdpreaderengine_simpledraw_brush, this);
        }
        // This only preloads; prepareContent and buildCanvas call load, and the valid-bitmap
        // callback then runs prepareBrush.
        brushBitmap.preload();
        // tool is already set above, so setBrush picks the eraser transfer mode when the
        // configured tool is the eraser.
        if (layoutElementDescription.getBrush() != null)
			setBrush(layoutElementDescription.getBrush());
        if (layoutElementDescription.isPersistent())
            savedPaths = ReaderStateStore.getCurrent().getDrawOverlays(layoutElementDescription.getID());
    }

    @Override
    public final void prepareContent() {
        // Interrupts any previous worker and re-arms the gates before a new build.
        computeRoundedBounds();
        brushBitmap.load();
        // If paintLock is free the canvas is built right away; otherwise a worker waits until the
        // fade-in or save that holds it releases it.
        if (paintLock.tryLock())
        {
            buildCanvas();
        } else
        {
            workerThread = new Thread(new Runnable()
            {
                @Override
                public final void run()
                {
                    try
                    {
                        paintLock.lockInterruptibly();
                        buildCanvas();
                        workerThread = null;
                    } catch (InterruptedException ignored)
                    {

                    } catch (Exception ignored)
                    {

                    }
                }
            });
            workerThread.start();
        }
    }

    @Override
    public final void onStartContent()
    {
        // Color scroll events reach onScrollChanged only between onStartContent and onRelease.
        DispatchListenersManager.getInstance().addListener(ScrollListener.class, this);
        if (layoutElementDescription.eraseWhenShaked())
        {
            // With eraseWhenShaked set, a detected shake calls hearShake, which clears the
            // drawing.
            sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
            shakeListener = new ShakeDetector(this);
            ShakeDetector detector = shakeListener;
            SensorManager manager = sensorManager;
            detector.start(manager);
        }
        mainView.postInvalidate();
    }

    @Override
    public final void onPause()
    {

    }

    @Override
    public final void onRelease()
    {
        // Stops any worker and re-arms the gates before the bitmaps below are unloaded.
        computeRoundedBounds();
        if (layoutElementDescription.eraseWhenShaked() && shakeListener != null)
        {
            ShakeDetector detector = shakeListener;
            detector.stop();
        }
        if ((hasOverlayImage()) && overlayBitmap != null)
            overlayBitmap.unload();
        if (brushBitmap != null)
            brushBitmap.unload();
        if (assistBitmap != null)
        {
            assistBitmap.recycle();
            assistBitmap = null;
        }
        // Unsaved drawing is written out and the canvas recycled; as in prepareContent, the save
        // waits on a worker while a build or save still holds paintLock.
        if (dirty)
        {
            if (paintLock.tryLock())
            {
                saveOverlay(true);
            } else
            {
                workerThread = new Thread(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        try
                        {
                            paintLock.lockInterruptibly();
                            saveOverlay(true);
                            workerThread = null;
                        } catch (InterruptedException ignored)
                        {

                        } catch (Exception ignored)
                        {

                        }
                    }
                });
                workerThread.start();
            }
        }
        // renderOverlay builds the mask again the next time an overlay is rendered.
        alphaMask = null;
        DispatchListenersManager.getInstance().removeListener(ScrollListener.class, this);
    }

    @Override
    public final void onReset() {
        if (overlayBitmap != null)
            overlayBitmap.destroy();
        if (brushBitmap != null)
            brushBitmap.destroy();
    }

    @Override
    public final void onBeforeLoad() {
        // A reload first releases the element, which also saves any unsaved drawing.
        onRelease();
    }

    @Override
    public final void onAfterLoad() {
        // suppressReload skips exactly one rebuild and is then cleared.
        if (suppressReload)
            suppressReload = false;
        else
            prepareContent();
    }

    @Override
    public void onValidBitmap(BitmapWrapper bitmapWrapper, Bitmap bitmap) {
        // Each load result releases the gate its worker waits on; wrappers are compared by
        // identity, so a callback from a wrapper that has already been replaced matches none of
        // them.
        if (bitmapWrapper == overlayBitmap) {
            baseLock.unlock();
        } else if (bitmapWrapper == defaultBitmap) {
            imageLock.unlock();
        } else if (bitmapWrapper == brushBitmap) {
            // A loaded brush needs its scale and opacity applied before it can be stamped.
            prepareBrush();
        }
    }

    @Override
    public void onInvalidBitmap(BitmapWrapper bitmapWrapper, Throwable throwable) {
        if (bitmapWrapper == overlayBitmap) {
            // An unload is not a load result, so the gate stays held; any other failure releases
            // it, so the waiting worker is not blocked and goes on without the image.
            if (!(throwable instanceof BitmapWrapper.BitmapUnloadedException)) {
                baseLock.unlock();
            }
            // With no usable overlay, the overlay view is cleared and the paint bitmap recycled.
            overlayView.setImageDrawable(new ColorDrawable(android.R.color.transparent));
            recycleCanvas();
        }
        if (bitmapWrapper == defaultBitmap) {
            if (!(throwable instanceof BitmapWrapper.BitmapUnloadedException)) {
                imageLock.unlock();
            }
        }
    }

    @Override
    public final void onScrollChanged(int id, int value)
    {
        // Only the scroll control bound to this element's color channel changes the color; its
        // value is used directly as the ARGB color.
        if (layoutElementDescription.getColorChannel() == id)
            setColor(value);
    }

    /**
     * Rebuilds the tint filter so later stamps use the new color; pixels already painted keep
     * their color.
     */
    public void setColor(int color)
    {
        this.color = color;
        brushPaint.setColorFilter(new PorterDuffColorFilter(this.color, PorterDuff.Mode.SRC_IN));
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        super.onAnimationStart(animation);
        // The fade-out or renderOverlay may have hidden the container, so it is shown as soon as
        // the fade-in starts.
        if (animation == overlayFadeInAnimation)
            container.setVisibility(VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        super.onAnimationEnd(animation);
        if (animation == overlayFadeOutAnimation)
        {
            // fillAfter leaves the view transparent; hiding it and releasing fadeOutLock lets the
            // switching worker rebuild the canvas.
            container.setVisibility(View.INVISIBLE);
            fadeOutLock.unlock();
        } else if (animation == overlayFadeInAnimation)
        {
            // Resetting both animations clears hasStarted, which switchOverlay checks before it
            // allows another switch; paintLock is then free for the next build or save.
            container.clearAnimation();
            overlayFadeInAnimation.reset();
            overlayFadeInAnimation.setStartTime(Animation.START_ON_FIRST_FRAME);
            overlayFadeOutAnimation.reset();
            overlayFadeOutAnimation.setStartTime(Animation.START_ON_FIRST_FRAME);
            paintLock.unlock();
        }
    }

    @Override
    public final void hearShake()
    {
        clearCanvas();
    }

    @Override
    public final void onViewAction(View view, final AveGenAction action)
    {
        // The action is resolved on the handler thread by a DrawActionLoader, which reports back
        // through onResult.
        handler.post(new Runnable()
        {
            @Override
            public final void run()
            {
                DrawActionLoader loader = new DrawActionLoader(LEDraw.this, action);
                loader.listener = LEDraw.this;
                loader.execute();
            }
        });
    }

    @Override
    public final void onResult(AveGenAction action, List<DrawAction> result)
    {
        // Only the first DrawAction of a non-empty result is applied.
        if (result.size() != 0)
        {
            DrawAction da = result.iterator().next();
            LEDrawDescription.Brush b;
            switch (da.getType())
            {
                case CHANGE_COLOR:
                    setColor(da.getColor());
                    // picking a color also switches back to the brush
                case CHANGE_BRUSH:
                    b = da.getBrush();
                    // tool must be set before setBrush, which chooses the eraser transfer mode
                    // from it.
                    this.tool = LEDrawDescription.Tool.BRUSH;
                    setBrush(b);
                    return;
                case ERASER:
                    b = da.getBrush();
                    this.tool = LEDrawDescription.Tool.ERASER;
                    setBrush(b);
                    return;
                case FILL:
                    this.tool = LEDrawDescription.Tool.FILL;
                    return;
                case NEXT:
                    switchOverlay(1);
                    return;
                case PREVIOUS:
                    switchOverlay(-1);
                    return;
                case SNAPSHOT:
                    // The task clears snapshotTask when it finishes, so snapshot actions that
                    // arrive while one is running are ignored.
                    if (snapshotTask == null)
                    {
                        snapshotTask = new SnapshotTask(da);
                        snapshotTask.execute(new Void[0]);
                    }
                    return;
                case CHOOSE_OVERLAY:
                    // switchOverlay takes a relative step, so the chosen index becomes a
                    // difference: at index 1, choosing 3 passes 2 and choosing 0 passes -1.
                    int chosenIndex = da.getOverlayIndex();
                    if (chosenIndex != overlayIndex)
                    {
                        switchOverlay(chosenIndex - overlayIndex);
                    }
                    return;
                case RESET:
                    clearCanvas();
                    return;
                case RESET_ALL:
                    clearCanvas();
                    // Deletes every saved drawing file this element has across all overlays: the
                    // reader metadata holds a JSON object under Draws that maps element ids to
                    // arrays of entries with a path.
                    String id = layoutElementDescription.getID();
                    ReaderStateStore store = ReaderStateStore.getCurrent();
					String draws;
					Map<String, String> stringStringMap;
                    stringStringMap = store.persistence.getMetadata("com.ralvavan.dp.reader.persistance.ReaderPersistance");
                    if(stringStringMap == null)
                        stringStringMap = new HashMap<String, String>();
                    draws = stringStringMap.get("Draws");
                    try
                    {
                        JsonParser jsonParser = new JsonParser();
                        JsonObject drawsObj = null;
                        if (draws != null && draws.length() > 0)
                            drawsObj = (JsonObject) jsonParser.parse(draws);
                        if (drawsObj != null)
                        {
							JsonArray overlays = drawsObj.getAsJsonArray(id);
							if (overlays != null)
							{
								Iterator<JsonElement> it = overlays.iterator();
								while (it.hasNext())
								{
									JsonObject entry = (JsonObject) it.next();
									new File(entry.get("path").getAsString()).delete();
									// Each entry is removed as its file is deleted, so the element
									// is left with an empty array, which is written back.
									it.remove();
								}
								drawsObj.remove(id); //delete previous property
								drawsObj.add(id, overlays);
								Gson gson = new Gson();
								String json = gson.toJson(drawsObj);

								stringStringMap.put("Draws", json);
								store.persistence.putMetadata("com.ralvavan.dp.reader.persistance.ReaderPersistance", stringStringMap);
							}
                        }
                    } catch (Exception ignored)
                    {
                    }
                    // Forgetting the paths stops the next build from reloading the deleted files.
                    if (hasPersistedOverlay())
                        savedPaths.clear();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Wipes every pixel of the paint layer and schedules a full redraw; does nothing before a
     * canvas exists.
     */
    private void clearCanvas()
    {
        if (paintBitmap != null)
        {
            paintBitmap.eraseColor(0);
            invalidateRect((RectF) null);
        }
    }

    /**
     * Destroys the current brush wrapper before replacing it; the load ends in onValidBitmap,
     * which rescales the brush through prepareBrush.
     */
    public final void setBrushResource(int resid)
    {
        if (brushBitmap != null)
            brushBitmap.destroy();
        brushBitmap = new BitmapWrapper(getContext(), resid, this);
        brushBitmap.load();
    }

    public LEDrawDescription.Tool getTool()
    {
        return tool;
    }

    /**
     * Interrupts the tracked worker, then unlocks and relocks each of the five gates. Unlocking
     * first wakes any thread waiting on a gate; relocking leaves every gate held whatever its
     * earlier state, so the next worker waits for fresh events. paintLock is left as it is.
     */
    private void computeRoundedBounds()
    {
        if (workerThread != null)
        {
            workerThread.interrupt();
            workerThread = null;
        }
        fadeOutLock.unlock();
        strokeLock.unlock();
        imageLock.unlock();
        baseLock.unlock();
        canvasLock.unlock();
        fadeOutLock.lock();
        strokeLock.lock();
        imageLock.lock();
        baseLock.lock();
        canvasLock.lock();
    }

    /**
     * Marks the drawing unsaved. A rect is taken in bitmap coordinates and mapped through
     * mainView's image matrix into view coordinates, changing the passed object; null redraws the
     * whole view.
     */
    final void invalidateRect(RectF rect)
    {
        dirty = true;
        if (rect == null)
        {
            mainView.postInvalidate();
        } else
        {
            mainView.getImageMatrix().mapRect(rect);
            mainView.postInvalidate((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
        }
    }

    /**
     * With an overlay image the work goes to renderOverlay. Otherwise the gates are armed and a
     * worker waits for the paint bitmap to be attached, then, if a persisted or default image
     * exists, for it to load; it draws the image stretched to the view and starts the fade-in,
     * while prepareCanvas runs on the calling thread. In both branches the image the worker waits
     * for is requested only after the worker has started.
     */
    private void buildCanvas()
    {
        if ((hasOverlayImage()))
            renderOverlay();
        else
        {
            // tryLock arms a gate whether or not it was free, since a held gate stays held.
            canvasLock.tryLock();
            imageLock.tryLock();
            setLoadContentState(Status.LoadState.Loading);
            workerThread = new Thread(new Runnable()
            {
                @Override
                public final void run()
                {
                    try
                    {
                        canvasLock.lockInterruptibly();
                        // With neither a persisted nor a default image there is nothing to load,
                        // so imageLock is not awaited.
                        if (hasPersistedOverlay() || hasDefaultImage())
                        {
							imageLock.lockInterruptibly();
                            if (paintCanvas != null && defaultBitmap != null && defaultBitmap.loaded())
                            {
								paintCanvas.drawBitmap(defaultBitmap.get(), null,new Rect(0, 0, getWidth(), getHeight()), null);
                                mainView.postInvalidateDelayed(50);
                                // The image is drawn only once; destroying it here keeps a later
                                // build from drawing it again.
                                defaultBitmap.destroy();
                                defaultBitmap = null;
                            }
                        }
						setLoadContentState(Status.LoadState.Loaded);
						handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                container.clearAnimation();
                                container.startAnimation(overlayFadeInAnimation);
                            }
                        });
                    } catch (InterruptedException ignored)
                    {

                    } catch (Exception ignored)
                    {

                    }
					finally
					{
                        workerThread = null;
                    }
                }
            });
			workerThread.start();
            prepareCanvas();
        }
        // A persisted drawing takes precedence over the default image; both load into
        // defaultBitmap, whose callback releases imageLock.
        if (hasPersistedOverlay())
            loadPersistedOverlay();
        else if (hasDefaultImage())
        {
			defaultBitmap = new BitmapWrapper(getContext(), layoutElementDescription.getDefaultImage().getAbsoluteFilePath(), this);
            defaultBitmap.load();
        }
        if (brushBitmap != null)
            brushBitmap.load();
    }

    /**
     * Converts a view touch point into paint bitmap coordinates by inverting mainView's image
     * matrix. Example: with FIT_CENTER scale 2 and offset (10, 0), view point (30, 40) becomes
     * (10, 20).
     */
    final void mapToImage(Constants.Point point)
    {
        mainView.getImageMatrix().invert(inverseMatrix);
        mappedPoint[0] = (float) point.x;
        mappedPoint[1] = (float) point.y;
        inverseMatrix.mapPoints(mappedPoint);
        lastPoint.x = mappedPoint[0];
        lastPoint.y = mappedPoint[1];
    }

    /**
     * True only if overlays exist and the current one has an image.
     */
    final boolean hasOverlayImage()
    {
        return layoutElementDescription.getOverlays().size() > 0
                && layoutElementDescription.getOverlay(overlayIndex).getImage() != null;
    }

    /**
     * Moves overlayIndex by direction and wraps it with (i % count + count) % count, so with 3
     * overlays index 0 and direction -1 give 2, and index 2 and direction 2 give 1. It saves
     * unsaved drawing first, starts the fade-out, and leaves a worker that waits for the fade-out,
     * and for the save if one started, before loading the next overlay.
     */
    private void switchOverlay(int direction)
    {
        // Arms the gates that the fade-out and the save release.
        fadeOutLock.tryLock();
        strokeLock.tryLock();
        setLoadContentState(Status.LoadState.Loading);
        // Captured before saveOverlay, which clears dirty later on its own thread, so the worker
        // knows whether to wait for strokeLock.
        final boolean wasDirty = dirty;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    overlayView.setImageDrawable(new ColorDrawable(android.R.color.transparent));
                    mainView.setImageDrawable(new ColorDrawable(android.R.color.transparent));
                }
            });

        // The switch is skipped with fewer than two overlays, or while a fade-out has started and
        // the fade-in has not yet reset it.
        if (layoutElementDescription.getOverlays().size() > 1 && !overlayFadeOutAnimation.hasStarted()) {
            if (dirty)
                saveOverlay(false);
            overlayIndex += direction;
            int count = layoutElementDescription.getOverlays().size();
            overlayIndex = (overlayIndex % count + count) % count;
            alphaTolerance = layoutElementDescription.getOverlay(overlayIndex).getAlphaTolerance();
            workerThread = new Thread(new Runnable() {
                @Override
                public final void run() {
                    try {
                        fadeOutLock.lockInterruptibly();
                        // When a save was started, the worker waits for it to finish writing
                        // before it reloads or rebuilds the canvas.
                        if (wasDirty)
                            strokeLock.lockInterruptibly();
                        // The persisted drawing for the new index, if any, is requested before
                        // renderOverlay so that its worker can wait on it.
                        if (hasPersistedOverlay())
                        {
                            loadPersistedOverlay();
                        }
                        renderOverlay();
                    } catch (InterruptedException e) {
                    } catch (Exception e) {
                    } finally {
                        workerThread = null;
                    }
                }
            });
            workerThread.start();
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    container.clearAnimation();
                    container.startAnimation(overlayFadeOutAnimation);
                }
            });
        }
    }

    /**
     * Arms the overlay, canvas and image gates and starts a worker that hides the container, waits
     * for the new overlay bitmap, rebuilds a paint bitmap of the overlay's size, computes
     * alphaMask, draws any persisted or default image once it loads, and fades the drawing back
     * in. The calling thread then replaces overlayBitmap and starts loading it, capped at the
     * larger side of the element's bounds; the worker reads overlayBitmap only after the new
     * wrapper's callback releases baseLock.
     */
    private void renderOverlay()
    {
        baseLock.tryLock();
        canvasLock.tryLock();
        imageLock.tryLock();
        setLoadContentState(Status.LoadState.Loading);
        workerThread = new Thread(new Runnable() {
            @Override
            public final void run() {
                try {
					handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            container.setVisibility(INVISIBLE);
                        }
                    });
                    if (hasOverlayImage())
                        baseLock.lockInterruptibly();
                    final Bitmap bitmap = hasOverlayImage() ? overlayBitmap.get() : null;
                    if (bitmap != null) {
                        recycleCanvas();
                        prepareCanvas();
                        canvasLock.unlock();
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                overlayView.setImageBitmap(bitmap);
                            }
                        });
                        // Pixels are row-major, so (x, y) is at y * width + x, and the top eight
                        // bits are the alpha. Example: with alphaTolerance 128, a pixel of alpha 0
                        // is fillable and one of alpha 255 is not.
                        alphaMask = new boolean[bitmap.getWidth()][bitmap.getHeight()];
                        readPixels(bitmap);
                        final int width = bitmap.getWidth();
                        final int height = bitmap.getHeight();
                        for (int x = 0; x < width; x++) {
							for (int y = 0; y < height; y++) {
                                alphaMask[x][y] = ((pixels[y * width + x] >>> 24) < alphaTolerance);
							}
                        }
                    } else {
                        prepareCanvas();
                    }
                    // Waits until the UI thread has attached paintBitmap to mainView.
                    canvasLock.lockInterruptibly();
                    if ((hasPersistedOverlay()) || (hasDefaultImage())) {
						imageLock.lockInterruptibly();
                        if ((paintCanvas != null) && (defaultBitmap != null) && (defaultBitmap.loaded())) {
							paintCanvas.drawBitmap(defaultBitmap.get(), null, new Rect(0, 0, getWidth(), getHeight()), null);
                            mainView.postInvalidateDelayed(50);
                            defaultBitmap.destroy();
                            defaultBitmap = null;
                        }
                    }
                    setLoadContentState(Status.LoadState.Loaded);
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            container.setVisibility(VISIBLE);
                            container.clearAnimation();
                            container.startAnimation(overlayFadeInAnimation);
                        }
                    });
                } catch (InterruptedException e) {
                } catch (Exception e) {
                }
				finally {
                    workerThread = null;
                }
            }
        });
        workerThread.start();
        if (overlayBitmap != null) {
            overlayBitmap.destroy();
            overlayBitmap = null;
        }
        if (hasOverlayImage()) {
            overlayBitmap = new BitmapWrapper(getContext(), layoutElementDescription.getOverlay(overlayIndex).getImage().getAbsoluteFilePath(), this);
            overlayBitmap.setMaxSize((int) Math.max(this.getBounds().size.width, this.getBounds().size.height));
            overlayBitmap.load();
        } else {
            overlayView.setImageDrawable(new ColorDrawable(android.R.color.transparent));
        }
    }

    /**
     * Loads the brush image, or the built-in brush when it has none, and sets up erasing: both
     * transfer modes are cleared, then for the eraser DST_OUT goes on the layer paint of an
     * assisted brush or directly on brushPaint, so stamps remove paint instead of adding it. The
     * result depends on tool at the moment of the call.
     */
    private void setBrush(final LEDrawDescription.Brush brush)
    {
        if (brush.getImage() == null)
        {
            setBrushResource(EngineResources.drawable.afdpreaderengine_simpledraw_brush);
        } else
        {
            if (brushBitmap != null)
                brushBitmap.destroy();
            brushBitmap = new BitmapWrapper(getContext(), brush.getImage().getAbsoluteFilePath(), this);
            brushBitmap.load();
        }
        assistedEraserPaint.setXfermode(null);
        brushPaint.setXfermode(null);
        if (tool == LEDrawDescription.Tool.ERASER)
            if (brush.isAssisted())
            {
                assistedEraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            } else
            {
                brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            }
        this.brush = brush;
    }

    /**
     * Scales the brush bitmap to span brush.getSize() pixels: a 64 by 64 bitmap with size 32 gets
     * scale 0.5. setScale also clears any translation left in brushMatrix. Returns false when the
     * brush or its bitmap is not ready, and reloads a recycled bitmap.
     */
    final boolean prepareBrush()
    {
        boolean ok = true;
        if (brushMatrix != null && brush != null && brushBitmap.loaded())
        {
            int bitmapWidth = brushBitmap.get().getWidth();
            int bitmapHeight = brushBitmap.get().getHeight();
            brushMatrix.setScale((float) brush.getSize() / (float) bitmapWidth, (float) brush.getSize() / (float) bitmapHeight);
            brushPaint.setAlpha((int) (brush.getOpacity() * 255F));
        } else
        {
            if (brushBitmap.get().isRecycled())
                brushBitmap.load();
            ok = false;
        }
        return ok;
    }

    /**
     * Builds stampMatrix for one stamp from brushMatrix, using one random value r in [-1, 1) for
     * every scatter term. The rotation about the bitmap center adds the brush angle, the stroke
     * angle and angleScatter * r * 360 degrees. Size scatter scales by 1 + sizeScatter * r and
     * shifts by half the size difference: size 40, sizeScatter 0.5 and r 0.5 give scale 1.25 and a
     * shift of -5 on each axis. The last shift of half the size centers the stamp on the brush
     * position.
     */
    private void stampBrush(float angle)
    {
        float random = (float) (Math.random() * 2.0D - 1.0D);
        stampMatrix.set(brushMatrix);
        stampMatrix.preRotate(brush.getAngle() + angle + brush.getAngleScatter() * random * 360F, brushBitmap.get().getWidth() / 2, brushBitmap.get().getHeight() / 2);
        if (brush.getSizeScatter() != 0.0F)
        {
            float scale = 1.0F + brush.getSizeScatter() * random;
            float translate = brush.getSize() - brush.getSize() * scale;
            stampMatrix.preScale(scale, scale);
            stampMatrix.postTranslate(translate / 2.0F, translate / 2.0F);
        }
        stampMatrix.postTranslate(-brush.getSize() / 2, -brush.getSize() / 2);
        // Opacity varies by opacityScatter as a fraction of itself and is capped at 1: opacity
        // 0.8, scatter 0.5 and r 1 give 1.2, which is capped to 1, or alpha 255.
        float opacity = brush.getOpacity() + brush.getOpacityScatter() * brush.getOpacity() * random;
        opacity = Math.min(1.0F, opacity);
        brushPaint.setAlpha((int) (opacity * 255F));
    }

    /**
     * Replaces the paint bitmap with an empty ARGB_8888 bitmap sized to the loaded overlay, or to
     * the element bounds otherwise. For a persisted element, a captured photo for the current
     * orientation is evicted from the cache, decoded again and drawn stretched over the whole
     * canvas. Out of memory clears the shared bitmap cache. The UI thread then attaches the bitmap
     * to mainView and releases canvasLock.
     */
    private void prepareCanvas()
    {
        recycleCanvas();
        int width, height;
        if ((overlayBitmap != null) && (overlayBitmap.loaded()))
        {
            width = overlayBitmap.get().getWidth();
            height = overlayBitmap.get().getHeight();
        } else
        {
            width = (int) getBounds().size.width;
            height = (int) getBounds().size.height;
        }
        try
        {
            paintBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if ((paintBitmap != null) && (!paintBitmap.isRecycled()))
                paintCanvas = new Canvas(paintBitmap);
            if (hasPersistedOverlay()) {
                Bitmap loadedBitmap = null;
                String screenshotImagePath = LayoutElementStore.getInstance().getLayoutElementValue(layoutElementDescription.getID(), "vertical_screenshot_path", "");
                String horizontalImagePath = LayoutElementStore.getInstance().getLayoutElementValue(layoutElementDescription.getID(), "horizontal_screenshot_path", "");
                if ((TextUtils.isEmpty(screenshotImagePath) == false) && (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
                    // Eviction makes decodeBitmap read the file again, since a new capture is
                    // written to the same path.
                    this.evictCachedBitmap(screenshotImagePath);
                    loadedBitmap = LEDraw.this.loadPersistedBitmap(screenshotImagePath, "vertical_screenshot_path");
                } else if ((TextUtils.isEmpty(horizontalImagePath) == false) && (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
                    this.evictCachedBitmap(horizontalImagePath);
                    loadedBitmap = LEDraw.this.loadPersistedBitmap(horizontalImagePath, "horizontal_screenshot_path");
                }
                if ((loadedBitmap != null) && (loadedBitmap.isRecycled() == false)) {
                    paintCanvas.drawBitmap(loadedBitmap, null, new Rect(0, 0, width, height), new Paint());
                }
            }
        } catch (OutOfMemoryError e)
        {
            BitmapCache.getInstance(getContext()).clear();
        } catch (Exception ignored)
        {
        }
        handler.post(new Runnable()
        {
            @Override
            public final void run()
            {
                mainView.setImageBitmap(paintBitmap);
                canvasLock.unlock();
            }
        });
    }

    /**
     * Detaches the paint bitmap from mainView through SafeHandler.postAndWait before recycling it,
     * so the view is not left showing a recycled bitmap; also drops the pixel buffer and the
     * assist mask.
     */
    private void recycleCanvas()
    {
        SafeHandler.getInstance().postAndWait(new Runnable() {
            @Override
            public final void run() {
                mainView.setImageDrawable(new ColorDrawable(android.R.color.transparent));
            }
        });
        if (paintBitmap != null)
        {
            paintBitmap.recycle();
            paintBitmap = null;
            paintCanvas = null;
        }
        if (pixels != null)
            pixels = null;
        if (assistBitmap != null)
        {
            assistBitmap.recycle();
            assistBitmap = null;
        }
    }

    /**
     * True when the element is persistent and a saved file is recorded for the current overlay.
     */
    final boolean hasPersistedOverlay()
    {
        return layoutElementDescription.isPersistent() && savedPaths.get(overlayIndex) != null;
    }

    /**
     * Starts loading the saved drawing of the current overlay into defaultBitmap; its callback
     * releases imageLock.
     */
    private void loadPersistedOverlay()
    {
        if (layoutElementDescription.isPersistent())
        {
            String path = savedPaths.get(overlayIndex);
            if (path != null)
            {
				defaultBitmap = new BitmapWrapper(getContext(), path, this);
                defaultBitmap.load();
            }
        }
    }

    /**
     * Writes the paint bitmap on a new thread through ReaderStateStore and records the returned
     * path under the overlay index captured at call time. It then recycles the canvas if asked,
     * releases strokeLock and paintLock so a pending overlay switch or build can go on, and marks
     * the drawing saved. Non-persistent elements skip the write but still release the gates.
     */
    private void saveOverlay(final boolean recycle)
    {
        final int index = overlayIndex;
        workerThread = new Thread(new Runnable() {
            @Override
            public final void run() {
                if (layoutElementDescription.isPersistent() && paintBitmap != null){
                    ReaderStateStore store = ReaderStateStore.getCurrent();
                    if (store != null) {
                        String path = store.saveDrawOverlay(layoutElementDescription.getID(), index, paintBitmap);
                        savedPaths.put(index, path);
                    }
                }
                if (recycle)
                    recycleCanvas();
                strokeLock.unlock();
                paintLock.unlock();
                dirty = false;
                workerThread = null;
            }
        });
        workerThread.start();
    }

    /**
     * True only with a default image that has a file path.
     */
    final boolean hasDefaultImage()
    {
        return layoutElementDescription.getDefaultImage() != null && layoutElementDescription.getDefaultImage().getAbsoluteFilePath() != null;
    }

    /**
     * Copies the bitmap into pixels in row-major order with a stride of its width; the buffer is
     * allocated only when null, so it has to match the bitmap's size already.
     */
    private void readPixels(Bitmap bitmap)
    {
        if (pixels == null)
            pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Writes the whole buffer back over the bitmap.
     */
    private void setPixels(Bitmap bitmap)
    {
        bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Scanline fill over the pixel buffer: a pixel is fillable where alphaMask is true, so the
     * fill stops at the overlay's opaque parts. Each seed grows to its whole horizontal run,
     * colors it, and queues one seed for each stretch of fillable pixels directly above and below
     * that does not already have the color. The buffer is written back to the bitmap only at the
     * end.
     */
    final void floodFill(Bitmap canvas, int color, int x, int y)
    {
        assert overlayBitmap != null;
        final int width = canvas.getWidth();
        final int height = canvas.getHeight();
        readPixels(canvas);
        floodQueue.clear();
        floodQueue.addReduced(new Integer[] { x, y });
        int i;
        while (!floodQueue.isEmpty())
        {
            Point point = floodQueue.poll();
            // hand the point back to the pool so the reducer can reuse it
            ((Queue) floodQueue.pending).offer(point);
            x = point.x;
            y = point.y;
            int wy = y + 1;
            int ny = y - 1;
            // Seeds on non-fillable or already colored pixels are dropped, so runs that are
            // already filled are not scanned again.
            if (!alphaMask[x][y] || pixels[y * width + x] == color)
                continue;
            // Scans left to the first non-fillable pixel or column 0, and right to the first
            // non-fillable pixel or the edge; the right bound then moves one past the border
            // pixel, so the border pixel on each side is colored too. Example: fillable columns 3
            // to 6 in a row of width 10 give i = 2 and x = 8, coloring columns 2 to 7.
            for (i = x; i > 0 && alphaMask[i][y]; i--) ;
            for (; x < width && alphaMask[x][y]; x++) ;
            if (x < width)
                x++;
            // nextDown and nextUp allow one seed per fillable stretch in the neighboring row;
            // meeting a non-fillable pixel there starts a new stretch.
            boolean nextDown = true;
            boolean nextUp = true;
            for (; i != x; i++)
            {
                pixels[y * width + i] = color;
                if (wy < height)
                {
                    if (alphaMask[i][wy])
                    {
                        if (nextDown)
                        {
                            if (pixels[wy * width + i] != color)
                            {
                                nextDown = false;
                                floodQueue.addReduced(new Integer[] {i, wy});
                            }
                        }
                    } else
                    {
                        // A non-fillable pixel next to the run is colored as well.
                        nextDown = true;
                        pixels[wy * width + i] = color;
                    }
                }
                if (ny >= 0)
                {
                    if (alphaMask[i][ny])
                    {
                        if (nextUp)
                        {
                            if (pixels[ny * width + i] != color)
                            {
                                nextUp = false;
                                floodQueue.addReduced(new Integer[] {i, ny});
                            }
                        }
                    } else
                    {
                        nextUp = true;
                        pixels[ny * width + i] = color;
                    }
                }
            }
        }
        setPixels(canvas);
    }

    /**
     * Draws brush stamps into canvas once the brush bitmap is loaded. For newStroke it reads the
     * previous brush position from brushMatrix, stamps every brush.getStep() pixels toward (x, y)
     * and marks a dirty rectangle padded by twice the size around both ends; otherwise it stamps
     * once at the position brushMatrix holds and marks a square reaching the size each way from
     * (x, y). Assisted brushes draw inside a layer that is masked by assistBitmap and then merged
     * with assistedEraserPaint.
     */
    final void drawStroke(Canvas canvas, int x, int y, boolean newStroke)
    {
        if (brushBitmap.loaded())
        {
            if (brush.isAssisted() && overlayBitmap != null)
                canvas.saveLayer(null, assistedEraserPaint, 12);
            if (newStroke)
            {
                mappedPoint[0] = 0.0F;
                mappedPoint[1] = 0.0F;
                // Mapping the origin yields the translation part of brushMatrix, which is where
                // the last stamp was placed.
                brushMatrix.mapPoints(mappedPoint);
                float dx = (float) x - mappedPoint[0];
                float dy = (float) y - mappedPoint[1];
                float dist = (float) Math.sqrt((dx * dx + dy * dy));
                // Example: from (0, 0) to (30, 40) with step 10, dist is 50, ndist is 5 and each
                // step moves (6, 8). If the point has not moved, dist and ndist are 0, so nothing
                // is stamped.
                float stepRatio = brush.getStep() / dist;
                int ndist = (int) (dist / brush.getStep());
                float angle = 0.0f;
                // Gives the stroke direction in degrees, with y growing downward: atan of |dy/dx|
                // lies between 0 and 90 and is moved into the right quadrant, so (-1, 1) gives
                // 135, (-1, -1) gives 225 and (1, -1) gives -45.
                if (brush.isAngleTracked())
                {
                    if (dx == 0.0F)
                    {
                        if (dy > 0.0F)
                        {
                            angle = 90.0F;
                        } else
                        {
                            angle = -90.0F;
                        }
                    } else
                    {
                        angle = (float) Math.toDegrees(Math.atan(Math.abs(dy / dx)));
                        if (dx < 0.0F && dy >= 0.0F)
                        {
                            angle = 180.0F - angle;
                        } else if (dx < 0.0F && dy < 0.0F)
                        {
                            angle += 180.0F;
                        } else if (dx > 0.0F && dy < 0.0F)
                        {
                            angle = -angle;
                        }
                    }
                }
                dirtyRect.left = Math.min(mappedPoint[0], x) - (float) (brush.getSize() * 2);
                dirtyRect.top = Math.min(mappedPoint[1], y) - (float) (brush.getSize() * 2);
                dirtyRect.right = Math.max(mappedPoint[0], x) + (float) (brush.getSize() * 2);
                dirtyRect.bottom = Math.max(mappedPoint[1], y) + (float) (brush.getSize() * 2);
                for (int i = 0; i < ndist; i++)
                {
                    // brushMatrix keeps each move, so the next call continues from the last stamp.
                    brushMatrix.postTranslate(dx * stepRatio, dy * stepRatio);
                    stampBrush(angle);
                    canvas.drawBitmap(brushBitmap.get(), stampMatrix, brushPaint);
                }
            } else
            {
                dirtyRect.left = x - brush.getSize();
                dirtyRect.top = y - brush.getSize();
                dirtyRect.right = brush.getSize() + x;
                dirtyRect.bottom = brush.getSize() + y;
                stampBrush(0);
                canvas.drawBitmap(brushBitmap.get(), stampMatrix, brushPaint);
            }
            if (brush.isAssisted() && overlayBitmap != null)
            {
                // DST_IN keeps only the stroke pixels under assistBitmap's alpha before restore
                // merges the layer back.
                canvas.drawBitmap(assistBitmap, identityMatrix, assistPaint);
                canvas.restore();
            }
        }
    }

    /**
     * Creates an empty file at the path if none exists; an IOException is ignored and the File is
     * returned either way.
     */
    private static File ensureFile(String screenshotImagePath) {
        File imageBitmapFile = new File(screenshotImagePath);
        if(imageBitmapFile.exists() == false){
            try {
                imageBitmapFile.createNewFile();
            } catch(IOException e) {
            }
        }
        return imageBitmapFile;
    }

    /**
     * Decodes a saved capture at up to 2048 pixels; for a missing file it clears the stored path
     * instead, which the isEmpty checks in prepareCanvas then skip.
     */
    private Bitmap loadPersistedBitmap(String imageBitmapPath, String imageBitmapKey) {
        Bitmap loadedBitmap = null;
        File imageBitmapFile = new File(imageBitmapPath);
        if(imageBitmapFile.exists()) {
            loadedBitmap = this.decodeBitmap(imageBitmapPath, true, 2048);
        } else {
            LayoutElementStore.getInstance().setLayoutElementValue(layoutElementDescription.getID(), imageBitmapKey, "");
        }
        return loadedBitmap;
    }

    /**
     * Looks the file up in BitmapCache under the MD5 of its path and decodes it only on a miss or
     * a recycled entry, then caches the result. When InputStreamFactory reports isZaveCrypted, the
     * file is passed as a stream as well as a path. On out of memory the cache is cleared and the
     * decode is retried once at a 512-pixel limit; the retry passes false, so it cannot recurse
     * again. An IOException yields null.
     */
    private Bitmap decodeBitmap(String fileAbsolutePath, boolean retryWithSmallBitmap, int maxSize) {
        Bitmap bitmap = null;
        BitmapCache bc = BitmapCache.getInstance(getContext());
        final String key = MD5.getHashString(fileAbsolutePath);
        bitmap = bc.get(key, null);
        if (bitmap == null || bitmap.isRecycled())
        {
            try
            {
                try
                {
                    FileInputStream fis;
                    if (InputStreamFactory.getInstance().isZaveCrypted())
                    {
                        fis = null;

                        try
                        {
                            fis = new FileInputStream(fileAbsolutePath);
                            bitmap = BitmapUtils.getOptimizedBitmap(fileAbsolutePath, fis, maxSize);
                        } finally{
                            IOUtils.closeQuietly(fis);
                        }
                    } else
                    {
                        bitmap = BitmapUtils.getOptimizedBitmap(fileAbsolutePath, maxSize);
                    }
                } catch (IOException ignored){
                }
                if (bitmap != null)
                    bc.put(key, bitmap, null);
            } catch (OutOfMemoryError e)
            {
                bc.clear();
                if (retryWithSmallBitmap) {
                    bitmap = decodeBitmap(fileAbsolutePath, false, 512);
                }
            }
        }
        return bitmap;
    }

    /**
     * Removes the cache entry that decodeBitmap would find for this path, under the same MD5 key.
     */
    private void evictCachedBitmap(String fileAbsolutePath) {
        final String resizedBitmapkey = com.ralvavan.utils.crypto
                .MD5.getHashString(fileAbsolutePath);
        BitmapCache bc = BitmapCache.getInstance(getContext());
        bc.remove(resizedBitmapkey);
    }

    /**
     * Handles only capture actions. Builds one JPEG path per orientation from the persistence
     * directory, an LEDraw folder, the element id and that orientation's ratio; id d1 with ratio
     * 0.75 gives LEDraw/d10.75.jpg. It creates empty files there, stores both paths for
     * prepareCanvas and starts CameraCaptureActivity with the ratios and paths.
     */
    @Override
    public final void handlePhotoCapture(AveActionPhotoCapture photoCaptureAction) {
        if(photoCaptureAction.getType() == AveActionDescription.ACTION_TYPE_CAPTURE) {
            float verticalRatio = photoCaptureAction.getOrientationRatio(Configuration.ORIENTATION_PORTRAIT);
            float horizontalRatio = photoCaptureAction.getOrientationRatio(Configuration.ORIENTATION_LANDSCAPE);
            PersistenceStore persistenceStore = PersistenceStore.getInstance();
            String verticalImagePersistencePath = persistenceStore.getPersistenceDirectory() + File.separator + "LEDraw" + File.separator + this.getLayoutElementDescription().getID() + verticalRatio + ".jpg";
            String horizontalImagePersistencePath = persistenceStore.getPersistenceDirectory() + File.separator + "LEDraw" + File.separator + this.getLayoutElementDescription().getID() + horizontalRatio + ".jpg";
            ensureFile(verticalImagePersistencePath);
            ensureFile(horizontalImagePersistencePath);

            LayoutElementStore.getInstance().setLayoutElementValue(layoutElementDescription.getID(), "vertical_screenshot_path", verticalImagePersistencePath);
            LayoutElementStore.getInstance().setLayoutElementValue(layoutElementDescription.getID(), "horizontal_screenshot_path", horizontalImagePersistencePath);
            Intent launchIntent = new Intent(this.getContext(), CameraCaptureActivity.class);
            launchIntent.putExtra("LayoutElementVRatio", verticalRatio);
            launchIntent.putExtra("LayoutElementHRatio", horizontalRatio);
            launchIntent.putExtra("VerticalLayoutElementImagePath", verticalImagePersistencePath);
            launchIntent.putExtra("horizontalLayoutElementImagePath", horizontalImagePersistencePath);
            this.getContext().startActivity(launchIntent);
        }
    }

    /**
     * Saves a flattened copy of the drawing to the public Pictures folder off the UI thread behind
     * a non-cancelable progress dialog, then shows the action's title and message, or an error
     * dialog.
     */
    private final class SnapshotTask extends AsyncTask
    {
        protected ProgressDialog progressDialog;
        protected Exception error = null;
        protected DrawAction action;

        @Override
        protected final Object doInBackground(Object[] params) {
            return saveSnapshot();
        }

        @Override
        protected final void onPostExecute(Object obj) {
            suppressReload = true;
            progressDialog.dismiss();
            if (error == null) {
                DialogUtils.showSimpleDialog(LEDraw.this.getContext(), -1, action.getTitle(), action.getMessage(), null);
                suppressReload = true;
            } else {
                DialogUtils.showSimpleDialog(LEDraw.this.getContext(), android.R.drawable.ic_dialog_alert, getContext().getString(EngineResources.string.afdpreaderengine_dialog_title_error), getContext().getString(EngineResources.string.afdpreaderengine_ledraw_error), null);
                suppressReload = true;
                new StringBuilder("Error while saving snapshot: ").append(error.getMessage());
            }
            // Clearing the field lets the next SNAPSHOT action start a new task.
            snapshotTask = null;
        }

        public SnapshotTask(DrawAction action) {
            this.action = action;
        }

        @Override
        protected final void onPreExecute() {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setTitle(getContext().getString(EngineResources.string.afdpreaderengine_ledraw_wait));
            progressDialog.setMessage(getContext().getString(EngineResources.string.afdpreaderengine_ledraw_saving));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        /**
         * Creates a bitmap of the paint bitmap's size, fills it, draws the paint layer and then
         * the overlay on top, writes it as PNG to the next free Drawing file and asks the media
         * scanner to index that file. Any exception is kept in error for onPostExecute.
         */
        private Void saveSnapshot()
        {
            try
            {
                File out = nextDrawingFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
                Bitmap bmp = Bitmap.createBitmap(paintBitmap.getWidth(), paintBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                bmp.eraseColor(-1);
                Canvas canvas = new Canvas(bmp);
                canvas.drawBitmap(paintBitmap, identityMatrix, null);
                if (hasOverlayImage() && overlayBitmap.loaded())
                    canvas.drawBitmap(overlayBitmap.get(), identityMatrix, null);
                BufferedOutputStream bstream = null;
                try
                {
                    bstream = new BufferedOutputStream(new FileOutputStream(out));
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, bstream);
                } finally
                {
                    IOUtils.closeQuietly(bstream);
                }
                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                intent.setData(Uri.fromFile(out));
                getContext().sendBroadcast(intent);
            } catch (Exception e)
            {
                error = e;
            }
            return null;
        }
    }

    /**
     * Creates the directory if needed and returns a file numbered one above the highest among
     * existing Drawing.<n>.png names, formatted to at least three digits: Drawing.007.png and
     * Drawing.012.png give Drawing.013.png, an empty folder gives Drawing.001.png, and
     * Drawing.999.png gives Drawing.1000.png. A matching name whose middle is not an integer makes
     * parseInt throw NumberFormatException.
     */
    public static File nextDrawingFile(File drawingsDir)
    {
        if (!drawingsDir.exists())
            drawingsDir.mkdirs();
        int idx;
        if (drawingsDir.list(drawingFileFilter) != null)
        {
            String files[] = drawingsDir.list(drawingFileFilter);
            idx = 0;
            int i = 0;
            int length = files.length;
            do
            {
                if (i >= length)
                    break;
                String file = files[i];
                idx = Math.max(idx, Integer.parseInt(file.substring(8, file.length() - 4)));
                i++;
            } while (true);
        } else
        {
            idx = 0;
        }
        return new File(drawingsDir, "Drawing." + String.format("%03d", idx + 1) + ".png");
    }

    /**
     * Non-reentrant flag used as a gate, where true means held. It has no owner, so any thread may
     * unlock it, and unlock wakes all waiters; conditions are not supported.
     */
    public static final class BooleanLock implements Lock
    {
        AtomicBoolean state;

        public BooleanLock(boolean initial)
        {
            this.state = new AtomicBoolean(initial);
        }

        /**
         * Waits until the flag is false, checking again after every wake-up and ignoring
         * interrupts, then sets it.
         */
        @Override
        public final void lock()
        {
            while (this.state.get())
            {
                try
                {
                    synchronized (state)
                    {
                        state.wait();
                    }
                } catch (InterruptedException ignored)
                {

                }
            }

            this.state.set(true);
        }

        /**
         * Waits for at most one wake-up if held, then sets the flag; an interrupt during the wait
         * throws InterruptedException before the gate is taken.
         */
        @Override
        public final void lockInterruptibly()
                throws InterruptedException
        {
            synchronized (state)
            {
                if (this.state.get())
                {
                    state.wait();
                }
            }

            this.state.set(true);
        }

        @Override
        public final Condition newCondition()
        {
            throw new UnsupportedOperationException();
        }

        /**
         * Never waits: returns false if held, otherwise takes the gate.
         */
        @Override
        public final boolean tryLock()
        {
            if (this.state.get())
            {
                return false;
            } else
            {
                this.state.set(true);
                return true;
            }
        }

        /**
         * Waits once, up to the timeout, if held and gives up if still held; otherwise sets the
         * flag and returns true. A timeout of 0 makes Object.wait wait without limit.
         */
        @Override
        public final boolean tryLock(long timeout, TimeUnit unit)
                throws InterruptedException
        {
            if (this.state.get())
            {
                synchronized (state)
                {
                    state.wait(unit.toMillis(timeout));
                }

                if (this.state.get())
                {
                    return false;
                }
            }

            this.state.set(true);
            return true;
        }

        /**
         * Clears the flag before notifying, so a woken waiter finds it free.
         */
        @Override
        public final void unlock()
        {
            this.state.set(false);
            synchronized (state)
            {
                this.state.notifyAll();
            }
        }
    }
}
