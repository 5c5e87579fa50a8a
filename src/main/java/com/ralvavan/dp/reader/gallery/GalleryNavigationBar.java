/*
 * Builds the 48dp top bar of the gallery screens with a translucent black background, adds the
 * buttons its mode calls for, and forwards their clicks to one GalleryButtonListener. Buttons not
 * made for the mode stay null, and onClick tells them apart by identity, so a click only ever maps
 * to a button that exists.
 */
package com.ralvavan.dp.reader.gallery;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.model.gallery.AVEGallery;
import com.ralvavan.utils.Pixels;

/**
 * Top bar of the gallery screens. Mode 0 is the grid (quit), mode 1 the fullscreen list (quit,
 * grid, detail), mode 2 the detail (quit, fullscreen).
 */
public class GalleryNavigationBar extends LinearLayout implements View.OnClickListener
{
	private GalleryButtonListener listener;
	private Button quitButton;
	private Button galleryButton;
	private Button detailButton;
	private Button fullscreenButton;

	public GalleryNavigationBar(Context context, AVEGallery gallery, int mode)
	{
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// Alpha 0xC0 is about three quarters opaque, so the content shows faintly through the bar.
		setBackgroundColor(Color.argb(0xC0, 0, 0, 0));
		// FrameLayout parameters with TOP gravity make the bar overlay the top of a FrameLayout
		// parent; the screens pad their content by the same 48dp.
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(context, 48), Gravity.TOP));

		// The quit button is made in every mode; a mode other than 1 or 2 gets only this button.
		quitButton = addButton("\u2715");
		if (mode == 1)
		{
			galleryButton = addButton("\u25A6");
			detailButton = addButton("i");
		}
		else if (mode == 2)
		{
			fullscreenButton = addButton("\u2922");
		}
	}

	/**
	 * Buttons line up left to right in the order added, each as wide as its label and as tall as
	 * the bar, with the bar itself as their click listener.
	 */
	private Button addButton(String label)
	{
		Button button = new Button(getContext());
		button.setText(label);
		button.setTextColor(Color.WHITE);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setOnClickListener(this);
		addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		return button;
	}

	public void setListener(GalleryButtonListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onClick(View view)
	{
		// Clicks that come before setListener are dropped.
		if (listener == null)
		{
			return;
		}
		if (view == quitButton)
		{
			listener.onQuitButtonPressed();
		}
		else if (view == galleryButton)
		{
			listener.onGalleryButtonPressed();
		}
		else if (view == detailButton)
		{
			listener.onDetailButtonPressed();
		}
		else if (view == fullscreenButton)
		{
			listener.onFullscreenButtonPressed();
		}
	}
}
