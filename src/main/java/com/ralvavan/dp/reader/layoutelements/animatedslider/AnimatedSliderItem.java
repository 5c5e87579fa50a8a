/*
 * Builds one slider row: a centre-cropped image fills the row, and a translucent black bar at the
 * bottom holds a white title and an optional description. updateModel binds a cell's text, then
 * starts its BitmapWrapper load with this view registered as listener. The bitmap callbacks set
 * the image only for the wrapper that is currently bound, so a late result for an earlier cell is
 * dropped. setTextScale resizes both text views together.
 */
package com.ralvavan.dp.reader.layoutelements.animatedslider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.model.layoutelements.LEAnimatedSliderDescription;
import com.ralvavan.utils.adapter.AFItem;
import com.ralvavan.utils.media.BitmapWrapper;

public class AnimatedSliderItem extends AFItem implements BitmapWrapper.BitmapWrapperListener
{
	private ImageView imageView;

	private TextView titleView;

	private TextView descriptionView;

	/**
	 * Wrapper of the currently bound cell; the bitmap callbacks compare against it by identity.
	 */
	private BitmapWrapper bitmapWrapper;

	/**
	 * Last bound cell; binding the same object again is skipped so its image is not reloaded.
	 */
	private LEAnimatedSliderDescription.Cell cell;

	public AnimatedSliderItem(Context context)
	{
		super(context);
		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		setOrientation(LinearLayout.HORIZONTAL);

		FrameLayout frameLayout = new FrameLayout(getContext());
		frameLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		LinearLayout linearLayoutText = new LinearLayout(getContext());
		FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParam.gravity = Gravity.BOTTOM;
		linearLayoutText.setLayoutParams(layoutParam);
		// ARGB colour with alpha 0xaa, so the image shows faintly through the text bar.
		linearLayoutText.setBackgroundColor(0xaa000000);
		linearLayoutText.setOrientation(LinearLayout.VERTICAL);

		titleView = new TextView(getContext());
		titleView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		titleView.setTextColor(0xFFFFFFFF);
		titleView.setBackgroundColor(Color.TRANSPARENT);
		// The title always reserves two lines and longer text is cut at the end with an ellipsis,
		// so the bar keeps a steady height.
		titleView.setLines(2);
		titleView.setEllipsize(TextUtils.TruncateAt.END);

		descriptionView = new TextView(getContext());
		descriptionView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		descriptionView.setTextColor(0xFFFFFFFF);
		descriptionView.setBackgroundColor(Color.TRANSPARENT);

		linearLayoutText.addView(titleView);
		linearLayoutText.addView(descriptionView);

		// Create imageview
		imageView = new ImageView(getContext());
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		imageView.setFocusable(false);
		imageView.setClickable(false);

		frameLayout.addView(imageView);
		frameLayout.addView(linearLayoutText);

		addView(frameLayout);
	}

	@Override
	public void updateModel(Object itemObject)
	{
		final LEAnimatedSlider.SliderCell sliderItem = (LEAnimatedSlider.SliderCell) itemObject;
		// Identity check: passing the same cell again leaves the view and its pending load
		// untouched.
		if (sliderItem == cell)
			return;
		else
		{
			titleView.setText(sliderItem.getTitle());
			// An empty or null description is hidden with GONE, so it takes no space and the title
			// sits alone in the bar.
			if (TextUtils.isEmpty(sliderItem.getDescription()))
			{
				descriptionView.setVisibility(View.GONE);
			}
			else
			{
				descriptionView.setText(sliderItem.getDescription());
				descriptionView.setVisibility(View.VISIBLE);
			}

			// Clear the previous cell's image first so it is not shown while the new one loads.
			imageView.setImageDrawable(null);
			bitmapWrapper = sliderItem.bitmapWrapper;
			// The listener is set before load() so a result delivered from within load() still
			// reaches this view.
			bitmapWrapper.setListener(this);
			bitmapWrapper.load();
			
			cell = sliderItem;
		}
	}

	@Override
	public void onValidBitmap(BitmapWrapper bitmapWrapper, Bitmap bitmap)
	{
		// A result from any wrapper other than the bound one belongs to an earlier cell of this
		// reused row and is ignored.
		if (bitmapWrapper != this.bitmapWrapper)
			return;
		imageView.setImageBitmap(bitmap);
	}

	@Override
	public void onInvalidBitmap(BitmapWrapper bitmapWrapper, Throwable aThrowable)
	{
		if (bitmapWrapper != this.bitmapWrapper)
			return;
		// On a failed load the image area is left transparent instead of keeping a stale picture.
		imageView.setImageResource(android.R.color.transparent);
	}

	public final void setTextScale(double scale)
	{
		// 12dp is the base size.
		float textSize = 12;
		// For example, a scale of 1.5 gives 18dp for both the title and the description.
		textSize *= scale;

		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
	}
}
