package com.ralvavan.dp.kioskwidgets.clippings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.ralvavan.AFDebugTools.ReportableActivity;
import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingMenuBarLayout;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingMenuBarLayout.DefaultButtonType;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingMenuBarLayout.OnShareButtonListener;

import java.io.File;

/**
 * Shows one clipping full screen, with pan and zoom, above a share menu bar. Result code
 * RESULTCODE_GOTOREADER returns the current clip under EXTRA_RESULT_GOTOREADER.
 */
public class ClipDetailActivity extends ReportableActivity implements OnShareButtonListener
{
	public final static String LOG_TAG = "ClipDetailActivity";
	
	public final static String EXTRA_CLIPPATH = "ExClipPath";
	public final static String EXTRA_CLIPPING_CLIP = "ExClippingClip";
	
	public static final String EXTRA_RESULT_GOTOREADER = "GoToReader";
	public static final int RESULTCODE_GOTOREADER = 2;
	
	//
	// Data attributes
	
	protected String _clipPath;
	protected PanZoomableImageView _imageView;
	protected ClippingClip _currentClip;
	
	//
	// Activity override
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		
		_clipPath = intent.getStringExtra(EXTRA_CLIPPATH);
		// A serialized clip takes priority: when present, its file path replaces any
		// EXTRA_CLIPPATH value.
		_currentClip = (ClippingClip) intent.getSerializableExtra(EXTRA_CLIPPING_CLIP);
        
        if (_currentClip != null)
        {
            _clipPath = _currentClip.getFilePath();
        }
        
