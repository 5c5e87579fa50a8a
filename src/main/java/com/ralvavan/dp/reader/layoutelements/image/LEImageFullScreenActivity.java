/*
 * Shows one image full screen over a colored background, configured only from intent extras.
 * onCreate reads the extras and closes at once if no image path was given; otherwise buildUI picks
 * the view. Without tiles, a BitmapWrapper loads the file and reports through onValidBitmap or
 * onInvalidBitmap, which fill the view. With tiles, a TiledImageView draws tile files found beside
 * the path and uses the path itself as the preview. A double tap and the back key both finish with
 * a fade-out, and onDestroy releases the wrapper.
 */
package com.ralvavan.dp.reader.layoutelements.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.AFDebugTools.ReportableActivity;
import com.ralvavan.dp.reader.layoutelements.image.tile.TiledImageView;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.PanZoomImageView;

public class LEImageFullScreenActivity extends ReportableActivity implements BitmapWrapper.BitmapWrapperListener, PanZoomImageView.OnDoubleTapListener
{
	/**
	 * Intent extra keys that callers use to pass the image and its display options.
	 */
	public static final String IMAGE_PATH = "ImagePath";
	public static final String IMAGE_CAPTION = "ImageCaption";
	public static final String IMAGE_BACKGROUND_COLOR = "bckColor";
	public static final String IMAGE_USING_TILES = "usingTiles";
	public static final String IMAGE_CAN_PAN_ZOOM = "panZoom";
	public static final String IMAGE_REAL_WIDTH = "imgRealWidth";
	public static final String IMAGE_REAL_HEIGHT = "imgRealH";
	public static final String IMAGE_TILE_SIZE = "tileSize";
	public static final String IMAGE_FORMAT_EXTENSION = "imageFormat";

	private boolean _useTiles = false;
	private boolean _panZoom = false;
	private int _tileSize = 512;
	private String _imageFormatExtension = "jpg";
	/**
	 * Zero width or height means unknown; buildUI then reads the size from the file header.
	 */
	private int _imgWidth = 0;
	private int _imgHeight = 0;
	private String _imagePath, _caption;
	private int _backgroundColor;
	private BitmapWrapper _imageWrapper;
	private PanZoomImageView _imageView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Get extra from intent
		Intent intent = getIntent();
		if(intent != null && intent.getExtras() != null)
		{
			_imagePath = intent.getExtras().getString(IMAGE_PATH);
			_caption = intent.getExtras().getString(IMAGE_CAPTION);
			// The default background is a dark grey at alpha 150 of 255, so it is partly
			// transparent.
			_backgroundColor = intent.getExtras().getInt(IMAGE_BACKGROUND_COLOR, Color.argb(150, 50, 50, 50));
			_useTiles = intent.getExtras().getBoolean(IMAGE_USING_TILES, false);
			_panZoom = intent.getExtras().getBoolean(IMAGE_CAN_PAN_ZOOM, false);
			_tileSize =  intent.getExtras().getInt(IMAGE_TILE_SIZE, 512);
			// A missing extra keeps the field's "jpg" default for the tiled view's tile paths.
			_imageFormatExtension = intent.getExtras().getString(IMAGE_FORMAT_EXTENSION, _imageFormatExtension);
			_imgWidth = intent.getExtras().getInt(IMAGE_REAL_WIDTH, 0);
			_imgHeight = intent.getExtras().getInt(IMAGE_REAL_HEIGHT, 0);

		}
		
