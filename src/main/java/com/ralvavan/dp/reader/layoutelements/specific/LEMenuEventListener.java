/*
 * Touch listener for LEMenu that opens the menu dialog when a confirmed single tap reaches the
 * element, ignoring every other gesture.
 */
package com.ralvavan.dp.reader.layoutelements.specific;

import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.model.Constants;

public final class LEMenuEventListener extends LayoutElementTouchListener<LEMenu> {

    public LEMenuEventListener(final LEMenu layoutElement) {
        super(layoutElement);
    }

    @Override
    public final boolean onGestureDetected(GestureListener.GestureType gesture, GestureListener.SwipeDirection swipeDirection) {
        return false;
    }

    @Override
    public final boolean handleGesture(GestureListener.GestureType gesture, GestureListener.SwipeDirection direction, Constants.Point position) {
        boolean handled = super.handleGesture(gesture, direction, position);

        // Only gestures the parent already handled are considered; a confirmed single tap shows
        // the dialog, and any other gesture is reported as unhandled even if the parent accepted
        // it.
        if (handled) {
            switch (gesture) {
            case SingleTapUpConfirmed:
                layoutElement.menuDialog.show();
                break;
            default:
                handled = false;
                break;
            }
        }

        return handled;
    }
}
