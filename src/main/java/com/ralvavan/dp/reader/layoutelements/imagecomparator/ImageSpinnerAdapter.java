/*
 * Serves image wrappers to a gallery as ImageViews, building the image list from bitmap load
 * callbacks. A wrapper is added when it reports a valid bitmap and dropped when it reports an
 * invalid one. Each callback tells every registered observer that the data changed. Views are
 * plain ImageViews capped at 256 dp per side, and getView reads the bitmap from the wrapper at the
 * requested position.
 */
package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;

import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinner;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter for gallery items that are Bitmaps.
 * <p>Can be assigned to a {@link GalleryAbsSpinner}.
 */
final class ImageSpinnerAdapter implements SpinnerAdapter, BitmapWrapper.BitmapWrapperListener {

    /**
     * Starts empty and holds each wrapper at most once, in the order its first valid bitmap
     * arrived.
     */
    List<BitmapWrapper> images = new ArrayList<BitmapWrapper>();
    List<DataSetObserver> observers = new ArrayList<DataSetObserver>();
    Context context;

    ImageSpinnerAdapter(Context context) {
        this.context = context;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getCount() {
        return images.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Object getItem(int position) {
        return images.get(position);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean hasStableIds() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ImageView view;
        // A new view is built only when none is offered for reuse. There is a single view type, so
        // any convertView came from here and is an ImageView.
        if (convertView == null) {
            view = new ImageView(context);
            // Width wraps the content and height uses -1, the value of MATCH_PARENT. With
            // adjustViewBounds set, the image keeps its aspect ratio inside the 256 dp caps.
            view.setLayoutParams(new GalleryAbsSpinner.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, -1));
			view.setMaxWidth(Pixels.convertDipsToPixels(context, 256));
			view.setMaxHeight(Pixels.convertDipsToPixels(context, 256));
            view.setAdjustViewBounds(true);
        } else {
            view = (ImageView) convertView;
        }
        view.setImageBitmap(images.get(position).get());
        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getItemViewType(int position) {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getViewTypeCount() {
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean isEmpty() {
        return images.isEmpty();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public final void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final void onValidBitmap(BitmapWrapper wrapper, Bitmap bitmap) {
        // A repeated report for the same wrapper leaves the list unchanged but still notifies
        // observers.
        if (!images.contains(wrapper)) {
            images.add(wrapper);
        }
        notifyObservers();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onInvalidBitmap(BitmapWrapper wrapper, Throwable error) {
        // Removing a wrapper that was never added leaves the list unchanged, and observers are
        // notified anyway.
        images.remove(wrapper);
        notifyObservers();
    }
    
    private void notifyObservers() {
        for (DataSetObserver obs : observers) {
            obs.onChanged();
        }
    }
}
