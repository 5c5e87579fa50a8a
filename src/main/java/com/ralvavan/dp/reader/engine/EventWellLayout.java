/*
 * A transparent FrameLayout that turns raw touches into gestures and hands each one to an ordered
 * list of GestureListener receivers. Single-pointer events go to a GestureDetector and
 * multi-pointer events to a ScaleGestureDetector, plus a ClippingGestureDetector in clipping mode.
 * Dispatch usually stops at the first receiver that reports the gesture handled. Scrolls lock onto
 * a horizontal and a vertical target that persist across onScroll calls until the finger lifts or
 * a target reports its limit. Registered GestureHandledListeners hear about every handled gesture
 * and every ended scroll or scale. One instance per Context is kept in a static map.
 */
package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.GestureListener.GestureState;
import com.ralvavan.dp.reader.engine.GestureListener.GestureType;
import com.ralvavan.dp.reader.engine.GestureListener.SwipeDirection;
import com.ralvavan.dp.reader.engine.navigation.DefaultGestureHandler;
import com.ralvavan.dp.reader.engine.navigation.FilteredGestureHandler;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.widget.pager.navigation.PagerGestureHandler;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.gesture.ClippingGestureDetector;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventWellLayout extends FrameLayout implements GestureDetector.OnDoubleTapListener,
        GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener,
        ClippingGestureDetector.OnClippingGestureListener
{
    /**
     * static members
     */
    public static final Map<Context, EventWellLayout> layoutsByContext = new HashMap<Context, EventWellLayout>();

    /**
     * Observers that notifyGestureHandled calls after a receiver accepts a gesture, and that
     * notifyGestureEnded calls when resetScrollState or onScaleEnd closes a scroll or scale.
     */
    public static interface GestureHandledListener {
        void onGestureHandled(GestureListener receiver,
                GestureType gestureType, SwipeDirection direction, Constants.Point point);

        void onGestureEnded(GestureListener receiver,
                GestureType gestureType, SwipeDirection direction);
    }

    // ------------------------------------------
    // Constants
    // ------------------------------------------

    public static final class ScrollAxis {
        /**
         * Axis picked by the latest target selection in onScroll. A LIMIT_REACHED from a target
         * only triggers reselection when it matches this axis; BOTH matches either axis.
         */
        public static final int HORIZONTAL = 1;
        public static final int VERTICAL = 2;
        public static final int BOTH = 3;
    }

    // Clipping variables
    private static boolean clippingMode = false;

    // Private variables
    // ------------------------------------------

    private GestureDetector gestureDetector;
    /**
     *  A temporary value, holding the local point being tested.
     *  may be converted to the global point (relative to screen).
     */
    private Constants.Point convertedPoint = new Constants.Point();

    // Swipe states
    private SwipeDirection horizontalState = SwipeDirection.None;
    /**
     * Direction of the current vertical swipe, set by handleVerticalScroll and returned to None by
     * resetScrollState.
     */
    private SwipeDirection verticalState = SwipeDirection.None;

    // Handle scroll laps
    private boolean scrollReset;
    /**
     * Set together with scrollReset when the active target reports LIMIT_REACHED, so the next
     * onScroll selects targets again. It is cleared when the newly selected targets differ from
     * the saved ones or are not a DefaultGestureHandler.
     */
    private boolean keepScrolling;
    /**
     * Holds one of the ScrollAxis values.
     */
    private int scrollAxis;

    // Targets of the previous scroll
    private GestureListener savedHorizontalTarget;
    /**
     * Snapshot of the targets from before a reselection, compared afterwards to detect a change of
     * target.
     */
    private GestureListener savedVerticalTarget;

    // Control the supplying of locations. if true then the location values will be offsets from
    // the screens top left corner.
    private boolean positionFromScreen;

    // Set when detaching dropped this layout from layoutsByContext, so attaching adds it back.
    private boolean removedOnDetach = false;

    // protected variables
    protected boolean skipNextIntercept = false;

    // public attributes
    // ------------------------------------------
    public boolean eventsEnabled = true;

    public Constants.Point screenPoint = new Constants.Point();
    /**
     * Buffer that getLocationOnScreen fills in convertPoint: index 0 is the view's screen x and
     * index 1 its screen y.
     */
    public int[] screenLocation = new int[2];
    /**
     * Receivers in priority order, index 0 asked first. Being copy-on-write, each loop iterates a
     * snapshot, so receivers may add or remove themselves during dispatch.
     */
    public CopyOnWriteArrayList<GestureListener> eventReceivers =
            new CopyOnWriteArrayList<GestureListener>();
    public CopyOnWriteArrayList<GestureHandledListener> gestureListeners =
            new CopyOnWriteArrayList<GestureHandledListener>();

    /**
     * public methods
     */
    public EventWellLayout(Context context)
    {
        super(context);
        // This layout implements the GestureDetector callbacks, so onDown, onScroll, onFling and
        // the tap callbacks arrive here.
        gestureDetector = new GestureDetector(context, this);
        // Without this, onDoubleTap, onDoubleTapEvent and onSingleTapConfirmed would never be
        // called.
        gestureDetector.setOnDoubleTapListener(this);

        // long press can be disabled by the reader configuration
        if(ReaderConfig.disableLongPress)
        {
        	// With long press disabled, the detector never calls onLongPress.
        	gestureDetector.setIsLongpressEnabled(false);
        }

        // Starts true so the first onScroll of a gesture selects targets.
        scrollReset = true;
        positionFromScreen = false;

        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Static method for getting the eventlayout for a given context. If a layout has previously
     * been created with the same context, that instance is returned. Otherwise a new one is
     * created.
     *
     * @param context
     * @return EventWellLayout
     */
    public static EventWellLayout getForContext(Context context)
    {
        EventWellLayout toReturn;
        // Looks up and assigns in one step. Example: a first call for a Context creates a layout
        // and stores it; a second call with the same Context returns that same object.
        if ((toReturn = layoutsByContext.get(context)) == null)
        {
            toReturn = new EventWellLayout(context);
            layoutsByContext.put(context, toReturn);
        }
        return toReturn;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Re-registers only if this layout itself was removed on detach and no other layout has
        // since claimed the Context.
        if (removedOnDetach && !layoutsByContext.containsKey(getContext()))
        {
            layoutsByContext.put(getContext(), this);
        }
        removedOnDetach = false;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Removes the entry only when it points at this layout, so a different layout registered
        // for the same Context is left in place.
        if (layoutsByContext.get(getContext()) == this)
        {
            layoutsByContext.remove(getContext());
            removedOnDetach = true;
        }
    }

    /**
     * @param eventListenerOrder The chain of classes that should receive user events. The index
     *            order is highest first.
     */
    public void setViewToReceiveEventsInOrder(List<GestureListener> eventListenerOrder)
    {
        // Copies the given list, so later changes to it do not affect dispatch. Index 0 becomes
        // the first receiver asked.
        eventReceivers = new CopyOnWriteArrayList<GestureListener>(eventListenerOrder);
    }

    /**
     * Add an eventReceiver at the front of the eventReceiver list.
     *
     * @param receiver instance of GestureListener
     */
    public final void addEventReceiver(GestureListener receiver)
    {
        if (null != receiver) {
            // Inserting at index 0 makes the new receiver the first one asked for every gesture. A
            // null receiver is ignored.
            eventReceivers.add(0, receiver);
        }
    }

    public final void removeEventReceiver(GestureListener receiver)
    {
        // Removes the first occurrence; does nothing if the receiver is absent.
        eventReceivers.remove(receiver);
    }

    private void notifyGestureHandled(GestureListener receiver, GestureType gestureType,
            SwipeDirection direction, Constants.Point point)
    {
        for (GestureHandledListener listener : gestureListeners)
        {
            listener.onGestureHandled(receiver, gestureType, direction, point);
        }
    }

    private void notifyGestureEnded(GestureListener receiver, GestureType gestureType,
            SwipeDirection direction)
    {
        for (GestureHandledListener listener : gestureListeners)
        {
            listener.onGestureEnded(receiver, gestureType, direction);
        }
    }

    /**
     * Set the behaviour of the location values to be either offsets from the views top left
     * corner(false:default), or offsets from the screen.
     *
     * @param value if true then screen values will be used
     */
    public void setPositionFromScreen(boolean value) {
        // Only affects points built by convertPoint after this call.
        positionFromScreen = value;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean result = false;
        if (eventsEnabled)
        {
            try
            {
                // Multi-touch events drive the scale detector, and also the clipping detector when
                // clipping mode is on; the two results are ORed.
                if (event.getPointerCount() > 1)
                {
                    result = scaleDetector.onTouchEvent(event);
                    if (clippingMode)
                    {
                        result |= clippingDetector.onTouchEvent(event);
                    }
                }
                else if (event.getPointerCount() == 1 )
                {
                    // The single-pointer event is processed while suppressTaps is still set, so
                    // the first single-pointer event after a pinch triggers no tap or scroll
                    // dispatch. The flag is cleared only afterwards.
                    result = gestureDetector.onTouchEvent(event);

                    if (suppressTaps) {
                        suppressTaps = false;
                    }
                }
                else
                {
                    // Reached only for an event with no pointers.
                    result = false;
                }

                // When the last finger lifts, resetScrollState first ends any scroll, while the
                // targets are still set. Touch up then goes to the horizontal target, or else the
                // vertical one. After that it goes to the remaining receivers until one handles
                // it. The targets are cleared last.
                if (event.getPointerCount() == 1 && event.getAction() == MotionEvent.ACTION_UP) {

                    resetScrollState();
                    Constants.Point point = convertPoint(event.getX(), event.getY());
                    // After a selection in onScroll both targets are usually the same receiver, so
                    // preferring the horizontal one sends it a single TouchUp.
                    if (horizontalTarget != null) {
                        if (horizontalTarget.handleGesture(GestureType.TouchUp, horizontalState, point))
                            notifyGestureHandled(horizontalTarget, GestureType.TouchUp, horizontalState, point);
                    }
                    else if (verticalTarget != null) {
                        if (verticalTarget.handleGesture(GestureType.TouchUp, verticalState, point))
                            notifyGestureHandled(verticalTarget, GestureType.TouchUp, verticalState, point);
                    }

                    for (GestureListener receiver : eventReceivers)
                    {
                        // Skips the targets, which already got TouchUp above.
                        if (null != receiver && receiver != horizontalTarget && receiver != verticalTarget) {
                            if (receiver.handleGesture(GestureType.TouchUp, SwipeDirection.None, point)) {
                                notifyGestureHandled(receiver, GestureType.TouchUp, SwipeDirection.None, point);
                                break;
                            }
                        }
                    }

                    horizontalTarget = null;
                    verticalTarget = null;
                }
            } catch (Exception e){
                // Any exception thrown by a receiver during dispatch is caught here, and the
                // method returns result as it stood before the throw.
                e.toString();
            }

        } else {
            // With events disabled nothing is dispatched, but pending tap suppression and any
            // scroll in progress are still cleared, and false is returned.
            if (suppressTaps) {
                suppressTaps = false;
            }
            resetScrollState();
        }

        return result;
    }

    /**
     * The event recorded by onDoubleTapEvent. When onDown is then called with that same event
     * object, dispatch is skipped and the record is cleared, so the second tap of a double tap
     * sends no OnDown.
     */
    private MotionEvent lastDoubleTapEvent = null;

    @Override
    public boolean onDown(MotionEvent event)
    {
        boolean hasReceivedAMessage = false;
        GestureListener receiver;

        if(lastDoubleTapEvent != event)
        {
            Constants.Point point = convertPoint((int) event.getX(), (int) event.getY());

            Iterator<GestureListener> receivers;
            for(receivers = eventReceivers.iterator(); receivers.hasNext();)
            {
                receiver = receivers.next();

                if (receiver == null) {
                    continue;
                }

                // Receivers are asked until one handles OnDown; after that only
                // DefaultGestureHandler receivers are still asked. The flag takes each answer it
                // gets, so a default handler that returns false lets the following receivers be
                // asked again.
                if(!hasReceivedAMessage || receiver instanceof DefaultGestureHandler)
                {
                    hasReceivedAMessage = receiver.handleGesture(GestureType.OnDown, SwipeDirection.None, point);
                    if (hasReceivedAMessage)
                        notifyGestureHandled(receiver, GestureType.OnDown, SwipeDirection.None, point);
                }
            }
        }
        else
        {
            lastDoubleTapEvent = null;
        }

        // Always reporting the down as consumed makes onTouchEvent return true for it, so the view
        // keeps getting the rest of the gesture.
        hasReceivedAMessage = true;

        return hasReceivedAMessage;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {
        /* don't do anything here */
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event)
    {
        // The first receiver that handles SingleTapUp wins; after a pinch the tap is ignored while
        // suppressTaps is set.
        boolean handled = false;

        if (!suppressTaps)
        {
            GestureListener receiver = null;

            Constants.Point point = convertPoint((int) event.getX(), (int) event.getY());

            for (Iterator iterator = eventReceivers.iterator(); iterator.hasNext();)
            {
                receiver = (GestureListener) iterator.next();

                if (receiver != null)
                {
                    handled = receiver.handleGesture(GestureType.SingleTapUp, SwipeDirection.None, point);
                    if (handled)
                    {
                        notifyGestureHandled(receiver, GestureType.SingleTapUp, SwipeDirection.None, point);
                        break;
                    }
                }
            }
        }
        return handled;
    }
    
    /**
     * Reset the swipe states, and iterate over the currently
     * interacting view to allow any necessary clearup to occur. This will also assist in ending
     * scrolling that is caused over animation.
     */
    private void resetScrollState()
    {
        // Forces onScroll to choose new targets on the next scroll. Each target is asked
        // canHandleGesture with its final direction so it can close its state; the return value is
        // ignored.
        scrollReset = true;
        if (horizontalTarget != null)
        {
            // end horizontal state
            horizontalTarget.canHandleGesture(GestureType.ScrollHorizontal,
                    horizontalState);
            notifyGestureEnded(horizontalTarget, GestureType.ScrollHorizontal, horizontalState);
        }

        if (verticalTarget != null)
        {
            // end vertical state
            verticalTarget.canHandleGesture(GestureType.ScrollVertical,
                    verticalState);
            notifyGestureEnded(verticalTarget, GestureType.ScrollVertical, verticalState);
        }

        // Directions go back to None only after the targets were told, because those calls pass
        // the old directions.
        horizontalState = SwipeDirection.None;
        verticalState = SwipeDirection.None;
    }

    /**
     * GestureDetector reports distance as previous minus current position. So a finger moving from
     * x=100 to x=130 gives distanceX=-30 and the state Right; zero leaves None.
     */
    private boolean handleHorizontalScroll(float distanceX, Constants.Point point)
    {
        boolean handled = false;
        horizontalState = SwipeDirection.None;
        if (distanceX < 0)
        {
            horizontalState = SwipeDirection.Right;
        }
        else if (distanceX > 0)
        {
            horizontalState = SwipeDirection.Left;
        }

        // onScroll clears both targets before selecting, so verticalTarget is set here only when
        // handleVerticalScroll ran first in the same selection.
        horizontalTarget = null;
        if (verticalTarget != null && verticalTarget instanceof PagerGestureHandler)
        {
            // The Vertical target is also a pager, so use it as the horizontalTarget
            horizontalTarget = verticalTarget;
            // A pager reused this way counts as handled even if its handleGesture returns false.
            handled = true;
            if (horizontalTarget.handleGesture(GestureType.ScrollHorizontal, horizontalState, point)) {
                notifyGestureHandled(horizontalTarget, GestureType.ScrollHorizontal, horizontalState, point);
            }
        }

        if (horizontalTarget == null)
        {
            // Otherwise the first receiver that accepts becomes the target. handled keeps the last
            // answer, so it is false when no receiver accepts.
            for (GestureListener receiver : eventReceivers)
            {
                if (receiver == null) {
                    continue;
                }

                handled = receiver.handleGesture(GestureType.ScrollHorizontal, horizontalState, point);
                if (handled)
                {
                    horizontalTarget = receiver;
                    notifyGestureHandled(receiver, GestureType.ScrollHorizontal, horizontalState, point);
                    break;
                }
            }

        }
        return handled;
    }

    /**
     * A finger moving down gives a negative distanceY and the state Bottom; moving up gives Top.
     */
    private boolean handleVerticalScroll(float distanceY, Constants.Point point)
    {
        boolean handled = false;
        verticalState = SwipeDirection.None;
        if (distanceY < 0)
        {
            verticalState = SwipeDirection.Bottom;
        }
        else if (distanceY > 0)
        {
            verticalState = SwipeDirection.Top;
        }

        verticalTarget = null;
        // Mirrors handleHorizontalScroll: a pager already chosen for the horizontal axis is
        // reused.
        if (horizontalTarget != null && horizontalTarget instanceof PagerGestureHandler)
        {
            verticalTarget = horizontalTarget;
            handled = true;
            if (verticalTarget.handleGesture(GestureType.ScrollVertical, verticalState, point)) {
                notifyGestureHandled(verticalTarget, GestureType.ScrollVertical, verticalState, point);
            }
        }

        // an unzoomed default handler also takes the vertical scroll
        if (horizontalTarget != null && (horizontalTarget instanceof DefaultGestureHandler)
                && !(horizontalTarget instanceof FilteredGestureHandler )
                && ((DefaultGestureHandler) horizontalTarget).getLayoutContainer().getScale() == 1.0)
        {
            // Only the exact scale 1.0 qualifies, and only when the horizontal pass ran first in
            // this selection and picked the handler.
            verticalTarget = horizontalTarget;
            handled = true;
            if (verticalTarget.handleGesture(GestureType.ScrollVertical,
                    verticalState, point)) {
                notifyGestureHandled(verticalTarget, GestureType.ScrollVertical, verticalState, point);
            }
        }
        // No reused target, so the receivers are asked in order.
        if (verticalTarget == null)
        {
            for (GestureListener receiver : eventReceivers)
            {
                if (receiver == null) {
                    continue;
                }
                handled = receiver.handleGesture(GestureType.ScrollVertical, verticalState, point);
                if (handled)
                {
                    verticalTarget = receiver;
                    notifyGestureHandled(verticalTarget, GestureType.ScrollVertical, verticalState, point);
                    break;
                }
            }
        }
        return handled;
    }

    /**
     * After a selection in onScroll the horizontal and vertical targets are set to the same
     * receiver; onTouchEvent clears them on touch up. scaleTarget lives from onScaleBegin to
     * onScaleEnd.
     */
    private GestureListener horizontalTarget = null;
    private GestureListener verticalTarget = null;
    private GestureListener scaleTarget = null;

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        boolean handled = false;
        boolean callToParent = false;

        // Targets are selected at the start of a scroll, or again after a LIMIT_REACHED. The axis
        // with the larger distance is tried first, and the winner is copied into the other target.
        if (!suppressTaps)
        {
            Constants.Point point = convertPoint(e2.getX(), e2.getY());

            if (scrollReset || keepScrolling)
            {
                // Save the previous swipe targets to detect a change of target
                savedHorizontalTarget = horizontalTarget;
                savedVerticalTarget = verticalTarget;
                horizontalTarget = null;
                verticalTarget = null;

                // Example: distanceX=-12 and distanceY=5 give 12 > 5, so the horizontal pass runs
                // first with direction Right. The vertical pass runs only if no receiver takes it.
                if (Math.abs(distanceX) > Math.abs(distanceY))
                {
                    handled = handleHorizontalScroll(distanceX, point);
                    if (!handled)
                    {
                        handled = handleVerticalScroll(distanceY, point);
                        if (handled) {
                            scrollAxis = ScrollAxis.VERTICAL;
                            horizontalTarget = verticalTarget;
                        }
                    } else {
                        scrollAxis = ScrollAxis.HORIZONTAL;
                        verticalTarget = horizontalTarget;
                    }
                }
                else
                {
                    handled = handleVerticalScroll(distanceY, point);
                    if (!handled)
                    {
                        handled = handleHorizontalScroll(distanceX, point);
                        if (handled) {
                            scrollAxis = ScrollAxis.HORIZONTAL;
                            verticalTarget = horizontalTarget;
                        }
                    } else {
                        scrollAxis = ScrollAxis.VERTICAL;
                        horizontalTarget = verticalTarget;
                    }
                }

                // The first selection of a gesture just clears scrollReset. A reselection after a
                // limit stops repeated reselection if the target changed.
                if (scrollReset)
                {
                    scrollReset = false;
                }
                else
                {
                    if (savedHorizontalTarget != horizontalTarget
                            || savedVerticalTarget != verticalTarget)
                    {
                        keepScrolling = false;
                    }
                }
                // Continuous reselection is kept only for a DefaultGestureHandler target.
                if (keepScrolling && !(horizontalTarget instanceof DefaultGestureHandler))
                {
                    keepScrolling = false;
                }
            }

            // Every onScroll forwards the raw distances to the targets. Since both targets are
            // usually the same receiver, it gets both axes. A limit on the active axis schedules a
            // reselection.
            if (horizontalTarget != null &&
                    horizontalTarget.handleHorizontalScroll(e2, distanceX) == GestureState.LIMIT_REACHED &&
                    (scrollAxis == ScrollAxis.HORIZONTAL || scrollAxis == ScrollAxis.BOTH))
            {
                scrollReset = true;
                keepScrolling = true;
            }
            if (verticalTarget != null &&
                    verticalTarget.handleVerticalScroll(e2, distanceY) == GestureState.LIMIT_REACHED &&
                    (scrollAxis == ScrollAxis.VERTICAL || scrollAxis == ScrollAxis.BOTH))
            {
                scrollReset = true;
                keepScrolling = true;
            }
        } else
        {
            // After a pinch the scroll is reported consumed but reaches no receiver.
            callToParent = true;
        }
        
        return callToParent ? true : handled;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {
        // The first receiver that handles LongPress stops the loop.
        Constants.Point point = convertPoint(e.getX(), e.getY());

        for (GestureListener receiver : eventReceivers)
        {
            if (receiver == null) {
                continue;
            }

            if (receiver.handleGesture(GestureType.LongPress, SwipeDirection.None, point)) {
                notifyGestureHandled(receiver, GestureType.LongPress, SwipeDirection.None, point);
                break;
            }
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        boolean handled = false;
        // A fling is passed on only when both scroll targets are the same receiver. It is reported
        // handled whatever isInRange returns.
        if (horizontalTarget == verticalTarget && horizontalTarget != null)
        {
            horizontalTarget.isInRange(velocityX, velocityY);
            handled = true;
        }

        return handled;
    }
    
    /**
     * private members
     */
    private ScaleGestureDetector scaleDetector = new ScaleGestureDetector(this
            .getContext(), this);

    /**
     * Field initializers run after the FrameLayout constructor has set the context, so getContext
     * is valid here.
     */
    private ClippingGestureDetector clippingDetector = new ClippingGestureDetector(this
            .getContext(), this, this);

    /**
     * Set by onScaleEnd so the finger left after a pinch does not count as a tap or scroll.
     * onSingleTapUp, onSingleTapConfirmed and onScroll check it, and onTouchEvent clears it.
     */
    private boolean suppressTaps = false;

    /**
     * One-shot: the next onInterceptTouchEvent returns true, so that event goes to this layout
     * instead of its children.
     */
    public final void skipNextIntercept() {
        skipNextIntercept = true;
    }

    @Override
    public boolean onInterceptTouchEvent (MotionEvent ev) {
        boolean ret;
        // The flag is consumed by the first intercept check after it was set.
        if (skipNextIntercept) {
            skipNextIntercept = false;
            ret = true;
        } else {
            ret = super.onInterceptTouchEvent(ev);
        }
        return ret;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector)
    {

        // Returning false leaves the ScaleGestureDetector's previous span unchanged, so the scale
        // factor keeps building from the last accepted step.
        boolean handled = true;

        if (scaleTarget != null)
        {
            int scaleZone = scaleTarget.hitTestZone(detector.getScaleFactor(),
                    detector.getFocusX(), detector.getFocusY());

            // When the current target reports its limit, the scale moves to the next receiver
            // after it that accepts Scale.
            if (scaleZone == GestureState.LIMIT_REACHED)
            {
                // pass the scale on to the first receiver after the current target that handles it
                GestureListener currentScaleTarget = scaleTarget;
                scaleTarget = null;

                Constants.Point point = convertPoint(detector.getFocusX(), detector.getFocusY());

                // Only receivers after the current target are asked. Example: with receivers [A,
                // B, C] and A current, B is asked, then C. If A is last, or not in the list, no
                // receiver takes over and the zone becomes NOT_HANDLED.
                boolean foundCurrentTarget = false;
                for (GestureListener receiver : eventReceivers)
                {
                    if (foundCurrentTarget)
                    {
                        if (receiver.handleGesture(GestureType.Scale, SwipeDirection.None, point)) {
                            scaleTarget = receiver;
                            notifyGestureHandled(receiver, GestureType.Scale, SwipeDirection.None, point);
                            break;
                        }
                    }
                    else if (currentScaleTarget == receiver)
                    {
                        foundCurrentTarget = true;
                    }
                }
                // Any new target is tested at once with the same factor and focus, so this step
                // can be handled by it.
                scaleZone = GestureState.NOT_HANDLED;
                if (scaleTarget != null)
                    scaleZone = scaleTarget.hitTestZone(detector.getScaleFactor(),
                            detector.getFocusX(), detector.getFocusY());
            }
            if (scaleZone == GestureState.NOT_HANDLED)
            {
                handled = false;
            }
        }
        else
        {
            handled = false;
        }

        return handled;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector)
    {
        Constants.Point point = convertPoint(detector.getFocusX(), detector.getFocusY());

        // The first receiver that accepts Scale becomes the target. True is returned even when
        // none does; onScale then returns false for each step.
        for (GestureListener receiver : eventReceivers)
        {
            if (receiver.handleGesture(GestureType.Scale,
                    SwipeDirection.None, point)) {
                scaleTarget = receiver;
                notifyGestureHandled(receiver, GestureType.Scale, SwipeDirection.None, point);
                break;
            }
        }

        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector)
    {
        if (scaleTarget != null)
        {
            // Lets the target close its scale state; the return value is ignored.
            scaleTarget.canHandleGesture(GestureType.Scale,
                    SwipeDirection.None);
            notifyGestureEnded(scaleTarget, GestureType.Scale, SwipeDirection.None);
        }
        scaleTarget = null;

        // Also stops the rest of the pinch from being read as a tap or scroll.
        suppressTaps = true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e)
    {
        boolean handled = false;

        Constants.Point point = convertPoint(e.getX(), e.getY());

        // The first receiver that handles DoubleTap stops the loop.
        for (GestureListener receiver : eventReceivers)
        {
            if (receiver == null)
            {
                continue;
            }

            handled = receiver.handleGesture(GestureType.DoubleTap, SwipeDirection.None, point);

            if (handled)
            {
                notifyGestureHandled(receiver, GestureType.DoubleTap, SwipeDirection.None, point);
                break;
            }
        }

        return handled;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e)
    {
        // Returns false so the event is not marked handled by this callback.
        lastDoubleTapEvent = e;
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e)
    {
        boolean handled = false;

        if (!suppressTaps)
        {
            // Like onSingleTapUp, but sends SingleTapUpConfirmed.
            Constants.Point point = convertPoint(e.getX(), e.getY());

            for (GestureListener receiver : eventReceivers)
            {
                if (receiver != null)
                {
                    handled = receiver.handleGesture(GestureType.SingleTapUpConfirmed,
                            SwipeDirection.None, point);

                    if (handled)
                    {
                        notifyGestureHandled(receiver, GestureType.SingleTapUpConfirmed,
                                SwipeDirection.None, point);
                        break;
                    }
                }
            }
        }

        return handled;
    }

    /**
     * @param x
     * @param y
     * @return an instance of Point describing the x,y values of the given coordinates
     *         according to the positionFromScreen value. The instance should be considered
     *         immediately volatile as it is re-used.
     */
    public final Constants.Point convertPoint(float x, float y)
    {
        // Returns the one shared Point, overwritten by each call, so receivers must copy it to
        // keep it. Example: with positionFromScreen true and the view at screen (0, 200), a touch
        // at (10, 20) becomes (10, 220).
        convertedPoint.x = x;
        convertedPoint.y = y;
        if (positionFromScreen)
        {
            getLocationOnScreen(screenLocation);
            convertedPoint.x += screenLocation[0];
            convertedPoint.y += screenLocation[1];
        }

        return  convertedPoint;
    }

    @Override
    public void onClippingGesture(final Rect rect) {

        // Every registered ClippingToolListener receives the clipped rectangle.
        DispatchListenersManager.getInstance().perform(new DispatchEvent(ClippingToolListener.class)
                {
                    @Override
                    public void dispatch(Object listener) {
                        ClippingToolListener clippingToolListener = (ClippingToolListener) listener;
                        clippingToolListener.requestClippingTool(rect);
                    }
                });

        // From then on onTouchEvent dispatches nothing until eventsEnabled is set back to true.
        eventsEnabled = false;
    }

    /**
     * Static, so the mode applies to every EventWellLayout at once.
     */
    public static void setClippingMode(boolean clippingMode) {
        EventWellLayout.clippingMode = clippingMode;
    }

    public static boolean isClippingMode() {
        return EventWellLayout.clippingMode;
    }
}
