/*
 * Touch listener for the text element that turns down every gesture: canHandleGesture,
 * handleGesture and onGestureDetected all return false. As a result the text element never claims,
 * consumes or reacts to a gesture through this listener.
 */
package com.ralvavan.dp.reader.layoutelements.text;

import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.model.Constants;

/**
 * A Touch Listener for the text layout elements.
 */
public final class TextTouchListener extends LayoutElementTouchListener<LEText> {

    // Constructor
    public TextTouchListener(LEText textLayoutElement) {
        // Binds the listener to its text element through the base listener class.
        super(textLayoutElement);
    }

    @Override
    public final boolean canHandleGesture(GestureListener.GestureType gestureType, GestureListener.SwipeDirection direction) {

        // Always false.
        return false;
    }

    @Override
    public final boolean handleGesture(GestureListener.GestureType gestureType, GestureListener.SwipeDirection direction, Constants.Point localizationCoordinates) {

        // Always false.
        return false;
    }

    @Override
    public final boolean onGestureDetected(GestureListener.GestureType gestureType, GestureListener.SwipeDirection swipeDirection) {

        // Always false.
        return false;
    }
}
