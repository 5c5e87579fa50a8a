package com.ralvavan.playerscreen.pagesview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ImageView;

import com.ralvavan.playerscreen.BitmapShadow;
import com.ralvavan.playerscreen.DebugUtils;
import com.ralvavan.playerscreen.PlayerState;
import com.ralvavan.playerscreen.ResourceCache;
import com.ralvavan.playerscreen.locale.LocalizedStrings;

import java.util.Stack;

/**
 * A final class that loads page thumbnails in a background thread and
 * displays them in their image views.
 */
final class PageImageLoader
{
    // Singleton instance
	static PageImageLoader instance = null;
    /**
     * Stack of request to get the images
     */
    RequestQueue requestQueue = new RequestQueue();
    /**
     * Thread that load the images
     */
    LoaderThread loaderThread = new LoaderThread();

    // Reference to an activity context
    Context context = null;

    Bitmap placeholderBitmap = null;

    /**
     * Constructor
     */
    PageImageLoader(Context context) {
    	this.context = context;
        placeholderBitmap = ResourceCache.getInstance(context).noThumbShadowBitmap;

        // Lowered priority keeps thumbnail decoding from competing with the UI thread.
        loaderThread.setPriority(Thread.NORM_PRIORITY - 2);
    }

    final Bitmap decodeBitmap(String cachePath)
    {
    	Bitmap bitmap = null;
    	try {
    		byte[] byteArray = null;

    		// A file that cannot be read gives no bitmap; a failure other than OutOfMemoryError
    		// propagates to the caller.
    		byteArray = DebugUtils.readFileBytes(cachePath, PlayerState.currentTitle, PlayerState.ready);

    		BitmapFactory.Options options = new BitmapFactory.Options();
    		// A 16 KB scratch buffer is provided for decoding.
    		options.inTempStorage = new byte[16 * 1024];
    		bitmap = byteArray == null ? null : BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);

    	} catch (OutOfMemoryError e) {
    		// This dialog is built on the UI thread, and the context is assumed to be an
    		// Activity.
    		((Activity) context).runOnUiThread(new Runnable() {
    			@Override
    			public final void run() {
    		AlertDialog.Builder builder = new AlertDialog.Builder(context);
    		builder.setTitle(LocalizedStrings.getInstance().getString("dialog_error_title"));
    		builder.setMessage(LocalizedStrings.getInstance().getString("error_messages_outofmemory"));
    		builder.setCancelable(false);
    		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    			@Override
    			public final void onClick(DialogInterface dialog, int id) {
    				dialog.cancel();
    				((Activity) context).finish();
    			}
    		});
    		
    		builder.create().show();
    			}
    		});
    	}

    	return bitmap;
    }

    // Stores the path and ImageView for an image requested for loading
    final class ImageRequest
    {
        public String url;
        public ImageView imageView;

        public ImageRequest(String url, ImageView imageView)
        {
            super();
            this.url = url;
            this.imageView = imageView;
        }
    }

    // The queue of images to load. Because this is a stack and
    // not a FIFO, the last image requested will be the first to be fetched
    final class RequestQueue
    {
        Stack<ImageRequest> requests = new Stack<ImageRequest>();
    }

    // Loads images by retrieving the ImageRequest, decoding the images,
    // and then running an ImageUpdater to display the image in the UI thread
    final class LoaderThread extends Thread
    {
        @Override
        public final void run()
        {
            try
            {
                while (true)
                {
                    // The size check is done under the lock, so a request pushed before the wait
                    // is not missed; the second check below guards against a wakeup with nothing
                    // queued.
                    synchronized (requestQueue.requests)
                    {
                        if (requestQueue.requests.size() == 0)
                        {
                            requestQueue.requests.wait();
                        }
                    }

                    if (requestQueue.requests.size() != 0)
                    {
                        ImageRequest imageToLoad;

                        synchronized (requestQueue.requests)
                        {
                            // LIFO order: the newest request is served first, so cells the user
                            // scrolled past are served last.
                            imageToLoad = requestQueue.requests.pop();
                        }

                        Bitmap bitmap = PageImageLoader.this.decodeBitmap(imageToLoad.url);

                        // To avoid loading an image in the ImageView of a page item which is already filled by another image (in the case of a quick scrolling),
                        // we check if the tag of the imageView is equals to the imageToLoad.url.
                        if (((String) imageToLoad.imageView.getTag()).equals(imageToLoad.url))
                        {
                        	// The shadowed copy replaces the decoded bitmap, so the source is
                        	// recycled right away.
                        	Bitmap bitmapWithShadow = null;
                        	if(bitmap != null)
                        	{
	                        	bitmapWithShadow = BitmapShadow.addShadow(bitmap, Color.argb(128, 0, 0, 0));
	                            bitmap.recycle();
                        	}
                            // View changes must be made on the UI thread, so the result is posted
                            // to the activity.
                            ImageUpdater updater = new ImageUpdater(bitmapWithShadow, imageToLoad.imageView, imageToLoad.url);
                            ((Activity)context).runOnUiThread(updater);
                        }
                        else if (bitmap != null)
                        {
                            bitmap.recycle();
                        }
                    }
                    // The interrupted flag is checked once per pass and cleared when it is read.
                    if (Thread.interrupted())
                    {
                        break;
                    }
                }
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    /**
     * Updates the image view with the loaded bitmap, or recycles the bitmap
     * if the image view has been reused for another page.
     */
    final class ImageUpdater implements Runnable
    {
        private Bitmap bitmap;
        private ImageView imageView;
        private String tag;

        public ImageUpdater(Bitmap bitmap, ImageView imageView, String tag)
        {
            super();
            this.bitmap = bitmap;
            this.imageView = imageView;
            this.tag = tag;
        }

        @Override
        public final void run()
        {
            // The tag is checked a second time because the view may have been reused between
            // posting and running.
            if(((String) imageView.getTag()).equals(tag))
	        {
	            if (bitmap != null)
	            {
	                imageView.setImageBitmap(bitmap);
	            }
	            else
	            {
	                // A failed decode shows the no-thumbnail image instead of leaving the view
	                // empty.
	                imageView.setImageBitmap(ResourceCache.getInstance(
	                		context).noThumbShadowBitmap);
	            }
	        }
            else if (bitmap != null)
            {
            	bitmap.recycle();
            }

            // References are dropped so the posted runnable does not keep the bitmap or the view
            // alive.
            bitmap = null;
            imageView = null;
        }
    }
}
