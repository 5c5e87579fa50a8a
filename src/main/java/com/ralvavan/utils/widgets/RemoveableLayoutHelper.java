package com.ralvavan.utils.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.ralvavan.utils.DisplayStateType;

/**
 * Appear and disappear animations of the removeable layouts: the layout fades in once attached to a parent, and
 * fades out before it leaves its parent. Keeps the {@link DisplayStateType} of the layout.
 */
class RemoveableLayoutHelper {

    /**
     * Length in milliseconds of both the fade-in and the fade-out.
     */
    static final int ANIMATION_DURATION = 300;

    private final ViewGroup _layout;

    /**
     * Starts REMOVED. The state only changes through the attach and detach calls, the animation
     * ends or setDisplayStateType.
     */
    private DisplayStateType _displayStateType = DisplayStateType.REMOVED;

    private OnAnimationEndListener _onAnimationEnd;

    RemoveableLayoutHelper(ViewGroup layout) {
        _layout = layout;
    }

    DisplayStateType getDisplayStateType() {
        return _displayStateType;
    }

    void setDisplayStateType(DisplayStateType displayStateType) {
        _displayStateType = displayStateType;
    }

    void setOnAnimationEnd(OnAnimationEndListener listener) {
        _onAnimationEnd = listener;
    }

    /**
     * Called once the layout is attached: starts the appear animation.
     */
    void onAttached() {
        _displayStateType = DisplayStateType.ADDING;
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(ANIMATION_DURATION);
        animation.setAnimationListener(new AnimationEnd() {
            @Override
            public void onAnimationEnd(Animation a) {
                // Only an appear that no disappear has replaced moves to ADDED and tells the
                // listener.
                if (_displayStateType == DisplayStateType.ADDING) {
                    _displayStateType = DisplayStateType.ADDED;
                    if (_onAnimationEnd != null) {
                        _onAnimationEnd.onFinishedAppear(_layout);
                    }
                }
            }
        });
        _layout.startAnimation(animation);
    }

    /**
     * Called once the layout is detached from its window.
     */
    void onDetached() {
        _displayStateType = DisplayStateType.REMOVED;
    }

    /**
     * Adds the layout to the parent, or lets it appear again if it is disappearing from it.
     */
    void display(ViewGroup parent) {
        // Still a child of this parent, so no attach callback will come: the appear is restarted
        // here. Its ADDING state makes the pending removal step back.
        if (_layout.getParent() == parent && _displayStateType == DisplayStateType.REMOVING) {
            _layout.clearAnimation();
            onAttached();
        }
        else if (_layout.getParent() != parent) {
            if (_layout.getParent() instanceof ViewGroup) {
                ((ViewGroup) _layout.getParent()).removeView(_layout);
            }
            parent.addView(_layout);
        }
    }

    /**
     * @return true while the layout appears or disappears
     */
    boolean isBeingAnimated() {
        return _displayStateType == DisplayStateType.ADDING || _displayStateType == DisplayStateType.REMOVING;
    }

    /**
     * Lets the layout appear again while it stays in its parent.
     */
    void displayWithAnimation() {
        // Without a parent there is nothing to show, and the state is left as it is.
        if (_layout.getParent() != null) {
            _layout.clearAnimation();
            onAttached();
        }
    }

    /**
     * Called once the layout is attached without its appear animation.
     */
    void onAttachedWithoutAnimation() {
        // No animation runs, so the state goes straight to ADDED and the listener is not called.
        _displayStateType = DisplayStateType.ADDED;
    }

    /**
     * Lets the layout disappear, then removes it from its parent.
     */
    void removeFromParentView() {
        // Ignores repeat calls so a fade-out already running is not restarted.
        if (_displayStateType == DisplayStateType.REMOVING) {
            return;
        }
        forceHide();
    }

    /**
     * Lets the layout disappear and removes it from its parent, whatever it is doing.
     */
    void forceHide() {
        // Nothing to fade without a parent, so the layout is only marked REMOVED.
        if (_layout.getParent() == null) {
            _displayStateType = DisplayStateType.REMOVED;
            return;
        }
        _layout.clearAnimation();
        _displayStateType = DisplayStateType.REMOVING;
        Animation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(ANIMATION_DURATION);
        // Keeps the layout transparent after the fade ends until the removal step runs, so it does
        // not flash back to full opacity.
        animation.setFillAfter(true);
        animation.setAnimationListener(new AnimationEnd() {
            @Override
            public void onAnimationEnd(Animation a) {
                // The view is removed after the animation pass that is calling us
                _layout.post(new Runnable() {
                    @Override
                    public void run() {
                        // display, displayWithAnimation or a detach during the fade changes the
                        // state, and the removal is then dropped.
                        if (_displayStateType != DisplayStateType.REMOVING) {
                            return;
                        }
                        // Drops the kept transparency so the layout is opaque if it is added
                        // again.
                        _layout.clearAnimation();
                        if (_layout.getParent() instanceof ViewGroup) {
                            ((ViewGroup) _layout.getParent()).removeView(_layout);
                        }
                        _displayStateType = DisplayStateType.REMOVED;
                        if (_onAnimationEnd != null) {
                            _onAnimationEnd.onFinishedDisappear(_layout);
                        }
                    }
                });
            }
        });
        _layout.startAnimation(animation);
    }

    void toggleVisibility(ViewGroup parent) {
        // ADDED or ADDING hides. REMOVING or REMOVED displays, which also reverses a fade-out into
        // the same parent.
        if (_displayStateType == DisplayStateType.ADDED || _displayStateType == DisplayStateType.ADDING) {
            removeFromParentView();
        }
        else {
            display(parent);
        }
    }

    private abstract static class AnimationEnd implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

}
