/*
 * Provides the camera screen for CameraCaptureActivity: a CameraView preview with a side panel of
 * switch, capture and gallery buttons. Construction builds the views and layout params. It also
 * derives a sensor offset from the display size and rotation, which an OrientationEventListener
 * adds to raw sensor angles. As the device turns, that listener rotates the three buttons with
 * animations while the layout itself stays fixed. The listener is enabled when the preview's
 * SurfaceTexture becomes available, which also sizes the preview, and disabled when the texture is
 * destroyed.
 */
package com.ralvavan.dp.reader.layoutelements.cameracapture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffColorFilter;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ralvavan.dp.reader.engine.EngineResources;
import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.ViewUtils;
import com.ralvavan.utils.widgets.CameraView;

@SuppressLint("NewApi")
public class CameraViewer extends FrameLayout implements TextureView.SurfaceTextureListener, View.OnClickListener
{

	protected CameraView cameraView;
	protected RelativeLayout controlPanel;
	protected Button switchButton;
	protected Button captureButton;
	protected Button galleryButton;

	/**
	 * Kept as fields so onSurfaceTextureAvailable can later resize the preview through
	 * previewParams.
	 */
	protected LayoutParams previewParams;
	protected LayoutParams controlPanelParams;
	protected RelativeLayout.LayoutParams switchButtonParams;
	protected RelativeLayout.LayoutParams captureButtonParams;
	protected RelativeLayout.LayoutParams galleryButtonParams;
	/**
	 * Receives the result of takePicture; set by the hosting activity.
	 */
	protected CameraView.OnCameraViewListener cameraViewListener;
	protected OrientationEventListener orientationListener;

	/**
	 * Destination path passed to takePicture.
	 */
	protected String capturePath;
	/**
	 * Angle the buttons are currently shown at, as produced by mapRotation: 0, -90, 90, 180 or
	 * -180.
	 */
	protected int displayRotation;
	/**
	 * Degrees added to raw sensor readings: 0 when the device's natural orientation is landscape,
	 * 90 otherwise.
	 */
	protected int sensorOffset;

	/**
	 * Forces the next orientation event to reapply the rotation even if displayRotation is
	 * unchanged; set when a button first gets laid out.
	 */
	protected boolean rotationPending;

	/**
	 * Basic constructor for the CameraView
	 * 
	 * @param aContext
	 *            Usual Android Context.
	 */
	public CameraViewer(Context aContext)
	{
		super(aContext);
		initViews();
	}

	/**
	 * Basic constructor for the CameraView with intialization with XML attributes.
	 * 
	 * @param aContext
	 *            Usual Android Context.
	 * @param aAttrs
	 *            Usual Android Attributes.
	 */
	public CameraViewer(Context aContext, AttributeSet aAttrs)
	{
		super(aContext, aAttrs);
		initViews();
	}

	/**
	 * Basic constructor for the CameraView with intialization with XML attributes and a default style.
	 * 
	 * @param aContext
	 *            Usual Android Context.
	 * @param aAttrs
	 *            Usual Android Attributes.
	 * @param aDefStyle
	 *            Default style (Android Integer).
	 */
	public CameraViewer(Context aContext, AttributeSet aAttrs, int aDefStyle)
	{
		super(aContext, aAttrs, aDefStyle);
		initViews();
	}

