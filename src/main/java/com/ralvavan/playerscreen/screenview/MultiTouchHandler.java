/*
 * Turns MotionEvents with several pointers into pinch callbacks. A second finger going down
 * reports both points, moves report a scale ratio and the midpoint, and a finger lifting while
 * exactly two are down ends the gesture. Each entry in pointers holds a position, pressure, size,
 * velocity tracker and position history, and the list grows as needed to cover the pointer index.
 * Scale is measured against the previous move. Because lastSpan is reset to 0 on a two-pointer
 * down, the first move after it reports the old scale value and only records the span. Events with
 * a single pointer are ignored and return false.
 */
package com.ralvavan.playerscreen.screenview;

import android.graphics.Point;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import java.util.ArrayList;

/**
 * Tracks two-finger pinch gestures and emits scale callbacks.
 */
public final class MultiTouchHandler
{
	public static final class Pointer
	{
		int x;
		int y;
		float pressure;
		float size;
		VelocityTracker velocityTracker;
		boolean pressed;
		final ArrayList<Float> xHistory = new ArrayList<Float>();
		final ArrayList<Float> yHistory = new ArrayList<Float>();
	}

	public interface Listener
	{
		void onTwoPointerDown(Point p1, Point p2);
		
		void onGestureEnd();
		
		void onScale(float scale, float focusX, float focusY);
	}

	/**
	 * Looked up both by the action's pointer index and by pointer id. It starts with one entry,
	 * added by the constructor.
	 */
	private final ArrayList<Pointer> pointers = new ArrayList<Pointer>();
	Listener listener;

	// False once the gesture ends with an up or cancel action.
	private boolean moving;

	private int pointerCount;

	/**
	 * The highest pointerCount seen so far; nothing in this class lowers it.
	 */
	private int maxPointers;

	/**
	 * The ratio of the current finger distance to the previous one, starting at 1.
	 */
	private float scale = 1f;
	private float lastSpan = 0;

	private float focusX;
	private float focusY;

	public MultiTouchHandler()
	{
		super();
		Pointer pointerInstance = new Pointer();
		pointerInstance.velocityTracker = VelocityTracker.obtain();
		pointers.add(pointerInstance);
	}

	public final boolean onTouchEvent(MotionEvent event)
	{
		boolean res = false;
		int pCount = event.getPointerCount();

		// Returns true only for events with two or more pointers, so the caller can tell whether
		// this handler used the event.
		if (pCount > 1)
		{
			res = true;

			int action = event.getAction();
			int size = pointers.size();

			if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN)
			{

				// Takes the pointer index from the action bits. For example, action 0x0105 is
				// ACTION_POINTER_DOWN (5) with index 1.
				int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

				while (size <= index)
				{
					Pointer pointer = new Pointer();
					pointer.velocityTracker = VelocityTracker.obtain();
					pointers.add(pointer);
					size += 1;
				}
				Pointer pointer = pointers.get(index);
				pointer.velocityTracker = VelocityTracker.obtain();
				pointer.pressed = true;

				// Listener calls
				if ((pointers.size() >= 2) && (listener != null) && (pCount == 2))
				{
					float x = event.getX(0);
					float y = event.getY(0);
					float x1 = event.getX(1);
					float y1 = event.getY(1);

					// The midpoint of the first two pointers: fingers at (100,200) and (300,400)
					// give a focus of (200,300).
					Point focus = new Point((int) ((x + x1) / 2), (int) ((y + y1) / 2));

					focusX = focus.x;
					focusY = focus.y;

					// Setting lastSpan to zero makes the next move store a baseline span instead
					// of dividing by a span from an earlier gesture.
					lastSpan = 0;

					Point p1 = new Point((int) x, (int) y);
					Point p2 = new Point((int) x1, (int) y1);
					listener.onTwoPointerDown(p1, p2);
				}
			}

			// The action is compared without masking. Only ACTION_UP and ACTION_CANCEL clear
			// moving, so pointer-up events keep it true.
			moving = (action != MotionEvent.ACTION_UP) && (action != MotionEvent.ACTION_CANCEL);

			pointerCount = moving ? pCount : 0;
			if (maxPointers < pointerCount)
			{
				maxPointers = pointerCount;
			}
			if (pointers.size() >= 2)
			{

				// Only the first two pointers in the event are sampled, and entries are looked up
				// by pointer id. An exception stops only that pointer's update.
				for (int i = 0; i < 2; i++)
				{
					Pointer pointer;
					try
					{
						pointer = pointers.get(event.getPointerId(i));
						pointer.velocityTracker.addMovement(event);
						pointer.velocityTracker.computeCurrentVelocity(1);
						int past = event.getHistorySize();
						for (int p = 0; p < past; p++)
						{
							float px = event.getHistoricalX(i, p);
							pointer.xHistory.add(px);
							float py = event.getHistoricalY(i, p);
							pointer.yHistory.add(py);
						}
						float px = event.getX(i);
						pointer.xHistory.add(px);
						float py = event.getY(i);
						pointer.yHistory.add(py);
						pointer.x = (int) event.getX(i);
						pointer.y = (int) event.getY(i);
						pointer.pressure = event.getPressure(i);
						pointer.size = event.getSize(i);
					}
					catch (Exception e)
					{
						e.getMessage();
					}
				}
			}

			// Listener onMove
			if (((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) && (pointers.size() >= 2) && (listener != null))
			{
				float x = 0;
				float y = 0;
				for (int i = 0; i < 2; i++)
				{
					// Reads list entries 0 and 1, which the loop above filled by pointer id.
					x += pointers.get(i).x;
					y += pointers.get(i).y;
				}

				focusX = x / 2;
				focusY = y / 2;

				float x1 = pointers.get(0).x;
				float y1 = pointers.get(0).y;
				float x2 = pointers.get(1).x;
				float y2 = pointers.get(1).y;
				// The distance between the two fingers. Points (0,0) and (30,40) give 50, and with
				// a previous span of 25 the scale becomes 2.
				float span = FloatMath.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
				if (lastSpan != 0)
				{
					scale = span / lastSpan;
				}
				lastSpan = span;
				listener.onScale(scale, focusX, focusY);
			}

			// A pointer going up while two are down ends the gesture
			if (((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) && (pointers.size() >= 2) && (listener != null) && (pCount == 2))
			{
				// Marks the lifted pointer's history with NaN as a break before calling
				// onGestureEnd.
				int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

				Pointer pointer = pointers.get(index);
				pointer.xHistory.add(Float.NaN);
				pointer.yHistory.add(Float.NaN);
				pointer.pressed = false;
				listener.onGestureEnd();
			}
		}

		return res;
	}
}
