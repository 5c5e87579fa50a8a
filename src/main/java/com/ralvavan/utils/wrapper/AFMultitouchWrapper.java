/*
 * Turns raw two-finger MotionEvents into pinch callbacks on an OnScaleCustomListener. The caller
 * forwards each touch event to onTouchEvent, which keeps one PointerState per pointer slot in
 * mPointers and updates it from the event. A second finger going down starts a gesture with
 * onScaleBegin. Each move recomputes the focus point and a distance ratio and reports them through
 * onScaleEvent. A finger lifting while two are down ends the gesture with onScaleEnd.
 */
package com.ralvavan.utils.wrapper;

import android.graphics.Point;
import android.os.Build;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import java.util.ArrayList;

/**
 * Wrapper which allows retrieving multitouch events on a view.
 */
public class AFMultitouchWrapper
{

    /**
     * Grows on demand so that a pointer index from ACTION_POINTER_DOWN can be used directly as a
     * list position.
     */
    private final ArrayList<PointerState> mPointers = new ArrayList<PointerState>();
    private int mCurNumPointers;
    private int mMaxNumPointers;
    private boolean mCurDown;

    /**
     * Ratio of finger distance between two consecutive move events, not relative to the gesture
     * start. It persists across gestures and starts at 1.
     */
    private float mScaleFactor = 1.f;

    private OnScaleCustomListener onScaleListener;

    private float lastFocusX;
    private float lastFocusY;
    /**
     * Zero means no distance has been measured yet in the current gesture; onTouchEvent resets it
     * on each two-finger down.
     */
    private float lastDistance = 0;

    /**
     * Pre-creates slot 0 with its own VelocityTracker so the first pointer always has a state.
     */
    public AFMultitouchWrapper()
    {
        PointerState ps = new PointerState();
        ps.mVelocity = VelocityTracker.obtain();
        mPointers.add(ps);
    }

    public static class PointerState
    {
        /**
         * X and Y samples for the latest event: the historical points first, then the current one.
         * A NaN entry marks where the finger lifted.
         */
        private final ArrayList<Float> mXs = new ArrayList<Float>();
        private final ArrayList<Float> mYs = new ArrayList<Float>();
        private VelocityTracker mVelocity;
        private boolean mCurDown;
        private int mCurX;
        private int mCurY;
        private float mCurPressure;
        private float mCurSize;
    }

    public interface OnScaleCustomListener
    {
        // Called when scaling begin
        public void onScaleBegin(float touchPosition, float firstX, float firsY, Point pointerOne, Point pointerTwo);

        // Called when there is an update about the scale factor
        public void onScaleEvent(float touchPosition, float lastX, float lastY);

        // Called when scaling end
        public void onScaleEnd(float touchPosition, float focusedX, float focusedY);
    }

    public void setOnScaleCustomListener(OnScaleCustomListener listener)
    {
        this.onScaleListener = listener;
    }

    public OnScaleCustomListener getListener()
    {
        return onScaleListener;
    }

    /**
     * Below Eclair this reports a single pointer whatever the event contains. Otherwise it returns
     * the event's own count.
     */
    static int getPointerCount(MotionEvent ev)
    {
        boolean useLegacy = Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR;

        if (useLegacy)
        {
            return 1;
        }
        return ev.getPointerCount();
    }

