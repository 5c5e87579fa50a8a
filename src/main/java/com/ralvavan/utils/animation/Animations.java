package com.ralvavan.utils.animation;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Ready made view animations.
 */
public class Animations {

	/**
	 * Duration in milliseconds shared by the fade in and the fade out, so both run at the same
	 * speed.
	 */
	private static final long ALPHA_DURATION = 300;

	/**
	 * @return a fade in, from transparent to opaque
	 */
	public static Animation getInAlphaAnimation()
	{
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(ALPHA_DURATION);
		return animation;
	}

	/**
	 * @return a fade out, from opaque to transparent
	 */
	public static Animation getOutAlphaAnimation()
	{
		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(ALPHA_DURATION);
		return animation;
	}
}
