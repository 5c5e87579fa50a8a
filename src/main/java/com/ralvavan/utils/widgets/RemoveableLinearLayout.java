package com.ralvavan.utils.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.utils.DisplayStateType;

/**
 * LinearLayout that fades in when added to its parent and fades out before it is removed from it.
 */
public class RemoveableLinearLayout extends LinearLayout {

    private final RemoveableLayoutHelper _helper = new RemoveableLayoutHelper(this);

    public RemoveableLinearLayout(Context context) {
        super(context);
    }

    public RemoveableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach to a window sets ADDING and fades the layout in again from transparent.
        _helper.onAttached();
    }

    /**
     * Attaches the layout without its appear animation: for subclasses replacing {@link #onAttachedToWindow()}.
     */
    protected void superclassOnAttachedToWindow() {
        // Calls LinearLayout's attach, then marks the layout ADDED directly, with no fade-in and
        // no listener call.
        super.onAttachedToWindow();
        _helper.onAttachedWithoutAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detach forces REMOVED. A fade-out that is pending then leaves the parent alone and does
        // not call onFinishedDisappear.
        _helper.onDetached();
    }

    public DisplayStateType getDisplayStateType() {
        return _helper.getDisplayStateType();
    }

    public void setDisplayStateType(DisplayStateType displayStateType) {
        _helper.setDisplayStateType(displayStateType);
    }

    public void setOnAnimationEnd(OnAnimationEndListener listener) {
        _helper.setOnAnimationEnd(listener);
    }

    /**
     * Adds the layout to the parent; it fades in.
     */
    public void display(ViewGroup parent) {
        _helper.display(parent);
    }

    /**
     * Fades the layout out and removes it from its parent.
     */
    public void hide() {
        // Same as removeFromParentView. Calling it again while fading out does nothing, unlike
        // forceHide, which restarts the fade.
        _helper.removeFromParentView();
    }

    public void removeFromParentView() {
        _helper.removeFromParentView();
    }

    public void forceHide() {
        _helper.forceHide();
    }

    /**
     * Lets the layout appear again while it stays in its parent.
     */
    public void displayWithAnimation() {
        _helper.displayWithAnimation();
    }

    public boolean isBeingAnimated() {
        return _helper.isBeingAnimated();
    }

    public void toggleVisibility(ViewGroup parent) {
        _helper.toggleVisibility(parent);
    }
}
