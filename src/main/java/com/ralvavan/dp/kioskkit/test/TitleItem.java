/*
 * Builds a one-row view for a Title: the constructor creates a single full-width TextView, and
 * updateModel writes the title's name into it, so AFGenAdapter can be given this class, as
 * KioskKitTestActivity does for its titles list.
 */
package com.ralvavan.dp.kioskkit.test;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.adapter.AFIGenItem;

/**
 * Adapter item for Title collections.
 */
public class TitleItem extends LinearLayout implements AFIGenItem<Title>
{
    private TextView nameView;

    public TitleItem(Context context)
    {
        super(context);
        // buildUI must run here, because updateModel writes to nameView, which is null until
        // buildUI creates it.
        buildUI();
    }

    protected void buildUI()
    {
        nameView = new TextView(getContext());
        nameView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        addView(nameView);
    }

    /**
     * 
     * @see com.ralvavan.utils.adapter.AFIGenItem#updateModel(java.lang.Object)
     */
    @Override
    public void updateModel(Title title)
    {
        // A null title leaves the text as it was, so the row keeps the name it last showed.
        if (title != null)
        {
            nameView.setText(title.getName());
        }
    }

}
