/*
 * Builds a speech-bubble popup with a two-line title, a reflow action button and a progress bar,
 * framed by arrow images on every side and corner. It fades itself out on request. The constructor
 * creates and measures all child views and sizes the container to fit the content plus the arrows.
 * The attached flag records whether the popup is in the reader view, and hide() clears that flag
 * only after a 200 ms fade. Position fields are shared with the animation listener, and the
 * progress value is shared with a worker thread.
 */
package com.ralvavan.dp.reader.reflow;

import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ResourceIds;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.SafeHandler;

public final class ReflowPopup implements View.OnClickListener {

	/**
	 * Source of the guided navigation and reflow controller that the button and hideRunnable
	 * notify.
	 */
	ReaderActivity activity;
	ReaderView readerView;

	/**
	 * Last committed position, copied from the target when a move animation starts.
	 */
	double lastX;
	double lastY;
	/**
	 * Target position, applied as the popup view's left and top margins when a move animation
	 * ends.
	 */
	double popupX;
	double popupY;
	
	AlphaAnimation fadeInAnimation;
	private AlphaAnimation fadeOutAnimation;
	TranslateAnimation moveAnimation;
	
	private LinearLayout content;
	/**
	 * Eight arrow views, all added to the container, one per side and corner.
	 */
	ImageView bottomArrow;
    ImageView bottomRightArrow;
	ImageView bottomLeftArrow;
	ImageView leftArrow;
	ImageView rightArrow;
	ImageView topArrow;
	ImageView topRightArrow;
	ImageView topLeftArrow;
	ImageView actionButton;
	TextView titleView;
	/**
	 * Set false by the delayed removal in hide(); hide() does nothing while it is false.
	 */
	boolean attached;
    ProgressBar progressView;
    /**
     * Written by the worker thread and read by runnables posted to the handler.
     */
    int progress;
    
    private boolean built;
	
	FrameLayout popupView;
	Handler handler;
	/**
	 * Performs the same steps as pressing the action button: notify guided navigation, notify the
	 * reflow controller, then hide.
	 */
	Runnable hideRunnable = new Runnable()
	{
		@Override
		public final void run()
		{
			ReflowPopup.this.activity.getReaderGuidedNavigation().onReflowRequested();
			ReflowPopup.this.activity.getReflowController().onReflowRequested();
			ReflowPopup.this.hide();
		}
	};
	int arrowPosition;
	/**
	 * Runs the progress of the loading on its own thread; posted by the reflow UI controller.
	 */
	Runnable progressRunnable = new Runnable()
	{
		@Override
		public final void run()
		{
			// Each run starts a separate thread; nothing here stops a thread started earlier.
			new Thread(new ProgressRunnable(ReflowPopup.this)).start();
		}
	};
	

	public ReflowPopup(ReaderActivity activity, ReaderView readerView)
	{
		this.activity = activity;
		this.readerView = readerView;
		lastX = 0;
		lastY = 0;
		popupX = 0;
		popupY = 0;

	    handler = SafeHandler.getInstance().createHandler();

		actionButton = new ImageView(this.activity);
	    actionButton.setImageResource(ResourceIds.DrawableIds.afdpreader_reflow_button);
	    actionButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    actionButton.setLayoutParams(new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(this.activity, 55), Pixels.convertDipsToPixels(this.activity, 55)));
	    // Order matters here: guided navigation is told before the reflow controller, and hiding
	    // comes last.
	    actionButton.setOnClickListener(new View.OnClickListener()
	    {	    	
	    	public final void onClick(View v)
	    	{
	    		ReflowPopup.this.activity.getReaderGuidedNavigation().onReflowRequested();
	    		ReflowPopup.this.activity.getReflowController().onReflowRequested();
	    		ReflowPopup.this.hide();
	    	}
	    });
	    
