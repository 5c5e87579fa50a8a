/*
 * Describes one menu bar entry by an integer type code, with an optional title, image, text
 * colour, background, spread screen settings and action. getDefaultTitle maps the type code to a
 * resource string, and getDefautImageResourceId maps it to a drawable resource id. The
 * SPECIAL_TYPE codes are negative, while the TYPE codes are not.
 */
package com.ralvavan.dp.reader.model.gui;

import android.content.Context;
import android.graphics.Color;

import com.ralvavan.dp.reader.model.R;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

public class MenuBarItemDescription
{

	public static final int TYPE_FLEXIBLE_SPACE = 0;

	public static final int TYPE_CLOSE = 1;

	public static final int TYPE_SETTINGS = 2;

	public static final int TYPE_HELP = 3;

	public static final int TYPE_BROWSER = 4;

	public static final int TYPE_ABIG = 5;

	public static final int TYPE_ASMALL = 6;

	public static final int TYPE_SUMMARY = 7;
	
	public static final int TYPE_LABEL = 8;

	public static final int TYPE_PAGE_LABEL = 9;

	public static final int TYPE_ACTION = 10;

	public static final int TYPE_BOOKMARK = 11;

	public static final int TYPE_NOTE = 12;
	
	public static final int TYPE_SHOW_BOOKMARKS_NOTES = 13;
	
	public static final int TYPE_SHOW_ALL_PAGES = 14;
	
	/**
	 * The codes are not contiguous: 15, 17, 18 and 21 have no constant, and 19 and 20 are declared
	 * after 24.
	 */
	public static final int TYPE_SEARCH = 16;

	public static final int TYPE_ZOOM_OUT_TEXT = 22;

	public static final int TYPE_ZOOM_IN_TEXT = 23;

	public static final int TYPE_SCREENSHOT = 24;
	
	public static final int TYPE_GALLERY = 19;
	
	public static final int TYPE_TOC = 20;

	/**
	 * Because the special codes are negative, they cannot collide with the non-negative TYPE codes
	 * above.
	 */
	public static final int SPECIAL_TYPE_DEBUG = -1337;

	public static final int SPECIAL_TYPE_GOTO_PREVIOUS_PAGE = -1;

	public static final int SPECIAL_TYPE_GOTO_NEXT_PAGE = -2;

    public static final int SPECIAL_TYPE_MATRICE_VIEW = -10;
    

	/**
	 * Holds one of the TYPE or SPECIAL_TYPE codes. setType does not check it, so an unknown code
	 * simply gets no default title or image.
	 */
	private int _type;

	private String _title;

	private String _imageFilePath;

	private int _textColor;

	private String _backgroundFilePath;

	private SpreadScreenViewDescription _spreadScreenViewDescription;

	private AveActionDescription _aveAction;

	/**
	 * A new item is a flexible space with light grey text and no title, image or action.
	 */
	public MenuBarItemDescription()
	{
		_type = TYPE_FLEXIBLE_SPACE;

		_textColor = Color.LTGRAY;

		_spreadScreenViewDescription = null;
	}

	public void setType(int type)
	{
		_type = type;
	}

	public int getType()
	{
		return _type;
	}

	public void setImageFilePath(String imageFilePath)
	{
		_imageFilePath = imageFilePath;
	}

	public String getImageFilePath()
	{
		return _imageFilePath;
	}

	public void setTitle(String title)
	{
		_title = title;
	}

	public String getTitle()
	{
		return _title;
	}

	public void setTextColor(int textColor)
	{
		_textColor = textColor;
	}

	public int getTextColor()
	{
		return _textColor;
	}

	public void setBackgroundFilePath(String backgroundFilePath)
	{
		_backgroundFilePath = backgroundFilePath;
	}

	public String getBackgroundFilePath()
	{
		return _backgroundFilePath;
	}

	public void setSpreadScreenViewDescription(SpreadScreenViewDescription spreadScreenViewDescription)
	{
		_spreadScreenViewDescription = spreadScreenViewDescription;
	}

	public SpreadScreenViewDescription getSpreadScreenViewDescription()
	{
		return _spreadScreenViewDescription;
	}

	public void setAveAction(AveActionDescription aveAction)
	{
		_aveAction = aveAction;
	}

	public AveActionDescription getAveAction()
	{
		return _aveAction;
	}

	/**
	 * Each string is looked up through the given context at call time, so the result follows that
	 * context's current resources.
	 */
	public String getDefaultTitle(Context context)
	{
		String title = "";

		// Returns the empty string for any type without a case, such as flexible space, label,
		// page label, action, show all pages and the page navigation codes. The debug code is the
		// only one that uses a fixed literal rather than a resource.
		switch (_type)
		{
		case TYPE_CLOSE:
			title = context.getString(R.string.afdpreadermodel_menubar_item_close);
			break;
		case TYPE_SETTINGS:
			title = context.getString(R.string.afdpreadermodel_menubar_item_settings);
			break;
		case TYPE_HELP:
			title = context.getString(R.string.afdpreadermodel_menubar_item_help);
			break;
		case TYPE_BROWSER:
			title = context.getString(R.string.afdpreadermodel_menubar_item_browser);
			break;
		case TYPE_ABIG:
			title = context.getString(R.string.afdpreadermodel_menubar_item_abig);
			break;
		case TYPE_ASMALL:
			title = context.getString(R.string.afdpreadermodel_menubar_item_asmall);
			break;
		case TYPE_SUMMARY:
			title = context.getString(R.string.afdpreadermodel_menubar_item_summary);
			break;
		case TYPE_SEARCH:
			title = context.getString(R.string.afdpreadermodel_menubar_item_search);
			break;
		case TYPE_NOTE:
			title = context.getString(R.string.afdpreadermodel_menubar_item_addnote);
			break;
		case TYPE_BOOKMARK:
			title = context.getString(R.string.afdpreadermodel_menubar_item_addbookmark);
			break;
		case TYPE_SHOW_BOOKMARKS_NOTES:
			title = context.getString(R.string.afdpreadermodel_menubar_item_showbookmarks);
			break;
        case TYPE_ZOOM_OUT_TEXT:
            title = context.getString(R.string.afdpreadermodel_menubar_item_zoom_out_text);
            break;
        case TYPE_ZOOM_IN_TEXT:
            title = context.getString(R.string.afdpreadermodel_menubar_item_zoom_in_text);
            break;
        case TYPE_SCREENSHOT:
            title = context.getString(R.string.afdpreadermodel_menubar_item_screenshot);
            break;
        case TYPE_GALLERY:
            title = context.getString(R.string.afdpreadermodel_menubar_item_gallery);
            break;
        case TYPE_TOC:
            title = context.getString(R.string.afdpreadermodel_menubar_item_show_toc);
            break;
		case SPECIAL_TYPE_DEBUG:
			title = "Debug";
			break;
		default:
			break;
		}

		return title;
	}

	public int getDefautImageResourceId()
	{

		// -1 marks that there is no default image. Only close, settings, help and search have one,
		// so -1 is not a usable resource id here.
		int imageResId = -1;

		switch (_type)
		{
		case TYPE_CLOSE:
			imageResId = R.drawable.afdpreadermodel_button_close;
			break;
		case TYPE_SETTINGS:
			imageResId = R.drawable.afdpreadermodel_button_settings;
			break;
		case TYPE_HELP:
			imageResId = R.drawable.afdpreadermodel_button_help;
			break;
		case TYPE_SEARCH:
			imageResId = R.drawable.afdpreadermodel_button_search;
			break;
		default:
			break;
		}

		return imageResId;
	}
}
