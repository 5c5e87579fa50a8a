/*
 * Chains a scale animation back into its counterpart. When the shrink animation on one layout
 * element ends, the grow animation starts on that same element. Together with
 * GrowAnimationListener this makes the element pulse.
 */
package com.ralvavan.dp.reader.layoutelements.physicslight;

import android.view.animation.Animation;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;

final class ShrinkAnimationListener implements Animation.AnimationListener
{

	/** controller. */
	final PhysicsLightController controller;

	/** element. */
	final LayoutElement<?> element;

	/**
	 * Instantiates a new shrink animation listener.
	 * 
	 * @param controller
	 *            the controller
	 * @param element
	 *            the element
	 */
	ShrinkAnimationListener(PhysicsLightController controller, LayoutElement<?> element)
	{
		this.controller = controller;
		this.element = element;
	}

	@Override
	public void onAnimationStart(Animation animation)
	{

	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		// Both flags are read at the end of every pass, so clearing animationEnabled or setting
		// dragging stops the pulse once the current pass ends.
		if (this.controller.animationEnabled && !this.controller.dragging)
		{
			animation.reset();
			this.element.startAnimation(this.controller.growAnimation);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{

	}
}
