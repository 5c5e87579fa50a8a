/*
 * Detects a two-finger press held nearly still for CLIP_TIMEOUT milliseconds and reports the
 * rectangle spanned by the two fingers. The second finger landing records both points and posts a
 * delayed runnable on the view; moving too far, or any other event, removes it. If the runnable
 * survives the delay, the listener receives the rectangle.
 */
package com.ralvavan.utils.gesture;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class ClippingGestureDetector
{

	public static final int CLIP_TIMEOUT = 400;
	
	protected Context _context;
	
	protected View _handlingView;
	
	protected OnClippingGestureListener _listener;

	protected Point _p1 = new Point();
	protected Point _p2 = new Point();
	
	protected boolean _gestureDetected = false;
	
	/**
	 * Orders the corners with min and max so the rectangle is valid whichever finger is upper or
	 * left.
	 */
	Runnable _timeoutRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				if (_listener != null)
					_listener.onClippingGesture(new Rect(Math.min(_p1.x, _p2.x), Math.min(_p1.y, _p2.y), Math.max(_p1.x, _p2.x), Math.max(_p1.y, _p2.y)));
			}
		};
	
	public ClippingGestureDetector(Context context, View handlingView, OnClippingGestureListener listener)
	{
		if (context == null || handlingView == null || listener == null)
			throw new IllegalArgumentException("Thus parameters are all mandatory");
		
		_context = context;
		_handlingView = handlingView;
		_listener = listener;
	}
	
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean handled = true;
		
		// Action index 1 means the second finger just touched down; a third finger does not
		// restart detection.
		if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && event.getActionIndex() == 1)
		{
			_p1.set((int)event.getX(0), (int)event.getY(0));
			_p2.set((int)event.getX(1), (int)event.getY(1));
			_handlingView.postDelayed(_timeoutRunnable, CLIP_TIMEOUT);
			
			_gestureDetected = true;
		}
		else if (_gestureDetected && event.getActionMasked() == MotionEvent.ACTION_MOVE)
		{
			if (!testMove(event))
			{
				_handlingView.removeCallbacks(_timeoutRunnable);
				_gestureDetected = false;
				handled = false;
			}
		}
		else
		{
			if (_gestureDetected)
			{
				_gestureDetected = false;
				_handlingView.removeCallbacks(_timeoutRunnable);
			}
			handled = false;
		}
		
		// True only for the second-finger touchdown and for moves that stay within the slop, so
		// other handlers still see everything else.
		return handled;
	}
	
	protected boolean testMove(MotionEvent event)
	{
		// Sums the absolute x and y drift of both fingers from their touchdown points.
		float dist =
			  Math.abs(_p1.x - event.getX(0))
			+ Math.abs(_p1.y - event.getY(0))
			+ Math.abs(_p2.x - event.getX(1))
			+ Math.abs(_p2.y - event.getY(1));
		
		// With a touch slop of 8 the limit is 16, so each finger drifting 5 in x and 3 in y totals
		// 16 and cancels the gesture.
		return dist < ViewConfiguration.get(_context).getScaledTouchSlop() * 2;
	}
	
	public interface OnClippingGestureListener
	{
		public void onClippingGesture(Rect clippingRect);
	}
}
