package com.ralvavan.dp.kioskwidgets.view.settings;

import android.support.v4.app.Fragment;

/**
 * A Menu element is a String, and a fragment.
 *
 * A success will be a menu cellview which is show the String, and on click show the fragment in the content layout.
 */
public class SettingsMenuElement
{
	private String name;
	private Class<? extends Fragment> fragment;
	
	public SettingsMenuElement(String name, Class<? extends Fragment> fragment)
	{
		super();
		this.name = name;
		this.fragment = fragment;
	}
	
	public String getName()
	{
		return name;
	}

    public Class<? extends Fragment> getFragment()
	{
		return fragment;
	}
}
