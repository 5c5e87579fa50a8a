/*
 * Gives a layout fade-in and fade-out alpha animations and tracks its own visibility through them.
 * It starts GONE, becomes VISIBLE and enabled when a fade-in starts, and becomes GONE and disabled
 * when a fade-out ends. The dispatchFadeIn and dispatchFadeOut hooks run at the start of each
 * animation with true and at the end with false, for subclasses to override.
 */
package com.ralvavan.dp.reader.glasspane;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

@SuppressLint("ViewConstructor")
public class GlasspaneEffects extends GlasspaneLayout implements Animation.AnimationListener {

    /**
     * One instance of each animation is reused, and onAnimation callbacks tell them apart by
     * identity.
     */
    Animation _fadeIn, _fadeOut;

    public GlasspaneEffects(Context context) {
        super(context);
        _fadeIn = new AlphaAnimation(0, 1);
        _fadeOut = new AlphaAnimation(1,0);
        configureAnimations();
        setVisibility(GONE);
    }

    private void configureAnimations() {
        // Animation durations are in milliseconds, so each fade takes a quarter second.
        int DURATION = 250;
        _fadeIn.setDuration(DURATION);
        _fadeIn.setAnimationListener(this);
        _fadeOut.setDuration(DURATION);
        _fadeOut.setAnimationListener(this);
    }

    public void toggleVisibility() {
        // Any visibility other than GONE or VISIBLE, such as INVISIBLE, leaves the pane as it is.
        if (getVisibility() == GONE) startFadeAnimation(true);
        else if (getVisibility() == VISIBLE) startFadeAnimation(false);
    }

    public void startFadeAnimation(boolean fadeIn) {
        // A fade-in starts only from GONE. clearAnimation stops any running fade before the new
        // one begins.
        if (fadeIn && getVisibility() == GONE) {
            clearAnimation();
            startAnimation(_fadeIn);
        } else if (getVisibility() == VISIBLE) {
            clearAnimation();
            startAnimation(_fadeOut);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (animation == _fadeIn) {
            dispatchFadeIn(true);
            // Made visible when the fade starts so the alpha ramp is drawn, and enabled so it
            // receives input.
            setVisibility(VISIBLE);
            setEnabled(true);
        } else if (animation == _fadeOut) {
            // Visibility is unchanged here; the pane stays on screen until the fade-out ends.
            dispatchFadeOut(true);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == _fadeIn) {
            dispatchFadeIn(false);
        }
        if (animation == _fadeOut) {
            // Hidden and disabled before the hook runs, so subclasses see the final state in their
            // end-of-fade handling.
            setVisibility(GONE);
            setEnabled(false);
            dispatchFadeOut(false);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Both hooks are empty here; Glasspane overrides them to notify its bars.
     */
    public void dispatchFadeIn(boolean fadingIn){};

    public void dispatchFadeOut(boolean fadingOut){};
}
