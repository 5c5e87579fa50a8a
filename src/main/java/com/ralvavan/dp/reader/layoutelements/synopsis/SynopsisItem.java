/*
 * A list row that shows a cell's title and an optional description. Text sizes and padding are
 * derived from a base of 16 and 12 dip and 5 and 15 px, multiplied by a scale.
 */
package com.ralvavan.dp.reader.layoutelements.synopsis;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.utils.adapter.AFItem;

public class SynopsisItem extends AFItem {


    protected TextView titleView;
    protected TextView descriptionView;

    @Override
    public void updateModel(Object model) {
        LESynopsis.SynopsisCell cell = (LESynopsis.SynopsisCell) model;
        titleView.setText(cell.getTitle());
        // The sizes are the base values times cell.scale. For example, a scale of 1.5 gives a 24
        // dip title and an 18 dip description.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) (16 * cell.scale));
        // A null or empty description hides the view with GONE, so it takes no space in the row.
        if (!TextUtils.isEmpty(cell.getDescription())) {
            descriptionView.setText(cell.getDescription());
            descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) (12 * cell.scale));
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setVisibility(View.GONE);
        }
        // The padding is in pixels and is cut down to an int by the cast. At a scale of 1.5, 7.5
        // becomes 7 and 22.5 becomes 22.
        setPadding(0, (int) (5  * cell.scale), 0, (int) (15  * cell.scale));
    }

    public SynopsisItem(Context context) {
        super(context);
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);
        // These defaults equal the values updateModel and applyScale give at a scale of 1.
        setPadding(0, 5, 0, 15);

        titleView = new TextView(getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setTextColor(Color.BLACK);
        titleView.setBackgroundColor(Color.TRANSPARENT);

        descriptionView = new TextView(getContext());
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        descriptionView.setTextColor(Color.BLACK);
        descriptionView.setPadding(5, 0, 0, 0);
        descriptionView.setBackgroundColor(Color.TRANSPARENT);

        addView(titleView);
        addView(descriptionView);
    }

    /**
     * Resizes an existing row with the same formulas as updateModel, without needing its model.
     */
    public final void applyScale(double scale) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) (16 * scale));
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) (12 * scale));
        setPadding(0, (int) (5  * scale), 0, (int) (15  * scale));
    }
}
