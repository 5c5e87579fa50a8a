/*
 * A layout that, whenever it gets a non-zero size, reports to the reader activity the display size
 * shrunk by the larger gap between display and layout.
 */
package com.ralvavan.dp.reader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.widget.LinearLayout;

import com.ralvavan.utils.DeviceUtils;

@SuppressLint("ViewConstructor")
public class MainLayoutInitialization extends LinearLayout
{
	private ReaderActivity readerActivity;
	
	public MainLayoutInitialization(Context context, ReaderActivity readerActivity)
	{
		super(context);
		this.readerActivity = readerActivity;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		// A zero width or height is skipped, so no empty size reaches the activity.
		if (w!=0 && h!=0)
		{
			Point display = DeviceUtils.getDisplaySize(getContext());

			int screenWidth = display.x;
			int screenHeight = display.y;

			int widthDiff		= screenWidth - w;
			int heightDiff		= screenHeight - h;
			
			// Display 1080x1920 with a layout of 1080x1800 gives gaps 0 and 120, so 960x1800 is
			// passed: the same amount is taken from both sides.
			int diff = widthDiff>heightDiff ? widthDiff:heightDiff;
			
			readerActivity.initializeScreenSize(screenWidth-diff, screenHeight-diff);
		}
	}
}
