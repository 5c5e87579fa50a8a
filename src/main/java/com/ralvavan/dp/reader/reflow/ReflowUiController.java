/*
 * Creates and holds the reflow popup, the subtitle bar and the button menu bar, all built from the
 * same activity and reader view, and offers small methods that change them. ReflowReaderController
 * writes the popup's position and arrows directly through overlay and sets its title with
 * setTitle.
 */
package com.ralvavan.dp.reader.reflow;

import android.view.View;
import android.view.animation.AlphaAnimation;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.utils.DisplayStateType;

public final class ReflowUiController
{

    /** The text popup overlay. */
    public ReflowPopup overlay;
    
    /** The reflow bar showing the subtitle. */
    private ReflowBar reflowBar;
    
    /** The reflow button menu bar. */
    public ReflowButtonMenuBar buttonMenuBar;
    
    ReflowButtonMenuBar.ReaderBarManager menuListener;

    private AVEDocument document;

    private ReaderActivity activity;

    private ReaderView readerView;
    
    public ReflowUiController(ReaderActivity activity, ReaderView readerView, AVEDocument document, ReflowButtonMenuBar.ReaderBarManager menuListener)
    {
        this.activity = activity;
        this.readerView = readerView;
        this.menuListener = menuListener;
        this.document = document;
        this.overlay = new ReflowPopup(activity, readerView);
        this.reflowBar = new ReflowBar(activity, readerView);
        this.buttonMenuBar = new ReflowButtonMenuBar(activity, readerView, this);
    }
    
    /**
     * Showing swaps the action button for the progress view and posts progressRunnable after 1000
     * ms; hiding swaps them back and removes any pending run of it.
     */
    public void setOverlayVisible(boolean visible) {
        ReflowPopup overlay = this.overlay;
        if (visible) {
            overlay.actionButton.setVisibility(View.GONE);
            overlay.progressView.setVisibility(View.VISIBLE);
            new Thread(new ProgressRunnable(overlay));
            overlay.handler.postDelayed(overlay.progressRunnable, 1000L);
        } else {
            overlay.progressView.setVisibility(View.INVISIBLE);
            overlay.actionButton.setVisibility(View.VISIBLE);
            overlay.handler.removeCallbacks(overlay.progressRunnable);
        }
    }

    public void setTitle(String title) {
        this.overlay.titleView.setText(title);
    }
    
    public void setSubtitle(String subtitle) {
        this.reflowBar.textSwitcher.setText(subtitle);
    }
    
    public void setHintVisible(boolean visible) {
        ReflowBar reflowBar = this.reflowBar;
        if (visible) {
            // The fade-in runs only when the bar is not already shown, so repeated calls do not
            // restart it.
            if (!reflowBar.bar.isShown()) {
                reflowBar.bar.setVisibility(View.VISIBLE);
                View barView = reflowBar.bar;
                reflowBar.fadeInAnimation = new AlphaAnimation(0.0F, 1.0F);
                reflowBar.fadeInAnimation.setDuration(300L);
                barView.setAnimation(reflowBar.fadeInAnimation);
            }
        } else {
            reflowBar.hide();
        }
    }
    
    /**
     * Both menu methods pass the display state on to the button menu bar.
     */
    public void hideButtonMenu(DisplayStateType displayStateType)
    {
        buttonMenuBar.hideBrowserBar(displayStateType);
    }
    
    public void showButtonMenu(DisplayStateType displayStateType)
    {
        buttonMenuBar.showBrowserBar(displayStateType);
    }
}
