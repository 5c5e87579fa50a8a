/*
 * Renders one settings menu row by inflating the row layout into itself on construction and
 * showing only the element's name.
 */
package com.ralvavan.dp.kioskwidgets.view.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.utils.adapter.AFIGenItem;

/**
 * Cell view of list in Menu of settings.
 * Only show the item name.
 */
public class SettingsMenuCellView extends LinearLayout implements AFIGenItem<SettingsMenuElement>
{
	public SettingsMenuCellView(Context context)
	{
		super(context);
		buildUI();
	}
	
	/**
	 * Must run before updateModel, because it sets titleView.
	 */
	public void buildUI()
	{		
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.settings_menu_cellview, this);
			
		titleView = (TextView) findViewById(R.id.settings_menu_cellview_title_textview);
	}
	
	private TextView titleView;
		
	@Override
	public void updateModel(SettingsMenuElement element)
	{
		// Expects a non-null element.
		titleView.setText(element.getName());
    }
}
