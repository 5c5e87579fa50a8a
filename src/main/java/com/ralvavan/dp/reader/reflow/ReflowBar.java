/*
 * Builds a translucent bar pinned to the bottom of the reader view, holding a text switcher for
 * messages and a reflow button, and fades the bar out on request. The constructor creates all the
 * views and adds the bar to the reader view in a hidden state. Pressing the button notifies guided
 * navigation first, then the reflow controller, then hides the bar. Hiding runs a 200 ms alpha
 * fade and, through the handler, marks the bar invisible once the fade has had time to finish.
 */
package com.ralvavan.dp.reader.reflow;

import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ResourceIds;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.SafeHandler;

public final class ReflowBar
{
	/**
	 * Used to defer the visibility change until the fade-out has run.
	 */
	private Handler handler;	
	AlphaAnimation fadeInAnimation;
	private AlphaAnimation fadeOutAnimation;
	ReaderActivity activity;
	/**
	 * Root of the bar; hide() tests it for null and for being shown before doing anything.
	 */
	LinearLayout bar;
	private ReaderView readerView;
	/**
	 * Shows one line at a time and animates between old and new text with the enter and exit
	 * animations.
	 */
	TextSwitcher textSwitcher;

	public ReflowBar(ReaderActivity activity, ReaderView readerView)
	{
		this.activity = activity;
		this.readerView = readerView;
	    this.handler = SafeHandler.getInstance().createHandler();
	    ImageView buttonView = new ImageView(this.activity);
	    buttonView.setImageResource(ResourceIds.DrawableIds.afdpreader_reflow_button);
	    buttonView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    buttonView.setLayoutParams(new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(this.activity, 55), Pixels.convertDipsToPixels(this.activity, 55)));
	    // Same sequence as the popup's action button: guided navigation is told before the reflow
	    // controller, and the bar hides afterwards.
	    buttonView.setOnClickListener(new View.OnClickListener()
	    {	    	
	    	@Override
	    	public final void onClick(View v)
	    	{
	    		ReflowBar.this.activity.getReaderGuidedNavigation().onReflowRequested();
	    		ReflowBar.this.activity.getReflowController().onReflowRequested();
	    		ReflowBar.this.hide();
	    	}
	    });
	    this.textSwitcher = new TextSwitcher(this.activity);
	    this.textSwitcher.setInAnimation(this.activity, ResourceIds.ReaderAnimations.afdpof_text_enter);
	    this.textSwitcher.setOutAnimation(this.activity, ResourceIds.ReaderAnimations.afdpof_text_exit);
	    this.textSwitcher.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	    // The switcher calls this factory each time it needs a child, so every child gets the same
	    // single-line, ellipsized, white, padded style.
	    this.textSwitcher.setFactory(new ViewSwitcher.ViewFactory()
	    {
	    	public final View makeView()
	    	{
                TextView textView = new TextView(ReflowBar.this.activity);
                textView.setSingleLine();
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setPadding(Pixels.convertDipsToPixels(ReflowBar.this.activity, 10), Pixels.convertDipsToPixels(ReflowBar.this.activity, 10), Pixels.convertDipsToPixels(ReflowBar.this.activity, 10), Pixels.convertDipsToPixels(ReflowBar.this.activity, 10));
                textView.setTextColor(Color.WHITE);
                textView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
                return textView;
	    	}
	    });
	    this.bar = new LinearLayout(this.activity);
	    // Black at alpha 192 of 255, about 75% opaque, so the page stays faintly visible behind
	    // the bar.
	    this.bar.setBackgroundColor(Color.argb(192, Color.red(Color.BLACK), Color.green(Color.BLACK), Color.blue(Color.BLACK)));
	    FrameLayout.LayoutParams barLayoutParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, Pixels.convertDipsToPixels(this.activity, 55), Gravity.BOTTOM);
	    this.bar.setLayoutParams(barLayoutParams);
	    // A weight of 1 lets the switcher take all the width left beside the fixed 55 dp button.
	    LinearLayout.LayoutParams switcherLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, Pixels.convertDipsToPixels(this.activity, 55), 1.0F);
	    this.bar.addView(this.textSwitcher, switcherLayoutParams);
	    this.bar.addView(buttonView);
	    // INVISIBLE rather than GONE keeps the bar measured in place while it is hidden.
	    this.bar.setVisibility(View.INVISIBLE);
	    this.readerView.addView(this.bar);
	}
	
	final void hide()
	{
		// isShown() is false while the bar or any ancestor is not visible, so hiding an already
		// hidden bar does nothing.
		if ((this.bar != null) && (this.bar.isShown()))
		{
			View view = this.bar;
			this.fadeOutAnimation = new AlphaAnimation(1, 0);
			this.fadeOutAnimation.setDuration(200L);
			// The animation is attached and started at once so the fade begins immediately.
			view.setAnimation(this.fadeOutAnimation);
			view.startAnimation(this.fadeOutAnimation);
			// The fade does not keep its end state, so without this delayed INVISIBLE the bar
			// would reappear fully opaque after 200 ms.
			this.handler.postDelayed(new Runnable()
			{
				public final void run()
				{
					ReflowBar.this.bar.setVisibility(View.INVISIBLE);
				}
			}, 200L);
		}
	}

}
