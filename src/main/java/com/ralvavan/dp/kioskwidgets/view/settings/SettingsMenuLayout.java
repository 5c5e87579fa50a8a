package com.ralvavan.dp.kioskwidgets.view.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.adapter.AFGenAdapter;

/**
 * Layout of menu of settings.
 * Contains a ListView of SettingsMenuCellView.
 */
public class SettingsMenuLayout extends LinearLayout implements AdapterView.OnItemClickListener
{
    /**
     * Every constructor inflates this layout, so the ListView exists before setAdapter or
     * selectItem is called.
     */
    private static final int MENU_LAYOUT = R.layout.settings_menu;
    private ListView listView;
    private SettingsMenuLayoutListener listener;

	public SettingsMenuLayout(Context context)
	{
        super(context);
        setupLayout(MENU_LAYOUT);
    }

    public SettingsMenuLayout(Context context, AttributeSet attrs)
	{
        super(context, attrs);
        setupLayout(MENU_LAYOUT);
    }

    public SettingsMenuLayout(Context context, AttributeSet attrs, int defStyle)
	{
        super(context, attrs, defStyle);
        setupLayout(MENU_LAYOUT);
    }

    /**
     * Inflate the layout
     * @param resId id of the resource to inflate
     */
    private void setupLayout(int resId)
	{
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(resId, this);

		listView = (ListView) findViewById(R.id.settings_menu_listview);
        // The header must match the index shift in SettingsMenuFragment.onSettingsItemSelected,
        // which uses the same 600dp test.
        if (DeviceUtils.getSmallestScreenWithDP(getContext()) < 600) {
            View headerView = new View(getContext());
            headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(getContext(), 1)));
            // Small screens get a one-dip spacer row above the items
            listView.addHeaderView(headerView);
        }
        // The footer row follows the items; a tap on it gives a position past the element count,
        // which the listener drops.
        View footerView = new View(getContext());
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(getContext(), 1)));
        listView.addFooterView(footerView);
		listView.setOnItemClickListener(this);
	}

    /**
     * Set the listener who will be informed of settings items selected.
     * @param listener
     */
    public void setSettingsMenuLayoutListener(SettingsMenuLayoutListener listener)
	{
        this.listener = listener;
    }

	/**
	 * Set the adapter of the ListView.
	 * @param adapter the adapter to set.
	 */
	public void setAdapter(AFGenAdapter<SettingsMenuElement> adapter)
	{
		listView.setAdapter(adapter);
	}
	
	/**
	 * index is a list position, header row included; it marks the row checked without notifying
	 * the listener.
	 */
	public void selectItem(int index)
	{
		listView.setItemChecked(index, true);
	}
	
	/**
	 * position counts header rows; the listener is given it unchanged and must adjust.
	 */
	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id)
	{
		selectItem(position);		
		performSettingsItemSelected(position);
	}

	/**
	 * Inform the listener that an item have been selected.
	 * @param index Index of the item selected.
	 */
	public void performSettingsItemSelected(int index)
	{
		if(listener != null)
		{
			listener.onSettingsItemSelected(index);
		}
	}

	public interface SettingsMenuLayoutListener
	{
		void onSettingsItemSelected(int index);
	}
}
