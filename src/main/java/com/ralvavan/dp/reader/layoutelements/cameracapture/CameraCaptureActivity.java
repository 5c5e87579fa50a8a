/*
 * Runs a two-step capture flow in a ViewSwitcher. First a camera screen lets the user take a photo
 * or pick one from the gallery. Then a ClippingImageView crops it, using the horizontal and
 * vertical target paths and ratios passed as extras. A taken or picked image is loaded into the
 * clipping view and the switcher moves to it, unlocking orientation. Cancelling clears the image
 * and returns to the landscape-locked camera, while saving finishes the activity. In screenshot
 * mode the camera view is never added and the given screenshot file goes straight into the
 * clipping view.
 */
package com.ralvavan.dp.reader.layoutelements.cameracapture;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ViewSwitcher;

import com.ralvavan.utils.widgets.CameraView;

import java.io.File;

public class CameraCaptureActivity extends Activity implements ClippingImageView.ClippingListener, CameraView.OnCameraViewListener
{
	public static final String EXTRA_HIMAGE_PATH = "horizontalLayoutElementImagePath";
	public static final String EXTRA_VIMAGE_PATH = "VerticalLayoutElementImagePath";
	public static final String EXTRA_SCREENSHOT_ACTION = "callScreenShot";
	public static final String EXTRA_SCREENSHOT_PATH = "ScreenshotImagePath";
	public static final String EXTRA_LAYOUTELEMENT_HORIZONTAL_RATIO = "LayoutElementHRatio";
	public static final String EXTRA_LAYOUTELEMENT_VERTICAL_RATIO = "LayoutElementVRatio";

	/**
	 * Request code for the gallery picker started by CameraViewer; onActivityResult checks for it.
	 */
	public static final int IMAGE_SELECT = 801;

	private ViewSwitcher _contentView;

	private CameraViewer _cameraView;

	private ClippingImageView _captureView;

	private String _captureHFilePath;
	private String _captureVFilePath;
	private boolean _callScreenShot;

	private AlphaAnimation _animVisibilityIn;
	private AlphaAnimation _animVisibilityOut;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Get extra
		_captureHFilePath = getIntent().getStringExtra(EXTRA_HIMAGE_PATH);
		_captureVFilePath = getIntent().getStringExtra(EXTRA_VIMAGE_PATH);
		_callScreenShot = getIntent().getBooleanExtra(EXTRA_SCREENSHOT_ACTION, false);
		// Ratios missing from the intent default to 0.
		float verticalRatio = getIntent().getFloatExtra(EXTRA_LAYOUTELEMENT_VERTICAL_RATIO, 0);
		float horizontalRatio = getIntent().getFloatExtra(EXTRA_LAYOUTELEMENT_HORIZONTAL_RATIO, 0);

		// The camera screen is landscape-only; orientation is unlocked only while clipping.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		buildAnimations();

		_contentView = new ViewSwitcher(this);
		_contentView.setBackgroundColor(Color.BLACK);
		_cameraView = new CameraViewer(this);
		_cameraView.setOnCameraViewListener(this);
		// Build the ClippingImage
		_captureView = new ClippingImageView(this, verticalRatio, horizontalRatio);
		_captureView.setHFilePath(_captureHFilePath);
		_captureView.setVFilePath(_captureVFilePath);
		_captureView.setOnClippingImageViewListener(this);

		if (!_callScreenShot)
		{
			_contentView.addView(_cameraView);
		}
		else
		{
			String screenshotPath = getIntent().getStringExtra(EXTRA_SCREENSHOT_PATH);
			// With an empty screenshot path the clipping view is shown with no image and
			// orientation stays landscape.
			if (_callScreenShot && !TextUtils.isEmpty(screenshotPath))
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				Uri fileScreenShot = Uri.fromFile(new File(screenshotPath));
				_captureView.setImageUri(fileScreenShot);
			}
		}
		// The clipping view is always the last child: index 1 after the camera, or index 0 in
		// screenshot mode.
		_contentView.addView(_captureView);

		_contentView.setDisplayedChild(0);
		// The animations are attached after the first child is chosen, so the initial display does
		// not fade in.
		_contentView.setInAnimation(_animVisibilityIn);
		_contentView.setOutAnimation(_animVisibilityOut);

		setContentView(_contentView);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result of the gallery request is used; a cancelled pick keeps the
		// current screen.
		if (resultCode == RESULT_OK && requestCode == IMAGE_SELECT) {
			if(data != null) {
				Uri selectedImageUri = data.getData();
				_captureView.setImageUri(selectedImageUri);
				showClippingImageView();
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back from the clipping view returns to the camera instead of leaving; from the camera it
		// finishes as usual.
		if (!isCameraViewShown())
			onClippingCanceled();
		else
			super.onBackPressed();
	}

	protected void buildAnimations()
	{
		_animVisibilityOut = new AlphaAnimation(1, 0);
		_animVisibilityOut.setDuration(500);
		_animVisibilityOut.setInterpolator(new AccelerateInterpolator());

		_animVisibilityIn = new AlphaAnimation(0, 1);
		_animVisibilityIn.setDuration(500);
		_animVisibilityIn.setInterpolator(new DecelerateInterpolator());
	}

	private void showClippingImageView()
	{
		// The switch happens only from the camera, so the clipping view is not animated in again;
		// orientation is unlocked either way.
		if (isCameraViewShown())
			_contentView.setDisplayedChild(1);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	public boolean isCameraViewShown()
	{
		// Only child index 0 is checked, so in screenshot mode, where the clipping view is child
		// 0, this returns true and Back finishes the activity.
		return _contentView.getDisplayedChild() == 0;
	}

	@Override
	public void onPictureTaken(String aPath)
	{
		// A null path means no picture was produced, and the camera screen stays.
		if (aPath != null)
		{
			Uri fileUri = Uri.fromFile(new File(aPath));
			_captureView.setImageUri(fileUri);
			showClippingImageView();
		}
	}

	@Override
	public void onVideoRecorded(String aPath)
	{
	}

	@Override
	public void onClippingCanceled()
	{
		if (!isCameraViewShown())
		{
			// Drop the clipped image before going back so it does not show on the next visit.
			_captureView.setImageBitmap(null);
			_contentView.setDisplayedChild(0);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	@Override
	public void onClippingSaved(String aPath)
	{
		// The activity closes once clipping is saved; no result data is set here.
		this.finish();
	}
}
