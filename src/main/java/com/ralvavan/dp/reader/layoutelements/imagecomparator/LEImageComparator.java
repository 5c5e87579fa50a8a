/*
 * Shows a before and an after image stacked in one frame and splits them at cursorPosition, which
 * uses the drawable level scale from 0 to 10000. onLoad creates bitmap wrappers from the
 * description, prepareContent loads them, and the onValidBitmap and onInvalidBitmap callbacks
 * install the drawables, pass thumbnails to the two gallery adapters and set the load state. When
 * either side lists more than one image, a bottom strip with two galleries lets the user pick
 * images, and the handler-posted hideSelectorsTask fades that strip out after a delay. onRelease
 * returns the cursor, galleries and overlays to their start, while createElementState and
 * restoreState save and bring back the cursor and gallery positions.
 */
package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.engine.EngineResources;
import com.ralvavan.dp.reader.layoutelements.FullscreenLEActivity;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFullscreenDispatch;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEImageComparatorDescription;
import com.ralvavan.dp.reader.model.layoutelements.states.LEImageComparatorState;
import com.ralvavan.dp.reader.model.layoutelements.states.LayoutElementState;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.ArrowPopup;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinnerNoInteraction;
import com.ralvavan.utils.widgets.galleryview.ZoomCenterGalleryAnimation;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout element comparing a "before" and an "after" image, split by a movable cursor.
 */
public class LEImageComparator extends LayoutElement<LEImageComparatorDescription> implements Animation.AnimationListener, BitmapWrapper.BitmapWrapperListener {

    /** Animation / message duration in ms */
    static final int DURATION = 250;
    /**
     * How long dismissPreviewDelayed waits before it closes the preview popup.
     */
    static final long PREVIEW_DELAY = 500;
    /**
     * How long resetIgnoreSelectionDelayed waits before it sets validationEnabled back to true.
     */
    static final long IMAGE_INTERACTION_DELAY = 500;
    /**
     * How long the selector strip stays up before hideSelectorsTask runs.
     */
    static final long SELECTORS_FADEOUT_DELAY = 5000;
    /**
     * Height of the selector strip in dips; setFactorScale also uses it, unconverted, as the pixel
     * width of the caption icons.
     */
    static final int SELECTORS_HEIGHT = 60;
    /**
     * Padding in dips, converted to pixels in the constructor.
     */
    static final int PADDING = 10;

    /**
     * Starts at 5000, the middle of the 0 to 10000 level range. setCursorPosition compares new
     * values to this field, so it only applies a value that differs.
     */
    private int cursorPosition = 5000;

    // The caption layout
    private LinearLayout captionsLayout;
    // level-clip before and after img
    private ImageView beforeImageView;
    private ImageView afterImageView;
    // The texts
    private TextView beforeCaption;
    private TextView afterCaption;
    // The "before/after" arrows
    private ImageView beforeIcon;
    private ImageView afterIcon;
    // Preview popup
    ArrowPopup previewPopup;
    TextView previewCaption;
    ImageView previewImage;
    // Small images selector
    private LinearLayout selectorsLayout;
    private GalleryAbsSpinnerNoInteraction beforeGallery;
    private GalleryAbsSpinnerNoInteraction afterGallery;
    private ImageSpinnerAdapter beforeAdapter;
    private ImageSpinnerAdapter afterAdapter;
    private BeforeImageListener beforeGalleryListener;
    private AfterImageListener afterGalleryListener;
    // Main page image
    BitmapWrapper beforeBitmap;
    BitmapWrapper afterBitmap;
    // ImageViews aspect ratio, to compute if level-clip disables
    private float beforeAspectRatio;
    private float afterAspectRatio;
    // Small images selector
    List<BitmapWrapper> beforeWrappers = new ArrayList<BitmapWrapper>();
    private List<BitmapWrapper> afterWrappers = new ArrayList<BitmapWrapper>();
    // Image ImageView captions fade out
    private AlphaAnimation captionsFadeOut = new AlphaAnimation(1, 0);
    // Image selectors fade out
    private AlphaAnimation selectorsFadeOut = new AlphaAnimation(1, 0);
    // Image selectors fade in
    private AlphaAnimation selectorsFadeIn = new AlphaAnimation(0, 1);
    // Whether the selectors may fade out
    private boolean fadeOutSelectors = false;
    // Whether a selection change in a gallery is validated
    boolean validationEnabled = true;
    // Scroll-to-canvas
    private Matrix imageInverseMatrix = new Matrix();
    private float[] touchPoints = new float[2];
    // Runnables
    private Runnable hideSelectorsTask = new Runnable() {
        @Override
        public final void run() {
            if (fadeOutSelectors) {
                // Clearing and resetting the shared animation makes a later run start again from
                // full opacity instead of reusing a finished animation.
                selectorsLayout.clearAnimation();
                selectorsFadeOut.reset();
                selectorsFadeOut.setStartTime(Animation.START_ON_FIRST_FRAME);
                selectorsLayout.startAnimation(selectorsFadeOut);
            } else {
                scheduleSelectorsHide();
            }
        }
    };
    // Event listener
    private ComparatorTouchHandler eventListener = new ComparatorTouchHandler(this);

