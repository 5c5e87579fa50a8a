package com.ralvavan.dp.reader.engine.clipping;

import org.apache.commons.io.IOUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.AFDebugTools.ReportableActivity;
import com.ralvavan.dp.reader.engine.EngineResources;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.ViewUtils;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingMenuBarLayout;
import com.ralvavan.utils.widgets.RectSelectionTool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Clipping Activity allowing to define a rectangular area for cropping an hold preview renderer.
 */
@SuppressLint("NewApi")
public class ClippingToolActivity extends ReportableActivity implements Animation.AnimationListener, ClippingMenuBarLayout.OnShareButtonListener, RectSelectionTool.RectSelectionToolListener {

    /**
     * When starting the activity use this extra to generate a default rect selection.
     */
    public static final String EXTRA_DEFAULT_SELECTION_RECT = "ExtraRectDefaultSelection";

    /**
     * Reference to the currently used ClippingToolActivity derived class, allowing for custom subclasses when it is wanted.
     * <p>
     * You may want to provide a custom menu or other capabilities.
     */
    protected static Class<?> sSeletedClippingToolActivity = ClippingToolActivity.class;

    /**
     * Specific function that users of this class can call in order to define the ClippingToolActivity class choosen for display.
     *
     * @param activity class reference to the looked up activity, must be an inherited class from ClippingToolActivity.
     * @see com.ralvavan.dp.reader.engine.clipping.ClippingToolActivity
     */
    public static void setDefaultClippingToolActivity(Class<?> activity) {
        // The class is not checked here. A class that is not a ClippingToolActivity subclass only
        // fails when start launches it.
        sSeletedClippingToolActivity = activity;
    }


    /**
     * Open a clipping tool activity for the specified ReaderView instance.
     *
     * @param context    context for which the activity is launched
     * @param target     target ReaderView from which event messages are to be coming from
     * @param defaultSel default selection for the selection tool.
     */
    public static void start(Context context, final ReaderView target, Rect defaultSel) {

        if (target == null) {
            throw new IllegalArgumentException("Specified target is null, derp.");
        }

        // ReaderView and EventWellLayout are views and cannot go in an Intent. They are handed
        // over through this shared holder and read back in onCreate, so start must run before the
        // activity is created.
        ActivityExtraReference.getInstance().putExtra(ReaderView.class, target);
        ActivityExtraReference.getInstance().putExtra(EventWellLayout.class, EventWellLayout.getForContext(context));

        // Can be any class of course, the default being this class, but it is
        // possible to subclass in order to provide custom sub-menus or a who knows what...
        Intent intent = new Intent(context, sSeletedClippingToolActivity);
        // defaultSel may be null. It reaches RectSelectionTool unchanged.
        intent.putExtra(EXTRA_DEFAULT_SELECTION_RECT, defaultSel);


        // open the clipping activity
        context.startActivity(intent);
    }

    protected Paint _paintHSelectInner = new Paint();
    protected EventWellLayout _eventWellRef; //for transmitting the eventwell when opening this activity
    protected ReaderView _target = null;
    // Fade animations for the menubar.
    protected AlphaAnimation _fadeIn, _fadeOut;
    protected NinePatchDrawable _shadowDrawable;
    protected Paint _paintRect = new Paint();
    protected View _menu;
    protected Runnable _fadeInTask = new Runnable() {
        @Override
        public void run() {
            _menu.clearAnimation();
            _menu.startAnimation(_fadeIn);
        }
    };
    protected RectSelectionTool _selectionTool;
    // Root layout
    protected FrameLayout _rootFrameLayout;
    // Listener for layout changes of the target view.
    protected Object _onTargetLayoutChangeListener;


    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _target = (ReaderView) ActivityExtraReference.getInstance().getExtra(ReaderView.class);
        if (_target == null) {
            // Fails fast when the activity was launched other than through start, or when the
            // holder had no ReaderView entry.
            throw new IllegalArgumentException("ActivityExtraReference, didn't contain a target view (or it was filled with a null value).");
        }

        _eventWellRef = (EventWellLayout) ActivityExtraReference.getInstance().getExtra(EventWellLayout.class);
        if (_eventWellRef == null) {
            throw new IllegalArgumentException("ActivityExtraReference, didn't had an eventhell ref, or it was null).");
        }

        // Listen for layout changes
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            _onTargetLayoutChangeListener = new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Only a real change of bounds resets the selection. It becomes the middle
                    // half of the new surface in each direction. For example, a width of 800 gives
                    // 200..600.
                    if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                        Rect newAvailableSurface = createRectWithTargetPadding(left, top, right, bottom);
                        _selectionTool.setAvailableSurface(newAvailableSurface);