    /**
     * Returns true only when the event carries more than one pointer. Single-touch events are left
     * untouched and return false.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean handled = false;
        int NP = event.getPointerCount();
        if (NP > 1)
        {
            int action = event.getAction();
            int NI = mPointers.size();
            if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN)
            {
                // Extracts which pointer went down from the bits packed into the action value.
                int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                // Appends fresh states until the slot at this index exists. For example, index 2
                // with a list of size 1 adds two states.
                while (NI <= index)
                {
                    PointerState ps = new PointerState();
                    ps.mVelocity = VelocityTracker.obtain();
                    mPointers.add(ps);
                    NI++;
                }
                PointerState ps = mPointers.get(index);
                // Gives the pointer a new tracker so velocity from an earlier touch is not mixed
                // in.
                ps.mVelocity = VelocityTracker.obtain();
                ps.mCurDown = true;
                if ((mPointers.size() >= 2) && (onScaleListener != null))
                {
                    // we only support 2
                    if (NP == 2)
                    {
                        // The centre uses the coordinates in this event.
                        Point center = centerSegment(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                        lastFocusX = center.x;
                        lastFocusY = center.y;
                        // Forces the first move of the new gesture to only record a distance,
                        // leaving mScaleFactor unchanged.
                        lastDistance = 0;

                        Point pointerOne = new Point((int) event.getX(0), (int) event.getY(0));
                        Point pointerTwo = new Point((int) event.getX(1), (int) event.getY(1));

                        onScaleListener.onScaleBegin(mScaleFactor, center.x, center.y, pointerOne, pointerTwo);
                    }
                }
            }

            mCurDown = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
            mCurNumPointers = mCurDown ? NP : 0;
            if (mMaxNumPointers < mCurNumPointers)
            {
                mMaxNumPointers = mCurNumPointers;
            }

            if (mPointers.size() >= 2)
            {
                // only support 2
                for (int i = 0; i < 2; i++)
                {
                    try
                    {
                        // States are looked up by pointer id but filled from event index i. Any
                        // exception here, such as an id past the list end, skips that pointer for
                        // this event.
                        PointerState ps = mPointers.get(event.getPointerId(i));
                        ps.mVelocity.addMovement(event);
                        ps.mVelocity.computeCurrentVelocity(1);
                        final int N = event.getHistorySize();
                        ps.mXs.clear();
                        ps.mYs.clear();
                        for (int j = 0; j < N; j++)
                        {
                            ps.mXs.add(event.getHistoricalX(i, j));
                            ps.mYs.add(event.getHistoricalY(i, j));
                        }
                        ps.mXs.add(event.getX(i));
                        ps.mYs.add(event.getY(i));
                        ps.mCurX = (int) event.getX(i);
                        ps.mCurY = (int) event.getY(i);
                        ps.mCurPressure = event.getPressure(i);
                        ps.mCurSize = event.getSize(i);
                    }
                    catch (Exception e)
                    {
                        e.getMessage();
                    }
                }
            }

            // Focus and distance come from list slots 0 and 1, using their truncated integer
            // positions.
            if (((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) && (mPointers.size() >= 2) && (onScaleListener != null))
            {

                float sumX = 0;
                float sumY = 0;

                for (int i = 0; i < 2; i++)
                {
                    sumX += mPointers.get(i).mCurX;
                    sumY += mPointers.get(i).mCurY;
                }

                lastFocusX = sumX / 2;
                lastFocusY = sumY / 2;

                float newDistance = distance(mPointers.get(0).mCurX, mPointers.get(0).mCurY, mPointers.get(1).mCurX, mPointers.get(1).mCurY);
                if (lastDistance != 0)
                {
                    // Example: fingers 100 px apart on the last move and 110 px now give a factor
                    // of 1.1.
                    mScaleFactor = newDistance / lastDistance;
                }

                lastDistance = newDistance;

                onScaleListener.onScaleEvent(mScaleFactor, lastFocusX, lastFocusY);

            }

            if (((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) && (mPointers.size() >= 2) && (onScaleListener != null))
            {
                // we only support 2
                if (NP == 2)
                {
                    // The lifting pointer's index is taken from the action bits, the same way as
                    // on pointer down.
                    PointerState ps = mPointers.get((action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
                    ps.mXs.add(Float.NaN);
                    ps.mYs.add(Float.NaN);
                    ps.mCurDown = false;
                    onScaleListener.onScaleEnd(mScaleFactor, lastFocusX, lastFocusY);
                }
            }

            // Any event with two or more pointers counts as handled, even when no callback fired.
            handled = true;
        }

        return handled;
    }

    /**
     * Euclidean distance; for example, (0,0) and (3,4) give 5.
     */
    public static float distance(float x1, float y1, float x2, float y2)
    {
        return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    /**
     * Midpoint truncated to integers; for example, (1,1) and (2,2) give (1,1), not (1.5,1.5).
     */
    public static Point centerSegment(float x1, float y1, float x2, float y2)
    {
        return new Point((int) ((x1 + x2) / 2), (int) ((y1 + y2) / 2));
    }
}
