/*
 * Panel holding one content view that stays GONE until shown, then slides in from a chosen side of
 * its own box and slides out when hidden. setState is the single entry point: it ignores a repeat
 * of the current state, starts a translate animation (plus a fade if asked) built by
 * createAnimation, and tells the listener at once. The hide animation sets the view GONE only when
 * it ends and the panel is still meant to be hidden. onMeasure resizes the content from the width
 * and height ratios before each measure.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * Panel that slides in from one side of its parent (the top by default) when shown and slides out when hidden.
 */
public class SlidingView extends FrameLayout {

    private static final int ANIMATION_DURATION = 300;

    /**
     * Told when the panel is shown or hidden
     */
    public interface Listener {
        void onSlidingViewStateChanged(boolean visible);
    }

    private View _contentView;

    /**
     * Values other than BOTTOM, LEFT and RIGHT slide like TOP.
     */
    private int _slidingSide = Gravity.TOP;

    private boolean _state = false;

    private Listener _listener;

    /**
     * Part of the view's width and height the content takes
     */
    private float _contentWidthRatio = 1f;

    private float _contentHeightRatio = 1f;

    public SlidingView(Context context) {
        super(context);
        // Starts GONE to match _state false, so the first setState(true) shows it.
        setVisibility(View.GONE);
    }

    public SlidingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }

    public void setContentView(View contentView) {
        if (_contentView != null) {
            removeView(_contentView);
        }
        _contentView = contentView;
        if (contentView != null) {
            addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Sets the part of the view's width and height the content takes (1 for all of it).
     */
    public void setContentSizeRatio(float widthRatio, float heightRatio) {
        _contentWidthRatio = widthRatio;
        _contentHeightRatio = heightRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (_contentView != null && _contentView.getLayoutParams() != null) {
            ViewGroup.LayoutParams params = _contentView.getLayoutParams();
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // Width 400 with ratio 0.5 gives 200; a ratio of 1 or more, or a spec of size 0, keeps
            // MATCH_PARENT. The params are changed before super.onMeasure so the child is measured
            // with them.
            params.width = _contentWidthRatio >= 1f || width == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : (int) (width * _contentWidthRatio);
            params.height = _contentHeightRatio >= 1f || height == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : (int) (height * _contentHeightRatio);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * @param slidingSide
     *            side the panel comes from: Gravity.TOP, BOTTOM, LEFT or RIGHT
     */
    public void setSlidingSide(int slidingSide) {
        _slidingSide = slidingSide;
    }

    public void setListener(Listener listener) {
        _listener = listener;
    }

    public void setState(boolean state) {
        setState(state, true);
    }

    public void setState(boolean state, boolean animate) {
        setState(state, animate, false);
    }

    /**
     * Shows or hides the panel.
     * 
     * @param state
     *            true to show it
     * @param animate
     *            true to slide it
     * @param fade
     *            true to fade it while it slides
     */
    public void setState(boolean state, boolean animate, boolean fade) {
        if (state == _state) {
            return;
        }
        _state = state;

        // Stops a slide still running, so the new one starts at once.
        clearAnimation();
        if (animate) {
            Animation animation = createAnimation(state, fade);
            if (!state) {
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation a) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation a) {
                    }

                    @Override
                    public void onAnimationEnd(Animation a) {
                        // A show that comes before the slide-out ends sets _state back to true, so
                        // the panel is not hidden under it.
                        if (!_state) {
                            setVisibility(View.GONE);
                        }
                    }
                });
            }
            // Visible even while hiding, so the slide-out can be seen; GONE comes at its end.
            setVisibility(View.VISIBLE);
            startAnimation(animation);
        }
        else {
            setVisibility(state ? View.VISIBLE : View.GONE);
        }

        // Called as soon as the state changes, not when the animation finishes.
        if (_listener != null) {
            _listener.onSlidingViewStateChanged(state);
        }
    }

    private Animation createAnimation(boolean show, boolean fade) {
        float dx = 0;
        float dy = 0;
        switch (_slidingSide) {
            case Gravity.BOTTOM:
                // Offsets are fractions of the panel's own size: 1 is one full height below its
                // place.
                dy = 1;
                break;
            case Gravity.LEFT:
                dx = -1;
                break;
            case Gravity.RIGHT:
                dx = 1;
                break;
            default:
                dy = -1;
                break;
        }

        AnimationSet set = new AnimationSet(true);
        // Showing from the top runs from y -1 (one height above) to 0; hiding runs from 0 to -1.
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, show ? dx : 0, Animation.RELATIVE_TO_SELF, show ? 0 : dx,
            Animation.RELATIVE_TO_SELF, show ? dy : 0, Animation.RELATIVE_TO_SELF, show ? 0 : dy));
        if (fade) {
            set.addAnimation(new AlphaAnimation(show ? 0f : 1f, show ? 1f : 0f));
        }
        // Set on the AnimationSet, so the slide and the fade share the 300 ms.
        set.setDuration(ANIMATION_DURATION);
        return set;
    }

    public void toggle() {
        // Always animates, with no fade.
        setState(!_state, true);
    }


    public void hide() {
        setState(false, true);
    }
}
