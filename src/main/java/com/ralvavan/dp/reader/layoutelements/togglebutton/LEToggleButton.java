/*
 * Image-based toggle button, with optional radio-group behaviour per channel, a tinted overlay and
 * a temporary link highlight. onLoad creates a BitmapWrapper for the default, selected and overlay
 * images and preloads them. prepareContent loads them, and each bitmap that arrives calls
 * onValidBitmap, which applies the initially selected state and moves the load state to Loaded
 * once every existing wrapper has loaded. setToggled swaps the shown bitmap and, for a channel
 * other than -1, untoggles whichever element owned that channel in the static channelOwners map;
 * onReset drops that ownership again. onBeforeLoad and onAfterLoad pause and resume the wrappers,
 * onRelease unloads them and undoes the highlight fade, and onReset destroys them.
 */
package com.ralvavan.dp.reader.layoutelements.togglebutton;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.engine.ScrollListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.model.HighlightStyle;
import com.ralvavan.dp.reader.model.LinkHighlighter;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEToggleButtonDescription;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.media.BitmapWrapper;

import java.util.Hashtable;

public class LEToggleButton extends LayoutElement<LEToggleButtonDescription> implements ScrollListener, BitmapWrapper.BitmapWrapperListener {

    // the image views
    private ImageView imageView;

    // image for color overlay
    private BitmapWrapper overlayImage = null;
    /**
     * Paint used to draw the overlay bitmap; onLoad sets its tint color and blend mode, and
     * onScrollChanged swaps the tint.
     */
    private Paint overlayPaint;

    // default image
    private BitmapWrapper defaultImage;

    // selected image
    private BitmapWrapper selectedImage;

    // Static attributes in order to define which LE is selected in each channel.
    private static Hashtable<Integer, LEToggleButton> channelOwners = new Hashtable<Integer, LEToggleButton>();

    /**
     * Created in onLoad only when the description needs a highlight; null otherwise.
     */
    private HighlightView highlightView;

    /**
     * Returned as the event well listener so presses reach setToggled and the color filter
     * methods.
     */
    private ToggleTouchListener touchListener;

    // //////////////////////////////////////////////////////////////
    // Classes //
    // //////////////////////////////////////////////////////////////

    @SuppressLint("NewApi")
    private final class HighlightView extends View {

        /**
         * The link highlighter from the reader settings of the parent page; a null highlighter or
         * an unknown type leaves highlightDrawable null, so nothing extra is drawn.
         */
        LinkHighlighter highlighter;
        private HighlightShapeDrawable highlightDrawable;

        public HighlightView(Context context) {
            super(context);
            highlighter = layoutElementDescription.getParentPage().getReaderSettings().getLinkHighlighter();

            if (highlighter != null) {
                if (highlighter.getType().equals(LinkHighlighter.HighlightType.HIGHLIGHT)) {
                    HighlightStyle highlight = highlighter.get(LinkHighlighter.HighlightType.HIGHLIGHT);

                    if (highlight != null) {
                        // HIGHLIGHT style is a filled rectangle over the whole view, with fill
                        // color and alpha plus a stroke border.
                        highlightDrawable = new HighlightShapeDrawable(new RectShape());

                        int color = highlight.getColor();
                        highlightDrawable.fillPaint.setColor(color);

                        highlightDrawable.setFillAlpha(highlight.getAlpha());
                        highlightDrawable.setStrokeColor(highlight.getBorderColor());
                        highlightDrawable.setStrokeWidth(highlight.getThickness());

                        // Padding is rounded to the nearest int, so 3.6 becomes (int) 4.1 = 4 px
                        // on every side.
                        int padding = (int) (highlight.getPadding() + 0.5);
                        highlightDrawable.setPadding(new Rect(padding, padding, padding, padding));
                    }
                } else if (highlighter.getType().equals(LinkHighlighter.HighlightType.UNDERLINE)) {
                    HighlightStyle underline = highlighter.get(LinkHighlighter.HighlightType.UNDERLINE);

                    if (underline != null) {
                        highlightDrawable = new HighlightShapeDrawable(new RectShape());

                        // UNDERLINE style has a fully transparent fill, so only the stroke is
                        // visible.
                        highlightDrawable.setFillAlpha(0.0f);
                        highlightDrawable.setStrokeColor(underline.getBorderColor());
                        highlightDrawable.setStrokeWidth(underline.getThickness());

                        int padding = (int) (underline.getPadding() + 0.5);
                        highlightDrawable.setPadding(new Rect(padding, padding, padding, padding));
                    }
                }
            }

            // Without this a plain View skips draw, and the highlight would never appear.
            setWillNotDraw(false);

        }

