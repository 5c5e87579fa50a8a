/*
 * Stacks two full-size views in a FrameLayout: the default image underneath and an AsyncImageView
 * on top, kept invisible until it receives a drawable. The anonymous subclass built in the
 * constructor routes every setImageDrawable call through onImageChanged. That method fades the
 * loaded image in, or hides it again and shows the default image when the drawable is null.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Shows a default image, then fades to the image loaded by its {@link AsyncImageView}.
 */
public class AsyncAnimImageView extends FrameLayout {

    /**
     * Milliseconds of the fade-in.
     */
    private static final int FADE_DURATION = 250;

    private final ImageView _defaultImageView;

    private final AsyncImageView _asyncImageView;

    public AsyncAnimImageView(Context context) {
        this(context, null);
    }

    public AsyncAnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        _defaultImageView = new ImageView(context);
        _defaultImageView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(_defaultImageView);

        // Overriding setImageDrawable catches every image the async view is given, however it was
        // loaded.
        _asyncImageView = new AsyncImageView(context) {
            @Override
            public void setImageDrawable(Drawable drawable) {
                super.setImageDrawable(drawable);
                onImageChanged(drawable);
            }
        };
        _asyncImageView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Starting invisible is what lets the first non-null drawable trigger the fade.
        _asyncImageView.setVisibility(View.INVISIBLE);
        addView(_asyncImageView);
    }

    public AsyncImageView getAsyncImageView() {
        return _asyncImageView;
    }

    public ImageView getDefaultImageView() {
        return _defaultImageView;
    }

    public void setDefaultImageDrawable(Drawable drawable) {
        _defaultImageView.setImageDrawable(drawable);
    }

    public void setUrl(String url) {
        _asyncImageView.setUrl(url);
    }

    public void setUrl(String url, String id, boolean isLocal) {
        _asyncImageView.setUrl(url, id, isLocal);
    }

    /**
     * The loaded image fades in over the default one; without image the default one is shown.
     */
    private void onImageChanged(Drawable drawable) {
        if (_asyncImageView == null) {
            // called while the image view is built
            return;
        }
        if (drawable == null) {
            // Stops a fade still in progress before hiding the view.
            _asyncImageView.clearAnimation();
            _asyncImageView.setVisibility(View.INVISIBLE);
            _defaultImageView.setVisibility(View.VISIBLE);
        }
        else if (_asyncImageView.getVisibility() != View.VISIBLE) {
            // Only the change from invisible to visible fades; a new image replacing one already
            // shown appears at once.
            _asyncImageView.setVisibility(View.VISIBLE);
            // Alpha goes from 0 to 1 over FADE_DURATION, 250 ms.
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(FADE_DURATION);
            _asyncImageView.startAnimation(fadeIn);
        }
    }
}
