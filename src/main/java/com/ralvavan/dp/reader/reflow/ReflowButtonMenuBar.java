/*
 * Builds a small toggle button and adds it, hidden, to the reader view. The button is a
 * FrameLayout holding an open image and a close image stacked on each other. A click reads which
 * image is visible. If the open image shows, showBrowserBar slides the button down by the menu bar
 * height, shows the reader UI and hides the hint; otherwise hideBrowserBar slides it back up. Each
 * slide ends by moving the button with its top margin and swapping the visible image, and that
 * image is the state the next click reads. enableButton must be called with true before the button
 * can be clicked.
 */
package com.ralvavan.dp.reader.reflow;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ResourceIds;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.utils.DisplayStateType;

/**
 * Class used to create reflow button menu
 */
public class ReflowButtonMenuBar
{
    private ImageView _openMenuBrowseBar;

    private ImageView _closeMenuBrowseBar;

    /**
     * Replaced by a new animation on every show or hide; only the latest one is kept.
     */
    private TranslateAnimation translateAnimation;

    private FrameLayout _menuBarButton;

    private ReaderBarManager _readerBarManager;

    private ReflowUiController _reflowManager;

    private ReaderActivity _controller;

    private ReaderView _readerView;

    /**
     * Supplies the bar height, used both as the slide distance and as the button's resting top
     * margin, and shows or hides the reader UI.
     */
    public interface ReaderBarManager
    {
        void setReaderUIVisibility(boolean isVisible);

        int getMenuBarHeight();

    }

    public ReflowButtonMenuBar(ReaderActivity controller, ReaderView readerView, ReflowUiController rUc)
    {
        _controller = controller;
        _readerView = readerView;
        _reflowManager = rUc;
        // The manager is taken from the controller's menuListener, so the controller must carry
        // one before this bar is built.
        _readerBarManager = rUc.menuListener;
        // Runs after the reader view is stored, because the build ends by adding the button to
        // that view.
        buildMenuBarButton();
    }

    private void buildMenuBarButton()
    {
        // Button to open the menu
        _openMenuBrowseBar = new ImageView(_controller);
        _openMenuBrowseBar.setImageResource(ResourceIds.DrawableIds.afdpreader_reflow_open_browser_bar);
        _openMenuBrowseBar.setScaleType(ScaleType.FIT_CENTER);
        // Both images fill the same frame with no gravity, so they overlap and only their
        // visibility decides which one is seen.
        _openMenuBrowseBar.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0));

        // Button to close the menu
        _closeMenuBrowseBar = new ImageView(_controller);
        _closeMenuBrowseBar.setImageResource(ResourceIds.DrawableIds.afdpreader_reflow_close_browser_bar);
        _closeMenuBrowseBar.setScaleType(ScaleType.FIT_CENTER);
        _closeMenuBrowseBar.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0));
        // The close image starts INVISIBLE, so the first click finds the open image shown and
        // takes the show path.
        _closeMenuBrowseBar.setVisibility(View.INVISIBLE);

        // Button frame layout, used for animations
        _menuBarButton = new FrameLayout(_controller);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0);
        // The 20-pixel left margin with no top margin is the resting position after a hide; the
        // hide's end listener restores exactly these values.
        layoutParams.setMargins(20, 0, 0, 0);
        _menuBarButton.setLayoutParams(layoutParams);
        _menuBarButton.addView(_openMenuBrowseBar);
        _menuBarButton.addView(_closeMenuBrowseBar);

        _menuBarButton.setOnClickListener(new OnClickListener()
            {
                public final void onClick(View v)
                {
                    // An open image on screen means the bar is hidden, so the click shows it.
                    // Otherwise the click hides it and passes ADDING, which also hides the reader
                    // UI.
                    if (_openMenuBrowseBar.isShown())
                    {
                        showBrowserBar(DisplayStateType.REMOVED);
                    }
                    else
                    {
                        hideBrowserBar(DisplayStateType.ADDING);
                    }
                }
            });

        // The button starts GONE; nothing can be clicked until enableButton(true).
        _menuBarButton.setVisibility(View.GONE);

        _readerView.addView(_menuBarButton);
    }

    /**
	 * Hide browser bar menu
	 */
    public void hideBrowserBar(DisplayStateType animType)
    {
        // Only ADDING also hides the reader UI; any other type only slides the button back up.
        if (animType == DisplayStateType.ADDING)
        {
            _readerBarManager.setReaderUIVisibility(false);
        }
        // hide the menu button
        if (_menuBarButton != null)
        {
            // The slide is relative to where the button sits. With a bar height of 60, the button
            // rests at top margin 60 and moves 60 up to the top. The end listener then sets the
            // margin to 0, so the layout matches where the button was drawn.
            translateAnimation = new TranslateAnimation(0, 0, 0, -_readerBarManager.getMenuBarHeight());

            translateAnimation.setDuration(100);
            translateAnimation.setFillEnabled(true);
            _menuBarButton.startAnimation(translateAnimation);

            // The image swap happens only when the 100 ms slide ends. Until then a click still
            // reads the old state.
            _menuBarButton.getAnimation().setAnimationListener(new AnimationListener()
                {
                    public void onAnimationStart(Animation animation)
                    {
                    }

                    public void onAnimationRepeat(Animation animation)
                    {
                    }

                    public void onAnimationEnd(Animation animation)
                    {
                        LayoutParams layoutParams = (LayoutParams)_menuBarButton.getLayoutParams();
                        layoutParams.setMargins(20, 0, 0, 0);

                        _menuBarButton.setLayoutParams(layoutParams);
                        _closeMenuBrowseBar.setVisibility(View.INVISIBLE);
                        _openMenuBrowseBar.setVisibility(View.VISIBLE);
                    }
                });
        }
    }

    /**
	 * Show browser bar menu
	 */
    public void showBrowserBar(DisplayStateType animType)
    {
        if (_menuBarButton != null)
        {
            // Showing always asks for the reader UI and hides the hint, whatever animType is
            // passed.
            _readerBarManager.setReaderUIVisibility(true);
            _reflowManager.setHintVisible(false);
            // show the menu button
            translateAnimation = new TranslateAnimation(0, 0, 0, _readerBarManager.getMenuBarHeight());

            translateAnimation.setDuration(100);
            translateAnimation.setFillEnabled(true);
            _menuBarButton.startAnimation(translateAnimation);

            _menuBarButton.getAnimation().setAnimationListener(new AnimationListener()
                {
                    public void onAnimationStart(Animation animation)
                    {
                    }

                    public void onAnimationRepeat(Animation animation)
                    {
                    }

                    public void onAnimationEnd(Animation animation)
                    {
                        LayoutParams layoutParams = (LayoutParams)_menuBarButton.getLayoutParams();
                        // A top margin equal to the bar height leaves the button just below the
                        // bar; a later hide slides it up by the same height.
                        layoutParams.setMargins(20, _readerBarManager.getMenuBarHeight(), 0, 0);

                        _menuBarButton.setLayoutParams(layoutParams);
                        _openMenuBrowseBar.setVisibility(View.INVISIBLE);
                        _closeMenuBrowseBar.setVisibility(View.VISIBLE);
                    }
                });
        }

    }

    /**
	 * Enable/disable the browser button and all its children
	 */
    public void enableButton(boolean enable)
    {
        // GONE rather than INVISIBLE, so a disabled button takes no space in the reader view.
        if (enable)
        {
            _menuBarButton.setVisibility(View.VISIBLE);
        }
        else
        {
            _menuBarButton.setVisibility(View.GONE);
        }
    }
}
