/*
 * A horizontal list row showing a highscore entry, with the name on the left and the score
 * right-aligned; updateModel fills both text views from a Highscore.
 */
package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.model.Highscore;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.adapter.AFItem;

public class HighscoreItem extends AFItem
{

    TextView nameView;
    TextView scoreView;

    @Override
    public void updateModel(Object model)
    {
        // The model must be a Highscore; any other type throws ClassCastException.
        Highscore entry = (Highscore) model;
        nameView.setText(entry.getName());
        scoreView.setText(String.valueOf(entry.getScore()));
    }

    public HighscoreItem(Context context)
    {
        super(context);
        // The row spans the list's width and wraps its height.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.HORIZONTAL);
        // Raw pixels, not dips.
        setPadding(5, 5, 5, 5);
        nameView = new TextView(getContext());

        // The one-argument setTextSize uses scaled pixels.
        nameView.setTextSize(18);

        scoreView = new TextView(getContext());
        // Matching the parent width lets the score fill the rest of the row, so right gravity puts
        // it at the right edge, 10dp in from it.
        LinearLayout.LayoutParams scoreViewLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        scoreViewLayout.setMargins(0, 0, Pixels.convertDipsToPixels(getContext(), 10), 0);
        scoreView.setLayoutParams(scoreViewLayout);
        scoreView.setGravity(Gravity.RIGHT);
        scoreView.setTextSize(18);

        addView(nameView);
        addView(scoreView);
    }

}
