package com.ralvavan.playeranime.imageviewer;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * FrameLayout-based Popup Dialog component, which prompts text to screen using
 * text positioning.
 * 
 */
public class AFAvePopupDialog extends FrameLayout {

	/** Padding values used for text positioning */
	private int paddingLeft = 0, paddingTop = 0, paddingRight = 0,
			paddingBottom = 0;

	/** Popup text show time in milliseconds. */
	private long timeInMillis = 2000;

	/** Tracks text show status */
	public boolean showing = false;

	/** Text view for holding the text */
	private TextView textView = null;

	/** Stores text positioning attribute, 1 = bottom center */
	private int gravity = 1;

	/**
	 * Creates new PopupDialog instance.
	 */
	public AFAvePopupDialog(Context context) {

		super(context);
		this.context = context;

		/** Get and store handler of main thread */
		handler = new Handler();

		/** Setup TextView */
		textView = new TextView(context);
		textView.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		/** Set text background, color, size and gravity */
		textView.setBackgroundResource(android.R.drawable.toast_frame);
		// Opaque white text.
		textView.setTextColor(0xFFFFFFFF);
		textView.setTextSize(17.0f);
		textView.setGravity(Gravity.CENTER);
		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		/** Initialize fade animations */
		fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnimation.setDuration(300);
		fadeInAnimation.setFillAfter(true);
		fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public final void onAnimationEnd(Animation animation) {
				/** Empty */
			}

			@Override
			public final void onAnimationRepeat(Animation animation) {
				/** Empty */
			}

			@Override
			public final void onAnimationStart(Animation animation) {
				/** Empty */
			}
		});

		fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		// Fill-after keeps the faded-out alpha until the end listener hides the dialog with GONE.
		fadeOutAnimation.setDuration(300);
		fadeOutAnimation.setFillAfter(true);
		fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public final void onAnimationEnd(Animation animation) {
				/** Set visibility to GONE */
				AFAvePopupDialog.this.setVisibility(View.GONE);
			}

			@Override
			public final void onAnimationRepeat(Animation animation) {
				/** Empty */
			}

			@Override
			public final void onAnimationStart(Animation animation) {
				/** Empty */
			}
		});

		/**
		 * Add textView to this FrameLayout.
		 */
		this.addView(textView);
	}
	
	/** Main thread handler */
	public Handler handler = null;

	/** Fade in/fade out animations */
	private AlphaAnimation fadeInAnimation, fadeOutAnimation;

	/** Context */
	private Context context;

	/**
	 * Sets the text which will be displayed in the dialog
	 * 
	 * @param label
	 *            - Text to be displayed
	 */
	public void setText(String label) {
		/** Set text to dialog */
		textView.setText(label);
		positionText();
	}



	/**
	 * Sets popup dialog show time
	 */
	public void setTimeInMillis(long t) {
		timeInMillis = t;

	}

	/**
	 * Gets the display time of this dialog.
	 */
	public long getTimeInMillis() {
		return timeInMillis;
	}

	/**
	 * Set text position in dialog frame.
	 */
	public void setGravity(int newGravity) {
		gravity = newGravity;

		/** Position text to new gravity */
		positionText();
	}

	/**
	 * Sets global text padding.
	 * 
	 * @param left
	 *            - Left padding in pixels
	 * @param top
	 *            - Top padding in pixels
	 * @param right
	 *            - Right padding in pixels
	 * @param bottom
	 *            - bottom padding in pixels
	 */
	public void setGlobalPadding(int left, int top, int right, int bottom) {

		/** Store padding values */
		paddingLeft = left;
		paddingTop = top;
		paddingRight = right;
		paddingBottom = bottom;
	}

	/**
	 * Positions text to correct position
	 */
	private void positionText() {
		/** Get dialog width and height */
		textView.measure(320, 480);
		int w = textView.getMeasuredWidth();
		int h = textView.getMeasuredHeight();

		/** Get parent layout height */
		((View) getParent()).measure(320, 480);
		int parentHeight = ((View) getParent()).getMeasuredHeight();
		int parentWidth = ((View) getParent()).getMeasuredWidth();

		/** Set the text position through this frame's padding */
		switch (gravity) {

		/** Place text to bottom center */
		case 1: {
			// Bottom positions use paddingBottom as a margin from the parent's bottom edge; the
			// other stored paddings apply to their own edge.
			setPadding((parentWidth - w) / 2,
					parentHeight - h - paddingBottom, 0, 0);
			break;
		}

		/** Place text to top center */
		case 2: {
			setPadding((parentWidth - w) / 2, paddingTop, 0, 0);
			break;
		}

		/** Place text to center right */
		case 3: {
			setPadding(parentWidth - w - paddingRight, (parentHeight
					- h) / 2, 0, 0);
			break;
		}

		/** Place text to center left */
		case 4: {
			setPadding(paddingLeft,
					(parentHeight - h) / 2, 0, 0);
			break;

		}

		/** Place text to bottom right */
		case 5: {
			setPadding(parentWidth - w - paddingRight, parentHeight - h
					- paddingBottom, 0, 0);
			break;
		}

		/** Place text to bottom left */
		case 6: {
			setPadding(paddingLeft, parentHeight - h - paddingBottom,
					0, 0);
			break;
		}

		/** Place text to top right */
		case 7: {
			setPadding(parentWidth - w - paddingRight, paddingTop, 0, 0);
			break;
		}

		/** Place text to top left */
		case 8: {
			setPadding(paddingLeft, paddingTop, 0, 0);
			break;
		}

		/** Place text to position center */
		case 9: {
			setPadding((parentWidth - w) / 2, (parentHeight - h) / 2,
					0, 0);
			break;
		}

		}
	}

	/**
	 * Gets the gravity of this dialog
	 */
	public int getGravity() {
		return gravity;
	}
}
