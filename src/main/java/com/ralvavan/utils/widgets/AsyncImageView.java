package com.ralvavan.utils.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * {@link com.github.garlatro.dwiinaar.bitmapmanager.AsyncImageView} for covers: the image sits at the bottom of the
 * view unless {@link #setEnableFitBottom(boolean)} says otherwise.
 */
public class AsyncImageView extends com.github.garlatro.dwiinaar.bitmapmanager.AsyncImageView {

    public AsyncImageView(Context context) {
        super(context);
        // Both constructors set it, so every instance places its image at the bottom.
        setEnableFitBottom(true);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEnableFitBottom(true);
    }
}
