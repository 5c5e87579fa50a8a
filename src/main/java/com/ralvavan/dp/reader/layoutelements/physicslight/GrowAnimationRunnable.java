package com.ralvavan.dp.reader.layoutelements.physicslight;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;

/**
 * Posted to the handler so the grow animation starts on the view thread.
 */
final class GrowAnimationRunnable implements Runnable
{

	final PhysicsLightController controller;

	final LayoutElement<?> element;

	/**
	 * Instantiates a new grow animation runnable.
	 * 
	 * @param controller
	 *            the controller
	 * @param element
	 *            the element
	 */
	GrowAnimationRunnable(PhysicsLightController controller, LayoutElement<?> element)
	{
		this.controller = controller;
		this.element = element;
	}

	@Override
	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public final void run()
	{
		// Skipped while dragging so the bounce does not fight a dragged element.
		if (!this.controller.dragging)
		{
			this.element.startAnimation(this.controller.growAnimation);
		}
	}
}
