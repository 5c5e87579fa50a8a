/*
 * Shows a placeholder image and, once a bitmap for the current ImageLoader2 request arrives, swaps
 * in that bitmap, fading it in over 250 ms unless the load took 5 ms or less. The request field
 * ties everything together: loadRequest sets it and starts decoding, every loader callback
 * compares its request against it, and eviction or decode errors clear it. Window detach (full or
 * temporary) cancels the decode and reverts to the placeholder, and reattach restarts it. Loader
 * callbacks may come off the main thread, so every view change is either run directly on the main
 * looper or posted to the view.
 */
package com.github.garlatro.dwiinaar.bitmapmanager;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.utils.R;

import java.io.File;
import java.net.URL;

public class AnimatedAsyncImageView extends FrameLayout implements ImageLoader2.ImageLoadListener {
    /**
     * One decoder per view, handed to every decode call and told to cancel in releaseImage.
     */
    protected final ImageLoader2.ImageDecoder decoder;
    protected ImageView placeholderView;
    protected ImageView imageView;

    /**
     * The request this view currently wants; null means there is nothing to load or reload.
     */
    protected ImageLoader2.ImageRequest request;
    /**
     * Uptime in milliseconds when the current decode was started, used by onBitmapLoaded to decide
     * whether to fade.
     */
    protected long loadStartTime;

