/*
 * A vertical bar under the StackBar: a 27-pixel arrow row above a 40dp row of article titles.
 * setItems rebuilds the title labels at the given positions, clips them to leave 44dp on the right
 * for a full-screen button, and points the arrow at the item under the horizontal centre. The
 * title labels and the button send their clicks to StackBar.onClick, which tells them apart by
 * tag. setFullScreen stores a flag and sets the button image; the button is created only in
 * setItems, which reapplies the stored flag.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar.indicator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.ResourceIds;
import com.ralvavan.dp.reader.gui.browsebar.stackbar.StackBar;
import com.ralvavan.utils.Pixels;

import java.util.List;
import java.util.Random;

/**
 * View that is displayed at the bottom of the StackBar
 */
@SuppressLint("ViewConstructor")
public class PagedArticleIndicator extends LinearLayout {

	private ImageView fullScreenButton;
	private boolean fullScreen;

	private StackBar stackBar;

	private FrameLayout arrowContainer;
	private FrameLayout itemsContainer;

	private View arrowHead, leftArrowLine, rightArrowLine;

	static Random random = new Random();

	public PagedArticleIndicator(Context context, StackBar stackBar) {
		super(context);
		this.stackBar = stackBar;
		this.fullScreen = false;

		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.TRANSPARENT);

		// arrow container
		arrowContainer = new FrameLayout(getContext());
		// The 27 pixels here match the 27 added in getHeightFixed and the arrow head height.
		arrowContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 27));
		arrowContainer.setBackgroundColor(Color.TRANSPARENT);
		// The arrow row stays hidden until setItems finds an item under the centre.
		arrowContainer.setVisibility(View.INVISIBLE);

		// left arrow line
		leftArrowLine = new View(getContext());
		// Both lines are 2 pixels tall along the bottom, with zero width until setItems sizes them
		// around the head.
		leftArrowLine.setLayoutParams(new FrameLayout.LayoutParams(0, 2, Gravity.BOTTOM));
		leftArrowLine.setBackgroundResource(ResourceIds.DrawableIds.afdpreader_stackbar_indicator_arrow_line);

		// Arrow head
		arrowHead = new View(getContext());
		arrowHead.setLayoutParams(new FrameLayout.LayoutParams(51, 27, Gravity.NO_GRAVITY));
		arrowHead.setBackgroundResource(ResourceIds.DrawableIds.afdpreader_stackbar_indicator_arrow);

		// Right arrow line
		rightArrowLine = new View(getContext());
		rightArrowLine.setLayoutParams(new FrameLayout.LayoutParams(0, 2, Gravity.BOTTOM));
		rightArrowLine.setBackgroundResource(ResourceIds.DrawableIds.afdpreader_stackbar_indicator_arrow_line);

		// Add Arrow to arrow container
		arrowContainer.addView(leftArrowLine);
		arrowContainer.addView(arrowHead);
		arrowContainer.addView(rightArrowLine);

		// item container
		itemsContainer = new FrameLayout(getContext());
		itemsContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(getContext(),
				40)));
		itemsContainer.setBackgroundResource(ResourceIds.DrawableIds.afdpreader_stackbar_indicator);

		addView(arrowContainer);
		addView(itemsContainer);
	}

	/**
	 * Height of both rows, 40dp plus 27 pixels, e.g. 80 + 27 = 107 at density 2; StackBar uses it
	 * for its expand target.
	 */
	public int getHeightFixed() {
		return Pixels.convertDipsToPixels(getContext(), 40) + 27;
	}

    public final void setItems(List<IndicatorItem> items) {
        // Clearing also removes the old full-screen button, which is recreated at the end of this
        // method.
        itemsContainer.removeAllViews();
        itemsContainer.setBackgroundResource(ResourceIds.DrawableIds.afdpreader_stackbar_indicator);

		for (IndicatorItem item : items) {
			int startPos = item.left;
			int width = item.width;

			// Labels are clipped at the width minus 44dp, e.g. width 1000 and 88 pixels give a
			// limit of 912, so an item at 800 with width 200 shrinks to 112.
			if (startPos + width >= (getWidth() - Pixels.convertDipsToPixels(getContext(), 44))) {
				width = getWidth() - Pixels.convertDipsToPixels(getContext(), 44) - startPos;
			}

			// Items starting at or past the limit are skipped, so a negative clipped width is
			// never used.
			if (startPos < (getWidth() - Pixels.convertDipsToPixels(getContext(), 44))) {
				TextView text = new TextView(getContext());
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
				params.leftMargin = startPos;
				text.setLayoutParams(params);
				text.setGravity(Gravity.CENTER);

				text.setTextSize(18.0F);
				text.setTextColor(Color.WHITE);
				text.setSingleLine();
				text.setEllipsize(TextUtils.TruncateAt.END);
				text.setText(item.text);
				text.setOnClickListener(stackBar);
				// The ArticleGroup tag lets StackBar.onClick scroll to that article.
				text.setTag(item.model);

				itemsContainer.addView(text);
			}
		}

		// The arrow aims at the item containing the centre; each later item is tested against the
		// updated position.
		int position = getWidth() / 2;

		for (IndicatorItem item : items) {
			if (position > item.left && position < (item.left + item.width)) {
				position = item.left + item.width / 2;
				arrowContainer.setVisibility(View.VISIBLE);

				((FrameLayout.LayoutParams) arrowHead.getLayoutParams()).leftMargin = position - arrowHead.getLayoutParams().width / 2;
				arrowHead.requestLayout();

				((FrameLayout.LayoutParams) leftArrowLine.getLayoutParams()).width = position - arrowHead.getLayoutParams().width / 2;
				leftArrowLine.requestLayout();

				((FrameLayout.LayoutParams) rightArrowLine.getLayoutParams()).leftMargin = position + arrowHead.getLayoutParams().width / 2;
				((FrameLayout.LayoutParams) rightArrowLine.getLayoutParams()).width = getWidth() - (position + arrowHead.getLayoutParams().width / 2);
				rightArrowLine.requestLayout();
			}
		}

		// Putting the full-screen button in the right position
		fullScreenButton = new ImageView(getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Pixels.convertDipsToPixels(getContext(),
				36), Pixels.convertDipsToPixels(getContext(),
				36), Gravity.CENTER_VERTICAL);
		// The 36dp button sits 44dp from the right edge, inside the space the label clipping
		// leaves free.
		params.leftMargin = getWidth() - Pixels.convertDipsToPixels(getContext(), 44);
		fullScreenButton.setLayoutParams(params);
		fullScreenButton.setTag("ActionFullScreenExpand");
		fullScreenButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		fullScreenButton.setOnClickListener(stackBar);

		// Applies the stored flag so the new button shows the current image.
		setFullScreen(fullScreen);
		itemsContainer.addView(fullScreenButton);
	}

	/**
	 * Change full-screen button depending of flag
	 * 
	 */
	public final void setFullScreen(boolean fullScreen) {
		// The flag is kept even when no button exists yet, so the next setItems can use it.
		this.fullScreen = fullScreen;
		if (fullScreenButton != null) {
			if (this.fullScreen) {
				// expand
				fullScreenButton.setImageResource(ResourceIds.DrawableIds.afdpreader_stackbar_increase_size);
			} else {
				// shrink
				fullScreenButton.setImageResource(ResourceIds.DrawableIds.afdpreader_stackbar_decrease_size);
			}
		}
	}
}
