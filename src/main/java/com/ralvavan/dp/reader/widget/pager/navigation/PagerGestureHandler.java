/*
 * Base scroll state machine of the pager. handleGesture starts a scroll along the layout's
 * orientation when checkGestureBounds finds room to move. handleHorizontalScroll and
 * handleVerticalScroll pass each move to the subclass hooks. canHandleGesture ends the scroll by
 * running handleEdgeRelease and clearing both flags. The horizontalScrolling and verticalScrolling
 * flags carry state between these calls and are read by subclasses. Taps are answered by posting
 * the optional tap runnables onto the layout.
 */
package com.ralvavan.dp.reader.widget.pager.navigation;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;
import com.ralvavan.utils.DeviceUtils;

/**
 * Base gesture handler of the pager. Layout orientation 0 is horizontal, 1 is vertical.
 */
public abstract class PagerGestureHandler implements GestureEventReceiver {

    /**
     * Posted to the layout rather than run inline; while it is null, confirmed single taps are not
     * handled.
     */
    public Runnable singleTapAction;
    public Runnable doubleTapAction;

    /**
     * Set by handleGesture when a scroll along the orientation starts and cleared by
     * canHandleGesture; while it is set, scrolls on the other axis are swallowed.
     */
    protected boolean horizontalScrolling;
    protected boolean verticalScrolling;

    protected PagerLayout layout;
    /**
     * Cache of layout.getScrollBounds(), refreshed at the start of each handleGesture call; it
     * starts empty.
     */
    protected Rect scrollBounds = new Rect();

    /**
     * Set in the constructor; while it is false, the scroll handlers return NOT_HANDLED without
     * calling the hooks.
     */
    private boolean enabled;

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS

