/*
 * Builds a vertical white panel with a centred one-line title and a left-aligned snippet below it,
 * used as a map marker's info window. setInfo is meant to be called once after construction, since
 * each call adds the text views again. It can switch to a bubble background with extra bottom
 * padding, applied once the view is sized, and it adds only the text views whose strings are
 * non-null. Text widths are capped at half the display width, and each draw records the wider of
 * the two views.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.engine.EngineResources.DrawableIds;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.Pixels;

public class MapMarkerInfoWindow extends LinearLayout  {

	private TextView titleView;
	private TextView subTitleView;
	private Point displaySize ;
	private int infoWinWidth;
	/**
	 * Set by setInfo and read in onSizeChanged, which then swaps the white background for the
	 * bubble drawable.
	 */
	private boolean bubbleBackground;

	public MapMarkerInfoWindow(Context context) {
		super(context);
		this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		this.setBackgroundColor(Color.WHITE);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER);
		bubbleBackground = false; 
		displaySize = DeviceUtils.getDisplaySize(getContext());
		titleView = new TextView(getContext());	
		subTitleView = new TextView(getContext());
	}

	private void setMarkerTitle(String title) {

		Paint paint = titleView.getPaint();
		titleView.setMaxLines(1);
		titleView.setGravity(Gravity.CENTER);
		// The cap starts from half the display width in pixels, for example 540 on a
		// 1080-pixel-wide display, before conversion.
		titleView.setMaxWidth(Pixels.convertPixelsToDips(getContext(), displaySize.x / 2));
		// The minimum is the measured text width plus 40 on each side, so a 100-pixel title gives
		// 180 before conversion.
		titleView.setMinWidth(Pixels.convertPixelsToDips(getContext(), 40 + (int) paint.measureText(title) + 40));
		titleView.setText(title);
		titleView.setTextColor(0xff000000);
		titleView.setPadding(5, 5, 5, 5);

		LinearLayout.LayoutParams parTitre = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.addView(titleView, parTitre);

	}

	private void setMarkerSubTitle(String snippet) {

		subTitleView.setGravity(Gravity.LEFT);
		subTitleView.setMaxWidth(Pixels.convertPixelsToDips(getContext(), displaySize.x / 2));
		// The minimum follows the title view's current width, which is zero until the title has
		// been laid out.
		subTitleView.setMinWidth(Pixels.convertPixelsToDips(getContext(), titleView.getWidth()));
		subTitleView.setText(snippet);
		subTitleView.setTextColor(0xff444444);
		subTitleView.setPadding(5, 5, 5, 5);

		LinearLayout.LayoutParams parTexte = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.addView(subTitleView, parTexte);

	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		// Recomputed on every draw, so getInfoWinWidth returns 0 until the window has been drawn
		// once.
		infoWinWidth =   Math.max(titleView.getWidth(), subTitleView.getWidth());

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		if(bubbleBackground){
			// The background is set here rather than in setInfo, so it is applied once the view
			// has a size.
			this.setBackgroundResource(DrawableIds.afdpreaderengine_info_window_bubble);
		}
		
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public final void setInfo(String title, String subtitle,boolean bubbleBg) {
		
		bubbleBackground = bubbleBg;
		
		if(bubbleBackground){
			// Bubble mode adds 5 pixels of left and right padding and 50 at the bottom, with none
			// on top.
			this.setPadding(5, 0, 5, 50);
		}

		if (title != null) {
			setMarkerTitle(title);
		}

		if (subtitle != null) {
			setMarkerSubTitle(subtitle);
		}
	}

	public TextView getTitle(){
	  return  titleView;
	}
	
	public TextView getSubTitle(){
		  return  subTitleView;
		}
	
	public int getInfoWinWidth(){
		return infoWinWidth;
	}
}
