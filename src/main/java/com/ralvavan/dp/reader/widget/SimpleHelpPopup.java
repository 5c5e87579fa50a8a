/*
 * Popup showing one help image, fitted to its center inside a ScrollView so a tall image can
 * scroll. The image is an ImageButton exposed as helpButton, so callers can attach their own
 * handling for taps on it.
 */
package com.ralvavan.dp.reader.widget;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ralvavan.dp.reader.ResourceIds;
import com.ralvavan.utils.widgets.ArrowPopup;

public final class SimpleHelpPopup extends ArrowPopup {

    public ImageView helpButton;

    public SimpleHelpPopup(Context context) {
        super(context);
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        helpButton = new ImageButton(getContext());
        helpButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        helpButton
                .setImageResource(ResourceIds.DrawableIds.afdpreader_simple_help);
        scrollView.addView(helpButton);
        _containerLayout.addView(scrollView);
    }
}