        @Override
        protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);

            if (highlighter != null && highlightDrawable != null) {
                if (highlighter.getType().equals(LinkHighlighter.HighlightType.HIGHLIGHT)) {
                    // HIGHLIGHT covers the full view, while the underline only covers a strip at
                    // the bottom as tall as its thickness. For example, a height of 40 with
                    // thickness 3 gives a strip from y 37 to 40. The else branch can only see
                    // UNDERLINE, since no drawable is created for other types.
                    highlightDrawable.setBounds(0, 0, getWidth(), getHeight());
                } else {
                    HighlightStyle underline = highlighter.get(LinkHighlighter.HighlightType.UNDERLINE);
                    highlightDrawable.setBounds(0, getHeight() - underline.getThickness(), getWidth(), getHeight());
                }
            }
        }

        @Override
        public final void draw(Canvas canvas) {

            super.draw(canvas);

            if (highlightDrawable != null) {
                // Drawn after the view's own content, so the highlight sits on top.
                highlightDrawable.draw(canvas);
            }
        }

        /**
         * Posted by prepareContent after the display duration. On Honeycomb and later it fades the
         * view out over 500 ms; on older versions it hides the view at once. onRelease cancels it
         * and restores alpha or visibility.
         */
        Runnable hideRunnable = new Runnable() {

            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    HighlightView.this.animate().alpha(0.0f).setDuration(500);
                } else {
                    HighlightView.this.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * ShapeDrawable that paints the same shape twice: first with its own fill paint, then with a
     * separate stroke paint for the border.
     */
    public final class HighlightShapeDrawable extends ShapeDrawable {

        Paint fillPaint, strokePaint;

        public HighlightShapeDrawable(Shape s) {
            super(s);
            fillPaint = getPaint();
            // The stroke paint starts as a copy of the fill paint, switched to stroke style as a 1
            // px opaque black line until setStrokeColor and setStrokeWidth change it.
            strokePaint = new Paint(fillPaint);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(1.0f);
            strokePaint.setARGB(255, 0, 0, 0);
            // ShapeDrawable has no such method, so this call resolves to the enclosing
            // LEToggleButton view.
            setWillNotDraw(false);
        }

        @Override
        protected final void onDraw(Shape shape, Canvas canvas, Paint paint) {
            shape.draw(canvas, paint);
            shape.draw(canvas, strokePaint);
        }

        public final void setFillAlpha(float alpha) {
            // Maps an alpha from 0..1 to 0..255 with rounding; 0.5 gives (int) (127.5 + 0.5) =
            // 128.
            fillPaint.setAlpha((int) (255 * alpha + 0.5f));
        }

        public final void setStrokeColor(int color) {
            strokePaint.setColor(color);
        }

        public final void setStrokeWidth(int width) {
            strokePaint.setStrokeWidth(width);
        }
    }

    // //////////////////////////////////////////////////////////////
    // Contructors and initializing methods //
    // //////////////////////////////////////////////////////////////

    /**
     * Constructor
     * 
     * @param context
     */
    public LEToggleButton(Context context) {

        // The image view fills the element and fits each bitmap inside it while keeping its aspect
        // ratio.
        super(context);

        overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // new image view
        imageView = new ImageView(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView);

        touchListener = new ToggleTouchListener(this);
    }

    // ////////////////////////////////////////////////////////////
    // LayoutElement custom overrided methods //
    // ///////////////////////////////////////////////////////////

    private void showBitmap(final Bitmap bitmap) {

        // Each call wraps the bitmap in a new OverlayDrawable, so the overlay is drawn on top and
        // bounds are recomputed. Any color filter set on the previous drawable is not carried
        // over.
        handler.post(new Runnable() {

            @Override
            public void run() {

                imageView.setImageDrawable(new OverlayDrawable(getResources(), bitmap));
            }
        });
    }

    public void setColorFilter(int color, PorterDuff.Mode mode) {

        // Applies only to the drawable currently shown; it does nothing before the first bitmap is
        // displayed.
        if (imageView.getDrawable() != null) {
            imageView.getDrawable().setColorFilter(color, mode);
            imageView.invalidate();
        }
    }

    public final void clearColorFilter() {

        if (imageView.getDrawable() != null) {
            imageView.getDrawable().setColorFilter(null);
            imageView.invalidate();
        }
    }

    @Override
    public LayoutElementTouchListener<?> getEventWellListener() {
        return touchListener;
    }

    /**
     * Selecting shows the selected image, or the default image when there is no selected wrapper.
     * If the selected wrapper exists but has not loaded, nothing changes on screen. Deselecting
     * shows the default image and leaves channelOwners untouched.
     */
    public final void setToggled(boolean selected) {

        if (selected) {

            // Verif the channel.
            int channel = layoutElementDescription.getChannel();

            // Channel -1 means no group. Otherwise the previous owner is untoggled first, and that
            // recursive call with false only swaps its image, so it cannot recurse further.
            if (channel != -1) {

                if (channelOwners.get(channel) != null && channelOwners.get(channel) != this) {
                    channelOwners.get(channel).setToggled(false);
                }

                // channelOwners is static, so ownership is shared by every toggle button in the
                // process, keyed only by the channel number.
                channelOwners.put(channel, this);
            }

            if (selectedImage != null) {
                if (selectedImage.loaded()) {
                    showBitmap(selectedImage.get());
                }
            } else if (defaultImage != null && defaultImage.loaded()) {
                showBitmap(defaultImage.get());
            }
        } else {

            if (defaultImage != null && defaultImage.loaded()) {
                showBitmap(defaultImage.get());
            }
        }
    }

    @Override
    public final void onLoad() {

        // Default
        if (layoutElementDescription.getDefaultImage() != null) {

            // The element is the callback for each wrapper, so every finished or failed bitmap
            // comes back through onValidBitmap or onInvalidBitmap.
            defaultImage = new BitmapWrapper(getContext(), layoutElementDescription.getDefaultImage().getAbsoluteFilePath(), this);
            defaultImage.preload();
        }

        // Selection
        if (layoutElementDescription.getSelectedImage() != null) {

            selectedImage = new BitmapWrapper(getContext(), layoutElementDescription.getSelectedImage().getAbsoluteFilePath(), this);
            selectedImage.preload();
        }

        // Multiply tint color
        if (layoutElementDescription.getColorOverlay() != null && layoutElementDescription.getColorOverlay().getOverlay() != null) {

            // Registers for scroll events so onScrollChanged can retint the overlay whenever its
            // color channel changes.
            DispatchListenersManager.getInstance().addListener(ScrollListener.class, this);

            // SRC_ATOP keeps the overlay bitmap's alpha while replacing its color with the tint;
            // the description's blend mode then decides how it combines with the image below.
            overlayPaint.setColorFilter(new PorterDuffColorFilter(layoutElementDescription.getColorOverlay().getColor(), PorterDuff.Mode.SRC_ATOP));
            overlayPaint.setXfermode(new PorterDuffXfermode(layoutElementDescription.getColorOverlay().getBlendMode()));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

                overlayPaint.setAlpha(192);
            }

            overlayImage = new BitmapWrapper(getContext(), layoutElementDescription.getColorOverlay().getOverlay().getAbsoluteFilePath(), this);
            overlayImage.preload();
        }

        if (layoutElementDescription.needHighlight()) {
            highlightView = new HighlightView(getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            highlightView.setLayoutParams(layoutParams);
            // The highlight view is attached through the handler, and only after it has been built
            // and sized.
            handler.post(new Runnable() {

                @Override
                public void run() {

                    addView(highlightView);
                }
            });
        }

        // Only onValidBitmap moves the state on from Loading.
        setLoadContentState(Status.LoadState.Loading);
    }

    @Override
    public final void onBeforeLoad() {

        // Default
        if (defaultImage != null) {
            defaultImage.pause();
        }

        // Selection
        if (selectedImage != null) {
            selectedImage.pause();
        }

        // Multiply tint color
        if (overlayImage != null) {
            overlayImage.pause();
        }
    }

    @Override
    public final void onAfterLoad() {

        // Default
        if (defaultImage != null) {
            defaultImage.resume();
        }

        // Selection
        if (selectedImage != null) {
            selectedImage.resume();
        }

        // Multiply tint color
        if (overlayImage != null) {
            overlayImage.resume();
        }
    }

    @Override
    public final void prepareContent() {

        // Default
        if (defaultImage != null) {
            defaultImage.load();
        }

        // Selection
        if (selectedImage != null) {
            selectedImage.load();
        }

        // Multiply tint image
        if (overlayImage != null) {
            overlayImage.load();
        }

        if (highlightView != null) {
            if (highlightView.highlighter != null && !highlightView.highlighter.isPersistence()) {
                // Non-persistent highlights are hidden after getDisplayDuration() seconds; a
                // duration of 3 schedules hideRunnable 3000 ms later.
                handler.postDelayed(highlightView.hideRunnable, highlightView.highlighter.getDisplayDuration() * 1000);
            }
        }

    }

    @Override
    public final void onStartContent() {

        // nothing
    }

    @Override
    public final void onPause() {

        // nothing
    }

    @Override
    public final void onRelease() {

        // Default
        if (defaultImage != null) {
            defaultImage.unload();
        }

        // Selection
        if (selectedImage != null) {
            selectedImage.unload();
        }

        // Multiply tint color
        if (overlayImage != null) {
            overlayImage.unload();
        }

        if (highlightView != null) {
            if (highlightView.highlighter != null && !highlightView.highlighter.isPersistence()) {
                // Cancels a pending fade and makes the highlight fully visible again, so it shows
                // afresh when the content is prepared next time.
                handler.removeCallbacks(highlightView.hideRunnable);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    highlightView.setAlpha(1.0f);
                } else {
                    highlightView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public final void onReset() {

        // set the "deactivated" channel owners.

        int channel = layoutElementDescription.getChannel();

        if (channel != -1) {

            // Ownership is removed only if this element holds it, so resetting one button does not
            // clear another's selection.
            if (channelOwners.get(channel) != null && channelOwners.get(channel) == this) {
                channelOwners.remove(channel);
            }
        }

        if (layoutElementDescription.getColorOverlay() != null) {

            DispatchListenersManager.getInstance().removeListener(ScrollListener.class, this);
        }

        // default
        if (defaultImage != null) {
            defaultImage.destroy();
        }

        // selected
        if (selectedImage != null) {
            selectedImage.destroy();
        }

        // Overlay
        if (overlayImage != null) {
            overlayImage.destroy();
        }
    }

    // /////////////////////////////////////////////////////////
    // Bitmap callbacks //
    // /////////////////////////////////////////////////////////

    @Override
    public void onValidBitmap(BitmapWrapper bitmapWrapper, Bitmap bitmap) {

        // Without an overlay, only the arrival of the bitmap that matches the initial state
        // applies it. With an overlay, every callback after the overlay has loaded re-applies the
        // initial state once the needed image is ready. In the selected case a missing selected
        // wrapper is accepted, and setToggled then falls back to the default image.
        if (overlayImage == null) {
            if (layoutElementDescription.isInitialySelected() && bitmapWrapper == selectedImage) {
                setToggled(true);
            } else if (!layoutElementDescription.isInitialySelected() && bitmapWrapper == defaultImage) {
                setToggled(false);
            }

        } else {

            if (overlayImage.loaded()) {
                if (layoutElementDescription.isInitialySelected() && (selectedImage == null || selectedImage.loaded())) {
                    setToggled(true);
                } else if (!layoutElementDescription.isInitialySelected() && defaultImage != null && defaultImage.loaded()) {
                    setToggled(false);
                }
            }
        }

        // Loaded only when every wrapper that exists has loaded; a single one still pending keeps
        // the state at Loading.
        Status.LoadState loadState = Status.LoadState.Loaded;
        if (defaultImage != null && !defaultImage.loaded()) {
            loadState = Status.LoadState.Loading;
        }

        if (selectedImage != null && !selectedImage.loaded()) {
            loadState = Status.LoadState.Loading;
        }

        if (overlayImage != null && !overlayImage.loaded()) {
            loadState = Status.LoadState.Loading;
        }

        setLoadContentState(loadState);
    }

    /**
     * When bitmap is Invalid
     */
    @Override
    public void onInvalidBitmap(BitmapWrapper bitmapWrapper, Throwable exception) {

        // Any failing wrapper, whether default, selected or overlay, blanks the whole image view.
        imageView.setImageResource(android.R.color.transparent);
    }

    @Override
    public final void onScrollChanged(int channel, int newData) {

        // Only events on the overlay's own color channel apply; newData is used directly as the
        // new tint color. This relies on getColorOverlay being non-null, which holds because
        // onLoad registers the listener only when it is.
        if (channel == layoutElementDescription.getColorOverlay().getColorChannel()) {
            // update color
            overlayPaint.setColorFilter(new PorterDuffColorFilter(newData, PorterDuff.Mode.SRC_ATOP));
            imageView.invalidate();
        }
    }

    // /////////////////////////////////////
    // Drawables //
    // /////////////////////////////////////

    private final class OverlayDrawable extends BitmapDrawable {

        private Rect drawBounds;
        private boolean needsBounds;

        public OverlayDrawable(Resources res, Bitmap bitmap) {

            super(res, bitmap);

            this.drawBounds = new Rect();
            this.needsBounds = true;
            // SHARED HARDWARE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= 1000 && LEToggleButton.this.isHardwareAccelerated()) {
                LEToggleButton.this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }

        @Override
        public final void draw(Canvas canvas) {

            // A recycled base bitmap is skipped, but the overlay can still be drawn on top.
            if (!getBitmap().isRecycled()) {
                super.draw(canvas);
            }

            if (overlayImage != null && overlayImage.loaded()) {
                // The overlay rectangle is placed by gravity inside the drawable bounds using the
                // overlay's own size. It is computed on the first draw and again after each bounds
                // change, not on every frame.
                if (needsBounds) {
                    copyBounds(drawBounds);
                    Gravity.apply(getGravity(), overlayImage.get().getWidth(), overlayImage.get().getHeight(), getBounds(), drawBounds);
                    needsBounds = false;
                }

                // A null source rectangle draws the whole overlay bitmap scaled into drawBounds,
                // using the tinted, blended overlayPaint.
                canvas.drawBitmap(overlayImage.get(), null, drawBounds, overlayPaint);
            }
        }

        @Override
        protected final void onBoundsChange(Rect bounds) {

            super.onBoundsChange(bounds);

            // Forces draw to recompute the overlay rectangle for the new bounds.
            needsBounds = true;
        }
    }
}
