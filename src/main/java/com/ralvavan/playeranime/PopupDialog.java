/*
 * Shows a vertical stack of styled white text lines that fades in over 300 ms, stays for
 * displayTimeMillis, then fades out. Callers first pass the lines to setStrings, which only builds
 * TextViews, then call showPopup, which attaches them with spacers and schedules the fade-out. The
 * timer thread posts the fade-out through the Handler made in the constructor, so the animation
 * starts on the thread that built the popup.
 */
package com.ralvavan.playeranime;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class PopupDialog extends LinearLayout {

	private Context context = null;
	private Vector<TextView> textViews = null;
	/**
	 * Read when showPopup runs, so a change made later does not move a fade-out that is already
	 * scheduled.
	 */
	private long displayTimeMillis = 3000;
	public Handler handler = null;
	
	private AlphaAnimation fadeInAnimation;
	AlphaAnimation fadeOutAnimation;
	
	
	public PopupDialog(Context c)
	{
		super(c);
		this.context = c;
		// Handler() binds to the constructing thread's Looper, so the popup must be built on a
		// thread that has one, such as the UI thread.
		handler = new Handler();
		textViews = new Vector<TextView>();
		this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		
		this.setOrientation(android.widget.LinearLayout.VERTICAL);
		
		fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnimation.setDuration(300);		
		fadeInAnimation.setFillAfter(true); 
		fadeInAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {}
		});
		
		fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnimation.setDuration(300);		
		fadeOutAnimation.setFillAfter(true);
		fadeOutAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Only the layout params are reset here; the view stays attached, kept invisible
				// by the fill-after alpha until the next fade-in.
				PopupDialog.this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

			}
		});
		
	}
	
	
	public void setStrings(String[] strings)
	{
		// Clears both the attached children and the stored TextViews, so only the new lines
		// appear; an empty array leaves the popup with no lines.
		this.removeAllViews();
		textViews.removeAllElements();
		
		for(int i=0; i<strings.length; i++)
		{
			TextView tv = new TextView(context);
			tv.setLayoutParams(new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
			tv.setText(strings[i]);
			tv.setBackgroundColor(0x77888888);
			tv.setTextSize(17);
			tv.setShadowLayer(1f, -1f, 1f, Color.BLACK);
			tv.setTextColor(Color.WHITE);
			
			textViews.add(tv);
		}
	}
	
	
	public final void showPopup()
	{
		// Each line is preceded by a 5 px spacer. A second showPopup without setStrings adds the
		// same TextViews again, after clearing the previous children.
		this.removeAllViews();
		for(int i=0; i<textViews.size(); i++)
		{
			View v = new View(context);
			v.setLayoutParams(new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.FILL_PARENT, 5));
			addView(v);
			
			textViews.get(i).setPadding(5, 2, 5, 2);
			
			addView(textViews.get(i));
		}
		
		this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		this.startAnimation(fadeInAnimation);
		
		// The hide time is absolute: with the 3000 ms default, the fade-out starts about 3 s after
		// this call and finishes about 300 ms later.
		Date d = new Date(System.currentTimeMillis() + displayTimeMillis);
				
		// Each call creates its own Timer and none is cancelled, so every showPopup schedules its
		// own fade-out.
		Timer hideTimer = new Timer(); 
		
		hideTimer.schedule(new TimerTask() {
			public void run() {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						PopupDialog.this.startAnimation(PopupDialog.this.fadeOutAnimation);						
					}
				});
			}
		}, d);
	}
	
	/**
	 * Takes effect from the next showPopup call.
	 */
	public void setTimeInMillis(long ms)
	{
		displayTimeMillis = ms;
	}
	
	public long getTimeInMillis()
	{
		return displayTimeMillis;
	}
}