		// An empty path leaves nothing to show or share, so the activity is closed.
		if (TextUtils.isEmpty(_clipPath))
			finish();
		buildUI();
	}
	
	//
	// Layout generation
	
	/**
	 * Build the activity content view 
	 */
	private void buildUI()
	{
		_imageView = new PanZoomableImageView(this);
		_imageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		// Loading starts here; the bitmap is applied and fitted later, in onValidBitmap.
		_imageView.reuse(_clipPath);
		
		LinearLayout contentView = new LinearLayout(this);
		contentView.setOrientation(LinearLayout.VERTICAL);
		contentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		View menuBar = buildMenuBar();
		// Weight 0 keeps the bar at its content height, while the image view (weight 1) takes the
		// remaining space.
		menuBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0));
		
		contentView.addView(_imageView);
		contentView.addView(menuBar);
		contentView.setBackgroundColor(getResources().getColor(R.color.afdpkw_clipping_detail_background_color));
		
		setContentView(contentView);
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint({ "NewApi", "InlinedApi" })
	/**
	 * Build the custom menu bar layout for clips edition<br/>
	 * Remove the "Save" button and add the "Back to reader" button  
	 */
	protected View buildMenuBar()
	{
		ClippingMenuBarLayout menuBar = ClippingMenuBarLayout.createDefaultMenuBar(this, this);
		
		// Divider drawables and SHOW_DIVIDER flags on LinearLayout exist only from Honeycomb on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			menuBar.setDividerDrawable(getResources().getDrawable(R.drawable.afau_clipping_button_divider_shape));
			menuBar.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING | LinearLayout.SHOW_DIVIDER_MIDDLE | LinearLayout.SHOW_DIVIDER_END);
		}
		
		menuBar.setGravity(Gravity.CENTER);

		menuBar.setPadding(Pixels.convertDipsToPixels(this, 7), Pixels.convertDipsToPixels(this, 7),
															 Pixels.convertDipsToPixels(this, 7), Pixels.convertDipsToPixels(this, 7));
		menuBar.setBackgroundColor(getResources().getColor(R.color.afdpkw_clipping_detail_menubar_color));

		//
		// Remove the "Save" button
		// Add the "Go Back to reader" button
		
		menuBar.removeView(DefaultButtonType.TYPE_SAVE_FILE);
		// The button is registered under the same key used for the result extra.
		menuBar.addView(createGoToReaderButton(), EXTRA_RESULT_GOTOREADER);
		
		return menuBar;
	}
	
	/**
	 * Create the "Back to reader" button
	 */
	public View createGoToReaderButton()
	{
		ImageView goToReaderButton = new ImageView(this);
		goToReaderButton.setBackgroundColor(Color.TRANSPARENT);
		
		BitmapWrapper buttonImage = new BitmapWrapper(this, R.drawable.afdpkw_clipping_detail_backtoreader, new BitmapWrapper.SimpleImageViewProviderListener(goToReaderButton));
		buttonImage.load();
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(Pixels.convertDipsToPixels(this, 15), 0, Pixels.convertDipsToPixels(this, 15), 0);
		
		goToReaderButton.setLayoutParams(params);
		goToReaderButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent returnIntent = new Intent();
				// _currentClip is null when the activity was started with EXTRA_CLIPPATH only, and
				// that null is what gets returned.
				returnIntent.putExtra(EXTRA_RESULT_GOTOREADER, _currentClip);
				setResult(RESULTCODE_GOTOREADER, returnIntent);
				finish();
			}
		});
		
		return goToReaderButton;
	}

	@Override
	public File onTakePicture(DefaultButtonType buttonType)
	{
		// The share buttons use the clip file itself as the picture.
		return new File(_clipPath);
	}

	@Override
	public String getShareSubject(DefaultButtonType buttonType)
	{
		return null;
	}

	@Override
	public String getShareBody(DefaultButtonType buttonType)
	{
		return null;
	}

	@Override
	public String getShareURL(DefaultButtonType buttonType)
	{
		return null;
	}
	
	//
	// Menubar buttons
	
	class MenuBarButton extends ImageView
	{	
		BitmapWrapper _bitmapWrapper;
		
		public MenuBarButton(Context context, int imageResId) 
		{
			super(context);
			_bitmapWrapper = new BitmapWrapper(context, imageResId, new BitmapWrapper.SimpleImageViewProviderListener(this));
			_bitmapWrapper.load();
			setPadding(16, 32, 16, 32);
		}
		
		@SuppressWarnings("deprecation")
		@SuppressLint("ClickableViewAccessibility") 
		@Override
		public boolean onTouchEvent(MotionEvent event)
		{	
			int action = event.getActionMasked();
			switch (action)
			{
				// Finger down event
				case MotionEvent.ACTION_DOWN:
					// The filter tints the image while the finger is down; ACTION_UP clears it.
					// ACTION_CANCEL is not handled, so the tint stays after a cancelled touch.
					this.setColorFilter(0x99999999); // highlight color
					break;
				
				// Finger up event
				case MotionEvent.ACTION_UP:
					this.setColorFilter((ColorFilter)null); // remove highlight color
					break;
			}
				
			return super.onTouchEvent(event);
		}
	}
	
	//
	// Child Views
	
	/**
	 * A custom image view which supports swipe gestures and scaling gestures
	 */
	protected class PanZoomableImageView extends ImageView implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, BitmapWrapper.BitmapWrapperListener 
	{		
		//
		// Constant attributes
				
		public static final float MAX_SCALE_RATIO = 2.0f;
		
		//
		// Helper attributes
		
		protected GestureDetector _gestureDetector;
		protected ScaleGestureDetector _scaleDetector;
		protected OverScroller _scroller;
		
		protected BitmapWrapper _wrapper;
		
		//
		// Circumstance attributes
		
		/**
		 * Temporary buffer used for matrix analyzing and computing
		 */
		protected float[] _tmpBuff = new float[9];
		
		/**
		 * Minimum scale (ie when the bitmap is 100% resized to fit)
		 */
		protected float _minScale = 1;
		
		/**
		 * Maximum scale
		 */
		protected float _maxScale = 1;
		
		/**
		 * Minimum scroll coordinates (bottom right corner when scale is max)
		 */
		protected int _minScrollX = 0, _maxScrollX = 0,
		
		/**
		 * Maximum scroll coordinates (top left corner when scale is max)
		 */
					  _minScrollY = 0, _maxScrollY = 0;
				
		//
		// Construction/destruction
		
		public PanZoomableImageView(Context context) 
		{
			super(context);
			_gestureDetector = new GestureDetector(context, this);
			_scaleDetector = new ScaleGestureDetector(context, this);
			_scroller = new OverScroller(context);
			
			setScaleType(ImageView.ScaleType.MATRIX);
			setImageMatrix(new Matrix());
			
			_wrapper = new BitmapWrapper(context, this);
		}
		
		/**
		 * Reuse the view for another bitmap
		 * @param bitmapFilePath The file path of the new bitmap
		 */
		public void reuse(String bitmapFilePath)
		{
			_wrapper.reuse(bitmapFilePath);
			_wrapper.load();
		}
		
		//
		// Manipulation
		
		/**
		 * Scale the bitmap to fit its whole content in the view bounds
		 */
		public void scaleToFit()
		{
			// Needs both a loaded bitmap and a measured size. It runs from onLayout and again from
			// onValidBitmap, whichever comes last.
			if (_wrapper.loaded())
			{
				int viewWidth = getMeasuredWidth(), viewHeight = getMeasuredHeight(), bitmapWidth = _wrapper.get().getWidth(), bitmapHeight = _wrapper.get().getHeight();
				
				// Calculate the scale needed to resize the bitmap from the view width and height
				float fitScale = Math.min((float)viewWidth / (float)bitmapWidth, (float)viewHeight / (float)bitmapHeight);
				// Bitmaps smaller than the view are never enlarged to fit; they start at their
				// natural size.
				_minScale = (bitmapWidth <= viewWidth && bitmapHeight <= viewHeight ? 1 : fitScale);
				
				// Maximum scale corresponds to the ratio from the bitmap size to the view size
				_maxScale = MAX_SCALE_RATIO * Math.max((float)viewWidth / (float)bitmapWidth, (float)viewHeight / (float)bitmapHeight);
		
				// Compute the scroll limits for the scale
				computeScrollLimits(_minScale, _minScale);
				
				// Example: a 2000x1000 bitmap in a 1000x800 view gives fit = min(0.5, 0.8) = 0.5,
				// min scale 0.5, max scale 2 * 0.8 = 1.6, and a translation of (0, 150) to centre
				// it.
				Matrix matrix = getImageMatrix();
				matrix.setScale(_minScale, _minScale);
				matrix.postTranslate((int)((viewWidth / 2) - (bitmapWidth * _minScale / 2)), (int)((viewHeight / 2) - (bitmapHeight * _minScale / 2)));
				
				setImageMatrix(matrix);
			}
		}
		
		/**
		 * Compute the scroll limits for the provided scale
		 * @param scaleX The x axis scale to compute
		 * @param scaleY The y axis scale to compute
		 */
		public void computeScrollLimits(float scaleX, float scaleY)
		{
			if (_wrapper.loaded())
			{
				float bitmapWidth = _wrapper.get().getWidth() * scaleX, bitmapHeight = _wrapper.get().getHeight() * scaleY;
				int viewWidth = getMeasuredWidth(), viewHeight = getMeasuredHeight();
				
				// Compute the horizontal scroll limits
				_minScrollX = (viewWidth > bitmapWidth ? (int)((viewWidth / 2) - (bitmapWidth / 2)) : (int)(viewWidth - bitmapWidth));
				_maxScrollX = (viewWidth > bitmapWidth ? (int)((viewWidth / 2) - (bitmapWidth / 2)) : 0);
				
				// Compute the vertical scroll limits
				_minScrollY = (viewHeight > bitmapHeight ? (int)((viewHeight / 2) - (bitmapHeight / 2)) : (int)(viewHeight - bitmapHeight));
				_maxScrollY = (viewHeight > bitmapHeight ? (int)((viewHeight / 2) - (bitmapHeight / 2)) : 0);
			}
		}
		
		//
		// Components override
		
		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) 
		{
			super.onLayout(changed, left, top, right, bottom);
			
			// Rescale the bitmap to fit the image view after a layout change
			if (changed)
				scaleToFit();
		}
		
		@Override
		public void computeScroll() {
			super.computeScroll();
			
			// Apply scroll computation
			if (_scroller.computeScrollOffset())
			{
				Matrix matrix = getImageMatrix();
				// Reuses the scale stored in _tmpBuff; only the translation comes from the
				// scroller.
				matrix.setScale(_tmpBuff[Matrix.MSCALE_X], _tmpBuff[Matrix.MSCALE_Y]);
				matrix.postTranslate(_scroller.getCurrX(), _scroller.getCurrY());
				setImageMatrix(matrix);
				
				invalidate();
			}
		}
	
		@Override
		protected int computeHorizontalScrollOffset() {
			// The translation is zero or negative while scrolling, so its absolute value is the
			// scroll offset.
			return (int)Math.abs(_tmpBuff[Matrix.MTRANS_X]);
		}
	
		@Override
		protected int computeHorizontalScrollExtent() {
			return getMeasuredWidth();
		}
	
		@Override
		protected int computeHorizontalScrollRange() {
			// Assumes a loaded bitmap; these range methods are called while scroll bars are drawn.
			return (int)(_wrapper.get().getWidth() * _tmpBuff[Matrix.MSCALE_X]);
		}
		
		@Override
		protected int computeVerticalScrollOffset() {
			return (int)Math.abs(_tmpBuff[Matrix.MTRANS_Y]);
		}
	
		@Override
		protected int computeVerticalScrollExtent() {
			return getMeasuredHeight();
		}
		
		@Override
		protected int computeVerticalScrollRange() {
			return (int)(_wrapper.get().getHeight() * _tmpBuff[Matrix.MSCALE_Y]);
		}
		
		//
		// BitmapWrapperListener
		
		@Override
		public void onValidBitmap(BitmapWrapper wrapper, Bitmap bitmap) 
		{
			setImageBitmap(bitmap);
			scaleToFit();
		}

		@Override
		public void onInvalidBitmap(BitmapWrapper wrapper, Throwable exception) 
		{
			// An unload notice is ignored; any other load failure closes the activity.
			if (!(exception instanceof BitmapWrapper.BitmapUnloadedException))
				finish();
		}
		
		//
		// Image view override
		
		@Override
		public void setImageMatrix(Matrix matrix)
		{
			// Set the provided matrix transformations
			matrix.getValues(_tmpBuff);
						
			// Constrain transformation values
			int x = (int) Math.max(_minScrollX, Math.min(_tmpBuff[Matrix.MTRANS_X], _maxScrollX));
			int y = (int) Math.max(_minScrollY, Math.min(_tmpBuff[Matrix.MTRANS_Y], _maxScrollY));
			float scaleX = Math.max(_minScale, Math.min(_tmpBuff[Matrix.MSCALE_X], _maxScale));
			float scaleY = Math.max(_minScale, Math.min(_tmpBuff[Matrix.MSCALE_Y], _maxScale));
			
			// Apply final transformations
			Matrix fixedMatrix = getImageMatrix();
			fixedMatrix.setScale(scaleX, scaleY); // Set the scale
			fixedMatrix.postTranslate(x, y); // Set the translation
			super.setImageMatrix(fixedMatrix);
			
			// Refreshes the buffer from the caller's matrix after the clamped one is applied.
			matrix.getValues(_tmpBuff);
		}
		
		//
		// Touch interpretation
		
		@SuppressLint("ClickableViewAccessibility") 
		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			// Scale detection goes first; panning is skipped during a pinch so the two gestures
			// don't both move the image.
			boolean result = _scaleDetector.onTouchEvent(event); // Interpret as scale gestures first
			
			if (!_scaleDetector.isInProgress()) // Interpret as pan gestures if no scale gesture in progress
				result = _gestureDetector.onTouchEvent(event);
				
			result = result || super.onTouchEvent(event);
			
			return result;
		}
		
		//
		// OnScaleGestureListener
		
		@Override
		public boolean onScale(ScaleGestureDetector scaleGestureDetector)
		{
			// Scale only if both axis scales change within the allowed range
			float scaleX = Math.max(_minScale, Math.min(_tmpBuff[Matrix.MSCALE_X] * scaleGestureDetector.getScaleFactor(), _maxScale));
			float scaleY = Math.max(_minScale, Math.min(_tmpBuff[Matrix.MSCALE_Y] * scaleGestureDetector.getScaleFactor(), _maxScale)); 
			// Both axes must change. At a clamp limit nothing is applied, which stops the
			// focus-point translation from drifting the image.
			if (_tmpBuff[Matrix.MSCALE_X] != scaleX && _tmpBuff[Matrix.MSCALE_Y] != scaleY)
			{
				// Scale bitmap
				computeScrollLimits(scaleX, scaleY); // Compute scroll extremes for the new scale
				Matrix matrix = getImageMatrix();
				matrix.postScale(scaleGestureDetector.getScaleFactor(), scaleGestureDetector.getScaleFactor(), scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
				setImageMatrix(matrix);
				
				// Enable scroll bars if bitmap's image is now scrollable
				float bitmapWidth = _wrapper.get().getWidth() * _tmpBuff[Matrix.MSCALE_X];
				float bitmapHeight = _wrapper.get().getHeight() * _tmpBuff[Matrix.MSCALE_Y];
				if (bitmapWidth > getMeasuredWidth() && !isHorizontalScrollBarEnabled())
					setHorizontalScrollBarEnabled(true);
				if (bitmapHeight > getMeasuredHeight() && !isVerticalScrollBarEnabled())
					setVerticalScrollBarEnabled(true);
				
				invalidate();
			}
		
			awakenScrollBars();
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) 
		{
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) 
		{
			
		}

		//
		// OnGestureListener
		
		@Override
		public boolean onDown(MotionEvent e) 
		{
			if (!_scroller.isFinished())
			{
				// Touching again stops a running fling, so the image holds still under the finger.
				_scroller.forceFinished(true); // Stop any scroll motion in progress (ie the fling motion)
			}
			
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) 
		{
			
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) 
		{
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) 
		{
			//
			// Scroll image
			
			Matrix matrix = getImageMatrix();
			// The distances are the scroll amounts since the last event, so they are negated to
			// move the image with the finger.
			matrix.postTranslate(-distanceX, -distanceY);
			setImageMatrix(matrix);
			
			awakenScrollBars();
			invalidate();
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) 
		{
			
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
		{
			// The fling starts from the current clamped translation and is bounded by the same
			// limits; computeScroll applies each step.
			_scroller.fling((int)_tmpBuff[Matrix.MTRANS_X], (int)_tmpBuff[Matrix.MTRANS_Y],
					        (int)velocityX, (int)velocityY,
					        _minScrollX, _maxScrollX, _minScrollY, _maxScrollY);

			awakenScrollBars();
			invalidate();
			return true;
		}
	}
}
