/*
 * Hosts a settings screen made of a menu fragment and a content fragment, in one pane or two
 * depending on whether the inflated layout has a content panel. The subclass supplies the menu
 * through buildSettingsMenuFragment, and this fragment listens to it so that a menu choice becomes
 * a content fragment built by reflection. In single-pane mode the content replaces the menu in the
 * menu panel, and onBackPressed puts the menu back. The fixed tags let a retained instance find
 * its fragments again and let back handling tell which one is showing.
 */
package com.ralvavan.dp.kioskwidgets.view.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.dp.kioskwidgets.R;

import java.lang.reflect.Constructor;

/**
 * Class to encapsulate a SettingsMenu showing a list of setting categories, and a content container.
 * A success will draw both on phone, and on tablet, a menu with different categoy and a container to define the content which will be changed depending on the content which has been chosen.
 */
public abstract class SettingsFragment extends Fragment implements SettingsMenuFragment.SettingsMenuFragmentListener
{
    /**
     * Argument holding the name of the menu element to open first. It is removed after the first
     * onCreateView, so it applies only once.
     */
    public static final String ARGUMENT_DEFAULT_PANEL_NAME = "defaultPanelName";

    protected SettingsMenuFragment _menuFragment;
    protected LinearLayout _menuPanel;
    protected LinearLayout _contentPanel;

    public SettingsFragment()
    {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Fragment contentFragment = null;
        Fragment menuFragment = null;

        View view = inflater.inflate(R.layout.settings_fragment, container, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        _contentPanel = (LinearLayout) view.findViewById(R.id.settings_menu_fragment_content_panel);
        _menuPanel = (LinearLayout) view.findViewById(R.id.settings_menu_fragment_menu_panel);

        // A retained instance reuses the menu fragment already in the manager rather than building
        // a new one.
        if(getRetainInstance())
        {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            menuFragment = fragmentManager.findFragmentByTag(MENU_FRAGMENT_TAG);
        }

        String defaultPanel = null;
        if (getArguments() != null)
        {
            defaultPanel = getArguments().getString(ARGUMENT_DEFAULT_PANEL_NAME);
        }

        if(menuFragment == null)
        {
            Bundle menuArguments = new Bundle();
            menuArguments.putString(SettingsMenuFragment.ARGUMENT_DEFAULT_TAB_KEY, defaultPanel);
            menuFragment = buildSettingsMenuFragment();
            menuFragment.setArguments(menuArguments);
        }

        _menuFragment = (SettingsMenuFragment) menuFragment;
        _menuFragment.setSettingsMenuFragmentListener(this);

        if(getRetainInstance())
        {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            contentFragment = fragmentManager.findFragmentByTag(CONTENT_FRAGMENT_TAG);
        }

        // This can run before the menu's own onCreateView, because getSubMenuFragment builds the
        // element list itself. It returns null for a null or empty name or for no match.
        Class<? extends Fragment> contentFragmentClass = _menuFragment.getSubMenuFragment(getActivity(), defaultPanel);
        Fragment createdFragment = createFragment(contentFragmentClass);
        // Removing the key stops a later onCreateView from forcing the default panel again, so the
        // retained content found by tag is kept instead.
        if (getArguments() != null)
            getArguments().remove(ARGUMENT_DEFAULT_PANEL_NAME);

        if(createdFragment != null)
            contentFragment = createdFragment;

        // A layout without a content panel means single-pane mode.
        if (_contentPanel == null)
        {
            // With a content fragment chosen, it is shown in the menu panel in place of the menu,
            // and back navigation brings the menu back.
            if(contentFragment != null)
                replaceContentPanel(contentFragment, false);
            else
                replaceMenuPanel();
        }
        else
        {
            replaceMenuPanel();
            // replaceContentPanel ignores null, so with no content only the menu is placed at
            // first.
            replaceContentPanel(contentFragment, false);
        }

        return view;
    }

    /**
     * These tags are how the retained lookups and onBackPressed identify each fragment.
     */
    private static final String MENU_FRAGMENT_TAG = "menuFragmentTag";
    private static final String CONTENT_FRAGMENT_TAG = "contentFragmentTag";

    private void replaceMenuPanel()
    {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(_menuPanel.getId(), _menuFragment, MENU_FRAGMENT_TAG);
        transaction.commit();
    }

    private void replaceContentPanel(Fragment fragment, boolean push)
    {
        if (fragment != null)
        {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (_contentPanel != null)
            {
                transaction.setCustomAnimations(R.anim.quick_fade_in, R.anim.quick_fade_out);
                transaction.replace(_contentPanel.getId(), fragment, CONTENT_FRAGMENT_TAG);
            }
            else
            {
                // An animation id of 0 means none, so the initial single-pane placement appears
                // without a slide.
                transaction.setCustomAnimations(push ? R.anim.push_left_in : 0, push ? R.anim.push_left_out : 0);
                transaction.replace(_menuPanel.getId(), fragment, CONTENT_FRAGMENT_TAG);
            }

            transaction.commit();
        }
    }

    /**
     * Returns true only when the back press was handled here, so the caller knows whether to fall
     * back to its own handling.
     */
    public boolean onBackPressed()
    {
        boolean consumed = false;

        if (isAdded() && _contentPanel == null)
        {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            // In single-pane mode the content replaces the menu under the content tag, so a
            // missing menu tag means content is showing.
            boolean isMenuDisplayed = fragmentManager.findFragmentByTag(MENU_FRAGMENT_TAG) != null;
            if (!isMenuDisplayed)
            {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
                transaction.replace(_menuPanel.getId(), _menuFragment, MENU_FRAGMENT_TAG);
                transaction.commit();
                // Runs the transaction at once, so a second back press finds the menu by tag and
                // is not consumed.
                fragmentManager.executePendingTransactions();
                consumed = true;
            }
        }

        return consumed;
    }

    protected abstract SettingsMenuFragment buildSettingsMenuFragment();

    /**
     * Uses the no-argument declared constructor, made accessible so that non-public ones work. Any
     * failure, such as a missing constructor, returns null, and callers treat that as nothing to
     * show.
     */
    private static Fragment createFragment(Class<? extends Fragment> fragmentClass)
    {
        Fragment fragment = null;
        if(fragmentClass != null)
        {
            try
            {
                Constructor<? extends Fragment> constructor = fragmentClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                fragment = constructor.newInstance();
            }
            catch (Exception e)
            {

            }
        }
        return fragment;
    }
    ///////////////////////////////////////////////////////
    //SettingsMenuFragmentListener
    ///////////////////////////////////////////////////////

    @Override
    public void onFragmentSelected(Class<? extends Fragment> fragmentClass)
    {
        // Called by the menu. Passing push as true slides the new content in when in single-pane
        // mode.
        Fragment fragment = createFragment(fragmentClass);

        if (fragment != null)
            replaceContentPanel(fragment, true);
    }
}
