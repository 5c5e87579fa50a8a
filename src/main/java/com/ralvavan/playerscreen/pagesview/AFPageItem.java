/*
 * Builds one grid cell that shows a page thumbnail above a one-line label, and rebinds it to a new
 * PageModel whenever the adapter reuses the cell. The constructor takes the shared PageImageLoader
 * for the current context. If the context has changed, it interrupts the old loader's thread and
 * replaces the loader. On each update the cell recycles its old bitmap, tags the image view with
 * the image path, shows the placeholder and pushes a load request onto the loader's shared stack.
 * The loader thread later checks that tag against the request's path before it shows a bitmap.
 */
package com.ralvavan.playerscreen.pagesview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.playerscreen.ResourceCache;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.adapter.AFItem;

public class AFPageItem extends AFItem
{
    /**
     * The imageView
     */
    private ImageView pageImage;
    private TextView pageTitle;
    private PageImageLoader pageCache;

	/**
	 * Expects a PageModel, and any other object fails the cast. The old bitmap must be recycled
	 * before the placeholder is set, because recycleOldBitmap looks at whatever the view shows now
	 * and skips the placeholder.
	 */
	@Override
	public void updateModel(Object o) {
		PageModel item = (PageModel)o;

		// Recycle the previous thumbnail before we update.
		recycleOldBitmap();

		// The tag is what the loader and ImageUpdater compare with each request's path. A bitmap
		// decoded for a page that this cell no longer shows is therefore recycled instead of
		// displayed.
		pageImage.setTag(item.imagePath);

		// Show the placeholder and queue the thumbnail for loading
		pageImage.setImageBitmap(pageCache.placeholderBitmap);
		PageImageLoader.ImageRequest request = pageCache.new ImageRequest(item.imagePath, pageImage);
		// The stack is edited under its own monitor, which is the lock the loader thread waits on,
		// so notifyAll wakes that thread once the request is in place.
		synchronized (pageCache.requestQueue.requests) {
			// Drop any pending request for this image view
			int i = 0;
			// Removes every older request for this view, so a fast scroll decodes only the latest
			// page bound to it. The index moves on only when nothing was removed, since a removal
			// shifts the next element into position i.
			while (i < pageCache.requestQueue.requests.size()) {
				if (pageCache.requestQueue.requests.get(i).imageView.equals(pageImage)) {
					pageCache.requestQueue.requests.remove(i);
				} else {
					i++;
				}
			}
			// Pushed onto the top of a stack, so the most recently bound cell is decoded first.
			pageCache.requestQueue.requests.push(request);
			pageCache.requestQueue.requests.notifyAll();
		}
		// The first cell that queues a request starts the thread. A thread that is already running
		// or has finished is no longer in NEW, so it is left alone.
		if (pageCache.loaderThread.getState() == Thread.State.NEW) {
			pageCache.loaderThread.start();
		}

		pageTitle.setText(item.label);
	}

    /**
     * Constructor
     * @param context
     */
    public AFPageItem(Context context)
    {
        super(context);

        // Get the PageImageLoader instance
        // The first item of an activity builds the loader with its context, and every later item
        // of that activity reuses it; the loader of an earlier activity is stopped.
        if (PageImageLoader.instance == null || PageImageLoader.instance.context != getContext()) {
	        if (PageImageLoader.instance != null) {
		        PageImageLoader.instance.loaderThread.interrupt();
	        }
	        PageImageLoader.instance = new PageImageLoader(getContext());
        }
        this.pageCache = PageImageLoader.instance;

        RelativeLayout layout = new RelativeLayout(getContext());
        int padding = Pixels.convertDipsToPixels(getContext(), 6);
        layout.setPadding(padding, padding, padding, padding);
        layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        FrameLayout thumbFrame = new FrameLayout(getContext());
        // Fixed ids let the title be placed BELOW the thumbnail frame inside the RelativeLayout.
        thumbFrame.setId(13244);
        // A square 120dp box, the same as the grid's 120dp column width. CENTER_INSIDE with
        // adjusted bounds shrinks the image to fit and keeps its aspect ratio.
        int thumbSize = Pixels.convertDipsToPixels(getContext(), 120);
        RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(thumbSize, thumbSize);
        frameParams.alignWithParent = true;
        frameParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        frameParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        thumbFrame.setLayoutParams(frameParams);

        pageImage = new ImageView(getContext());
        pageImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        pageImage.setMaxWidth(thumbSize);
        pageImage.setMaxHeight(thumbSize);
        pageImage.setAdjustViewBounds(true);
        FrameLayout.LayoutParams imageViewParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        imageViewParams.gravity = Gravity.CENTER;
        pageImage.setLayoutParams(imageViewParams);
        pageImage.setImageBitmap(ResourceCache.getInstance(getContext()).noThumbShadowBitmap);

        thumbFrame.addView(pageImage);

        pageTitle = new TextView(getContext());
        pageTitle.setId(13245);
        pageTitle.setSingleLine(true);
        pageTitle.setTextSize(20.0f);
        pageTitle.setShadowLayer(0.2f, 0, 1, Color.BLACK);
        pageTitle.setTextColor(Color.rgb(255, 252, 215));
        pageTitle.setTypeface(Typeface.create(pageTitle.getTypeface(), Typeface.BOLD));

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        titleParams.addRule(RelativeLayout.BELOW, thumbFrame.getId());
        pageTitle.setLayoutParams(titleParams);

        layout.addView(thumbFrame);
        layout.addView(pageTitle);
        
        addView(layout);
    }
	
    /**
     * Recycle old bitmap
     */
    public final void recycleOldBitmap()
    {
    	// Recycles the bitmap on show unless it is the loader's shared placeholder, which other
    	// cells may still display. It then clears the view so the recycled bitmap is never drawn.
    	// Returns early when there is no drawable or the drawable has no bitmap, and assumes the
    	// drawable is a BitmapDrawable.
    	Bitmap placeholder = pageCache.placeholderBitmap;;

    	if (pageImage.getDrawable() == null) return;
    	if (((BitmapDrawable)pageImage.getDrawable()).getBitmap() == null) return;
    	if (!((BitmapDrawable)pageImage.getDrawable()).getBitmap().equals(placeholder)) {
    		((BitmapDrawable)pageImage.getDrawable()).getBitmap().recycle();

    		pageImage.setImageBitmap(null);
    	}
    }
}
