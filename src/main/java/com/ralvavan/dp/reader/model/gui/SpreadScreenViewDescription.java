/*
 * Holds the look of a spread screen view: item stroke, text and text stroke colours, a shadow
 * flag, a background drawable and an optional menu bar. The three background setters all write the
 * same field, so whichever runs last decides the background. The background stays null until one
 * of them runs.
 */
package com.ralvavan.dp.reader.model.gui;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class SpreadScreenViewDescription
{
	private int _itemStrokeColor;

	private int _itemTextColor;

	private int _itemTextStrokeColor;

	private boolean _itemShadow;

	private Drawable _background;

	private MenuBarDescription _menuBar;

	public SpreadScreenViewDescription()
	{
		// Defaults are opaque white strokes, opaque black text and a shadow.
		_itemStrokeColor = 0xFFFFFFFF;

		_itemTextColor = 0xFF000000;

		_itemTextStrokeColor = 0xFFFFFFFF;

		_itemShadow = true;
	}

	public Drawable getBackground()
	{
		return _background;
	}

	public void setBackgroundImage(Resources resources, String imagePath)
	{
		// Builds a BitmapDrawable from the file at imagePath using the given resources.
		_background = new BitmapDrawable(resources, imagePath);
	}

	public void setBackgroundColor(int backgroundColor)
	{
		_background = new ColorDrawable(backgroundColor);
	}

	public void setBackground(Drawable background)
	{
		_background = background;
	}

	public int getItemStrokeColor()
	{
		return _itemStrokeColor;
	}

	public void setItemStrokeColor(int itemStrokeColor)
	{
		_itemStrokeColor = itemStrokeColor;
	}

	public int getItemTextColor()
	{
		return _itemTextColor;
	}

	public void setItemTextColor(int itemTextColor)
	{
		_itemTextColor = itemTextColor;
	}

	public int getItemTextStrokeColor()
	{
		return _itemTextStrokeColor;
	}

	public void setItemTextStrokeColor(int itemTextStrokeColor)
	{
		_itemTextStrokeColor = itemTextStrokeColor;
	}

	public boolean isItemShadow()
	{
		return _itemShadow;
	}

	public void setItemShadow(boolean itemShadow)
	{
		_itemShadow = itemShadow;
	}

	public MenuBarDescription getMenuBar()
	{
		return _menuBar;
	}

	public void setMenuBar(MenuBarDescription menuBar)
	{
		_menuBar = menuBar;
	}

}
