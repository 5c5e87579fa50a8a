package com.ralvavan.dp.bookmarks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * Simple ListView implementation which handles swipe gestures and single taps on its items.
 * 
 */
public class GestureListView extends ListView {

    /**
     * Represents swipe directions.
     */
    public enum SwipeDirection {
	/**
	 * Cancel direction.
	 */
	CANCEL,
	/**
	 * Left swipe direction.
	 */
	LEFT,
	/**
	 * Right swipe direction.
	 */
	RIGHT,
	/**
	 * Upward swipe direction.
	 */
	UP,
	/**
	 * Downward swipe direction.
	 */
	DOWN,
    };

    public interface OnItemSimpleGestureListener {

	/**
	 * Raised when the user swipe on an item in one of the 4 directions.
	 * 
	 * @param item
	 *            The swiped item of the ListView.
	 * @param direction
	 *            The direction enumeration that represents the direction in which the swipe appears.
	 */
	void onSwipped(Object view, Object item, int position, SwipeDirection direction);

	/**
	 * Raised when a single tap is detected on the item.
	 * 
	 * @param item
	 *            The tapped item of the ListView.
	 */
	void onSingleTap(Object view, Object item, int position);
    }

    private OnItemSimpleGestureListener _gestureListener;
    private GestureDetector _gestureScanner;
    boolean stopEvent = false;

    public GestureListView(Context context) {
	super(context);

	_gestureScanner = new GestureDetector(new GestureListener());
    }

    public GestureListView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);

	_gestureScanner = new GestureDetector(new GestureListener());
    }

    public GestureListView(Context context, AttributeSet attrs) {
	super(context, attrs);

	_gestureScanner = new GestureDetector(new GestureListener());
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

	/**
	 * Velocity is compared in pixels per second and the distances in raw pixels, so the swipe feel
	 * changes with screen density.
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	private static final int SWIPE_MIN_DISTANCE = 150;

	private static final int SWIPE_MAX_OFF_PATH = 250;

	@Override
	public boolean onDown(MotionEvent event) {
	    // Returning false for the down event lets the ListView start tracking the touch itself.
	    return false;
	}

	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
	    boolean result = false;
	    try {
		int currentPosition = GestureListView.this.pointToPosition((int) event1.getX(), (int) event1.getY());
		if (currentPosition >= 0) {

		    // The child index is relative to the first visible row, e.g. position 12 with first
		    // visible 10 gives child 2.
		    View currentView = GestureListView.this.getChildAt(currentPosition - GestureListView.this.getFirstVisiblePosition());

		    Object currentItem = GestureListView.this.getAdapter().getItem(currentPosition);

		    SwipeDirection direction = SwipeDirection.CANCEL;
		    // Vertical drift over 250 px drops the gesture with no listener call. Up and down
		    // swipes therefore need between 151 and 250 px of vertical travel.
		    if (Math.abs(event1.getY() - event2.getY()) > SWIPE_MAX_OFF_PATH) {
			// Too large an off-path offset, so the swipe gesture is ignored.
		    } else {
			// Check if swipe direction is horizontal.
			if (event1.getX() - event2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			    direction = SwipeDirection.LEFT;
			} else if (event2.getX() - event1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			    direction = SwipeDirection.RIGHT;
			}
			// Check if swipe direction is vertical.
			else if (event1.getY() - event2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
			    direction = SwipeDirection.UP;
			} else if (event2.getY() - event1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
			    direction = SwipeDirection.DOWN;
			}

			// A fling that meets no threshold is still delivered, with direction CANCEL.
			if (!(GestureListView.this._gestureListener == null) && !(currentItem == null)) {
			    // User add a listener on that on the activity and the if this event is really an item of the list (in case of
			    // user invoke event when the list is empty).
			    GestureListView.this._gestureListener.onSwipped(currentView, currentItem, currentPosition, direction);
			}
		    }
		}
	    } catch (Exception ex) {
		// There was an error during the swipe, consume the event.
		result = true;
	    }

	    // Normally false, so the ListView also handles the fling; true only when an exception was
	    // swallowed.
	    return result;
	}

	@Override
	public void onLongPress(MotionEvent event) {

	}

	@Override
	public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
	    // A mostly sideways drag is consumed so the list does not scroll vertically while the user
	    // swipes an item.
	    if (Math.abs(distanceX) > Math.abs(distanceY)) {
		return true;
	    }
	    return false;
	}

	@Override
	public void onShowPress(MotionEvent event) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
	    boolean result = true;
	    try {
		int currentPosition = GestureListView.this.pointToPosition((int) event.getX(), (int) event.getY());
		if (currentPosition >= 0) {

		    View currentView = GestureListView.this.getChildAt(currentPosition - GestureListView.this.getFirstVisiblePosition());

		    Object currentItem = GestureListView.this.getAdapter().getItem(currentPosition);

		    if (!(GestureListView.this._gestureListener == null)) {
			GestureListView.this._gestureListener.onSingleTap(currentView, currentItem, currentPosition);
		    }
		}
		// A handled tap returns false so the ListView's own click handling still runs; an
		// exception leaves the result true, which blocks it.
		result = false;
	    } catch (Exception ex) {
		// On error the tap is consumed.
	    }
	    return result;
	}
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
	// The detector sees every event first; only when it reports nothing consumed does the ListView
	// get the event for its own scrolling and item clicks.
	if (!_gestureScanner.onTouchEvent(event)) {
	    return super.onTouchEvent(event);
	}
	return true;
    }

    /**
     * Passing null stops swipe callbacks.
     */
    public void setOnItemSimpleGestureListener(OnItemSimpleGestureListener listener) {
	_gestureListener = listener;
    }

}
