/*
 * Describes a menu bar: its style, position, colours, height and the ordered items it shows. Two
 * static factories build default item lists for PDF and MAG documents. Each adds a
 * table-of-contents item only when the document's TOC exists and has children. setHeight also
 * writes the height to a shared static field.
 */
package com.ralvavan.dp.reader.model.gui;

import android.content.Context;
import android.graphics.Color;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.R;

import java.util.ArrayList;
import java.util.List;

public class MenuBarDescription
{
	public static final int BAR_TYPE_STANDAR = 0;

	public static final int BAR_TYPE_APPLE = 1;
	
	public static final int BAR_TYPE_NONE = 2;

	public static final int POSITION_BOTTOM = 0;

	public static final int POSITION_TOP = 1;

	/**
	 * Shared by all instances and changed only by setHeight. It stays 44 until some bar's height
	 * is set, and the last call wins.
	 */
	public static int sMenuBarHeight = 44;

	private int _barType;

	private int _position;

	private boolean _alwaysVisible;
	
	private boolean _enable;

	private int _color;

	private int _height;

	private boolean _translucent;

	private String _backgroundImageFilePath;

	private List<MenuBarItemDescription> _items;

	/**
	 * A new bar is standard, at the top, enabled, translucent and dark grey, with height 44, no
	 * background image and an empty item list.
	 */
	public MenuBarDescription()
	{
		_barType = BAR_TYPE_STANDAR;

		_position = POSITION_TOP;

		_alwaysVisible = false;
		
		_enable = true;

		_color = Color.rgb(50, 50, 50);

		_height = 44;

		_translucent = true;

		_backgroundImageFilePath = null;

		_items = new ArrayList<MenuBarItemDescription>();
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
		sMenuBarHeight = height;
	}

	public boolean isTranslucent()
	{
		return _translucent;
	}

	public void setTranslucent(boolean translucent)
	{
		_translucent = translucent;
	}

	public void setBarType(int barType)
	{
		_barType = barType;
	}

	public int getBarType()
	{
		return _barType;
	}

	public void setBackgroundImageFilePath(String backgroundImageFilePath)
	{
		_backgroundImageFilePath = backgroundImageFilePath;
	}

	public String getBackgroundImageFilePath()
	{
		return _backgroundImageFilePath;
	}

	/**
	 * Stores the given list itself, so later changes to that list show in this bar, and addItem
	 * writes into it.
	 */
	public void setItems(ArrayList<MenuBarItemDescription> items)
	{
		_items = items;
	}

	public List<MenuBarItemDescription> getItems()
	{
		return _items;
	}

	public void addItem(MenuBarItemDescription item)
	{
		_items.add(item);
	}

	/**
	 * Scans the items in order and stops at the first one whose type matches. An empty list
	 * returns false.
	 */
	public boolean containsItem(int type)
	{

		int i = 0;

		boolean hasIt = false;

		while (i < _items.size() && !hasIt)
			if (type == _items.get(i++).getType())
				hasIt = true;

		return hasIt;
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

	/**
	 * Builds close, space, page label and space, then optional TOC and search items, then settings
	 * and help. No titles are set here.
	 */
	public static MenuBarDescription getDefaultPDFMenubar(AVEDocument doc)
	{
		MenuBarDescription menubar = new MenuBarDescription();

		MenuBarItemDescription close = new MenuBarItemDescription();
		close.setType(MenuBarItemDescription.TYPE_CLOSE);
		MenuBarItemDescription label = new MenuBarItemDescription();
		label.setType(MenuBarItemDescription.TYPE_PAGE_LABEL);
		MenuBarItemDescription flexibleSpace = new MenuBarItemDescription();
		flexibleSpace.setType(MenuBarItemDescription.TYPE_FLEXIBLE_SPACE);
		MenuBarItemDescription settings = new MenuBarItemDescription();
		settings.setType(MenuBarItemDescription.TYPE_SETTINGS);
		MenuBarItemDescription help = new MenuBarItemDescription();
		help.setType(MenuBarItemDescription.TYPE_HELP);

		menubar.addItem(close);
		// The same flexible space object is added twice, so the list holds two references to one
		// item.
		menubar.addItem(flexibleSpace);
		menubar.addItem(label);
		menubar.addItem(flexibleSpace);
		if (doc.getTocContent() != null && doc.getTocContent().getChildren().size() > 0)
		{
			MenuBarItemDescription toc = new MenuBarItemDescription();
			toc.setType(MenuBarItemDescription.TYPE_TOC);
			menubar.addItem(toc);
		}

		// A search item is added only when the document reports a search index database.
		if (doc.hasSearchIndexDB())
		{
			MenuBarItemDescription search = new MenuBarItemDescription();
			search.setType(MenuBarItemDescription.TYPE_SEARCH);
			menubar.addItem(search);
		}
		menubar.addItem(settings);
		menubar.addItem(help);

		return menubar;
	}

	/**
	 * Builds close, summary, space and browser, then an optional TOC item. Close, summary and
	 * browser get their titles from string resources through the given context.
	 */
	public static MenuBarDescription getDefaultMAGMenubar(Context context, AVEDocument doc)
	{
		MenuBarDescription menubar = new MenuBarDescription();

		MenuBarItemDescription close = new MenuBarItemDescription();
		close.setType(MenuBarItemDescription.TYPE_CLOSE);
		close.setTitle(context.getString(R.string.afdpreadermodel_menubar_item_close));
		MenuBarItemDescription summary = new MenuBarItemDescription();
		summary.setType(MenuBarItemDescription.TYPE_SUMMARY);
		summary.setTitle(context.getString(R.string.afdpreadermodel_menubar_item_summary));
		MenuBarItemDescription flexibleSpace = new MenuBarItemDescription();
		flexibleSpace.setType(MenuBarItemDescription.TYPE_FLEXIBLE_SPACE);
		MenuBarItemDescription browser = new MenuBarItemDescription();
		browser.setType(MenuBarItemDescription.TYPE_BROWSER);
		browser.setTitle(context.getString(R.string.afdpreadermodel_menubar_item_browser));

		menubar.addItem(close);
		menubar.addItem(summary);
		menubar.addItem(flexibleSpace);
		menubar.addItem(browser);
		if (doc.getTocContent() != null && doc.getTocContent().getChildren().size() > 0)
		{
			MenuBarItemDescription toc = new MenuBarItemDescription();
			toc.setType(MenuBarItemDescription.TYPE_TOC);
			menubar.addItem(toc);
		}

		return menubar;
	}
	
	public int getBackgroundColor()
	{
		// Uses the same rule as the browse bar: an alpha base of 0x90000000 when translucent or
		// 0xFF000000 otherwise, plus _color.
		int color = _translucent ? 0x90000000 : 0xFF000000;

		color += _color;

		return color;
	}
}
