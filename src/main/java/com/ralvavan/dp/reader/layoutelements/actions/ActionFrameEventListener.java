/*
 * Handles touch for an invisible action frame, where only confirmed single taps matter. The base
 * handler first decides whether the gesture applies to this element. If it does, every
 * Click-triggered action of the frame's description is dispatched. The tap counts as handled only
 * when there was at least one such action. The frame answers false to every other gesture query.
 */
package com.ralvavan.dp.reader.layoutelements.actions;

import com.ralvavan.dp.reader.engine.GestureListener.GestureType;
import com.ralvavan.dp.reader.engine.GestureListener.SwipeDirection;
import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.List;

public final class ActionFrameEventListener extends LayoutElementTouchListener<LEActionFrame> {

    public ActionFrameEventListener(LEActionFrame element) {
        super(element);
    }

    @Override
    public final boolean handleGesture(GestureType gestureType, SwipeDirection swipeDirection, Constants.Point tapPos) {
        // When the base rejects the gesture, nothing is dispatched and false is returned.
        boolean handleGesture = super.handleGesture(gestureType, swipeDirection, tapPos);
        if (handleGesture) {
            if (gestureType == GestureType.SingleTapUpConfirmed) {
                List<AveActionDescription> aveActionsList = layoutElement.getLayoutElementDescription().getAveActions(AveActionDescription.TriggerType.Click);
                for (AveActionDescription aveActionDescription : aveActionsList) {
                    layoutElement.dispatchAction(aveActionDescription);
                }
                // A tap on a frame with no Click actions returns false even though the base
                // accepted it.
                return aveActionsList.size() > 0;
            }
        }

        return false;
    }

    @Override
    public final boolean onGestureDetected(GestureType gestureType, SwipeDirection swipeDirection) {
        return false;
    }

    @Override
    public final boolean canHandleGesture(GestureType gestureType, SwipeDirection swipeDirection) {
        return false;
    }
}
