package com.ralvavan.dp.reader.layoutelements.physicslight;

import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsBody;

/**
 * TouchListener to use once for setting OnTouchListener for all elements in array
 */
final class BodyTouchListener implements View.OnTouchListener
{

	/** controller. */
	final PhysicsLightController controller;

	/**
	 * Instantiates a new body touch listener.
	 * 
	 * @param controller
	 *            the controller
	 */
	BodyTouchListener(PhysicsLightController controller)
	{
		this.controller = controller;
	}

	/**
	 * Returns false so the view still receives the event; it only records the touched body.
	 */
	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{

		for (PhysicsBody pbody : this.controller.description.getBodyList())
		{
			// Tags are compared by identity, so the tag must be the same object as the body name.
			if (pbody.getBodyName() == v.getTag())
			{
				this.controller.touchedBody = pbody;
			}

		}

		return false;
	}
}
