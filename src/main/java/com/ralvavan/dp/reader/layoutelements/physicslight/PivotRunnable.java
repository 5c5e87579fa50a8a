package com.ralvavan.dp.reader.layoutelements.physicslight;

import android.annotation.SuppressLint;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;

/**
 * Sets the element's pivot to its centre so later rotation turns it around the middle.
 */
final class PivotRunnable implements Runnable
{

	/** controller. */
	final PhysicsLightController controller;

	/** element. */
	final LayoutElement<?> element;

	/**
	 * Instantiates a new pivot runnable.
	 * 
	 * @param controller
	 *            the controller
	 * @param element
	 *            the element
	 */
	PivotRunnable(PhysicsLightController controller, LayoutElement<?> element)
	{
		this.controller = controller;
		this.element = element;
	}

	@SuppressLint("NewApi")
	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public final void run()
	{
		// Uses the current bounds, so the pivot is correct only until the element is resized.
		this.element.setPivotX((float) (this.element.getBounds().size.width / 2));
		this.element.setPivotY((float) (this.element.getBounds().size.height / 2));

	}
}