    public AnimatedAsyncImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    /**
     * The placeholder is added before imageView, so in the FrameLayout imageView is drawn on top
     * of it. setWillNotDraw(false) is needed because onDraw is what retries decoding when no image
     * is shown.
     */
    public AnimatedAsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        decoder = new ImageLoader2.ImageDecoder();
        addView(placeholderView = new ImageView(getContext()));
        addView(imageView = new ImageView(getContext()));
        setWillNotDraw(false);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DwiinaarAsyncImageView, defStyle, 0);
        setDefaultDrawable(a.getDrawable(R.styleable.DwiinaarAsyncImageView_loadingDrawable));
        a.recycle();
    }

    public void setDefaultDrawable(final Drawable drawable) {
        placeholderView.setImageDrawable(drawable);
    }

    public void setDefaultDrawableRessource(final int resId) {
        setDefaultDrawable(getContext().getResources().getDrawable(resId));
    }

    protected final Drawable toDrawable(Bitmap bitmap) {
        return new BitmapDrawable(getResources(), bitmap);
    }

    @Override
    public void onBitmapLoaded(final ImageLoader2.ImageRequest request, final Bitmap bitmap) {
        // Late results for an earlier request are dropped, so a recycled view never shows a stale
        // image.
        if (!request.equals(this.request)) {
            return;
        }

        Runnable task;
        // Example: decode started at uptime 1000 and the bitmap arrives at 1003, so 3 ms have
        // passed and the image is swapped in with no fade. Arriving at 1010 gives 10 ms and the
        // cross-fade runs.
        if (SystemClock.uptimeMillis() - loadStartTime > 5) {
            // Do not animate stuff that loaded almost instantly
            task = new Runnable() {
                @Override
                public void run() {
                    // The request is checked again because a posted task can run after the view
                    // has been given a new request.
                    if (!request.equals(AnimatedAsyncImageView.this.request)) {
                        return;
                    }
                    showPlaceholderSafely();
                    imageView.setImageDrawable(toDrawable(bitmap));
                    imageView.getDrawable();

                    // Alpha values are reset before the fade starts, so a view left half-faded by
                    // an earlier run starts from a fully visible placeholder.
                    imageView.setAlpha(0.0f);
                    placeholderView.setAlpha(1.0f);

                    imageView.setVisibility(View.VISIBLE);
                    imageView.animate().alpha(1.0f).setDuration(250L).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            imageView.clearAnimation();
                        }
                    });

                    placeholderView.animate().alpha(0.0f).setDuration(250L).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The placeholder is hidden only once it has faded out, so the two
                            // images overlap for the whole 250 ms.
                            placeholderView.setVisibility(View.GONE);
                            placeholderView.clearAnimation();
                        }
                    });
                }
            };
        } else {
            task = new Runnable() {
                @Override
                public void run() {
                    if (!request.equals(AnimatedAsyncImageView.this.request)) {
                        return;
                    }
                    showPlaceholderSafely();
                    imageView.setImageDrawable(toDrawable(bitmap));
                    imageView.getDrawable();
                    imageView.setVisibility(View.VISIBLE);
                    placeholderView.setVisibility(View.GONE);
                }
            };
        }
        // On the main looper the swap happens at once; from any other thread it is queued on the
        // view.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            this.post(task);
        }
    }

    @Override
    public void onBitmapEvicted(final ImageLoader2.ImageRequest request, final boolean removed, final Bitmap old, final Bitmap replaced) {
        // A removed bitmap leaves nothing to show. Clearing request keeps onAttachedToWindow and
        // onDraw from starting a new decode. A replaced bitmap is treated as a new load, and the
        // request check in onBitmapLoaded still applies.
        if (removed) {
            showPlaceholderSafely();
            this.request = null;
        } else {
            if (replaced != null) {
                onBitmapLoaded(request, replaced);
            }
        }
    }

    @Override
    public void onBitmapDecodingError(final ImageLoader2.ImageRequest request, final Throwable t) {
        showPlaceholderSafely();
        this.request = null;
    }

    /**
     * Keeps the request field, unlike the error path, so resumeLoading can restart the same image
     * later. The placeholder step also clears imageView's drawable, which is what makes
     * onAttachedToWindow resume.
     */
    private void releaseImage() {
        ImageLoader2.cancel(request, this);
        decoder.requestCancelDecode();

        if (request != null) {
            ImageLoader2.removeListener(request, this);
        }

        showPlaceholderSafely();
    }

    private void resumeLoading() {
        if (request != null) {
            ImageLoader2.removeListener(request, this);
            ImageLoader2.addListener(request, this);
            // The fade rule measures from this restart, not from the first load.
            loadStartTime = SystemClock.uptimeMillis();
            ImageLoader2.decode(request, decoder);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseImage();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view that still shows its image needs no new decode.
        if (imageView.getDrawable() == null) {
            resumeLoading();
        }
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        releaseImage();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        resumeLoading();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // While a request is pending and no image is shown, every draw pass asks the loader to
        // decode it again.
        if ((imageView.getDrawable() == null) && (this.request != null)) {
            ImageLoader2.decode(this.request, decoder);
        }
    }

    private void loadRequest(ImageLoader2.ImageRequest request) {
        // Setting the same request again does nothing, so it neither flickers back to the
        // placeholder nor restarts the decode.
        if (request.equals(this.request)) {
            return;
        }

        if (this.request != null) {
            ImageLoader2.removeListener(this.request, this);
        }

        showPlaceholderSafely();

        // The field is assigned before the listener is added and the decode starts, so any
        // callback fired from here already matches.
        this.request = request;
        ImageLoader2.addListener(request, this);
        loadStartTime = SystemClock.uptimeMillis();
        ImageLoader2.decode(this.request, decoder);
    }

    public void setImageFile(File file) {
        loadRequest(ImageLoader2.fromFile(file));
    }

    public void setImageFile(File file, Rect clipping) {
        loadRequest(ImageLoader2.fromFileRegion(file, clipping));
    }

    public void setImageURL(URL url) {
        loadRequest(ImageLoader2.fromURL(url));
    }

    public void setImageResource(int resource) {
        loadRequest(ImageLoader2.fromResource(getContext(), resource));
    }

    private void showPlaceholderSafely() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showPlaceholder();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    showPlaceholder();
                }
            });
        }
    }

    private void showPlaceholder() {
        // Dropping the drawable, not just hiding the view, is the sign that getImageDrawable,
        // onDraw and onAttachedToWindow use to tell that no image is loaded.
        imageView.setVisibility(View.GONE);
        imageView.setImageDrawable(null);
        placeholderView.setAlpha(1.0f);
        placeholderView.setVisibility(View.VISIBLE);
    }

    /**
     * The same rule as the two getters below: the loaded image's value when imageView has a
     * drawable, otherwise the placeholder's.
     */
    public Drawable getImageDrawable() {
        return (imageView.getDrawable() != null) ? imageView.getDrawable() : placeholderView.getDrawable();
    }

    public Matrix getImageMatrix() {
        return (imageView.getDrawable() != null) ? imageView.getImageMatrix() : placeholderView.getImageMatrix();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public float getImageAlpha() {
        return (imageView.getDrawable() != null) ? imageView.getAlpha() : placeholderView.getAlpha();
    }
}
