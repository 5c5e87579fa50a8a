/*
 * Shows the gallery's images as a grid of thumbnails and hands a tapped image on to the fullscreen
 * list. The gallery comes from the intent or from the GalleryLayoutHelper singleton, whose
 * selectedPosition and changed fields are the state this grid shares with the other gallery
 * screens. onCreate and onItemClick write the selection, and onResume reloads the grid when
 * changed is set. The static _sResumeFromActivity flag is read only at creation. decodeThumbnail
 * also serves the detail screen, loading an image scaled down by a power of two.
 */
package com.ralvavan.dp.reader.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.ralvavan.dp.reader.gallery.fullscreen.LEImageListFullScreenActivity;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.gallery.AVEGallery;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.utils.Pixels;

import java.util.List;

/**
 * Grid of the images of the document's gallery, in the order of the selected category. A tap opens
 * the image in the fullscreen list.
 */
public class GalleryActivity extends Activity implements GalleryButtonListener, AdapterView.OnItemClickListener
{
	/**
	 * Name of the image to select, looked up through the helper's getPosition.
	 */
	public static final String EXTRA_CURRENT_IMAGE = "ExtraCurrentImage";
	/**
	 * Serializable AVEGallery; without it the helper's existing instance is used.
	 */
	public static final String EXTRA_GALLERY = "ExtraGallery";

	/**
	 * Set by the fullscreen list when it opens this grid, so that closing the grid goes back to it.
	 */
	public static boolean _sResumeFromActivity = false;

	private AVEGallery gallery;
	private GridView gridView;
	private ThumbnailAdapter adapter;
	/**
	 * Copy of _sResumeFromActivity taken at creation; when true a tap closes this grid instead of
	 * starting another fullscreen list.
	 */
	private boolean resumeFromActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Copying and then clearing the static flag confines it to this one launch, so a grid
		// opened later by another path does not inherit it.
		resumeFromActivity = _sResumeFromActivity;
		_sResumeFromActivity = false;

		Intent intent = getIntent();
		AVEGallery extraGallery = (AVEGallery) intent.getSerializableExtra(EXTRA_GALLERY);
		// The same gallery object keeps its helper and its selection, while a different one starts
		// fresh state; with no extra, getInstance may return null, which the check below ends by
		// finishing.
		GalleryLayoutHelper helper = extraGallery != null ? GalleryLayoutHelper.create(this, extraGallery) : GalleryLayoutHelper.getInstance();
		if (helper == null || helper.gallery == null)
		{
			finish();
			return;
		}
		gallery = helper.gallery;
		// Marks the grid as opened for this gallery session; the quit button clears it.
		helper.initialized = true;
		String currentImage = intent.getStringExtra(EXTRA_CURRENT_IMAGE);
		if (currentImage != null)
		{
			// Without the extra, the grid keeps whatever selection the helper already holds.
			helper.selectedPosition = helper.getPosition(currentImage);
		}

		FrameLayout main = new FrameLayout(this);
		main.setBackgroundColor(gallery.getGalleryDescription() != null ? gallery.getGalleryDescription().getFullScreenBackgroundColor() : Color.BLACK);

