/*
 * Shows one gallery image at screen width, with its title, author and caption below it in a scroll
 * view, under the navigation bar in mode 2. The gallery and selection come from the intent or from
 * the GalleryLayoutHelper singleton, as in the grid, and the stored selection is clamped into the
 * image list before use. The fullscreen button starts the fullscreen list at the shared selection
 * and closes this screen; quit and gallery both just finish it.
 */
package com.ralvavan.dp.reader.gallery.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvavan.dp.reader.gallery.GalleryActivity;
import com.ralvavan.dp.reader.gallery.GalleryButtonListener;
import com.ralvavan.dp.reader.gallery.GalleryLayoutHelper;
import com.ralvavan.dp.reader.gallery.GalleryNavigationBar;
import com.ralvavan.dp.reader.gallery.fullscreen.LEImageListFullScreenActivity;
import com.ralvavan.dp.reader.model.gallery.AVEGallery;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.utils.Pixels;

import java.util.List;

/**
 * Detail of one image of the gallery: the image with its title, author and caption.
 */
public class GalleryDetailActivity extends Activity implements GalleryButtonListener
{
	/**
	 * These key strings differ from GalleryActivity's, so callers opening this screen must use
	 * these constants.
	 */
	public static final String EXTRA_CURRENT_IMAGE = "ExtraDiaporamaIndex";
	public static final String EXTRA_GALLERY = "ExtraGalleryDescription";

	private AVEGallery gallery;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		AVEGallery extraGallery = (AVEGallery) intent.getSerializableExtra(EXTRA_GALLERY);
		GalleryLayoutHelper helper = extraGallery != null ? GalleryLayoutHelper.create(this, extraGallery) : GalleryLayoutHelper.getInstance();
		// An empty collection also finishes, since the code below needs one image to show.
		if (helper == null || helper.gallery == null || helper.gallery.getImageCollection().isEmpty())
		{
			finish();
			return;
		}
		gallery = helper.gallery;
		String currentImage = intent.getStringExtra(EXTRA_CURRENT_IMAGE);
		if (currentImage != null)
		{
			// Without the extra, the helper's existing selection is kept.
			helper.selectedPosition = helper.getPosition(currentImage);
		}
		List<LEImageDescription> images = gallery.getImageCollection();
		// Clamping keeps a stale selection usable: 7 with five images shows index 4, and a
		// negative one shows index 0.
		LEImageDescription image = images.get(Math.max(0, Math.min(helper.selectedPosition, images.size() - 1)));

		FrameLayout main = new FrameLayout(this);
		main.setBackgroundColor(gallery.getGalleryDescription() != null ? gallery.getGalleryDescription().getFullScreenBackgroundColor() : Color.BLACK);

		ScrollView scrollView = new ScrollView(this);
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		int padding = Pixels.convertDipsToPixels(this, 16);
		// The top padding is the bar's 48dp plus the margin, so the image starts below the
		// overlaid bar.
		content.setPadding(padding, Pixels.convertDipsToPixels(this, 48) + padding, padding, padding);

		ImageView imageView = new ImageView(this);
		imageView.setAdjustViewBounds(true);
		// Decoding with the screen width as the target keeps the shorter side at least that wide;
		// adjustViewBounds keeps the aspect ratio at full width.
		imageView.setImageBitmap(GalleryActivity.decodeThumbnail(image, getResources().getDisplayMetrics().widthPixels));
		content.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// Sizes are in sp, the default unit of setTextSize; addText skips null or empty texts, so
		// missing fields leave no blank rows.
		addText(content, image.getDataTitle(), 20);
		addText(content, image.getDataAuthor(), 16);
		addText(content, image.getCaption(), 14);

		scrollView.addView(content);
		main.addView(scrollView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		GalleryNavigationBar navigationBar = new GalleryNavigationBar(this, gallery, 2);
		navigationBar.setListener(this);
		main.addView(navigationBar);
		setContentView(main);
	}

	private void addText(LinearLayout content, String text, int size)
	{
		if (text == null || text.length() == 0)
		{
			return;
		}
		TextView textView = new TextView(this);
		textView.setText(text);
		textView.setTextSize(size);
		textView.setTextColor(Color.WHITE);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		content.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onQuitButtonPressed()
	{
		finish();
	}

	@Override
	public void onFullscreenButtonPressed()
	{
		Intent intent = new Intent(this, LEImageListFullScreenActivity.class);
		// Finishing right after the start keeps this detail screen out of the back stack under the
		// fullscreen list.
		intent.putExtra(LEImageListFullScreenActivity.EXTRA_GALLERY_POSITION, GalleryLayoutHelper.getInstance().selectedPosition);
		startActivity(intent);
		finish();
	}

	@Override
	public void onGalleryButtonPressed()
	{
		finish();
	}

	@Override
	public void onDetailButtonPressed()
	{
	}
}
