/*
 * Drives a fading highlight over scene rectangles in a layout container. Two animators share this
 * object as their listener: fade-in runs from zero to the paint's alpha and fade-out runs back,
 * both over 300. Each step's value is pushed into the container's highlight alpha, and the
 * container is redrawn. The rect lists, touch fields and handler hold shared state for the
 * highlight runnables.
 */
package com.ralvavan.dp.reader.reflow;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.SafeHandler;

import java.util.ArrayList;
import java.util.List;

public final class SceneHighlighter implements AnimationMultiple.AnimationMultipleListener {

    List<Constants.Rect> absoluteRects;
    
    List<Constants.Rect> visibleRects;
    
    Handler handler;
    
    Runnable hideRunnable; 
    
    boolean highlightAll;

    boolean touchInHighlight;
    

    Constants.Rect touchedRect;
    
    Paint paint;
    

    AnimationMultiple fadeInAnimator;
    AnimationMultiple fadeOutAnimator;
    
    public boolean enabled;

    Constants.Point touchPoint;
    /**
     * Must be assigned before either animator runs, because the listener and both runnables
     * dereference it.
     */
    LayoutContainer layoutContainer;


    public SceneHighlighter() 
    {
        absoluteRects = new ArrayList<Constants.Rect>();
        visibleRects = new ArrayList<Constants.Rect>();
        handler = SafeHandler.getInstance().createHandler();
        highlightAll = false;
        enabled = true;
        
        touchedRect = new Constants.Rect();
        paint = new Paint();
        // In #AARRGGBB form the first hex pair is the alpha, so paint.getAlpha() returns 0x66,
        // which is 102.
        paint.setColor(Color.parseColor("#666666FA"));
        
        // Both animators read the alpha now, so changing the paint colour later does not change
        // their range.
        fadeInAnimator = new AnimationMultiple(0, paint.getAlpha(), 300);
        fadeInAnimator.addAnimationMultipleListener(this);
        fadeOutAnimator = new AnimationMultiple(paint.getAlpha(), 0, 300);
        fadeOutAnimator.addAnimationMultipleListener(this);
    }

	@Override
	public final void onAnimationMultipleChanged(Object source, float[] values) {
	    // The source is not checked, since both animators feed the same alpha; values[0] is
	    // truncated, so 101.9 becomes 101.
	    layoutContainer.setSceneAlphaHighlight((int)values[0]);
	    layoutContainer.invalidate();
	}

	@Override
	public final void onAnimationMultipleEnded(Object source) {}

	@Override
	public final void onAnimationMultipleStarted(Object source) {}

	@Override
	public final void onAnimationMultipleStopped(Object source) {}

}
