/*
 * Loads bitmaps for ImageViews on one background thread and posts them back to the views.
 * displayImage tags the view with its url and pushes a request onto a shared stack, dropping
 * earlier requests for the same view. The worker waits on that stack, pops the newest request,
 * decodes the file through InputStreamFactory and BitmapUtils, and posts a BitmapDisplayer only if
 * the view's tag still equals that url. The stack serves as lock and wait/notify monitor for both
 * sides, and the thread starts with the first request.
 */
package com.ralvavan.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.InputStream;
import java.util.Stack;

public class ImageFileManager {

    private static ImageFileManager _instance = null;
    private ImageQueue _imageQueue = new ImageQueue();
    private Thread _imageLoaderThread = new Thread(new ImageQueueManager());

    private ImageFileManager() {
        _imageLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
    }

    /**
     * Creates the shared instance on first call; later callers get the same queue and worker
     * thread.
     */
    public static ImageFileManager getInstance() {
        if (_instance == null)
            _instance = new ImageFileManager();
        return _instance;
    }

    // Used to display bitmap in the UI thread
    private class BitmapDisplayer implements Runnable {

        Bitmap bitmap;
        ImageView imageView;
        int defDrawableId;

        public BitmapDisplayer(Bitmap b, ImageView i, int def) {
            bitmap = b;
            imageView = i;
            defDrawableId = def;
        }

        /**
         * A null bitmap, from a failed load, falls back to the default drawable; with -1 the view
         * keeps whatever it already shows.
         */
        public void run() {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
            else if (defDrawableId != -1) {
                imageView.setImageResource(defDrawableId);
            }

        }
    }

    public void displayImage(final String url, final ImageView imageView) {
        displayImage(url, imageView, -1);
    }

    public void displayImage(final String url, final ImageView imageView, int defDrawableId) {
        // The tag is set before queueing so the worker can tell whether this view has since been
        // given another url.
        imageView.setTag(url);
        queueImage(url, imageView, defDrawableId);
        // The placeholder shows at once, while the loaded bitmap arrives later from the worker
        // thread.
        if (defDrawableId != -1) {
            imageView.setImageResource(defDrawableId);
        }
    }

    private void queueImage(String url, ImageView imageView, int defDrawableId) {
        ImageRef p = new ImageRef(url, imageView, defDrawableId);

        synchronized (_imageQueue.imageRefs) {
            // Removing older requests for this view before pushing means only its latest url gets
            // loaded.
            _imageQueue.Clean(imageView);
            _imageQueue.imageRefs.push(p);
            _imageQueue.imageRefs.notifyAll();
        }

        // start thread if it's not started yet
        if (_imageLoaderThread.getState() == Thread.State.NEW)
            _imageLoaderThread.start();
    }

    private Bitmap getFileBitmap(String url) {
        Bitmap bitmap = null;

        // Any failure while opening or decoding is swallowed and yields null, which
        // BitmapDisplayer treats as a missing image.
        try {
            InputStream s = InputStreamFactory.getInstance().createInputStream(url);
            bitmap = BitmapUtils.getOptimizedBitmap(url, s, 2048);
            s.close();
        } catch (Exception e) {
        }

        return bitmap;
    }

    private class ImageQueueManager implements Runnable {

        @Override
        public void run() {
            try {
                while (true) {
                    // thread waits until there are images in the
                    // queue to be retrieved
                    synchronized (_imageQueue.imageRefs) {
                        if (_imageQueue.imageRefs.size() == 0) {
                            _imageQueue.imageRefs.wait();
                        }
                    }

                    // when we have images to be loaded
                    if (_imageQueue.imageRefs.size() != 0) {
                        ImageRef imageToLoad;

                        synchronized (_imageQueue.imageRefs) {
                            // Stack order means the request queued last is loaded first.
                            imageToLoad = _imageQueue.imageRefs.pop();
                        }

                        Bitmap bmp = getFileBitmap(imageToLoad.url);
                        Object tag = imageToLoad.imageView.getTag();

                        // only display if the view still shows this url
                        if (tag != null && ((String) tag).equals(imageToLoad.url)) {
                            BitmapDisplayer bmpDisplayer = new BitmapDisplayer(bmp, imageToLoad.imageView, imageToLoad.defDrawableId);
                            // post runs the displayer on the view's UI thread instead of touching
                            // the view from this worker.
                            imageToLoad.imageView.post(bmpDisplayer);
                        }
                    }

                    // The loop ends only on an interrupt, either seen here or thrown out of wait.
                    if (Thread.interrupted())
                        break;
                }
            } catch (InterruptedException e) {
            }
        }
    }

    private class ImageQueue {

        private Stack<ImageRef> imageRefs = new Stack<ImageRef>();

        // removes all instances of this ImageView
        public void Clean(ImageView view) {
            synchronized (imageRefs) {
                for (int i = 0; i < imageRefs.size();) {
                    // Views are compared by identity; the index advances only when nothing was
                    // removed, because remove shifts later entries down.
                    if (imageRefs.get(i).imageView == view) {
                        imageRefs.remove(i);
                    }
                    else {
                        ++i;
                    }
                }
            }
        }
    }

    private class ImageRef {

        public String url;
        public ImageView imageView;
        public int defDrawableId;

        public ImageRef(String u, ImageView i, int def) {
            url = u;
            imageView = i;
            defDrawableId = def;
        }
    }
}
