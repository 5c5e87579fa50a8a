/*
 * Base gesture listener for a layout element. It accepts a point only inside the element's screen
 * rectangle, and only while the element is interactive, shown and not blocking gestures. On a
 * single tap it runs the element's tap actions while the execution count allows. The other
 * GestureListener hooks report no handling, leaving subclasses to override them.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.model.Constants;

public abstract class LayoutElementTouchListener<T extends LayoutElement<?>> implements GestureListener {

    public T layoutElement;

    public LayoutElementTouchListener(T layoutElement) {
        this.layoutElement = layoutElement;
    }


    /**
     * layoutElement is checked first so the later calls never run on null; the method is final, so
     * subclasses cannot change the hit test.
     */
    @Override
    public final boolean isPointValid(Constants.Point point) {
        return layoutElement != null
                && layoutElement.getRectInScreenPhone().contains(point)
                && layoutElement.getLayoutElementDescription().isUserInteractionEnable()
                && layoutElement.isShown()
                && !layoutElement.blockGesture;
    }

    @Override
    public boolean handleGesture(GestureType gestureType, SwipeDirection swipeDirection, Constants.Point point) {
        boolean toReturn = false;

        // Any gesture at a valid point is reported as handled, even when no action runs.
        if (isPointValid(point)) {
            if (gestureType.equals(GestureType.SingleTapUp)) {
                // Actions fire only while the remaining count is positive and the list is
                // non-empty; numberOfExecutions is decremented after each dispatch.
                if (layoutElement.getNumberOfTimesOnTapActionsShouldBeExecuted() > 0
                        && !layoutElement.getOnTapActions().isEmpty()) {
                    layoutElement.dispatchActions(layoutElement.getOnTapActions());
                    layoutElement.numberOfExecutions--;
                }
            }
            toReturn = true;
        }
        return toReturn;
    }

    /**
     * This default, like the scroll, hit-test and range hooks below, claims nothing; subclasses
     * override what they support.
     */
    @Override
    public boolean canHandleGesture(GestureType gestureType, SwipeDirection swipeDirection) {
        return false;
    }

    @Override
    public int hitTestZone(float px, float py, float deviceScale) {
        return GestureState.NONE;
    }

    @Override
    public int handleHorizontalScroll(MotionEvent event, float deviceScale) {
        return GestureState.NONE;
    }

    @Override
    public int handleVerticalScroll(MotionEvent event, float deviceScale) {
        return GestureState.NONE;
    }

    @Override
    public boolean isInRange(float px, float py) {
        return false;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("(").append(getClass());
        str.append(", LEid: ").append(layoutElement.getLayoutElementDescription().getID());
        str.append(")");
        return str.toString();
    }
}