		// With no path there is nothing to show, so the activity closes at once through
		// onBackPressed, which also sets the fade-out.
		if (_imagePath == null)
		{
			onBackPressed();
		}
		else
		{
			// Build UI
			buildUI();
		}
	}
	
	protected void buildUI()
	{
		// Root Layout = FrameLayout
		FrameLayout rootLayout = new FrameLayout(this);
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		rootLayout.setBackgroundColor(_backgroundColor);
		
		// Add Image View
		if (!_useTiles) {
			_imageView = new PanZoomImageView(this);
			_imageWrapper = new BitmapWrapper(this, _imagePath, this);
			_imageWrapper.load();
			// A max scale of 2 lets the user zoom to double size; 1 keeps the image at its fitted
			// size.
			float maxScaleValue = _panZoom ? 2.0f : 1.0f;
			_imageView.setMaxScale(maxScaleValue);
		} else {
			// The tiled branch creates no BitmapWrapper, so _imageWrapper stays null; onDestroy
			// skips it and both wrapper callbacks do nothing.
			_imageView = new TiledImageView(this, _imagePath);
			
			if(_imgWidth == 0 || _imgHeight == 0)
			{
				BitmapFactory.Options dimensions = new BitmapFactory.Options();	
				// inJustDecodeBounds makes decodeFile fill only outWidth and outHeight, without
				// allocating the pixels.
				dimensions.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(_imagePath, dimensions);
				_imgWidth = dimensions.outWidth;
				_imgHeight = dimensions.outHeight;
			}

			((TiledImageView)_imageView).setTileSize(_tileSize);
			((TiledImageView)_imageView).setImgFormat(_imageFormatExtension);
			((TiledImageView)_imageView).setImageRealSize(_imgWidth,_imgHeight);
			((TiledImageView)_imageView).setPreviewPath(_imagePath);
			// -2 is a marker that TiledImageView.getMaxScale replaces with real width divided by
			// fitted width, at least 1, the first time it is queried.
			_imageView.setMaxScale(-2);
		}
		_imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		_imageView.setBackgroundColor(Color.TRANSPARENT);
		// The view's double tap reaches onDoubleTap, which closes the activity.
		_imageView.setOnDoubleTapListener(this);
		rootLayout.addView(_imageView);
		
		// If caption not null, add it to root layout
		if(!TextUtils.isEmpty(_caption))
		{
			TextView captionTextView = new TextView(this);
			// The caption is a 25dp strip pinned to the bottom of the FrameLayout, drawn over the
			// image.
			captionTextView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(this, 25), Gravity.BOTTOM));
			captionTextView.setBackgroundColor(Color.argb(150, 50, 50, 50));
			captionTextView.setGravity(Gravity.CENTER);
			captionTextView.setTextSize(16);
			captionTextView.setTextColor(Color.WHITE);
			
			captionTextView.setText(_caption);
			
			rootLayout.addView(captionTextView);
		}
		
		// Set root Layout to activity
		setContentView(rootLayout);
	}
	
	/**
	 * Recycle bitmap on destroy
	 */
	@Override
	public void onDestroy() 
	{
		// _imageWrapper is null in tiled mode or when the activity closed before buildUI ran.
		if (_imageWrapper != null) _imageWrapper.destroy();
		super.onDestroy();
	}
	
	/**
	 * Add custom fade out animation when activity finishes
	 */
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		// The 0 means no enter animation for the screen underneath, while this activity fades out.
		overridePendingTransition(0, android.R.anim.fade_out);
	}

	/**
	 * When image is double tapped, activity finishes
	 */
	@Override
	public void onDoubleTap() 
	{
		onBackPressed();
	}

	/* (non-Javadoc)
	 * @see com.ralvavan.utils.media.BitmapWrapper.BitmapWrapperListener#onValidBitmap(com.ralvavan.utils.media.BitmapWrapper, android.graphics.Bitmap)
	 */
	@Override
	public void onValidBitmap(BitmapWrapper wrapper, Bitmap bitmap) 
	{
		// The identity check ignores callbacks from any wrapper other than the current one.
		if (wrapper == _imageWrapper && !_useTiles) 
		{
			_imageView.setImageBitmap(bitmap);
		}
	}

	/* (non-Javadoc)
	 * @see com.ralvavan.utils.media.BitmapWrapper.BitmapWrapperListener#onInvalidBitmap(com.ralvavan.utils.media.BitmapWrapper, java.lang.Throwable)
	 */
	@Override
	public void onInvalidBitmap(BitmapWrapper wrapper, Throwable e) 
	{
		if (wrapper == _imageWrapper) 
		{
			if (!_useTiles) {
				// A failed load leaves the view transparent, so only the background color shows.
				_imageView.setImageResource(android.R.color.transparent);
			}
		} 
	}
}
