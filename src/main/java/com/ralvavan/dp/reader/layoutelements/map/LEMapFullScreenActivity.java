/*
 * Hosts a fullscreen LEMap built from the description and camera position carried by the launching
 * intent, and forwards its own resume and pause to the map's load callbacks. Leaving through back
 * or the quit button returns the description and the map's current camera with RESULT_OK.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvavan.AFDebugTools.ReportableActivity;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;

public class LEMapFullScreenActivity extends ReportableActivity
{
	public final static String EXTRA_DESCRIPTION = "ExtraDescription";
	public final static String EXTRA_CAMERA_POSITION = "ExtraCameraPosition";
	/**
	 * The page map uses this code to start both the Google and Amazon fullscreen activities.
	 */
	public final static int REQUEST_CODE_LEMAP = 6000;

	private LEMapDescription _layoutElemMapDesc;
	private CameraPosition2 _mapCameraPosition;

	private LEMap _leMap;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// Gets the LEMap description from the Intent
		if(intent != null && intent.getExtras() != null)
		{
			_layoutElemMapDesc = (LEMapDescription) intent.getSerializableExtra(EXTRA_DESCRIPTION);
            _mapCameraPosition = (CameraPosition2) intent.getSerializableExtra(EXTRA_CAMERA_POSITION);
		}

		_leMap = new LEMap(this);
		_leMap.setLayoutElementDescription(_layoutElemMapDesc);
		_leMap.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		// Fullscreen mode and the saved-state bundle are set before startLoading, since
		// LEMap.onLoad reads both to choose its path.
		_leMap.setFullScreenEnable(true);
		_leMap.setBundle(savedInstanceState);
		_leMap.startLoading();
		_leMap.getQuitFullScreenButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		setContentView(_leMap);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		_leMap.onAfterLoad();

        // Applied after onAfterLoad resumes the map, restoring the type and view carried over from
        // the page map.
        _leMap.mapView.setMapType(_mapCameraPosition.mapType);
        _leMap.mapView.animateCamera(_mapCameraPosition.latitude, _mapCameraPosition.longitude, _mapCameraPosition.zoom);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		_leMap.onBeforeLoad();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		_leMap.reset();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
	}

	@Override
	public void onBackPressed()
	{
		// The result must be set before super.onBackPressed finishes the activity, or the caller
		// would not receive it.
		setResult();
		super.onBackPressed();
	}

	private void setResult()
	{
		Intent data = new Intent();
		data.putExtra(EXTRA_DESCRIPTION, _layoutElemMapDesc);
        data.putExtra(EXTRA_CAMERA_POSITION, _leMap.getCameraPosition());

		setResult(RESULT_OK, data);
	}

}
