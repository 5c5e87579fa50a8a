package com.ralvavan.dp.reader.model.gallery;

import java.io.Serializable;

/**
 * One group of the gallery layout: its name, background color and background image (a path in
 * the layout folder, or null).
 */
public class AVEGalleryGroup implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String _name;
	/**
	 * Stays 0, which is fully transparent, when never set. The parser stores Color.TRANSPARENT
	 * when the attribute is missing or bad.
	 */
	private int _backgroundColor;
	/**
	 * The path is already joined to the layout folder; it is null when the group has no background
	 * image.
	 */
	private String _backgroundImagePath;

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
	}

	public int getBackgroundColor()
	{
		return _backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor)
	{
		_backgroundColor = backgroundColor;
	}

	public String getBackgroundImagePath()
	{
		return _backgroundImagePath;
	}

	public void setBackgroundImagePath(String backgroundImagePath)
	{
		_backgroundImagePath = backgroundImagePath;
	}
}