	    // label
	    titleView = new TextView(this.activity);
	    titleView.setEllipsize(TextUtils.TruncateAt.END);
	    // Two lines at most, with an ellipsis at the end, inside a fixed 200 by 55 dp box.
	    titleView.setMaxLines(2);
	    titleView.setGravity(Gravity.CENTER);
	    titleView.setPadding(Pixels.convertDipsToPixels(this.activity, 5), Pixels.convertDipsToPixels(this.activity, 5), Pixels.convertDipsToPixels(this.activity, 5), Pixels.convertDipsToPixels(this.activity, 5));
	    titleView.setLayoutParams(new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(this.activity, 200), Pixels.convertDipsToPixels(this.activity, 55)));

	    topArrow = new ImageView(this.activity);
	    topArrow.setImageResource(ResourceIds.DrawableIds.popup_arrow_top);
	    FrameLayout.LayoutParams topArrowLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
	    topArrow.setLayoutParams(topArrowLayoutParams);
	    topArrow.invalidate();
	    // Measured now so that its size can be read to set margins before any layout pass.
	    topArrow.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

	    topLeftArrow = new ImageView(this.activity);
	    topLeftArrow.setImageResource(ResourceIds.DrawableIds.popup_arrow_top);
	    FrameLayout.LayoutParams topLeftArrowLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
	    topLeftArrow.setLayoutParams(topLeftArrowLayoutParams);
	    topLeftArrow.invalidate();
	    topLeftArrow.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    // Moves the corner arrow in from the left edge by half its own width; an arrow measured at
	    // 20 px gets a 10 px margin.
	    topLeftArrowLayoutParams.setMargins(topLeftArrow.getMeasuredWidth() / 2, 0, 0, 0);

	    topRightArrow = new ImageView(this.activity);
	    topRightArrow.setImageResource(ResourceIds.DrawableIds.popup_arrow_top);
	    FrameLayout.LayoutParams topRightArrowLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
	    topRightArrow.setLayoutParams(topRightArrowLayoutParams);
	    topRightArrow.invalidate();
	    topRightArrow.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    // The mirror of the top-left case: the corner arrow is moved in from the right edge by
	    // half its width.
	    topRightArrowLayoutParams.setMargins(0, 0, topRightArrow.getMeasuredWidth() / 2, 0);

	    rightArrow = new ImageView(this.activity);
	    rightArrow.setImageResource(ResourceIds.DrawableIds.popup_arrow_right);
	    FrameLayout.LayoutParams rightArrowLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
	    rightArrow.setLayoutParams(rightArrowLayoutParams);
	    rightArrow.invalidate();
	    rightArrow.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

	    leftArrow = new ImageView(this.activity);
	    leftArrow.setImageResource(ResourceIds.DrawableIds.popup_arrow_left);
	    FrameLayout.LayoutParams leftArrowLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
	    leftArrow.setLayoutParams(leftArrowLayoutParams);
	    leftArrow.invalidate();
	    leftArrow.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        bottomArrow = new ImageView(this.activity);
        bottomArrow.setImageResource(ResourceIds.DrawableIds.popup_arrow_bottom);
        FrameLayout.LayoutParams bottomArrowLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        bottomArrow.setLayoutParams(bottomArrowLayoutParams);
        bottomArrow.invalidate();
        bottomArrow.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        bottomLeftArrow = new ImageView(this.activity);
        bottomLeftArrow.setImageResource(ResourceIds.DrawableIds.popup_arrow_bottom);
        FrameLayout.LayoutParams bottomLeftArrowLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM);
        bottomLeftArrow.setLayoutParams(bottomLeftArrowLayoutParams);
        bottomLeftArrow.invalidate();
        bottomLeftArrow.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Same half-width inset as the top-left corner arrow.
        bottomLeftArrowLayoutParams.setMargins(bottomLeftArrow.getMeasuredWidth() / 2, 0, 0, 0);

        bottomRightArrow = new ImageView(this.activity);
        bottomRightArrow.setImageResource(ResourceIds.DrawableIds.popup_arrow_bottom);
        FrameLayout.LayoutParams bottomRightArrowLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM);
        bottomRightArrow.setLayoutParams(bottomRightArrowLayoutParams);
        bottomRightArrow.invalidate();
        bottomRightArrow.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Same half-width inset as the top-right corner arrow.
        bottomRightArrowLayoutParams.setMargins(0, 0, bottomRightArrow.getMeasuredWidth() / 2, 0);

	    content = new LinearLayout(this.activity);
	    content.setBackgroundResource(ResourceIds.DrawableIds.popup_edges);
	    content.addView(this.titleView);
	    content.addView(this.actionButton);
	    FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(Pixels.convertDipsToPixels(this.activity, 255), Pixels.convertDipsToPixels(this.activity, 55), Gravity.CENTER);
	    // Each margin equals the thickness of the arrow on that side, leaving a gutter around the
	    // content where the arrows are drawn.
	    contentLayoutParams.setMargins(this.leftArrow.getMeasuredWidth(), this.topArrow.getMeasuredHeight(), this.rightArrow.getMeasuredWidth(), this.bottomArrow.getMeasuredHeight());
	    content.setLayoutParams(contentLayoutParams);
		
	    popupView = new FrameLayout(this.activity);
	    // Content size plus the arrow gutters; if the side arrows measure 16 px each, the width is
	    // 255 dp in pixels plus 32.
	    int containerWidth = Pixels.convertDipsToPixels(this.activity, 255) + this.leftArrow.getMeasuredWidth() + this.rightArrow.getMeasuredWidth();
	    int containerHeight = Pixels.convertDipsToPixels(this.activity, 55) + this.topArrow.getMeasuredHeight() + this.bottomArrow.getMeasuredHeight();
	    // NO_GRAVITY leaves the position to the margins set from popupX and popupY.
	    FrameLayout.LayoutParams containerLayoutParams = new FrameLayout.LayoutParams(containerWidth, containerHeight, Gravity.NO_GRAVITY);
	    popupView.setLayoutParams(containerLayoutParams);
	    popupView.requestLayout();
	    // The content is added first, so the arrows, added after it, are drawn on top.
	    popupView.addView(this.content);
	    popupView.addView(this.topArrow);
	    popupView.addView(this.topLeftArrow);
	    popupView.addView(this.topRightArrow);
	    popupView.addView(this.rightArrow);
	    popupView.addView(this.leftArrow);
	    popupView.addView(this.bottomArrow);
	    popupView.addView(this.bottomLeftArrow);
	    popupView.addView(this.bottomRightArrow);
	    
	    progressView = new ProgressBar(this.activity);
	    progressView.setLayoutParams(new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(this.activity, 55), Pixels.convertDipsToPixels(this.activity, 55)));
	    progress = 0;
	    // Added third in the content row, after the title and the action button.
	    content.addView(progressView);
	    
	    built = true;
	}
	
	/**
	 * Does nothing unless the popup is showing. It fades the popup out over 200ms, then removes it
	 * from the reader view. attached stays true until the removal, so a second call during the fade
	 * starts another fade and queues another removal.
	 */
	public final void hide()
	{
		if (this.attached)
		{
			// Clears the recorded position while the popup goes away.
			this.lastX = 0.0D;
			this.lastY = 0.0D;
			View view = this.popupView;
			this.fadeOutAnimation = new AlphaAnimation(1, 0);
			this.fadeOutAnimation.setDuration(200L);
			// The fade does not keep its end state, so the view must be removed before it snaps
			// back to full opacity.
			view.setAnimation(this.fadeOutAnimation);
			view.startAnimation(this.fadeOutAnimation);
			// remove the popup once the fade-out has finished
			this.handler.postDelayed(new Runnable()
			{
				public final void run()
				{
					// Runs after the 200 ms fade; attached flips to false only here.
					ReflowPopup.this.readerView.removeView(ReflowPopup.this.popupView);
					ReflowPopup.this.attached = false;
			        // Hides the progress bar and shows the action button again, so the next
			        // showing starts in the button state.
			        if (ReflowPopup.this.progressView != null)
			        {
			        	ReflowPopup.this.progressView.setVisibility(View.GONE);
			        }
			        if (ReflowPopup.this.actionButton != null)
			        {
			        	ReflowPopup.this.actionButton.setVisibility(View.VISIBLE);
			        }
				}
			}, 200L);
		}
	}
	
	@Override
	public final void onClick(View view) {
		
	}
	
}
