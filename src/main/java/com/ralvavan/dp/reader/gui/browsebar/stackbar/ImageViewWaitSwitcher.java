/*
 * Stacks two centred image views in a switcher, with the preview at child 0 and the full image at
 * child 1. Setting the full bitmap cross-fades to child 1. reset jumps back to the preview with no
 * animation and drops the full bitmap, so the view can be reused for another image.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.ralvavan.utils.animation.Animations;

/**
 * Shows a preview image and switches to the full image as soon as it is set.
 * 
 */
public class ImageViewWaitSwitcher extends ViewSwitcher {

	private ImageView previewView;
	private ImageView imageView;

	public ImageViewWaitSwitcher(Context context) {
		super(context);
		previewView = new ImageView(getContext());
		imageView = new ImageView(getContext());

		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		frameParams.gravity = Gravity.CENTER;
		// reset and setImageBitmap rely on these indexes: 0 is the preview and 1 is the full
		// image.
		addView(previewView, 0, frameParams);
		frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		frameParams.gravity = Gravity.CENTER;
		addView(imageView, 1, frameParams);
	}

	@Override
	public void reset() {
		super.reset();
		// The in-animation is removed first so the switch back to the preview is immediate.
		setInAnimation(null);
		setDisplayedChild(0);
		imageView.setImageBitmap(null);
	}

	public void setPreviewBitmap(Bitmap bitmap) {
		previewView.setImageBitmap(bitmap);
	}

	public void setImageBitmap(Bitmap bitmap) {
		// Animations are set before setDisplayedChild so this switch fades.
		setInAnimation(Animations.getInAlphaAnimation());
		setOutAnimation(Animations.getOutAlphaAnimation());
		imageView.setImageBitmap(bitmap);
		setDisplayedChild(1);
	}
}
