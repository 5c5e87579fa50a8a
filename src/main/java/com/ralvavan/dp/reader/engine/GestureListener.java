package com.ralvavan.dp.reader.engine;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.model.Constants;

/**
 * Callbacks used by the reader to map touch events onto gestures and to decide whether a gesture
 * is handled.
 */
public interface GestureListener
{

    public int handleHorizontalScroll(MotionEvent event, float padding);

    public boolean isInRange(float x, float y);

    public boolean canHandleGesture(GestureType type, SwipeDirection direction);

    public boolean handleGesture(GestureType type, SwipeDirection direction, Constants.Point point);

    public boolean isPointValid(Constants.Point point);

    public boolean onGestureDetected(GestureType gestureType, SwipeDirection swipeDirection);

    public int hitTestZone(float point, float padding, float width);

    public int handleVerticalScroll(MotionEvent event, float value);

    public static enum GestureType
    {
        Scale, ScrollHorizontal, ScrollVertical, Fling,
        SingleTapUp, SingleTapUpConfirmed, TouchUp,
        DoubleTap, OnDown, LongPress
    }

    public static enum SwipeDirection
    {
        /**
         * Front and Back sit beside the four planar directions, and None means no swipe direction.
         */
        Left, Right, Bottom, Top, Front, Back, None
    }

    public static final class GestureState
    {

        /**
         * Named counts one to three; the private array lists all three values.
         */
        public final static int one = 1, two = 2, three = 3;

        /**
         * Answers of the hit tests: a captured touch is handled, a passed one goes on to the next
         * receiver as when a limit is reached.
         */
        public final static int NONE = 0, HANDLED = 1, NOT_HANDLED = -1, LIMIT_REACHED = 2, DEFAULT = 3;
        public final static int CAPTURE = HANDLED, PASS = LIMIT_REACHED;

        /**
         * States of a pager's touch handling.
         */
        public final static int ACTIVE = 4, SETTLING = 5;

        private static final int[] all =
        {
                one, two, three
        };

        protected GestureState()
        {
            // no op
        }
    }
}
