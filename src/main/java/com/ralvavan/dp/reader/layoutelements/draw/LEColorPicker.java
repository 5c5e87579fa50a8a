/*
 * Shows a picker image scaled to fit the element and keeps the bitmap that ColorPickerTouchHandler
 * samples when the user taps it. onLoad creates the BitmapWrapper and marks the element Loading,
 * prepareContent loads it, and onValidBitmap shows the bitmap and marks the element Loaded. The
 * other lifecycle calls pause, resume, unload or destroy that same wrapper, so onLoad has to run
 * before any of them.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEColorPickerDescription;
import com.ralvavan.utils.media.BitmapWrapper;

/**
 * Implementation of the color picker element.
 *
 */
public class LEColorPicker extends LayoutElement<LEColorPickerDescription> implements BitmapWrapper.BitmapWrapperListener {
    /**
     * The image displayed by this element.
     */
    ImageView imageView = new ImageView(getContext());

    /**
     * This element's wrapper to the bitmap.
     */
    BitmapWrapper bitmapWrapper;

    /**
     * Constructor.
     */
    public LEColorPicker(final Context context) {
        super(context);

        imageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        // FIT_CENTER scales and centers the image, and the touch handler inverts this view's image
        // matrix to find the tapped pixel.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        addView(imageView);

        // The handler is created once here and handed out by getEventWellListener for the
        // element's lifetime.
        eventWellListener = new ColorPickerTouchHandler(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onLoad() {
        setLoadContentState(Status.LoadState.Loading);

        // The wrapper exists only from this point on, and prepareContent, onRelease, onReset,
        // onBeforeLoad and onAfterLoad all dereference it.
        bitmapWrapper = new BitmapWrapper(getContext(), layoutElementDescription.getImage().getAbsoluteFilePath(), this);
        bitmapWrapper.preload();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void prepareContent() {
        bitmapWrapper.load();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onStartContent() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onPause() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onRelease() {
        bitmapWrapper.unload();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onReset() {
        bitmapWrapper.destroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onBeforeLoad() {
        bitmapWrapper.pause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onAfterLoad() {
        bitmapWrapper.resume();
    }

    /**
     * The last used event well listener.
     */
    private ColorPickerTouchHandler eventWellListener;

    /**
     * {@inheritDoc}
     */
    @Override
    public LayoutElementTouchListener<?> getEventWellListener() {
        return eventWellListener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onValidBitmap(final BitmapWrapper bitmapWrapper, final Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        setLoadContentState(Status.LoadState.Loaded);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onInvalidBitmap(final BitmapWrapper bitmapWrapper, final Throwable throwable) {
        // A failed decode shows a transparent image, so no earlier bitmap stays visible.
        imageView.setImageResource(android.R.color.transparent);
    }
}