	/**
	 * Initialize the views and LayoutParams.
	 */
	private void initViews()
	{
		cameraView = new CameraView(getContext());
		controlPanel = new RelativeLayout(getContext());

		switchButton = new Button(getContext());
		captureButton = new Button(getContext());
		galleryButton = new Button(getContext());

		// Each button gets a touch listener from ButtonUtils built with a grey SRC_ATOP colour
		// filter.
		switchButton.setOnTouchListener(ButtonUtils.getFilterTouchListener(new PorterDuffColorFilter(0xFF999999, Mode.SRC_ATOP)));
		captureButton.setOnTouchListener(ButtonUtils.getFilterTouchListener(new PorterDuffColorFilter(0xFF999999, Mode.SRC_ATOP)));
		galleryButton.setOnTouchListener(ButtonUtils.getFilterTouchListener(new PorterDuffColorFilter(0xFF999999, Mode.SRC_ATOP)));

		// Each button gets its own one-shot listener, so the rotation refresh runs after that
		// button's first layout, when its size for the pivot is known.
		switchButton.getViewTreeObserver().addOnGlobalLayoutListener(createLayoutListener());
		galleryButton.getViewTreeObserver().addOnGlobalLayoutListener(createLayoutListener());
		captureButton.getViewTreeObserver().addOnGlobalLayoutListener(createLayoutListener());

		int paddingControlPx = Pixels.convertDipsToPixels(this.getContext(), 5);

		// The id lets the switch button be placed BELOW the gallery button on large screens.
		galleryButton.setId(EngineResources.ViewIds.afdpreaderengine_cameracapture_gallerycamera_button);

		controlPanel.setBackgroundColor(getResources().getColor(EngineResources.ColorIds.afdpreaderengine_cameracapture_button_panel_color));
		controlPanel.setPadding(paddingControlPx, paddingControlPx, paddingControlPx, paddingControlPx);

		ViewUtils.setBackgroundDrawable(switchButton, getResources().getDrawable(EngineResources.DrawableIds.afdpreaderengine_cameracapture_switch_button));
		ViewUtils.setBackgroundDrawable(captureButton, getResources().getDrawable(EngineResources.DrawableIds.afdpreaderengine_cameracapture_capture_button));
		ViewUtils.setBackgroundDrawable(galleryButton, getResources().getDrawable(EngineResources.DrawableIds.afdpreaderengine_cameracapture_gallery_button));

		// Gray out the switch button when there is only one camera.
		if (Camera.getNumberOfCameras() <= 1)
		{
			// With a single camera the switch button is tinted grey permanently, and its touch
			// listener is rebuilt with grey filters.
			switchButton.getBackground().setColorFilter(0xFF999999, Mode.SRC_ATOP);
			switchButton.setOnTouchListener(ButtonUtils.getFilterTouchListener(new PorterDuffColorFilter(0xFF999999, Mode.SRC_ATOP),
					new PorterDuffColorFilter(0xFF999999, Mode.SRC_ATOP)));
		}

		// Create the LayoutParams.
		previewParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The panel is full height and as wide as its buttons, pinned to the right edge over the
		// preview.
		controlPanelParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		controlPanelParams.gravity = Gravity.RIGHT | Gravity.TOP;
		switchButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		galleryButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		captureButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// On tablets the buttons are placed differently.
		Context context = this.getContext();
		// Large and extra-large screens count as tablets, where the switch button sits right under
		// the gallery button; on smaller screens it goes to the bottom of the panel. The capture
		// button is centred either way.
		boolean isTablet = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean isTablet7 = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);

