/*
 * Static helpers that choose between a newer and an older Android view or WebView call based on
 * the running SDK level, render a view into a bitmap, and crossfade two views. The methods share
 * no state. Each one checks Build.VERSION.SDK_INT itself and falls back to an older equivalent
 * where one exists.
 */
package com.ralvavan.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;

@SuppressLint("NewApi")
public class ViewUtils
{
	public static void setBackgroundDrawable(View view, Drawable drawable)
	{
		// A null view is ignored here, while the other helpers call straight through on the view
		// they are given.
		if (view != null)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				view.setBackground(drawable);
			}
			else
			{
				view.setBackgroundDrawable(drawable);
			}
		}
	}
	
	public static void setScrollX(View view, int scrollX)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			view.setScrollX(scrollX);
		}
		else
		{
			// Older levels have no setScrollX, so the current vertical offset is read back and
			// passed to scrollTo, which changes only the horizontal offset.
			int scrollY = view.getScrollY();
			view.scrollTo(scrollX, scrollY);
		}
	}
	
	public static void postOnAnimation(View view, Runnable action)
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			view.postOnAnimation(action);
		}else
		{
			// Below the check, the action goes through a plain post, which queues it for the UI
			// thread without waiting for the next animation frame.
			view.post(action);
		}
	}
	
	public static boolean isHardwareAccelerated(View view)
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			return view.isHardwareAccelerated();
		}else
		{
			// Levels below the check are reported as not accelerated, without asking the view.
			return false;
		}
	}
	
	@SuppressLint("NewApi")
	public static Bitmap drawViewRect(View view,Rect clipedRect,BitmapFactory.Options options)
	{
		Bitmap bm = null;
		Canvas canvas = null;

		// A caller-supplied bitmap is reused only when it is mutable and not recycled, and only
		// when the level is strictly above the one named. It is cleared to transparent so old
		// pixels do not show through.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && options != null && options.inBitmap != null && options.inBitmap.isMutable() && ! options.inBitmap.isRecycled())
		{
			bm = options.inBitmap;
			bm.eraseColor(Color.TRANSPARENT);
            canvas = new Canvas(bm);
            canvas.translate(-clipedRect.left, -clipedRect.top);
		}else if(clipedRect != null)
		{
			// Without a reusable bitmap, one the size of the rect is created. Example: rect
			// (10,20)-(110,70) gives a 100x50 bitmap, and translating by (-10,-20) draws view
			// point (10,20) at bitmap (0,0).
			bm = Bitmap.createBitmap(clipedRect.width(), clipedRect.height(), options != null ? options.inPreferredConfig : Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bm);
            canvas.translate(-clipedRect.left, -clipedRect.top);
		}else
		{
			// With no rect, the whole view is rendered at its current laid-out size.
			bm = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bm);
		}
		
		// A view flagged willNotDraw skips its own drawing, so the flag is cleared for this draw
		// call and then restored.
		boolean originalValue = view.willNotDraw();
		view.setWillNotDraw(false);
		view.draw(canvas);
		view.setWillNotDraw(originalValue);
		return bm;
	}
	
	public static void evaluateJavascript(WebView webView, String script) 
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			webView.evaluateJavascript(script, null);
		}
        else
        {
        	// Older WebViews lack evaluateJavascript, so the script runs through a javascript: URL
        	// and any result is dropped, as it is on the newer path with its null callback.
        	webView.loadUrl("javascript:" + script); 
        }
	}
	
	/**
	 * @brief : Public method to crossfade views
	 * @param context : android Context
	 * @param viewToShow : View that will be showed
	 * @param viewToHide : View that will be hidden
	 */
	public static void crossfade(Context context,View viewToShow, final View viewToHide) 
	{
		// Duration of the crossfade
		long duration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
		// Setting alpha to zero before making the view visible keeps it from showing at full
		// opacity for one frame.
		viewToShow.setAlpha(0);
		viewToShow.setVisibility(View.VISIBLE);
		
		// Animate the viewToShow to 100% opacity, and clear any animation listener set on the view.
		viewToShow.animate().alpha(1).setDuration(duration).setListener(null);
		
		// Animate the viewToHide to 0% opacity. After the animation ends,set its visibility to GONE 
		viewToHide.animate().alpha(0).setDuration(duration).setListener(new AnimatorListenerAdapter() 
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				// The hidden view is set to GONE only after its fade ends, so it keeps its layout
				// space until it is fully transparent.
				viewToHide.setVisibility(View.GONE);
			}
		});
	}
}
