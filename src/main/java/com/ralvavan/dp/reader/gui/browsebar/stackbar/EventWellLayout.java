/*
 * Routes touch input from a transparent frame layout to a list of EventReceiver objects, which are
 * tried front to back until one returns true. Single-pointer events go through a GestureDetector
 * and multi-pointer events through a ScaleGestureDetector. The first scroll of a gesture picks a
 * horizontal and a vertical receiver. Those receivers then get the raw deltas until one refuses,
 * at which point the list is searched again. On finger lift, the held receivers are told their
 * scroll ended and one of them gets TOUCH_END. After a scale gesture ends, gestureLocked makes
 * taps and scrolls be ignored for the next single-pointer event.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ScaleGestureDetector.OnScaleGestureListener;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.gui.browsebar.stackbar.EventReceiver.EventDirection;
import com.ralvavan.dp.reader.gui.browsebar.stackbar.EventReceiver.EventType;
import com.ralvavan.dp.reader.model.Constants.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventWellLayout extends FrameLayout implements
		OnDoubleTapListener, OnGestureListener, OnScaleGestureListener {
	
	/**
	 * Indexes into screenLocation as filled by getLocationOnScreen: x at 0, y at 1.
	 */
	private static final int X = 0;
	private static final int Y = 1;
	
	/**
	 * Reused by every toScreenPoint call, so a receiver that keeps the returned point will see it
	 * change on the next event.
	 */
	private Point touchPoint = new Point();
	private int[] screenLocation = new int[2];
	
	private GestureDetector detector;
	private ScaleGestureDetector scaleSensor;
	private boolean gestureLocked = false;
	
	/**
	 * addReceiver inserts at index 0, so the most recently added receiver is asked first.
	 */
	List<EventReceiver> receivers =  new ArrayList<EventReceiver>();
    /**
     * True until the first onScroll of a gesture has chosen receivers; set back to true on a
     * single-pointer ACTION_UP.
     */
    private boolean firstScroll;
    /**
     * Set by onScaleBegin to the receiver that accepted SCALE and cleared in onScaleEnd.
     */
    private EventReceiver scaleReceiver;
    /**
     * The vertical and horizontal scroll holders may be the same receiver, which onFling checks
     * for.
     */
    private EventReceiver verticalReceiver;
    private EventReceiver horizontalReceiver;
    
    public EventWellLayout(Context context) {
		super(context);
		
		receivers = Collections.synchronizedList(receivers);
		
		scaleReceiver = null;
		verticalReceiver = null;
		horizontalReceiver = null;
    	
		scaleSensor = new ScaleGestureDetector(getContext(), this);
		detector = new GestureDetector(getContext(), this);
		// onDoubleTap and onSingleTapConfirmed are only called once this listener is registered.
		detector.setOnDoubleTapListener(this);
		
		firstScroll = true;
		setBackgroundColor(Color.TRANSPARENT);
		
	};
	
	/**
	 * Replaces the list as given; later addReceiver calls insert into this list.
	 */
	public void setViewToReceiveEventsInOrder(List<EventReceiver> receivers) {
		this.receivers = receivers;
	}
	
	public final void 	addReceiver(EventReceiver receiver){
		if(receiver!=null)
			receivers.add(0, receiver);
	};
	
	@Override
	public 	boolean onTouchEvent(MotionEvent event){
		
		// Handled before the detector sees the lift, so receivers get the point-less scroll-end
		// calls and TOUCH_END before onFling or onSingleTapUp run. TOUCH_END goes to the
		// horizontal holder, or to the vertical one only if there is no horizontal holder.
		if(event.getPointerCount()==1 && event.getAction() == MotionEvent.ACTION_UP) {
			firstScroll = true;
			if (horizontalReceiver!=null) {
				horizontalReceiver.handleEvent(EventReceiver.EventType.HORIZONTAL_SCROLL);
			}
			if (verticalReceiver!=null) {
				verticalReceiver.handleEvent(EventReceiver.EventType.VERTICAL_SCROLL);
			}

			Point myEvent = toScreenPoint((int)event.getX(), (int)event.getY());
			if (horizontalReceiver!=null) {
				horizontalReceiver.handleEvent(EventReceiver.EventType.TOUCH_END, myEvent);
			} else if (verticalReceiver!=null) {
				verticalReceiver.handleEvent(EventReceiver.EventType.TOUCH_END, myEvent);
			}
			
		}
		
		// Two or more pointers go only to the scale detector, so the gesture detector never sees
		// them.
		if(event.getPointerCount()>1){
			return scaleSensor.onTouchEvent(event);
		} else if(event.getPointerCount()==1){
			boolean res = detector.onTouchEvent(event);
			// Cleared after dispatch, so the lock set in onScaleEnd suppresses taps and scrolls
			// for exactly one single-pointer event.
			if(gestureLocked)
				gestureLocked = false;
			return res;
		}
		else 
			return false;
	};
	
	/**
	 * Adds this view's screen offset to view-local coordinates. For example, a touch at (10,20) in
	 * a view placed at (100,300) gives (110,320).
	 */
	private Point toScreenPoint(float x, float y){
		touchPoint.x = x;
		touchPoint.y = y;
		getLocationOnScreen(screenLocation);
		touchPoint.x += screenLocation[X];
		touchPoint.y += screenLocation[Y];
		return touchPoint;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		// Returning true makes ACTION_DOWN count as handled, so this view keeps receiving the rest
		// of the gesture.
		for(EventReceiver e : receivers){
			if(e==null)
				continue;
			boolean handled = e.handleEvent(EventType.TOUCH_DOWN,toScreenPoint(event.getX(),event.getY()));
			if(handled)
				break;
		}
		
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		boolean res = false;
		if(!gestureLocked)
			for(EventReceiver ev : receivers){
				if(ev==null)
					continue;
				res = ev.handleEvent(EventType.SINGLE_TAP_UP,toScreenPoint((int)e.getX(),(int)e.getY()));
				if(res)
					break;
			}
		
		return res;
	}
	
	/**
	 * If a vertical holder exists, it also takes the horizontal axis and the method returns true
	 * whatever that receiver answers. Otherwise the first receiver in the list that accepts
	 * becomes the holder.
	 */
	private boolean dispatchHorizontalScroll(float distanceX, Point point) {
		int dir = EventDirection.NONE;
		if(distanceX<0)
			dir = EventDirection.LEFT;
		else if(distanceX>0)
			dir = EventDirection.RIGHT;

		boolean res = false;
		// Cleared first so that a holder that refused is dropped when no other receiver accepts.
		this.horizontalReceiver = null;
		if (verticalReceiver != null) {
			res = true;
			horizontalReceiver = verticalReceiver;
			horizontalReceiver.handleEvent(EventReceiver.EventType.HORIZONTAL_SCROLL, point);
		}
		
		if (horizontalReceiver == null) {
			for (EventReceiver ev : receivers) {
				if (ev == null)
					continue;
				res = ev.handleEvent(EventType.HORIZONTAL_SCROLL, point);
				
				if (res) {
					horizontalReceiver = ev;
					break;
				}
			}
			
		}

		return res;
	}
	
	private boolean dispatchVerticalScroll(float distanceY, Point point) {
		int dir = EventDirection.NONE;
		if(distanceY<0)
			dir = EventDirection.UP;
		else if(distanceY>0)
			dir = EventDirection.DOWN;

		boolean res = false;
		// Mirrors the horizontal case: an existing horizontal holder also takes the vertical axis.
		this.verticalReceiver = null;
		if (this.horizontalReceiver != null) {
			res = true;
			this.verticalReceiver = this.horizontalReceiver;
			this.verticalReceiver.handleEvent(EventReceiver.EventType.VERTICAL_SCROLL, point);
		}
		
		if (this.verticalReceiver == null) {
			for (EventReceiver ev : receivers) {
				if (ev == null)
					continue;
				res = ev.handleEvent(EventType.VERTICAL_SCROLL, point);

				if (res) {
					this.verticalReceiver = ev;
					break;
				}
			}
		}

		return res;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		boolean res = true;

		if (!gestureLocked) {
			Point myEvent = toScreenPoint((int)e2.getX(), (int)e2.getY());
			boolean horizontalHandled = false;
			boolean verticalHandled = false;
			
			// The dominant axis is dispatched first, and the receiver it finds is reused for the
			// other axis. For example, distanceX -12 and distanceY 3 pick horizontal first; on a
			// tie, vertical goes first.
			if (firstScroll) {
				horizontalReceiver = null;
				verticalReceiver = null;
				if (Math.abs(distanceX) > Math.abs(distanceY)) {
					horizontalHandled = dispatchHorizontalScroll(distanceX, myEvent);
					verticalHandled = dispatchVerticalScroll(distanceY, myEvent);
				} else {
					verticalHandled = dispatchVerticalScroll(distanceY, myEvent);
					horizontalHandled = dispatchHorizontalScroll(distanceX, myEvent);
				}
				firstScroll = false;
			}

			// A holder that returns false for a delta loses the axis, and the list is searched
			// again at the current point.
			if(horizontalReceiver != null) {
				horizontalHandled = horizontalReceiver.onHorizontalScroll(distanceX);
				if (!horizontalHandled) {
					horizontalHandled = dispatchHorizontalScroll(distanceX, myEvent);
				}
			}

			if(verticalReceiver != null) {
				verticalHandled = verticalReceiver.onVerticalScroll(distanceY);
				if (!verticalHandled) {
					verticalHandled = dispatchVerticalScroll(distanceY, myEvent);
				}
			}

			res = verticalHandled | horizontalHandled;
		}

		return res;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean res = true;
		// The fling goes to one receiver only: the shared holder, or the holder of the single held
		// axis. If two different receivers hold the two axes, nobody gets it and false is
		// returned.
		if (horizontalReceiver == verticalReceiver && horizontalReceiver!=null) {
			horizontalReceiver.onFling(velocityX, velocityY);
		} else if (horizontalReceiver != null && verticalReceiver==null) {
			horizontalReceiver.onFling(velocityX, velocityY);
		} else if (horizontalReceiver == null && verticalReceiver != null) {
			verticalReceiver.onFling(velocityX, velocityY);
		} else {
			res = false;
		}
		return res;
	}
	
	
	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		if(scaleReceiver!=null){
			detector.getScaleFactor();
			detector.getFocusX();
			detector.getFocusY();
		}
		return false;
	}
	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		for(EventReceiver ev : receivers){
			// Returning true below lets the scale detector continue the gesture even when no
			// receiver accepted.
			if(ev.handleEvent(EventReceiver.EventType.SCALE,toScreenPoint((int)detector.getFocusX(),(int)detector.getFocusY())))
			{
				scaleReceiver = ev;
				break;
			}
			
		}
		return true;
	}
	
	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		if(scaleReceiver!=null){
			// Sent without a point to mark the end of scaling.
			scaleReceiver.handleEvent(EventReceiver.EventType.SCALE);
		}
		scaleReceiver = null;
		gestureLocked = true;
	}
	
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		for(EventReceiver ev : receivers){
			if(ev==null)
				continue;
			// The first receiver that accepts stops the search; the return value is false in every
			// case.
			boolean res = ev.handleEvent(EventReceiver.EventType.DOUBLE_TAP,
					toScreenPoint((int)e.getX(), (int)e.getY()));
			if(res)
				break;
		}
		
		return false;
	}
	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
		}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		boolean res = false;
		// This fires only after the detector rules out a double tap, while onSingleTapUp fires on
		// every lift. Receivers can therefore react to either one.
		if(!gestureLocked)
			for(EventReceiver ev : receivers){
			if(ev==null)
				continue;
			res = ev.handleEvent(EventReceiver.EventType.SINGLE_TAP_CONFIRMED,toScreenPoint((int)e.getX(),(int)e.getY()));
			if(res)
				break;
		}
		
		return res;
	}
}