                        _selectionTool.setSelection(
                                newAvailableSurface.left + newAvailableSurface.width() / 4,
                                newAvailableSurface.top + newAvailableSurface.height() / 4,
                                newAvailableSurface.right - newAvailableSurface.width() / 4,
                                newAvailableSurface.bottom - newAvailableSurface.height() / 4);
                    }
                }
            };

            // Removed in onDestroy. Without that, the target view would keep calling back into
            // this finished activity.
            _target.addOnLayoutChangeListener((View.OnLayoutChangeListener) _onTargetLayoutChangeListener);
        }

        // Menu bar
        _menu = buildMenuBar();

        _fadeIn = new AlphaAnimation(0, 1);
        _fadeIn.setAnimationListener(this);
        _fadeIn.setDuration(250);

        _fadeOut = new AlphaAnimation(1, 0);
        _fadeOut.setAnimationListener(this);
        _fadeOut.setDuration(250);

        // The selection tool
        _selectionTool = new RectSelectionTool(
                this,
                computeLayoutContainerRect(),
                getIntent().<Rect>getParcelableExtra(EXTRA_DEFAULT_SELECTION_RECT),
                this);

        _rootFrameLayout = new FrameLayout(this);
        _rootFrameLayout.addView(_selectionTool);
        _rootFrameLayout.addView(_menu);

        // drawable stuff
        _shadowDrawable = (NinePatchDrawable) getResources().getDrawable(EngineResources.DrawableIds.afdpreaderengine_cameracapture_shadow);

        // The selection tool is added first so the menu bar draws on top of it.
        setContentView(_rootFrameLayout);
    }

    @SuppressLint("NewApi")
    @Override
    public void onDestroy() {
        super.onDestroy();

        // remove layout change listener
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            _target.removeOnLayoutChangeListener((View.OnLayoutChangeListener) _onTargetLayoutChangeListener);
        }

        // Event handling on the event well is turned back on once the clipping tool closes.
        _eventWellRef.eventsEnabled = true;
    }

    /**
     * Create of a new rect with some padding if specified in the  target's layout container
     *
     * @param left   left coordinate
     * @param top    top coordinate
     * @param right  right coordinate
     * @param bottom bottom coordinate
     * @return A new Rect allocated with the specified padding.
     */
    protected Rect createRectWithTargetPadding(int left, int top, int right, int bottom) {
        View layoutContainer = _target.getCurrentLayoutContainer();
        // Insets the rect by the layout container's padding. Left and top move in, right and
        // bottom move inward.
        return new Rect(left + layoutContainer.getPaddingLeft(),
                top + layoutContainer.getPaddingTop(),
                right - layoutContainer.getPaddingRight(),
                bottom - layoutContainer.getPaddingBottom());
    }

    /**
     * Specific function allowing to obtain a Rect instance that contains all the computed coordinates
     * of the layout container of the target ReaderView instance. Could be overriden in a
     * Clipping Activity derived class.
     *
     * @return A new Rect instance computed based on the layout container of the target ReaderView.
     */
    protected Rect computeLayoutContainerRect() {
        // Generate a Rect base for the clipping selection
        int[] windowPos = new int[2];
        View layoutContainer = _target.getCurrentLayoutContainer();
        // Screen coordinates are used so the selection lines up with the target even when it is
        // not at this window's origin.
        layoutContainer.getLocationOnScreen(windowPos);

        // Compute screen coordinates
        Rect availableSurface = createRectWithTargetPadding(
                windowPos[0],
                windowPos[1],
                windowPos[0] + layoutContainer.getWidth(),
                windowPos[1] + layoutContainer.getHeight());

        // Clamp the rect coordinates to the screen bounds.
        if (availableSurface.left < 0) {
            availableSurface.left = 0;
        }
        if (availableSurface.top < 0) {
            availableSurface.top = 0;
        }

        // Clamped to the display size so the selection cannot extend off screen.
        Point screenSize = DeviceUtils.getDisplaySize(this);

        if (availableSurface.right > screenSize.x) {
            availableSurface.right = screenSize.x;
        }
        if (availableSurface.bottom > screenSize.y) {
            availableSurface.bottom = screenSize.y;
        }

        return availableSurface;
    }

    /**
     * Take a snapshot of the selected area
     *
     * @return A new allocated Bitmap containing the selected area or null. Please note that the Bitmap can be of great size.
     */
    public Bitmap takeSnapshot() {
        Rect r = new Rect();
        // The selection is float, and it is rounded to whole pixels for the snapshot rectangle.
        _selectionTool.getSelection().round(r);

        return ViewUtils.drawViewRect(_target, r, null);
    }

    /**
     * Function for creating the menubar layout (or any other view), this is called from #onCreate(Bundle)
     * so no need to do this in advance.
     * <p>
     * Inherited classes are clearly able to create their custom menubar views.
     *
     * @return The generated menubar view.
     */
    public View buildMenuBar() {
        // Create the menubar
        ClippingMenuBarLayout menubar = ClippingMenuBarLayout.createDefaultMenuBar(this, this);
        menubar.setDividerDrawable(getResources().getDrawable(EngineResources.DrawableIds.afau_clipping_button_divider_shape));
        menubar.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING | LinearLayout.SHOW_DIVIDER_MIDDLE | LinearLayout.SHOW_DIVIDER_END);
        menubar.setGravity(Gravity.CENTER);
        menubar.setPadding(Pixels.convertDipsToPixels(this, 7),
                Pixels.convertDipsToPixels(this, 7),
                Pixels.convertDipsToPixels(this, 7),
                Pixels.convertDipsToPixels(this, 7));

        menubar.setBackgroundColor(getResources().getColor(EngineResources.ColorIds.afau_clipping_menubar_color));

        menubar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        return menubar;
    }

    @Override
    public void onRectUserInteractionStart() {
        // A menu that is already gone gets no fade-out. Otherwise onAnimationEnd would run on a
        // hidden view.
        if (_menu.getVisibility() != View.GONE) {
            _menu.clearAnimation();
            _menu.startAnimation(_fadeOut);
        }

        // Cancels any pending fade-in so the menu does not reappear while the user is still
        // dragging.
        _menu.removeCallbacks(_fadeInTask);
    }

    @Override
    public void onRectUserInteractionEnd() {
        // The menu returns 750 ms after the last interaction. A new interaction start cancels it.
        _menu.postDelayed(_fadeInTask, 750);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (animation == _fadeIn) {
            _menu.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == _fadeOut) {
            _menu.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Method Callback called on the drawing events of the selection view, promoted back to this activity in order
     * to allow derived classes to insert something such as custom drawings inside the selection rect.
     * <p>
     * TODO WARNING highly experimental!
     *
     * @param canvas    currently used canvas for the draw call
     * @param selection selection rectangle with stable non-round coordinates.
     */
    @Override
    public void onSelectionDraw(Canvas canvas, RectF selection) {
        // Draw the inner padding of the selection
        _paintHSelectInner.setStyle(Paint.Style.STROKE);
        _paintHSelectInner.setColor(Color.WHITE); // TODO this should be parameterizable
        _paintHSelectInner.setStrokeWidth(Pixels.convertDipsToPixels(this, 3)); // TODO this should be parameterizable
        // Inset by half the stroke width so the stroke lies fully inside the selection.
        canvas.drawRect(
                selection.left + _paintHSelectInner.getStrokeWidth() / 2,
                selection.top + _paintHSelectInner.getStrokeWidth() / 2,
                selection.right - _paintHSelectInner.getStrokeWidth() / 2,
                selection.bottom - _paintHSelectInner.getStrokeWidth() / 2, _paintHSelectInner);

        // Draw the shadow border
        Rect r = new Rect();
        // getPadding is called before the null check, so a null drawable throws here and the check
        // below never helps.
        _shadowDrawable.getPadding(r);

        if (_shadowDrawable != null) {
            // Grown by the nine-patch padding so the shadow surrounds the selection rather than
            // covering it.
            _shadowDrawable.setBounds(
                    (int) selection.left - r.left,
                    (int) (selection.top - r.top),
                    (int) selection.right + r.right,
                    (int) (selection.bottom + r.bottom));
            _shadowDrawable.draw(canvas);
        }

        // Draw the brackets
        _paintRect.setStyle(Paint.Style.STROKE);
        _paintRect.setColor(Color.WHITE); // TODO this should be parameterizable

        // TOP
        int lineSize = Pixels.convertDipsToPixels(this, 5); // TODO this should be parameterizable
        // Each corner bracket is a square of twice lineSize centred on the corner.
        canvas.drawRect(
                selection.left - lineSize,
                selection.top - lineSize,
                selection.left + lineSize,
                selection.top + lineSize,
                _paintRect);
        canvas.drawRect(
                selection.right - lineSize,
                selection.top - lineSize,
                selection.right + lineSize,
                selection.top + lineSize,
                _paintRect);

        // BOTTOM
        canvas.drawRect(
                selection.left - lineSize,
                selection.bottom - lineSize,
                selection.left + lineSize,
                selection.bottom + lineSize,
                _paintRect);
        canvas.drawRect(
                selection.right - lineSize,
                selection.bottom - lineSize,
                selection.right + lineSize,
                selection.bottom + lineSize,
                _paintRect);
    }

    /**
     * Saves a snapshot of the current selection to a new clipping media file.
     *
     * @param buttonType type of the button that was pressed
     */
    @Override
    public File onTakePicture(ClippingMenuBarLayout.DefaultButtonType buttonType) {
        // The file is registered with the media scanner while naming it, which happens before the
        // image is written.
        File image = getOutputClippingMediaFile(this);
        if (image == null) {
            return null;
        }
        return saveBitmap(image, buttonType);
    }

    @Override
    public String getShareBody(ClippingMenuBarLayout.DefaultButtonType buttonType) {
        return null;
    }

    @Override
    public String getShareSubject(ClippingMenuBarLayout.DefaultButtonType buttonType) {
        return null;
    }

    @Override
    public String getShareURL(ClippingMenuBarLayout.DefaultButtonType buttonType) {
        return null;
    }

    /**
     * save the final bitmap to path.
     * This method will take a snapshot of the target view from a subthread, do take care.
     */
    protected File saveBitmap(String directory, String fileName) {
        return saveBitmap(new File(directory, fileName), (ClippingMenuBarLayout.DefaultButtonType) null);
    }


    /**
     * save the final bitmap to path.
     * This method will take a snapshot of the target view from a subthread, do take care.
     */
    protected File saveBitmap(File path, ClippingMenuBarLayout.DefaultButtonType buttonType) {
        // Skips the snapshot when the file already exists, and returns the existing path
        // unchanged.
        if (!path.exists()) {
            final List<Bitmap> bitmapHolder = new ArrayList<Bitmap>();
            // The snapshot must be drawn on the UI thread. This blocks the caller until it is
            // done, so it must not be called from the UI thread if postAndWaitInUI would wait on
            // itself.
            SafeHandler.getInstance().postAndWaitInUI(new Runnable() {
                @Override
                public void run() {
                    bitmapHolder.add(takeSnapshot());
                }
            });

            // An empty holder means the UI task did not add a result, and the path is returned
            // without any file being written.
            if (!bitmapHolder.isEmpty()) {
                path = saveBitmap(path, bitmapHolder.get(0), buttonType);
            }
        }

        return path;
    }

    /**
     * save the given bitmap to path.
     */
    protected File saveBitmap(File path, Bitmap preview, ClippingMenuBarLayout.DefaultButtonType buttonType) {
        return saveBitmap(path, preview);
    }


    /**
     * save the given bitmap to path as a JPEG, unless the file already exists.
     */
    protected File saveBitmap(File path, Bitmap bitmap) {
        // try to look first if it already exists before doing memory consuming stuff.
        if (!path.exists()) {
            if (bitmap != null) {
                try {
                    FileOutputStream fstream = new FileOutputStream(path);
                    // JPEG at quality 90. A FileNotFoundException is ignored, and the path is
                    // still returned with no file written.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fstream);

                    IOUtils.closeQuietly(fstream);
                } catch (FileNotFoundException e) {
                }
            }
        }

        return path;
    }

    public static File getOutputClippingMediaDirectory(Context context) {
        // The application's label resource becomes a subfolder name. Labels with characters
        // invalid in paths would break mkdirs.
        String applicationName = context.getString(context.getApplicationInfo().labelRes);

        File imagesFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyClips/" + applicationName);
        if (!imagesFolder.exists()) {
            // Returns null when the folder cannot be created. getOutputClippingMediaFile then
            // returns null as well.
            if (!imagesFolder.mkdirs()) return null;
        }

        return imagesFolder;
    }

    /**
     * Create a File for saving an image/ retrieve the file name
     */
    @SuppressLint("SimpleDateFormat")
    public static File getOutputClippingMediaFile(Context context) {

        File imagesFolder = getOutputClippingMediaDirectory(context);
        if (imagesFolder == null) {
            return null;
        }

        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The name has one-second resolution. Two clips within the same second get the same path,
        // and saveBitmap then keeps the first image.
        File image = new File(imagesFolder.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");

        galleryAddPicture(context, image);

        return image;
    }

    public static void galleryAddPicture(Context context, File image) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(image);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }
}
