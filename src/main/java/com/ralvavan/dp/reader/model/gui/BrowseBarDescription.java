/*
 * Describes a browse bar's colour, height, translucency, top or bottom position, visibility and
 * enabled state. The constructor gives an enabled, translucent, dark grey bar of height 44 at the
 * bottom that is not always visible.
 */
package com.ralvavan.dp.reader.model.gui;

import android.graphics.Color;

public class BrowseBarDescription
{
	public static final int POSITION_BOTTOM = 0;

	public static final int POSITION_TOP = 1;

	private int _color;

	private int _height;

	private boolean _translucent;

	private int _position;

	private boolean _alwaysVisible;

	private boolean _enable;

	public BrowseBarDescription()
	{
		_color = Color.rgb(50, 50, 50);

		_height = 44;

		_translucent = true;

		_position = POSITION_BOTTOM;

		_alwaysVisible = false;

		_enable = true;
	}

	public int getColor()
	{
		return _color;
	}

	public void setColor(int color)
	{
		_color = color;
	}

	public int getHeight()
	{
		return _height;
	}

	public void setHeight(int height)
	{
		_height = height;
	}

	public boolean isTranslucent()
	{
		return _translucent;
	}

	public void setTranslucent(boolean translucent)
	{
		_translucent = translucent;
	}

	public void setPosition(int type)
	{
		_position = type;
	}

	public int getPosition()
	{
		return _position;
	}

	public void setAlwaysVisible(boolean alwaysVisible)
	{
		_alwaysVisible = alwaysVisible;
	}

	public boolean isAlwaysVisible()
	{
		return _alwaysVisible;
	}

	public void setEnable(boolean enable)
	{
		_enable = enable;
	}

	public boolean isEnable()
	{
		return _enable;
	}

	public int getBackgroundColor()
	{
		// Picks an alpha base, 0x90000000 when translucent or 0xFF000000 otherwise, and adds
		// _color to it with int arithmetic.
		int color = _translucent ? 0x90000000 : 0xFF000000;

		color += _color;

		return color;
	}
}
