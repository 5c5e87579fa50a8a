/*
 * Bridges reader gestures to an LEAnimatedImage and its frame view. A confirmed tap plays one
 * loop, unless autoplay is set, and dispatches the Click actions. A scroll along the configured
 * axis, or a down event, becomes a synthetic ACTION_DOWN fed to the image view's onDown. Scroll
 * deltas reach the element's onScroll only when the direction matches the axis, and fling
 * velocities go straight to the image view. Direction 0 means horizontal and 1 means vertical, as
 * the inline comment says.
 */
package com.ralvavan.dp.reader.layoutelements.animatedimage;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.engine.GestureListener.GestureState;
import com.ralvavan.dp.reader.engine.GestureListener.GestureType;
import com.ralvavan.dp.reader.engine.GestureListener.SwipeDirection;
import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.List;

public final class AnimatedImageEventListener extends LayoutElementTouchListener<LEAnimatedImage> {
    public AnimatedImageEventListener(LEAnimatedImage element) {
        super(element);
    }

    @Override
    public final boolean handleGesture(GestureType gestureType, SwipeDirection swipeDirection, Constants.Point tapPos) {
        // If the base rejects the gesture, handled stays false and none of the branches below run.
        boolean handled = super.handleGesture(gestureType, swipeDirection, tapPos);
        if(handled) {

            if(gestureType == GestureType.SingleTapUpConfirmed) {
                // Autoplay elements are started by LEAnimatedImage.onStartContent, so only
                // non-autoplay ones get a single loop on tap.
                if(!layoutElement.layoutElementDescription.isAutoPlay()) {
                    layoutElement.imageView.startOneLoop();
                }
                layoutElement.notifyStarted();

                final List<AveActionDescription> aveActionsList = layoutElement.getLayoutElementDescription().getAveActions(AveActionDescription.TriggerType.Click);
                for (AveActionDescription aveActionDescription : aveActionsList) {
                    layoutElement.dispatchAction(aveActionDescription);
                }
                // The tap result depends on whether any Click action exists; the down-event
                // branches below may overwrite it.
                handled = aveActionsList.size() > 0;
            } else {
                // Any other gesture starts as unhandled; a synthetic down event below may change
                // that.
                handled = false;
            }

            // Direction 0 scrolls horizontally, 1 vertically, -7 disables scrolling
            if((gestureType == GestureType.ScrollHorizontal && layoutElement.getLayoutElementDescription().getDirection() == 0)
                    || (gestureType == GestureType.ScrollVertical && layoutElement.getLayoutElementDescription().getDirection() == 1)) {
                MotionEvent motionEvent = null;
                if(layoutElement.getLayoutElementDescription().getDirection() != -7) {
                    // No down event is sent when moving outward at an edge. At the first image, a
                    // Right swipe sends nothing; at the last image, a Left swipe sends nothing.
                    // Every other horizontal scroll sends one.
                    if(gestureType == GestureType.ScrollHorizontal && (!layoutElement.imageView.isAtFirstImage() || !swipeDirection.equals(SwipeDirection.Right)) && (!layoutElement.imageView.isAtLastImage() || !swipeDirection.equals(SwipeDirection.Left))) {
                        // Create the same touch event than Android, just change the X and Y to match the current context coordinate
                        motionEvent = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_DOWN, (float) tapPos.x, (float) tapPos.y, 1, 1, 0, 0, 0, 0, 0);
                    } else {
                        // Same edge rule vertically: a Bottom swipe at the first image or a Top
                        // swipe at the last sends nothing.
                        if(gestureType == GestureType.ScrollVertical && (!layoutElement.imageView.isAtFirstImage() || !swipeDirection.equals(SwipeDirection.Bottom)) && (!layoutElement.imageView.isAtLastImage() || !swipeDirection.equals(SwipeDirection.Top))) {
                            // Create the same touch event than Android, just change the X and Y to match the current context coordinate
                            motionEvent = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_DOWN, (float) tapPos.x, (float) tapPos.y, 1, 1, 0, 0, 0, 0, 0);
                        }
                    }
                }

                // handled becomes the view's onDown result, and the obtained event is recycled
                // back to the pool right after use.
                if(motionEvent != null) {
                    handled = layoutElement.imageView.onDown(motionEvent);
                    motionEvent.recycle();
                }
            } else {
                // An OnDown gesture forwards a down event for any direction except -7.
                if(gestureType == GestureType.OnDown && layoutElement.getLayoutElementDescription().getDirection() != -7) {
                    // Create the same touch event than Android, just change the X and Y to match the current context coordinate
                    MotionEvent motionEvent = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_DOWN, (float) tapPos.x, (float) tapPos.y, 1, 1, 0, 0, 0, 0, 0);
                    if(motionEvent != null) {
                        handled = layoutElement.imageView.onDown(motionEvent);
                        motionEvent.recycle();
                    }
                }
            }
        }

        return handled;
    }

    @Override
    public final boolean canHandleGesture(GestureListener.GestureType gestureType, GestureListener.SwipeDirection swipeDirection) {
        return false;
    }

    @Override
    public final int handleHorizontalScroll(MotionEvent event, float deltaScrollX) {
        if (layoutElement.getLayoutElementDescription().getDirection() == 0) {
            // The same event is passed as both motion events and the delta as both distances;
            // LEAnimatedImage.onScroll hands them to the image view.
            return (layoutElement.onScroll(event, event, deltaScrollX, deltaScrollX)) ? GestureState.HANDLED : GestureState.NOT_HANDLED;
        }

        return GestureState.NOT_HANDLED;
    }

    @Override
    public final int handleVerticalScroll(MotionEvent event, float deltaScrollY) {
        if (layoutElement.getLayoutElementDescription().getDirection() == 1) {
            // Vertical counterpart: only direction 1 forwards the delta, the same way.
            return (layoutElement.onScroll(event, event, deltaScrollY, deltaScrollY)) ? GestureState.HANDLED : GestureState.NOT_HANDLED;
        }

        return GestureState.NOT_HANDLED;
    }

    @Override
    public final boolean isInRange(float velocityX, float velocityY) {
        // Both motion events are null; the image view's fling result decides the answer.
        return layoutElement.imageView.onFling(null, null, velocityX, velocityY);
    }

    @Override
    public final int hitTestZone(float deltaScrollX, float deltaScrollY, float densityPixel) {
        // Never claims a zone, whatever the deltas.
        return GestureState.NOT_HANDLED;
    }

    @Override
    public final boolean onGestureDetected(GestureType gestureType, SwipeDirection swipeDirection) {
        return false;
    }
}