    /**
     * the constructor
     * @param context : see {@link View}
     */
    public LEImageComparator(Context context) {
        super(context);
        // PADDING converted from dips to pixels once, then reused for icons, popup and galleries.
        final int padding = Pixels.convertDipsToPixels(getContext(), PADDING);

        beforeImageView = new ImageView(getContext());
        beforeImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        afterImageView = new ImageView(getContext());
        afterImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        captionsLayout = new LinearLayout(getContext());
        captionsLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        captionsFadeOut.setDuration(DURATION);
        captionsFadeOut.setInterpolator(new LinearInterpolator());
        captionsFadeOut.setAnimationListener(this);

        /* Layout expanding caption width ratio */
        LinearLayout.LayoutParams iconLayout = new LinearLayout.LayoutParams(60, LinearLayout.LayoutParams.MATCH_PARENT, 0);
        iconLayout.gravity = Gravity.CENTER;
        LinearLayout.LayoutParams captionLayout = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        captionLayout.gravity = Gravity.CENTER;

        // Before icon
        beforeIcon = new ImageView(getContext());
        beforeIcon.setLayoutParams(iconLayout);
        beforeIcon.setImageResource(EngineResources.DrawableIds.afdpreaderengine_imagecomparator_before);
        beforeIcon.setPadding(0, 0, padding, 0);
        // After icon
        afterIcon = new ImageView(getContext());
        afterIcon.setLayoutParams(iconLayout);
        afterIcon.setImageResource(EngineResources.DrawableIds.afdpreaderengine_imagecomparator_after);
        afterIcon.setPadding(padding, 0, 0, 0);
        // Before text
        beforeCaption = new TextView(getContext());
        beforeCaption.setLayoutParams(captionLayout);
        beforeCaption.setTextSize(30); // size will be updated during setFactorScale();
        beforeCaption.setShadowLayer(1, 2, 2, 0x99000000);
        beforeCaption.setTextColor(0xFFFFFFFF);
        beforeCaption.setGravity(Gravity.CENTER);
        beforeCaption.setBackgroundColor(0x00000000);
        // After text
        afterCaption = new TextView(getContext());
        afterCaption.setLayoutParams(captionLayout);
        afterCaption.setTextSize(30); // size will be updated during setFactorScale();
        afterCaption.setShadowLayer(1, 2, 2, 0x99000000);
        afterCaption.setTextColor(0xFFFFFFFF);
        afterCaption.setGravity(Gravity.CENTER);
        afterCaption.setBackgroundColor(0x00000000);

        // Horizontal order: before caption, before icon, after icon, after caption.
        captionsLayout.addView(beforeCaption);
        captionsLayout.addView(beforeIcon);
        captionsLayout.addView(afterIcon);
        captionsLayout.addView(afterCaption);

        // The popup ignores touches. Its vertical content is a caption set to text such as "3 / 5"
        // by PreviewPopupRunnable, above an image capped at 256 dips on each side.
        previewPopup = new ArrowPopup(getContext());
        previewPopup.setTouchable(false);
        LinearLayout popupShell = new LinearLayout(getContext());
        popupShell.setOrientation(LinearLayout.VERTICAL);

        previewCaption = new TextView(getContext());
        previewCaption.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        previewCaption.setPadding(padding, padding, padding, padding / 2);
        previewCaption.setGravity(Gravity.CENTER);
        previewCaption.setBackgroundColor(0x00000000);

        previewImage = new ImageView(getContext());
        previewImage.setMaxWidth(Pixels.convertDipsToPixels(getContext(), 256));
        previewImage.setMaxHeight(Pixels.convertDipsToPixels(getContext(), 256));
        previewImage.setAdjustViewBounds(true);
        previewImage.setPadding(padding, padding / 2, padding, padding);

        popupShell.addView(previewCaption);
        popupShell.addView(previewImage);
        previewPopup.setContentView(popupShell);

        selectorsLayout = new LinearLayout(getContext());
        // The third argument is a gravity of 0, which the next line replaces with BOTTOM.
        FrameLayout.LayoutParams selectorLayout = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(getContext(), SELECTORS_HEIGHT), 0);
        selectorLayout.gravity = Gravity.BOTTOM;
        selectorsLayout.setLayoutParams(selectorLayout);