		// The 120dp cell is both the column width and the target size for thumbnail decoding;
		// AUTO_FIT with STRETCH_COLUMN_WIDTH fits as many columns as the width allows and widens
		// them to fill the row.
		int cellSize = Pixels.convertDipsToPixels(this, 120);
		gridView = new GridView(this);
		gridView.setColumnWidth(cellSize);
		gridView.setNumColumns(GridView.AUTO_FIT);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		// The 48dp top padding matches the height of the navigation bar, which overlays the top of
		// the frame, so the first row is not hidden under it.
		gridView.setPadding(0, Pixels.convertDipsToPixels(this, 48), 0, 0);
		adapter = new ThumbnailAdapter(gallery.getImageCollection(), cellSize);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setSelection(helper.selectedPosition);
		main.addView(gridView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		// Mode 0 gives the bar only the quit button.
		GalleryNavigationBar navigationBar = new GalleryNavigationBar(this, gallery, 0);
		navigationBar.setListener(this);
		main.addView(navigationBar);

		setContentView(main);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		GalleryLayoutHelper helper = GalleryLayoutHelper.getInstance();
		// adapter is null when onCreate finished early; clearing changed after the reload stops
		// the next resume from repeating it.
		if (adapter != null && helper != null && helper.changed)
		{
			adapter.notifyDataSetChanged();
			gridView.setSelection(helper.selectedPosition);
			helper.changed = false;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The selection is stored in the shared helper on both paths, so whichever fullscreen list
		// shows next opens at it.
		GalleryLayoutHelper.getInstance().selectedPosition = position;
		if (resumeFromActivity)
		{
			// the fullscreen list that opened this grid shows the chosen image
			GalleryLayoutHelper.getInstance().changed = true;
			finish();
			return;
		}
		// The grid stays in the back stack under the new fullscreen list.
		Intent intent = new Intent(this, LEImageListFullScreenActivity.class);
		intent.putExtra(LEImageListFullScreenActivity.EXTRA_GALLERY_POSITION, position);
		startActivity(intent);
	}

	@Override
	public void onQuitButtonPressed()
	{
		GalleryLayoutHelper.getInstance().initialized = false;
		finish();
	}

	@Override
	public void onFullscreenButtonPressed()
	{
		// Acts as a tap on the selected cell; onItemClick does not read the view, so null is
		// passed.
		onItemClick(gridView, null, GalleryLayoutHelper.getInstance().selectedPosition, 0);
	}

	@Override
	public void onGalleryButtonPressed()
	{
	}

	@Override
	public void onDetailButtonPressed()
	{
	}

	/**
	 * Thumbnails of the images, decoded at the size of a cell.
	 */
	private final class ThumbnailAdapter extends BaseAdapter
	{
		/**
		 * The list passed in is kept as given, so a re-sort of it shows after
		 * notifyDataSetChanged.
		 */
		private final List<LEImageDescription> images;
		private final int cellSize;

		ThumbnailAdapter(List<LEImageDescription> images, int cellSize)
		{
			this.images = images;
			this.cellSize = cellSize;
		}

		@Override
		public int getCount()
		{
			return images.size();
		}

		@Override
		public Object getItem(int position)
		{
			return images.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A recycled view is reused only when it is an ImageView; every cell gets the column's
			// width and a height of cellSize, cropped to fill.
			ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(GalleryActivity.this);
			imageView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, cellSize));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LEImageDescription image = images.get(position);
			imageView.setBackgroundColor(image.getCellBackgroundColor());
			// A null bitmap, when the image has no file path, leaves the cell showing only its
			// background colour.
			imageView.setImageBitmap(decodeThumbnail(image, cellSize));
			return imageView;
		}
	}

	/**
	 * Prefers the thumbnail source to the full file. A bounds-only pass gives the size, then the
	 * sample doubles while the shorter side divided by twice the sample still reaches size, so the
	 * decoded shorter side stays at least size. Example: 1000x800 at size 120 goes 800/2=400,
	 * 800/4=200, then 800/8=100 stops, giving sample 4 and about 250x200. A size of 0 or less
	 * keeps the full resolution.
	 */
	public static Bitmap decodeThumbnail(LEImageDescription image, int size)
	{
		FileSource source = image.getThumbSource() != null ? image.getThumbSource() : image.getFileSource();
		if (source == null || source.getAbsoluteFilePath() == null)
		{
			return null;
		}
		String path = source.getAbsoluteFilePath();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (size > 0 && Math.min(options.outWidth, options.outHeight) / (sample * 2) >= size)
		{
			sample *= 2;
		}
		// Fresh options turn inJustDecodeBounds off again, so this decode returns pixels.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
