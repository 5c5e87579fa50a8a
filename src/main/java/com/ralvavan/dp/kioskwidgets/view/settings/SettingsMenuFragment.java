package com.ralvavan.dp.kioskwidgets.view.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.List;

/**
 * Base class for fragments that show a settings menu.
 * Owns a SettingsMenuLayout to display a list of named menu elements.<br/>
 * <br/>
 * On large screens the selected tab is kept and its fragment is reported to the listener right away.<br/>
 * On small screens the menu is shown alone and a selected element's fragment is reported to the listener.
 */
public abstract class SettingsMenuFragment extends Fragment implements SettingsMenuLayout.SettingsMenuLayoutListener
{
	public static final String ARGUMENT_DEFAULT_TAB_KEY = "default_tab";
	public static final String SAVESTATE_SELECTED_TAB_KEY = "SaveStateIndex";

    private SettingsMenuLayout menuLayout;
	private AFGenAdapter<SettingsMenuElement> adapter;
	private List<SettingsMenuElement> menuElements;
	private SettingsMenuFragmentListener listener;
	private String selectedTab;

    public SettingsMenuFragment()
    {
        super();
    }

    /**
    * Overriding this in a subclass of SettingsMenuFragment should return the appropriate list of menu items. 
    */
	protected abstract List<SettingsMenuElement> buildMenu(Context context);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        menuLayout = new SettingsMenuLayout(getActivity());
		menuLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		this.menuElements = buildMenu(getActivity());		
		adapter = new AFGenAdapter<SettingsMenuElement>(getActivity(), menuElements, SettingsMenuCellView.class);
		menuLayout.setAdapter(adapter);
		menuLayout.setSettingsMenuLayoutListener(this);

		// Large screens (smallest width 600dp or more) keep a selected tab and show its content at
		// once; small screens show only the list.
		if(DeviceUtils.getSmallestScreenWithDP(getActivity()) >= 600)
        {
			// Saved state wins over the argument because it is read second. getArguments() must
			// not be null here.
			if (getArguments().containsKey(ARGUMENT_DEFAULT_TAB_KEY))
				selectedTab = getArguments().getString(ARGUMENT_DEFAULT_TAB_KEY);
				
			if (savedInstanceState != null )
				if (savedInstanceState.containsKey((SAVESTATE_SELECTED_TAB_KEY)))
					selectedTab = savedInstanceState.getString(SAVESTATE_SELECTED_TAB_KEY);
			
			// An unknown or empty tab falls back to index 0; menuElements must be non-empty or
			// get() throws.
			int indexSelected = findElementIndex(selectedTab);
			menuLayout.selectItem(indexSelected);
			if(listener != null)
				listener.onFragmentSelected(menuElements.get(indexSelected).getFragment());
		}
		
		return menuLayout;
    }

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putString(SAVESTATE_SELECTED_TAB_KEY, selectedTab);
		
		super.onSaveInstanceState(outState);
	}

    /**
     * Set the listener informed of the fragment of a selected menu element.
     * @param listener
     */
    public void setSettingsMenuFragmentListener(SettingsMenuFragmentListener listener)
    {
        this.listener = listener;
    }

	/**
	 * Last matching name wins; no match or an empty name returns 0.
	 */
	private int findElementIndex(String name)
	{
        int index = 0;
		if(!TextUtils.isEmpty(name))
        {
			for(int i = 0; i < menuElements.size(); i++)
            {
				if(name.contentEquals(menuElements.get(i).getName()))
					index = i;
			}
		}
        return index;
	}

    /**
     * Returns the name of the last element whose class is identical to fragmentClass, or "" if
     * none.
     */
    public String getSubMenuFragmentName(Class<? extends Fragment> fragmentClass)
    {
        String name = "";
        for(SettingsMenuElement settingsMenuElement : menuElements)
        {
            name = fragmentClass == settingsMenuElement.getFragment() ? settingsMenuElement.getName() : name;
        }
        return name;
    }

    /**
     * May be called before onCreateView, so the menu is built on demand from the given context.
     * Returns null for an empty or unknown name.
     */
    public Class<? extends Fragment> getSubMenuFragment(Context context, String name)
    {
        Class<? extends Fragment> fragmentClass = null;

        if (menuElements == null)
            menuElements = buildMenu(context);

        if(!TextUtils.isEmpty(name))
        {
            for(SettingsMenuElement settingsMenuElement : menuElements)
            {
                fragmentClass = name.contentEquals(settingsMenuElement.getName()) ? settingsMenuElement.getFragment() : fragmentClass;
            }
        }

        return fragmentClass;
    }
	
	public interface SettingsMenuFragmentListener
	{
		void onFragmentSelected(Class<? extends Fragment> fragmentClass);
	}

	/**
	 * On small screens the list has a one-row header, so list positions are shifted by one;
	 * position 0 becomes -1 and is ignored.
	 */
	@Override
	public void onSettingsItemSelected(int index)
	{
		// If this is iPhone mode, subtract 1 to ignore the header 'spacer' view
		if (DeviceUtils.getSmallestScreenWithDP(getActivity()) < 600)
			index--;
		// If valid index and not same as currently selected, inform the listener
		if (index >= 0 && index < menuElements.size())
		{
			// Reselecting the current tab does nothing. Small screens never set selectedTab, so
			// every valid tap is reported there.
			if (TextUtils.isEmpty(selectedTab) || !menuElements.get(index).getName().contentEquals(selectedTab))
			{
				if (DeviceUtils.getSmallestScreenWithDP(getActivity()) >= 600)
					selectedTab = menuElements.get(index).getName();
				
				if (listener != null)
					listener.onFragmentSelected(menuElements.get(index).getFragment());
			}
		}
	}
}
