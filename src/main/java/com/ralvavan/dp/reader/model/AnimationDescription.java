package com.ralvavan.dp.reader.model;

import android.graphics.Path;

/**
 * Holds the timing, fade, scale and path settings for one animated element or group.
 */
public class AnimationDescription implements Cloneable
{
	public static final int ANIM_FADE_NONE = 0;
	public static final int ANIM_FADE_IN = 1;
	public static final int ANIM_FADE_OUT = 2;

	protected int _alphaAnimType;
	protected int _easin;

	// Path values
	protected Path _path = new Path();

	// if the anim is relative, the offset X is the % of the element.
	// it is a value between 0 and 1, in the same direction as what is drawn
	protected float _offsetX = 0.5f;
	protected float _offsetY = 0.5f;

	// duration of the animation
	protected int _duration = 0;

	// shall we auto play the animation at display?
	protected boolean _autoPlay = false;

	// is the opening scale in X
	protected float _scaleX = 1.0f;

	// is the opening scale in Y
	protected float _scaleY = 1.0f;

	// Does the group fade at all?
	protected int _fade = ANIM_FADE_NONE;

	// Is the group reversed
	protected boolean _reversed = false;

	// Is the group looped
	protected boolean _loop = false;

	// the delay before playing the group
	protected int _delay = 0;

	// Specifies the number of times that the animation repeats.
	protected int _repeatCount = 0;

	public int getAlphaAnimType()
	{
		return _alphaAnimType;
	}

	public void setAlphaAnimType(int alphaAnimType)
	{
		this._alphaAnimType = alphaAnimType;
	}

	public int getEasing()
	{
		return _easin;
	}

	public void setEasin(int easin)
	{
		this._easin = easin;
	}

	public float getOffsetX()
	{
		return _offsetX;
	}

	public void setOffsetX(float offsetX)
	{
		this._offsetX = offsetX;
	}

	public float getOffsetY()
	{
		return _offsetY;
	}

	public void setOffsetY(float offsetY)
	{
		this._offsetY = offsetY;
	}

	public int getDuration()
	{
		return _duration;
	}

	public void setDuration(int duration)
	{
		this._duration = duration;
	}

	public boolean isAutoPlay()
	{
		return _autoPlay;
	}

	public void setAutoPlay(boolean autoPlay)
	{
		this._autoPlay = autoPlay;
	}

	public float getScaleX()
	{
		return _scaleX;
	}

	public void setScaleX(float scaleX)
	{
		this._scaleX = scaleX;
	}

	public float getScaleY()
	{
		return _scaleY;
	}

	public void setScaleY(float scaleY)
	{
		this._scaleY = scaleY;
	}

	public int getFadeType()
	{
		return _fade;
	}

	public void setFadeType(int fade)
	{
		this._fade = fade;
	}

	public boolean isReversed()
	{
		return _reversed;
	}

	public void setReversed(boolean reversed)
	{
		this._reversed = reversed;
	}

	public boolean isLooped()
	{
		return _loop;
	}

	public void setLoop(boolean loop)
	{
		this._loop = loop;
	}

	/**
	 * Returns the live Path, not a copy, so callers build or change the animation path in place.
	 */
	public Path getPath()
	{
		return _path;
	}

	public int getDelay()
	{
		return _delay;
	}

	public void setDelay(int delay)
	{
		this._delay = delay;
	}

	public int getRepeatCount()
	{
		return _repeatCount;
	}

	public void setRepeatCount(int repeatCount)
	{
		this._repeatCount = repeatCount;
	}

	/**
	 * The copy is shallow: the clone shares the same Path object as the original, so changing one
	 * path changes both.
	 */
	@Override
	public Object clone()
	{

		AnimationDescription copy = null;
		try
		{
			copy = (AnimationDescription) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
		}
		return copy;
	}
}
