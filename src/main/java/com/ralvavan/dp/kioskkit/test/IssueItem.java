/*
 * Builds a one-row view for an Issue: the constructor creates a single full-width TextView, and
 * updateModel writes the issue's name into it, so AFGenAdapter can be given this class, as
 * KioskKitTestActivity does.
 */
package com.ralvavan.dp.kioskkit.test;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.utils.adapter.AFIGenItem;

/**
 * Adapter item for Issue collections.
 */
public class IssueItem extends LinearLayout implements AFIGenItem<Issue>
{
    private TextView nameView;

    public IssueItem(Context context)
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
    public void updateModel(Issue issue)
    {
        // A null issue leaves the text as it was, so the row keeps whatever name it last showed.
        if (issue != null)
        {
            nameView.setText(issue.getName());
        }
    }

}
