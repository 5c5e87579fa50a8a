/*
 * Touch listener for LESlice: once the base listener accepts a gesture, double and single taps are
 * consumed and single taps are forwarded to a running game.
 */
package com.ralvavan.dp.reader.layoutelements.slice;

import com.ralvavan.dp.reader.engine.GestureListener.GestureType;
import com.ralvavan.dp.reader.engine.GestureListener.SwipeDirection;
import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.layoutelements.slice.view.AbstractSliceGameView;
import com.ralvavan.dp.reader.model.Constants.Point;

public final class SliceEventWellListener extends LayoutElementTouchListener<LESlice> {

    public SliceEventWellListener(LESlice layoutElement) {
        super(layoutElement);
    }

    @Override
    public final boolean onGestureDetected(GestureType type, SwipeDirection direction) {
        // Returns false for every gesture; taps are handled in handleGesture.
        return false;
    }

    @Override
    public final boolean handleGesture(GestureType gestureType, SwipeDirection swipeDirection, Point positionGesture) {
        boolean handled = super.handleGesture(gestureType, swipeDirection, positionGesture);
        if (handled) {
            // Double taps are consumed without any action.
            if (gestureType.equals(GestureType.DoubleTap)) {
                handled = true;
            }
            else if (gestureType.equals(GestureType.SingleTapUp)) {
                AbstractSliceGameView gameView = layoutElement.gameView;

                // Taps reach the game only while it exists and state is PLAYING, yet are consumed
                // either way.
                if (gameView != null && layoutElement.state.equals(LESlice.GameState.PLAYING)) {

                    int[] screenloc = new int[2];
                    layoutElement.getLocationOnScreen(screenloc);
                    // A tap at (300, 500) on an element located at (100, 200) on screen becomes
                    // (200, 300).
                    Point personalPoint = new Point(positionGesture.x - screenloc[0], positionGesture.y - screenloc[1]);
                    gameView.handleTap(personalPoint);
                }
                handled = true;
            }
            else {
                // Other gestures are reported unhandled even when the base listener took them.
                handled = false;
            }
        }
        return handled;
    }

}
