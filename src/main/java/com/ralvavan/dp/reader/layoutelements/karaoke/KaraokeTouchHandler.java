package com.ralvavan.dp.reader.layoutelements.karaoke;

import android.graphics.Point;

import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.layoutelements.sublayout.SubLayoutGestureHandler;
import com.ralvavan.dp.reader.model.Constants;

/**
 * KaraokeTouchHandler responsible for manage touch events on katoke.
 */
public final class KaraokeTouchHandler extends SubLayoutGestureHandler {
    // Buffer used for conversion
    private Point touchPoint = new Point();

    // Buffer used to store the screen coordinate of the le karaoke
    private int[] screenLocation = new int[2];

    public KaraokeTouchHandler(final LESubLayout layoutElement) {
        super(layoutElement);
    }

    @Override
    public final boolean handleGesture(GestureListener.GestureType pGestureType, GestureListener.SwipeDirection pDirection, Constants.Point pPageTapPoint) {
        // Subscribers of the sublayout get the gesture first; only when none of them handles it is
        // the tap routed to a script item of the karaoke.
        boolean handled = super.handleGesture(pGestureType, pDirection, pPageTapPoint);

        // If the sublayout subscriber isn't handling the tap event
        // Treat the touch as target a script item
        if (!handled) {
            handled = super.handleGestureDefault(pGestureType, pDirection, pPageTapPoint);
            if (handled) {
                // Update the screen location
                layoutElement.getLocationOnScreen(screenLocation);

                // convert the point coordinate (screen) to local coordinate
                touchPoint.x = (int) (pPageTapPoint.x - screenLocation[0]);
                // The tap point arrives in screen coordinates, so subtracting the view's on-screen
                // origin gives view-local coordinates, e.g. tap (500, 300) on a view at (100, 50)
                // gives (400, 250).
                touchPoint.y = (int) (pPageTapPoint.y - screenLocation[1]);

                // We only support single tap
                if (pGestureType.equals(GestureListener.GestureType.SingleTapUpConfirmed)) {
                    // Delegate the handling to the script
                    ( (LEKaraoke) layoutElement).handleTap(touchPoint);
                    // Only a confirmed single tap is forwarded; any other gesture type ends up
                    // unhandled even when the default handling accepted it.
                    handled = true;
                } else {
                    handled = false;
                }
            }
        }
        return handled;
    }
}
