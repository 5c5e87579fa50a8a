/*
 * Shows an LEMap full-screen inside a map activity. onCreate reads a serialized LEMapDescription
 * from the launching intent, builds the LEMap to fill the window, starts its loading and makes its
 * quit button act as the back key. Resume and pause are forwarded to the LEMap's onAfterLoad and
 * onBeforeLoad, and destroy tears down its map view. While the activity lives, it is the default
 * uncaught exception handler: on an error it finishes itself and then passes the error to the
 * handler it replaced, which onDestroy puts back.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.geo.maps.MapActivity;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;

import java.lang.Thread.UncaughtExceptionHandler;

public class LEMapFullScreenAmazonActivity extends MapActivity implements UncaughtExceptionHandler {

	/**
	 * Request code for the LEMap.
	 */
	public static final int REQUEST_CODE_LEMAP = 6000;

	/**
	 * Extra name for the description.
	 */
	public static final String EXTRA_DESCRIPTION = "ExtraDescription";

	private LEMapDescription _layoutElemMapDesc;
	private LEMap _leMap;
	private UncaughtExceptionHandler _previousUncaughtExceptionHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The previous handler is kept so uncaughtException can chain to it and onDestroy can
		// restore it once this activity is gone.
		_previousUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);

		// Reading the activity call intent and its extras
		Intent intent = getIntent();
		// Without extras the description stays null, and the LEMap is given null.
		if (intent != null && intent.getExtras() != null) {
			_layoutElemMapDesc = (LEMapDescription) intent.getSerializableExtra(EXTRA_DESCRIPTION);
		}

		_leMap = new LEMap(this);
		_leMap.setLayoutElementDescription(_layoutElemMapDesc);

		_leMap.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Full-screen mode must be set before startLoading so the map loads in that mode.
		_leMap.setFullScreenEnable(true);
		_leMap.startLoading();
		_leMap.getQuitFullScreenButton().setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		setContentView(_leMap);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The LEMap's mapView field can be null, for instance when loading never created a view,
		// so it is checked before its teardown.
		if (_leMap.mapView != null) {
			_leMap.mapView.onDestroy();
		}
		Thread.setDefaultUncaughtExceptionHandler(_previousUncaughtExceptionHandler);
	}

	@Override
	public void onResume() {
		super.onResume();
		_leMap.onAfterLoad();
	}

	@Override
	public void onPause() {
		super.onPause();
		_leMap.onBeforeLoad();
	}

	@Override
	protected boolean isRouteDisplayed() {
		// The map shows no route information.
		return false;
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		StringBuilder extraBlocMessage = new StringBuilder();
		extraBlocMessage.append("Exciting on uncaught exception in thread ").append(t.getId()).append(" : ")
				.append(e.getMessage()).append(", the associated activity will be closed");
		// The activity is finished before delegating, because the previous handler may end the
		// process and nothing after it would run.
		finish();

		_previousUncaughtExceptionHandler.uncaughtException(t, e);
	}
}
