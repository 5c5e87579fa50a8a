package com.ralvavan.utils.drawable;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;

/**
 * An {@link AnimationDrawable} subclass, which can be manually controlled outside.
 */
public class AnimatedImageDrawable extends AnimationDrawable
{
    /**
     * Set by run() just before super.run(); the next selectDrawable call then ignores its index,
     * uses _currentFrame and clears this flag.
     */
    private boolean _isLoopAnimationRunning = false;
    /**
     * -1 until a frame is selected, so the first run() advances to (-1 + 1) % n = 0.
     */
    private int _currentFrame = -1;

    // ------------------------------------------------------------------------
    //
    //               CALLBACK
    //
    // ------------------------------------------------------------------------
    private AnimatedDrawableListener _animationListener;

    /**
     * Returns the listener for both callbacks, not only the finish event.
     */
    public AnimatedDrawableListener getAnimationFinishListener()
    {
        return _animationListener;
    }

    /**
     * AnimatedImageDrawable listener.
     */
    public static interface AnimatedDrawableListener
    {
        /**
         * Callback to say when a drawable is selected.
         *
         * @param index the drawable index
         */
        void onDrawableSelected(int index);

        /**
         * Callback to say when the whole animation has finished.
         */
        void onAnimationFinished();
    }

    public void setAnimatedDrawableListener(AnimatedDrawableListener animationListener)
    {
        _animationListener = animationListener;
    }

    // ------------------------------------------------------------------------
    //
    //            ABSTRACT METHODS OF ANIMATIONDRAWABLE
    //
    // ------------------------------------------------------------------------

    @Override
    public boolean selectDrawable(int index)
    {
        // Manual selections record the index. A call coming from run() is redirected to the frame
        // computed there.
        if (!_isLoopAnimationRunning)
            _currentFrame = index;
        else
        {
            index = _currentFrame;
            _isLoopAnimationRunning = false;
        }

        final boolean selectDrawable = super.selectDrawable(index);

        // Reports the index actually shown, which may differ from the one passed in.
        if (_animationListener != null)
            _animationListener.onDrawableSelected(index);

        return selectDrawable;
    }

    @Override
    public void run()
    {
        _isLoopAnimationRunning = true;

        final int nbFrames = getNumberOfFrames();
        if (nbFrames > 0)
        {
            // Wraps around, e.g. with 4 frames, 3 becomes 0.
            _currentFrame = (_currentFrame + 1) % nbFrames;
            // A wrap to 0 on a one-shot animation means the last frame was already shown. The
            // listener is told, the last frame is kept, and super.run() is skipped so no further
            // frame is scheduled.
            if (_currentFrame == 0 && isOneShot())
            {
                if(_animationListener != null)
                    _animationListener.onAnimationFinished();
                _currentFrame = nbFrames -1;
                _isLoopAnimationRunning = false;
            }
            else
                super.run();
        }

    }

    /**
     * Allow manuall select the next frame.
     * If the animation is {@link oneShot} and the drawable is the last of the list, it can't change.
     *
     * @return Return if success or not
     */
    public boolean SelectNextFrame()
    {
        boolean success = true;
        // Needs at least one frame; with none the modulo throws ArithmeticException.
        int nextFrame = (_currentFrame + 1) % getNumberOfFrames();
        if (nextFrame == 0 && isOneShot())
        {
            success = false;
        }
        else
        {
            selectDrawable(nextFrame);
        }
        // Stays true even if selectDrawable reports no change.
        return success;
    }

    /**
     * Allow manuall select the previous frame.
     * If the animation is {@link oneShot} and the drawable is the first of the list, it can't change.
     *
     * @return Return if success or not
     */
    public boolean selectPreviousFrame()
    {
        boolean success = true;
        int nextFrame;
        // Going back from frame 0 (or from -1) wraps to the last frame.
        if ((_currentFrame - 1) < 0)
        {
            nextFrame = getNumberOfFrames() - 1;
        }
        else
        {
            nextFrame = _currentFrame - 1;
        }
        // Only a wrap gives nextFrame >= _currentFrame, so one-shot animations refuse it. A single
        // frame always gives 0 >= 0 and is refused.
        if (nextFrame >= _currentFrame && isOneShot())
        {
            success = false;
        }
        else
        {
            selectDrawable(nextFrame);
        }
        return success;
    }

    /**
     * Getter to know the current frame.
     *
     * @return Returns the current frame
     */
    public int getCurrentFrame()
    {
        return _currentFrame;
    }

    /**
     * Setter to set the current frame.
     *
     * @param curFrame the current frame
     */
    public void setCurFrame(int curFrame)
    {
        // Does not select a drawable; it only sets where run() and SelectNextFrame continue from.
        _currentFrame = curFrame;
    }

    /**
     * Method to set the fade duration value regarding the Android OS version.
     *
     * @param duration the fade value in milliseconds
     */
    @SuppressLint("NewApi")
    public void setFadeDuration(int duration)
    {
        // Enter and exit fade durations only exist from API 11, so older versions ignore the
        // value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            setEnterFadeDuration(duration);
            setExitFadeDuration(duration);
        }
    }
}
