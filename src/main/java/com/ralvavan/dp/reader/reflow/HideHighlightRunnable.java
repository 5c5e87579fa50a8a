/*
 * Sets the scene highlight alpha to the paint's full alpha and redraws the layout container. It
 * then starts the fade-out animator, which steps that alpha back down to zero.
 */
package com.ralvavan.dp.reader.reflow;

final class HideHighlightRunnable implements Runnable
{
    final SceneHighlighter highlighter;
    
    HideHighlightRunnable(SceneHighlighter highlighter)
    {
    	this.highlighter = highlighter;
    }
    
    @Override
    public final void run()
    {
        highlighter.layoutContainer.setSceneAlphaHighlight(highlighter.paint.getAlpha());
        highlighter.layoutContainer.invalidate();
        highlighter.fadeOutAnimator.startAnimation();
    }
}