        selectorsFadeIn.setDuration(DURATION);
        selectorsFadeIn.setInterpolator(new LinearInterpolator());
        selectorsFadeIn.setAnimationListener(this);
        selectorsFadeOut.setDuration(DURATION);
        selectorsFadeOut.setInterpolator(new LinearInterpolator());
        selectorsFadeOut.setAnimationListener(this);
        // Fill-after keeps the strip transparent after the fade ends, until onAnimationEnd calls
        // computeRoundedBounds to set it GONE.
        selectorsFadeOut.setFillAfter(true);
        selectorsFadeOut.setFillEnabled(true);

        beforeAdapter = new ImageSpinnerAdapter(getContext());
        afterAdapter = new ImageSpinnerAdapter(getContext());

        // The galleries and their listeners are created in a posted runnable, so they stay null
        // until the handler runs it. The null checks in onRelease and setFactorScale depend on
        // this.
        handler.post(new Runnable() {
            @Override
            public void run() {
                beforeGallery = new GalleryAbsSpinnerNoInteraction(getContext());
                LinearLayout.LayoutParams gl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f);
                gl.topMargin = padding;
                gl.rightMargin = padding / 2;
                beforeGallery.setLayoutParams(gl);
                beforeGallery.setSpacing(0);
                beforeGallery.setGravity(Gravity.CENTER_VERTICAL);
                beforeGallery.setCenterItemSelected(true);
                beforeGallery.setAdapter(beforeAdapter);
                beforeGallery.setBackgroundResource(EngineResources.DrawableIds.afdpreaderengine_imagecomparator_listbg);
                beforeGallery.setPadding(padding, padding, padding, padding);
                beforeGallery.setVelocityDecelerationCoeficiant(0.5f);
                beforeGallery.setFadingEdgeLength(padding * 2);
                beforeGallery.setHorizontalFadingEdgeEnabled(true);
                beforeGallery.setWaitForConfirmation(false);
                beforeGalleryListener = new BeforeImageListener(LEImageComparator.this, beforeWrappers, beforeGallery);
                beforeGallery.addItemSelectedListener(beforeGalleryListener);
                beforeGallery.setAnimationClass(ZoomCenterGalleryAnimation.class);

                afterGallery = new GalleryAbsSpinnerNoInteraction(getContext());
                gl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f);
                gl.topMargin = padding;
                gl.leftMargin = padding / 2;
                afterGallery.setLayoutParams(gl);
                afterGallery.setSpacing(0);
                afterGallery.setGravity(Gravity.CENTER_VERTICAL);
                afterGallery.setCenterItemSelected(true);
                afterGallery.setAdapter(afterAdapter);
                afterGallery.setBackgroundResource(EngineResources.DrawableIds.afdpreaderengine_imagecomparator_listbg);
                afterGallery.setPadding(padding, padding, padding, padding);
                afterGallery.setVelocityDecelerationCoeficiant(0.5f);
                afterGallery.setFadingEdgeLength(padding * 2);
                afterGallery.setHorizontalFadingEdgeEnabled(true);
                afterGallery.setWaitForConfirmation(false);
                afterGalleryListener = new AfterImageListener(LEImageComparator.this, afterWrappers, afterGallery);
                afterGallery.addItemSelectedListener(afterGalleryListener);
                afterGallery.setAnimationClass(ZoomCenterGalleryAnimation.class);

                selectorsLayout.addView(beforeGallery);
                selectorsLayout.addView(afterGallery);
            }
        });

        // A ViewGroup draws children in index order by default, so the before image view is drawn
        // over the after image view, with the selectors and then the captions on top.
        addView(afterImageView);
        addView(beforeImageView);
        addView(selectorsLayout);
        addView(captionsLayout);
    }

    @Override
    protected final long computeMemorySize() {
        long bytes = 0;

        for (final BitmapWrapper wrapper : afterWrappers) {
            bytes += wrapper.loaded() ? wrapper.get().getByteCount() : 0;
        }
        for (final BitmapWrapper wrapper : beforeWrappers) {
            bytes += wrapper.loaded() ? wrapper.get().getByteCount() : 0;
        }

        bytes += beforeBitmap != null && beforeBitmap.loaded() ? beforeBitmap.get().getAllocationByteCount() : 0;
        bytes += afterBitmap != null && afterBitmap.loaded() ? afterBitmap.get().getAllocationByteCount() : 0;

        return bytes + super.computeMemorySize();
    }

    @Override
    public final void onLoad() {
        setLoadContentState(Status.LoadState.Loading);

        if (layoutElementDescription.getBeforeImages().size() > 0 && layoutElementDescription.getBeforeImages().get(0).getImage() != null) {
            beforeBitmap = new BitmapWrapper(getContext(),
                    layoutElementDescription.getBeforeImages().get(0).getImage().getAbsoluteFilePath(), this);
            beforeBitmap.preload();
        }
        if (layoutElementDescription.getAfterImages().size() > 0 && layoutElementDescription.getAfterImages().get(0).getImage() != null) {
            afterBitmap = new BitmapWrapper(getContext(),
                    layoutElementDescription.getAfterImages().get(0).getImage().getAbsoluteFilePath(), this);
            afterBitmap.preload();
        }

        if (hasMissingBitmaps()) {
            hideCaptions();
        }

        if (hasMultipleImages()) {
            for (LEImageComparatorDescription.Image image : layoutElementDescription.getBeforeImages()) {
                if (image.getImage() == null) {
                    continue;
                }
                BitmapWrapper beforeWrapper = new BitmapWrapper(getContext(), image.getImage().getAbsoluteFilePath(), this);
                beforeWrapper.setMaxSize(256);
                beforeWrappers.add(beforeWrapper);
                beforeWrapper.preload();
            }
            for (LEImageComparatorDescription.Image image : layoutElementDescription.getAfterImages()) {
                if (image.getImage() == null) {
                    continue;
                }
                BitmapWrapper afterWrapper = new BitmapWrapper(getContext(), image.getImage().getAbsoluteFilePath(), this);
                afterWrapper.setMaxSize(256);
                afterWrappers.add(afterWrapper);
                afterWrapper.preload();
            }
        } else {
            // With one image per side, the selector strip is hidden and its galleries are removed.
            computeRoundedBounds();
        }

        if (!TextUtils.isEmpty(layoutElementDescription.getBeforeCaption())) {
            beforeCaption.setText(layoutElementDescription.getBeforeCaption());
        }
        if (!TextUtils.isEmpty(layoutElementDescription.getAfterCaption())) {
            afterCaption.setText(layoutElementDescription.getAfterCaption());
        }

        setBackgroundColor(layoutElementDescription.getBackgroundColor());
        setFactorScale(1d);
    }

    @Override
    public final void prepareContent() {
        if (!hasMissingBitmaps()) {
            beforeBitmap.load();
            afterBitmap.load();
        } else if (!hasMultipleImages()) {
            // Without both main images and without thumbnails there is nothing to wait for.
            setLoadContentState(Status.LoadState.Loaded);
        }

        if (hasMultipleImages()) {
            for (final BitmapWrapper wrapper : beforeWrappers) {
                wrapper.load();
            }
            for (final BitmapWrapper wrapper : afterWrappers) {
                wrapper.load();
            }
        }
    }

    @Override
    public final void onStartContent() {
        // Lets hideSelectorsTask fade the strip from now on and starts the countdown.
        fadeOutSelectors = true;
        scheduleSelectorsHide();
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onRelease() {
        // Unloads without destroying, so prepareContent can load the same wrappers again; onReset
        // destroys them.
        dismissPreviewDelayed();

        if (!hasMissingBitmaps()) {
            beforeBitmap.unload();
            afterBitmap.unload();
        }

        if (hasMultipleImages()) {
            for (final BitmapWrapper wrapper : beforeWrappers) {
                wrapper.unload();
            }
            for (final BitmapWrapper wrapper : afterWrappers) {
                wrapper.unload();
            }
        }

        // Undoes the parent scale so the element returns to its unscaled size. A parent scale of 0
        // is skipped to avoid dividing by zero.
        if (getParentScale() != 0) {
            setFactorScale(1 / getParentScale());
        }

        captionsLayout.setVisibility(View.VISIBLE);
        showSelectors();

        setCursorPosition(5000);
        if (hasMultipleImages()) {
            // The selection set here is not validated again (onItemValidated applies the first
            // image); validation comes back after IMAGE_INTERACTION_DELAY.
            validationEnabled = false;

            if (beforeGallery != null && !beforeAdapter.isEmpty()) {
                beforeGallery.setSelection(0);
                beforeGalleryListener.onItemValidated(0);
            }
            if (afterGallery != null && !afterAdapter.isEmpty()) {
                afterGallery.setSelection(0);
                afterGalleryListener.onItemValidated(0);
            }

            resetIgnoreSelectionDelayed();
        }

        // A hide task that is still pending will now keep rescheduling itself instead of fading
        // the strip.
        fadeOutSelectors = false;
    }

    @Override
    public final void onReset() {
        if (!hasMissingBitmaps()) {
            beforeBitmap.destroy();
            afterBitmap.destroy();
        }

        if (hasMultipleImages()) {
            for (final BitmapWrapper wrapper : beforeWrappers) {
                wrapper.destroy();
            }
            for (final BitmapWrapper wrapper : afterWrappers) {
                wrapper.destroy();
            }
        }
    }

    @Override
    public LayoutElementTouchListener<?> getEventWellListener() {
        return eventListener;
    }

    @Override
    public void onValidBitmap(BitmapWrapper wrapper, Bitmap bitmap) {
        if (bitmap != null) {
            if (wrapper == beforeBitmap) {
                DividerDrawable bmapDrawable = new DividerDrawable(getContext().getResources(), bitmap);
                beforeImageView.setImageDrawable(bmapDrawable);
                bmapDrawable.setLevel(cursorPosition);
                beforeAspectRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
            } else if (wrapper == afterBitmap) {
                LevelClipBitmapDrawable bmapDrawable = new LevelClipBitmapDrawable(getContext().getResources(), bitmap);
                afterImageView.setImageDrawable(bmapDrawable);
                bmapDrawable.setLevel(cursorPosition);
                afterAspectRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
            } else if (beforeWrappers.contains(wrapper)) {
                beforeAdapter.onValidBitmap(wrapper, bitmap);
            } else if (afterWrappers.contains(wrapper)) {
                afterAdapter.onValidBitmap(wrapper, bitmap);
            }

            // Loaded is reported only when both main bitmaps (when both exist) and every thumbnail
            // are loaded, whichever callback arrives last.
            if ((hasMissingBitmaps() || beforeBitmap.loaded() && afterBitmap.loaded()) && allLoaded(beforeWrappers) && allLoaded(afterWrappers)) {
                setLoadContentState(Status.LoadState.Loaded);
            }

            Drawable afterDrawable = afterImageView.getDrawable();
            // The second main bitmap to arrive is the first moment both aspect ratios are known,
            // so the after level is checked again here. For example, ratios 1.5 and 1.5 keep the
            // cursor level, while 1.5 and 1.33 force level 0.
            if (afterDrawable != null && (wrapper == beforeBitmap || wrapper == afterBitmap) && beforeBitmap.loaded() && afterBitmap.loaded()) {
                afterDrawable.setLevel((beforeAspectRatio != afterAspectRatio) ? 0 : cursorPosition);
            }
        }
    }

    @Override
    public void onInvalidBitmap(BitmapWrapper wrapper, Throwable failCase) {
        if (wrapper == beforeBitmap) {
            beforeImageView.setImageResource(android.R.color.transparent);
        } else if (wrapper == afterBitmap) {
            afterImageView.setImageResource(android.R.color.transparent);
        } else if (beforeWrappers.contains(wrapper)) {
            beforeAdapter.onInvalidBitmap(wrapper, failCase);
        } else if (afterWrappers.contains(wrapper)) {
            afterAdapter.onInvalidBitmap(wrapper, failCase);
        }

        // An image that could not be decoded will not come: the load ends with it.
        if (!(failCase instanceof BitmapWrapper.BitmapUnloadedException)) {
            setLoadContentState(Status.LoadState.Loaded);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);
        if (animation == captionsFadeOut) {
            hideCaptions();
        } else if (animation == selectorsFadeOut) {
            computeRoundedBounds();
        }
    }

    @Override
    public void setFactorScale(double scale) {
        super.setFactorScale(scale);

        if (getLayoutContainerParent() != null) {
            int textSize = Pixels.convertPixelsToDips(getContext(), (int) (30 * getLayoutContainerParent().getScreenFitScale() * getParentScale()));
            beforeCaption.setTextSize(textSize);
            afterCaption.setTextSize(textSize);

            int iconWidth = (int) (SELECTORS_HEIGHT * getParentScale());
            afterIcon.getLayoutParams().width = iconWidth;
            beforeIcon.getLayoutParams().width = iconWidth;

            selectorsLayout.getLayoutParams().height = (int) (Pixels.convertDipsToPixels(getContext(), SELECTORS_HEIGHT) * getParentScale());
            int padding = Pixels.convertPixelsToDips(getContext(), (int) (PADDING * getParentScale()));

            if (afterGallery != null) {
                afterGallery.setPadding(padding, padding, padding, padding);
            }
            if (beforeGallery != null) {
                beforeGallery.setPadding(padding, padding, padding, padding);
            }
        }
    }

    @Override
    public final void launchFullscreen() {
        if (isFullScreenable()) {
            resetOverlays();
            if (inFullscreen) {
                ((Activity) getContext()).finish();
            } else {
                DispatchListenersManager.getInstance().perform(new LayoutElementFullscreenDispatch(this, FullscreenLEActivity.LayoutElementListener.class), this);
            }
        }
    }

    @Override
    public final void restoreState(final LayoutElementState state) {
        final LEImageComparatorState leImageComparatorState = (LEImageComparatorState) state;

        if (state != null) {
            resetOverlays();
            setCursorPosition(leImageComparatorState.getCursorPosition());

            validationEnabled = false;

            if (leImageComparatorState.getBeforeGalleryPosition() != beforeGallery.getSelectedItemPosition() &&
                    leImageComparatorState.getBeforeGalleryPosition() >= 0 &&
                    leImageComparatorState.getBeforeGalleryPosition() < layoutElementDescription.getBeforeImages().size()) {
                beforeGallery.setSelection(leImageComparatorState.getBeforeGalleryPosition());
                beforeGalleryListener.onItemValidated(leImageComparatorState.getBeforeGalleryPosition());
            }
            if (leImageComparatorState.getAfterGalleryPosition() != afterGallery.getSelectedItemPosition() &&
                    leImageComparatorState.getAfterGalleryPosition() >= 0 &&
                    leImageComparatorState.getAfterGalleryPosition() < layoutElementDescription.getAfterImages().size()) {
                afterGallery.setSelection(leImageComparatorState.getAfterGalleryPosition());
                afterGalleryListener.onItemValidated(leImageComparatorState.getAfterGalleryPosition());
            }

            resetIgnoreSelectionDelayed();
        }
    }

    @Override
    public final LayoutElementState createElementState() {
        LEImageComparatorState leImageComparatorState = new LEImageComparatorState();
        leImageComparatorState.setCursorPosition(cursorPosition);
        leImageComparatorState.setBeforeGalleryPosition(beforeGallery.getSelectedItemPosition());
        leImageComparatorState.setAfterGalleryPosition(afterGallery.getSelectedItemPosition());
        return leImageComparatorState;
    }

    /**
     * True when onLoad created no wrapper for either main image. Callers check it before they
     * dereference beforeBitmap or afterBitmap.
     */
    final boolean hasMissingBitmaps() {
        return beforeBitmap == null || afterBitmap == null;
    }

    /**
     * Maps the touch through the inverse of the before view's image matrix into bitmap pixel
     * coordinates. With a bitmap 800 wide, a mapped x of 200 gives (200 / 800) * 10000 = 2500; x
     * at or below 0 gives 0, and x at or beyond 800 gives 10000. Nothing happens until both main
     * bitmaps are loaded.
     */
    final void setCursorFromPoint(Constants.Point points) {
        beforeImageView.getImageMatrix().invert(imageInverseMatrix);
        touchPoints[0] = (float) points.x;
        touchPoints[1] = (float) points.y;
        imageInverseMatrix.mapPoints(touchPoints);

        if (!hasMissingBitmaps() && beforeBitmap.loaded() && afterBitmap.loaded()) {
            if (touchPoints[0] <= 0) {
                setCursorPosition(0);
            } else if (touchPoints[0] >= beforeBitmap.get().getWidth()) {
                setCursorPosition(10000);
            } else {
                // Pixel * 10000 / Width
                setCursorPosition((int) ((touchPoints[0] / beforeBitmap.get().getWidth()) * 10000));
            }
        }
    }

    /**
     * The value is stored even when a view has no drawable yet; onValidBitmap applies it once the
     * drawable exists.
     */
    void setCursorPosition(int i) {
        if (!hasMissingBitmaps() && i != cursorPosition) {
            Drawable beforeDrawable = beforeImageView.getDrawable();
            if (beforeDrawable != null) {
                beforeDrawable.setLevel(i);
            }
            Drawable afterDrawable = afterImageView.getDrawable();
            if (afterDrawable != null) {
                afterDrawable.setLevel((beforeAspectRatio != afterAspectRatio) ? 0 : i);
            }

            cursorPosition = i;
        }
    }

    /**
     * Counts description entries, including entries without an image.
     */
    final boolean hasMultipleImages() {
        return layoutElementDescription.getAfterImages().size() > 1 || layoutElementDescription.getBeforeImages().size() > 1;
    }

    /**
     * Re-adds the galleries that computeRoundedBounds removed, but only while the strip is not
     * VISIBLE, because adding a view that already has a parent throws. The hide countdown always
     * restarts.
     */
    final void showSelectors() {
        if (hasMultipleImages()) {
            if (selectorsLayout.getVisibility() != View.VISIBLE) {
                selectorsFadeIn.reset();
                selectorsFadeIn.setStartTime(Animation.START_ON_FIRST_FRAME);
                selectorsLayout.clearAnimation();
                selectorsLayout.startAnimation(selectorsFadeIn);
                selectorsLayout.addView(beforeGallery);
                selectorsLayout.addView(afterGallery);
                selectorsLayout.setVisibility(View.VISIBLE);
            }
            scheduleSelectorsHide();
        }
    }

    /**
     * Removing any pending task first leaves at most one hide task queued. isShown also needs
     * every ancestor to be visible.
     */
    final void scheduleSelectorsHide() {
        if (hasMultipleImages() && selectorsLayout.isShown()) {
            cancelSelectorsHide();
            handler.postDelayed(hideSelectorsTask, SELECTORS_FADEOUT_DELAY);
        }
    }

    /**
     * Posts the hide task to run at once; the task still checks fadeOutSelectors.
     */
    final void hideSelectorsSoon() {
        if (hasMultipleImages() && selectorsLayout.isShown()) {
            cancelSelectorsHide();
            selectorsLayout.clearAnimation();
            handler.post(hideSelectorsTask);
        }
    }

    /**
     * Sets the strip GONE and removes both galleries; showSelectors re-adds them.
     */
    final void computeRoundedBounds() {
        selectorsLayout.setVisibility(View.GONE);
        // Gallery removed so the scroll can't appear
        selectorsLayout.removeView(beforeGallery);
        selectorsLayout.removeView(afterGallery);
    }

    final void hideCaptions() {
        captionsLayout.setVisibility(View.GONE);
    }

    /**
     * The end of the fade is handled in onAnimationEnd, which sets the captions GONE.
     */
    final void fadeOutCaptions() {
        if (captionsLayout.getVisibility() == View.VISIBLE) {
            captionsLayout.startAnimation(captionsFadeOut);
        }
    }

    /**
     * Posted to the handler, so the overlays change on a later pass of the handler's queue, not
     * during this call.
     */
    private void resetOverlays() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                selectorsLayout.clearAnimation();
                computeRoundedBounds();
                hideCaptions();
                previewPopup.dismiss();
            }
        });
    }

    private void resetIgnoreSelectionDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                validationEnabled = true;
            }
        }, IMAGE_INTERACTION_DELAY);
    }

    final void dismissPreviewDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                previewPopup.dismiss();
            }
        }, PREVIEW_DELAY);
    }

    /**
     * An empty list counts as loaded, so in the single-image case the load does not wait for
     * thumbnails.
     */
    private static boolean allLoaded(List<BitmapWrapper> wrappers) {
        boolean allLoaded = true;
        for (BitmapWrapper wrapper : wrappers) {
            allLoaded &= wrapper.loaded();
        }
        return allLoaded;
    }

    final boolean isFullScreenable() {
        return layoutElementDescription.isFullScreenable();
    }

    final void cancelSelectorsHide() {
        handler.removeCallbacks(hideSelectorsTask);
    }

    View getSelectorsContainer() {
        return selectorsLayout;
    }

    GalleryAbsSpinnerNoInteraction getBeforeGallery() {
        return beforeGallery;
    }

    GalleryAbsSpinnerNoInteraction getAfterGallery() {
        return afterGallery;
    }

    /**
     * Checks only this view's own flag, so it still returns true during the fade-out until
     * onAnimationEnd sets GONE.
     */
    final boolean areSelectorsVisible() {
        return selectorsLayout.getVisibility() == View.VISIBLE;
    }
}
