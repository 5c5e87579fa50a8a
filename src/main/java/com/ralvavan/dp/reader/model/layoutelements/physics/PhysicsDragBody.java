package com.ralvavan.dp.reader.model.layoutelements.physics;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;

import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.ArrayList;

class PhysicsDragBody implements GestureDetector.OnGestureListener
{

	public static final String TAG = "PhysicsDragBody";
	
	public static final int MIN_DIST = 100;
	
	private final ArrayList<PhysicsBody> _bodyList;
	private PhysicsBody _currentBody;
	
	public PhysicsDragBody(ArrayList<PhysicsBody> bodyList)
	{
		_bodyList = bodyList;
	}

	/**
	 * If several bodies share the id the last match wins; a body with a null id throws, and if
	 * nothing matches the previous current body is kept.
	 */
	public void findCurrentBody(String idBody)
	{
		for (PhysicsBody body : _bodyList)
		{
			if (body.getIdBody().equals(idBody))
			{
				_currentBody = body;
			}
		}
	}

	@Override
	public boolean onDown(MotionEvent ev)
	{
		// Returning false from onDown tells GestureDetector the gesture is not consumed here.
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		// Scroll distances are screen deltas in pixels with y down; they are scaled to metres, x is
		// negated and y kept so the body follows the finger in the engine's y-up space. Throws if
		// findCurrentBody never found a body.
		Body body = _currentBody.getBody();
		body.setTransform(body.getPosition().add(new Vec2(-distanceX * PhysicsDebugView.MTP_RATIO, distanceY * PhysicsDebugView.MTP_RATIO)), body.getAngle());
		
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
	}

	@Override
	public boolean onSingleTapUp(MotionEvent ev)
	{
		return false;
	}
}