		if (isTablet || isTablet7)
		{
			galleryButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			galleryButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			switchButtonParams.addRule(RelativeLayout.BELOW, galleryButton.getId());
			switchButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
		else
		{
			galleryButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			galleryButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			switchButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			switchButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}

		captureButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		cameraView.setSurfaceTextureListener(this);
		switchButton.setOnClickListener(this);
		galleryButton.setOnClickListener(this);
		captureButton.setOnClickListener(this);

		Point size = DeviceUtils.getDisplaySize(getContext());
		int width = size.x;
		int height = size.y;

		WindowManager windowManager =  (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		// getRotation returns one of four quarter-turn constants, so an even value means 0 or 180
		// degrees.
		int orientation = windowManager.getDefaultDisplay().getRotation();

		// A display wider than tall at 0 or 180 degrees, or taller than wide at 90 or 270, means a
		// landscape natural orientation and no offset. Example: a display that is wider than tall
		// at rotation 1 gets an offset of 90.
		if (width > height && orientation % 2 == 0 || width < height && orientation % 2 != 0)
			sensorOffset = 0;
		else
			sensorOffset = 90;

		if (((Activity) getContext()).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
				|| ((Activity) getContext()).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR)
		{
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			{
				orientationListener = new OrientationEventListener(getContext())
				{

					@Override
					public void onOrientationChanged(int orientation)
					{
						// Readings of 0 or below are skipped, including ORIENTATION_UNKNOWN (-1),
						// which is reported when the device lies flat.
						if (orientation > 0)
						{
							// Example: an offset of 90 and a reading of 20 give 110 degrees, which
							// mapRotation turns into -90.
							int degrees = (sensorOffset + orientation) % 360;
							// Animate only when the angle bucket changes, or once after layout
							// because of rotationPending.
							if ((displayRotation != mapRotation(degrees)) || rotationPending)
							{
								rotationPending = false;

								// The animations start from the old displayRotation, so
								// displayRotation is updated only after all three have started.
								animateRotation(switchButton, displayRotation, resolveRotation(degrees));
								animateRotation(galleryButton, displayRotation, resolveRotation(degrees));
								animateRotation(captureButton, displayRotation, resolveRotation(degrees));

								displayRotation = mapRotation(degrees);
								requestLayout();
								invalidate();
							}
						}
					}
				};
			}
		}

		controlPanel.addView(switchButton, switchButtonParams);
		controlPanel.addView(galleryButton, galleryButtonParams);
		controlPanel.addView(captureButton, captureButtonParams);

		addView(cameraView, previewParams);
		addView(controlPanel, controlPanelParams);
	}

	private ViewTreeObserver.OnGlobalLayoutListener createLayoutListener()
	{
		return new ViewTreeObserver.OnGlobalLayoutListener()
		{
			boolean handled = false;

			@Override
			public void onGlobalLayout()
			{
				// The handled flag makes this run only on the button's first global layout.
				if (handled == false)
				{
					handled = true;
					rotationPending = true;
					// Feeds the current displayRotation back in as a sensor angle. When it is 0 or
					// negative the listener skips it, and rotationPending then makes the next real
					// sensor event apply the rotation.
					orientationListener.onOrientationChanged(displayRotation);
				}
			};
		};
	}

	public final void animateRotation(View view, int startAngle, int finalAngle)
	{
		// Views that are not attached or not shown are skipped, and their rotation is left as it
		// is.
		if (view.getParent() != null && view.isShown())
		{
			// The pivot is the view's centre in its own pixel coordinates, so the button turns in
			// place.
			int pivotX = view.getWidth() / 2;
			int pivotY = view.getHeight() / 2;

			RotateAnimation ra = new RotateAnimation(startAngle, finalAngle, pivotX, pivotY);
			ra.setDuration(300);
			// fillAfter keeps the button at its final angle after the 300 ms animation.
			ra.setFillAfter(true);
			ra.setAnimationListener(new Animation.AnimationListener()
			{
				public void onAnimationStart(Animation animation)
				{
				}

				public void onAnimationRepeat(Animation animation)
				{
				}

				public void onAnimationEnd(Animation animation)
				{
					// These calls refer to the CameraViewer, so the whole frame is laid out again
					// once the animation ends.
					requestLayout();
					invalidate();
				}
			});

			view.startAnimation(ra);
		}

	}

	/**
	 * Gives the end angle of the button animation for a sensor angle in 0 to 359. Angles within 45
	 * degrees of upright give 0. The quarter from 45 gives 270 if displayRotation is positive,
	 * else -90; the quarter from 135 gives 180 or -180 by the same test. The quarter from 225
	 * gives 90 unless displayRotation is negative, then -270, and exactly 315 keeps
	 * displayRotation. Example: displayRotation 90 and 100 degrees give 270.
	 */
	public final int resolveRotation(int degrees)
	{
		int rotation = 0;

		if (!((degrees < 45 && degrees >= 0) || (degrees > 315 && degrees < 361)))
		{
			if (degrees >= 45 && degrees < 135)
				rotation = (displayRotation > 0) ? (270) : (-90);
			else if (degrees >= 135 && degrees < 225)
				rotation = (displayRotation > 0) ? (180) : (-180);
			else if (degrees >= 225 && degrees < 315)
				rotation = (displayRotation >= 0) ? (90) : (-270);
			else if (degrees >= 0)
				rotation = displayRotation;
		}

		return rotation;
	}

	/**
	 * Gives the stored angle for the same buckets: -90 for 45 to 134, 90 for 225 to 314, and 180
	 * or -180 for 135 to 224, by the sign of displayRotation. It gives 0 near upright, and exactly
	 * 315 keeps displayRotation.
	 */
	public final int mapRotation(int degrees)
	{
		int rotation = 0;

		if (!((degrees < 45 && degrees >= 0) || (degrees > 315 && degrees < 361)))
		{
			if (degrees >= 45 && degrees < 135)
				rotation = -90;
			else if (degrees >= 135 && degrees < 225)
				rotation = (displayRotation > 0) ? (180) : (-180);
			else if (degrees >= 225 && degrees < 315)
				rotation = 90;
			else if (degrees >= 0)
				rotation = displayRotation;

		}

		return rotation;
	}
	/**
	 * Set the listener for the CameraView
	 * 
	 * @param aListener
	 *            OnCameraViewListener
	 */
	public void setOnCameraViewListener(CameraView.OnCameraViewListener aListener)
	{
		cameraViewListener = aListener;
	}

	public void setCapturePath(String aPath)
	{
		capturePath = aPath;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
	{
		// Sensor updates start only once the preview exists, and are disabled again in
		// onSurfaceTextureDestroyed.
		orientationListener.enable();
		Point size = new Point(width, height);
		// The texture size is replaced by the size CameraView computes for the current camera
		// type, and the preview is centred in this frame.
		size = cameraView.getPerfectSizeLayout(size, cameraView.getCameraType(), true);
		previewParams.width = size.x;
		previewParams.height = size.y;
		previewParams.gravity = Gravity.CENTER;

		requestLayout();
		invalidate();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
	{
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
	{
		orientationListener.disable();
		// Returning false tells TextureView not to release the SurfaceTexture itself.
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface)
	{
	}

	@Override
	public void onClick(View aView)
	{
		if (switchButton == aView)
		{
			cameraView.switchBetweenCamera();
		}
		else if (galleryButton == aView)
		{
			// The picked image comes back to the hosting activity's onActivityResult under
			// IMAGE_SELECT; the context must be an Activity.
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			((Activity) getContext()).startActivityForResult(photoPickerIntent, CameraCaptureActivity.IMAGE_SELECT);
		}
		else if (captureButton == aView)
		{
			// cameraViewListener is passed along to receive the picture result.
			cameraView.takePicture(capturePath, cameraViewListener, true);
		}
	}
}
