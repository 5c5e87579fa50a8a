/*
 * Resets the scene highlight alpha to zero and redraws the layout container. It then starts the
 * fade-in animator, which raises that alpha to the paint's alpha.
 */
package com.ralvavan.dp.reader.reflow;

final class ShowHighlightRunnable implements Runnable
{
    final SceneHighlighter highlighter;
    
    ShowHighlightRunnable(SceneHighlighter highlighter)
    {
    	this.highlighter = highlighter;
    }
    
    public final void run()
    {
        highlighter.layoutContainer.setSceneAlphaHighlight(0);
        highlighter.layoutContainer.invalidate();
        highlighter.fadeInAnimator.startAnimation();
    }
}