    public PagerGestureHandler(PagerLayout layout) {
        this.layout = layout;
        enabled = true;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC ABSTRACT METHODS

    public abstract ViewGroup getContainer();
    public abstract AVEDocument.NavigationModeType getNavigationMode();

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC METHODS

    public final PagerLayout getLayout() {
        return layout;
    }

    @Override
    public boolean isPointValid(Constants.Point point) {
        return true;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // OVERRIDES / GESTURE LISTENER

    @Override
    public boolean handleGesture(GestureType type, SwipeDirection direction, Constants.Point point) {
        scrollBounds = layout.getScrollBounds();

        boolean gestureHandled = false;

        // A scroll type counts only when it matches the orientation (0 is horizontal, 1 is
        // vertical). The flag is set before the bounds check, so it stays set even when
        // onGestureDetected returns false and the gesture is not handled.
        if ((type == GestureType.ScrollHorizontal && layout.getOrientation() == 0)
                || (type == GestureType.ScrollVertical && layout.getOrientation() == 1)) {
            if (type == GestureType.ScrollHorizontal && layout.getOrientation() == 0) {
                horizontalScrolling = true;
            }

            if (type == GestureType.ScrollVertical && layout.getOrientation() == 1) {
                verticalScrolling = true;
            }

            if (type == GestureType.ScrollHorizontal || type == GestureType.ScrollVertical) {
                boolean ok = onGestureDetected(type, direction);
                if (ok) {
                    updateScrollBounds();
                    gestureHandled = true;
                }
            }
        }

        // Example: orientation 0 with a horizontal scroll in progress means a ScrollVertical
        // gesture is reported as handled without doing anything.
        if ((type == GestureType.ScrollHorizontal && verticalScrolling)
                || (type == GestureType.ScrollVertical && horizontalScrolling)) {
            // Consume scrolling in the other direction while one is in progress.
            gestureHandled = true;
        }

        if (type == GestureType.DoubleTap && doubleTapAction != null) {
            layout.post(doubleTapAction);
            gestureHandled = true;
        }
        
        if(type == GestureType.SingleTapUpConfirmed && singleTapAction != null){
        	layout.post(singleTapAction);
        	gestureHandled = true;
        }

        return gestureHandled;
    }

    @Override
    public boolean canHandleGesture(GestureType type, SwipeDirection direction) {
        boolean handled = false;

        // A scroll type that matches the orientation runs handleEdgeRelease and returns true. Any
        // scroll type clears both flags. Other gesture types return false and leave the state as
        // it was.
        if (type == GestureType.ScrollHorizontal
                && layout.getOrientation() == 0) {
            handleEdgeRelease();
            handled = true;
        }

        if (type == GestureType.ScrollVertical
                && layout.getOrientation() == 1) {
            handleEdgeRelease();
            handled = true;
        }
        
        if(type == GestureType.ScrollHorizontal || type == GestureType.ScrollVertical){
        	horizontalScrolling = false;
        	verticalScrolling = false;
        }

        return handled;
    }

    @Override
    public int hitTestZone(float x, float y, float width) {
    	return GestureState.NONE;
    }

    @Override
    public int handleHorizontalScroll(MotionEvent event, float x) {
        boolean gestureHandled = false;

        // The int cast truncates toward zero, so 12.9 becomes 12 and -0.7 becomes 0. A false
        // result from the hook triggers handleEdgeRelease at once.
        if (layout.getOrientation() == 0 && enabled) {
            gestureHandled = onHorizontalScroll(event, (int) x);

            if (!gestureHandled) {
                handleEdgeRelease();
            }
        }

        return gestureHandled ? GestureState.HANDLED : GestureState.NOT_HANDLED;
    }

    @Override
    public int handleVerticalScroll(MotionEvent event, float y) {
        boolean gestureHandled = false;

        // Vertical twin of handleHorizontalScroll, active only in orientation 1.
        if (layout.getOrientation() == 1 && enabled) {
            gestureHandled = onVerticalScroll(event, (int) y);

            if (!gestureHandled) {
                handleEdgeRelease();
            }
        }
        return gestureHandled ? GestureState.HANDLED : GestureState.NOT_HANDLED;
    }

    @Override
    public boolean isInRange(float x, float y) {
        return false;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // PUBLIC METHODS THAT NEED IMPLEMENTATION

    public abstract void updateScrollBounds();
    public abstract boolean onHorizontalScroll(MotionEvent event, int distance);
    public abstract boolean onVerticalScroll(MotionEvent event, int distance);

    public abstract void handleEdgeRelease();

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public final boolean checkGestureBounds(GestureType type, SwipeDirection direction, Rect bounds) {
        boolean check = false;

        // Answers whether a scroll in the given direction still has room, comparing the current
        // scroll offset with bounds. Only scroll types that match the orientation can return true.
        int currentX = layout.getScrollX();
        int currentY = layout.getScrollY();

        // When true, the on-screen position and display-size tests below are skipped.
        boolean isInFreeScrollingMode = layout.isSnapEnableWhenScaled();

        int[] location = new int[2];
        layout.getLocationOnScreen(location);

        Point displaySize = DeviceUtils.getDisplaySize(layout.getContext());

        // A null rect falls back to the layout's current bounds.
        if(bounds == null){
        	bounds = layout.getScrollBounds();
        }
        
        if(!layout.inversedReading){
	        if (layout.getOrientation() == 1) {
	            if (type == GestureType.ScrollVertical) {
	                if (direction == SwipeDirection.Top) {
	                	// Example: display height 1920, layout height 2400 and screen Y -500 pass,
	                	// because 1922 >= 1900.
	                	if (currentY < bounds.bottom && (isInFreeScrollingMode || displaySize.y >= layout.getHeight() || displaySize.y + 2 >= layout.getHeight() + location[1])){
	                		check = true;
	                	}
	                } else if (direction == SwipeDirection.Bottom) {
	                	// Without the isSnapEnableWhenScaled mode, the layout's top must be on
	                	// screen at Y >= 0.
	                	if (currentY > bounds.top && (isInFreeScrollingMode || location[1] >= 0)){
	                		check = true;
	                	}
	                }
	            }
	        } else {
	        	if (type == GestureType.ScrollHorizontal) {
	                if (direction == SwipeDirection.Left) {
	                	// Same test on the X axis, with a 1 px tolerance instead of 2.
	                	if (currentX < bounds.right && (isInFreeScrollingMode || displaySize.x >= layout.getWidth() || displaySize.x + 1 >= layout.getWidth() + location[0]))
	                		check = true;
	                } else if (direction == SwipeDirection.Right) {
	                	if (currentX > bounds.left && (isInFreeScrollingMode || location[0] >= 0))
	                		check = true;
	                }
	            }
	        }
        }
        else{
        	// With inversed reading the comparisons flip, and the screen position and display size
        	// are not consulted.
        	if(layout.getOrientation() == 1){
        		if (type == GestureType.ScrollVertical) {
	                if (direction == SwipeDirection.Top) {
	                	check = currentY < bounds.top;
	                } else if (direction == SwipeDirection.Bottom) {
	                	check = currentY > bounds.bottom;
	                }
	            }
        	}
        	else{
        		if (type == GestureType.ScrollHorizontal) {
	                if (direction == SwipeDirection.Left) {
	                	check = currentX < bounds.left;
	                } else if (direction == SwipeDirection.Right) {
	                	check = currentX > bounds.right;
	                }
	            }
        	}
        }
        
        return check;
    }

    @Override
    public boolean onGestureDetected(GestureType type, SwipeDirection direction) {
        // Uses the bounds cached by handleGesture; EdgeBounceGestureHandler overrides this to pass
        // a widened rect.
        return checkGestureBounds(type, direction, scrollBounds);
    }

}
