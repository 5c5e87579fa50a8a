/*
 * Shows a page's map element, choosing at construction between a Google map view, an Amazon map
 * view or a static fallback panel. The choice depends on Play services, OpenGL ES support,
 * permissions and whether the Amazon map class exists. The constructor fixes that choice and
 * builds the menu, fullscreen and quit buttons. onLoad then creates or initializes the map
 * (setupMap applies the description's type, start camera, gestures and annotations) and fills the
 * popup toolbar, and onStartContent attaches the views. Fullscreen launches a separate activity
 * that hosts a second LEMap with fullScreenEnabled set.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.engine.EngineResources;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.model.Status.LoadState;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription.LEMapItems;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription.LEMapType;
import com.ralvavan.dp.reader.model.layoutelements.map.MapAnnotationDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.MapAnnotationDescription.MapPinColor;
import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.widgets.ArrowPopup;

public class LEMap extends LayoutElement<LEMapDescription> {
	/**
	 * Assigned in the constructor for Google maps and in onLoad for Amazon maps in fullscreen, and
	 * otherwise left null. It is public so the fullscreen activity can set its type and camera
	 * directly.
	 */
	public MapView2 mapView;

	private LEMapEventListener eventWellListener = new LEMapEventListener(this);

	// Google map objects
	boolean googleMapsAvailable = false;
	// Amazon map objects
	boolean amazonMapsAvailable = false;
	/**
	 * Set by the fullscreen activity before loading. It selects the quit button instead of the
	 * fullscreen button and, for Google maps, the supplied bundle instead of the one kept in the
	 * intent.
	 */
	private boolean fullScreenEnabled = false;
	private ArrowPopup popup;
	private ImageView menuButton, fullScreenButton, quitFullScreenButton;
	private LinearLayout toolBarLayout;
	/**
	 * These buttons are created once and reconfigured by every setupToolBar call, which adds only
	 * those listed in the description.
	 */
	private Button geolocationButton, goToOriginButton, standardButton, satelliteButton, hybridButton, terrainButton;
	private FrameLayout fallbackContainer;
	private OnCameraChangeListener cameraChangeListener;
	/**
	 * Saved state passed in through setBundle; it is the map's onCreate bundle only in fullscreen
	 * mode.
	 */
	private Bundle mapBundle;

	private OnMyLocationChangeListener myLocationListener;
	private boolean hasMapsPermissions = false;
	/**
	 * Gates the geolocation button and every geolocalisation toggle on the map view.
	 */
	private boolean hasLocationPermissions = false;

	/**
	 * Screen size in pixels, refreshed on configuration change; its width bounds the popup and
	 * each toolbar button.
	 */
	private Point displaySize = null;

	public LEMap(Context context) {
		super(context);

		displaySize = DeviceUtils.getDisplaySize(getContext());

		// Google maps need both the app-specific MAPS_RECEIVE permission (package name plus
		// suffix) and READ_GSERVICES.
		hasMapsPermissions = hasPermission(getContext().getApplicationContext().getPackageName() + ".permission.MAPS_RECEIVE");
		hasMapsPermissions = hasMapsPermissions && hasPermission("com.google.android.providers.gsf.permission.READ_GSERVICES");
		
		// Either coarse or fine location is enough.
		hasLocationPermissions = hasPermission("android.permission.ACCESS_COARSE_LOCATION");
		hasLocationPermissions = hasLocationPermissions || hasPermission("android.permission.ACCESS_FINE_LOCATION");
		
		// Zero is the Play services success result; OpenGL ES 2.0 and the maps permissions are
		// also required.
		if ((com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(getContext()) == 0) && supportVersionOfGLES() && hasMapsPermissions) {
			googleMapsAvailable = true;
		}

		// Amazon maps are only used when Google maps are not available
		try {
			if (!googleMapsAvailable) {
				// When the class is absent, Class.forName throws, the catch swallows it and
				// amazonMapsAvailable stays false.
				Class.forName("com.amazon.geo.maps.MapView"); // check if the class com.amazon.geo.maps.MapView exists.
				amazonMapsAvailable = true;
			}
		} catch (Exception e) {

		}

		// Only the Google view is built here; an Amazon view is built in onLoad, and only in
		// fullscreen.
		if (googleMapsAvailable) {
			mapView = new MapGoogleMapView(getContext());
		}

		menuButton = new ImageView(getContext());
		menuButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());

		popup = new ArrowPopup(getContext(), displaySize.x);
		toolBarLayout = new LinearLayout(getContext());
		toolBarLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		toolBarLayout.setWeightSum(1f);

		popup.setContentView(toolBarLayout);

		menuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.show(menuButton);
			}
		});

		FrameLayout.LayoutParams menuButtonLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
		// A 50 dp square placed 3 dp from the top-left; the quit button below sits 50 dp down,
		// under it.
		menuButtonLayoutParams.setMargins(Pixels.convertDipsToPixels(getContext(), 3), Pixels.convertDipsToPixels(getContext(), 3), 0, 0);
		menuButtonLayoutParams.width = Pixels.convertDipsToPixels(getContext(), 50);
		menuButtonLayoutParams.height = Pixels.convertDipsToPixels(getContext(), 50);
		menuButton.setLayoutParams(menuButtonLayoutParams);

		geolocationButton = new Button(getContext());
		goToOriginButton = new Button(getContext());
		standardButton = new Button(getContext());
		satelliteButton = new Button(getContext());
		hybridButton = new Button(getContext());
		terrainButton = new Button(getContext());

		// Must run after the availability flags are set, because its layout depends on
		// amazonMapsAvailable.
		setupFullScreenButton();

		quitFullScreenButton = new ImageView(getContext());
		quitFullScreenButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());
		FrameLayout.LayoutParams fullscreenButtonLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
		fullscreenButtonLayoutParams.setMargins(Pixels.convertDipsToPixels(getContext(), 3), Pixels.convertDipsToPixels(getContext(), 50), 0, 0);
		fullscreenButtonLayoutParams.width = Pixels.convertDipsToPixels(getContext(), 50);
		fullscreenButtonLayoutParams.height = Pixels.convertDipsToPixels(getContext(), 50);
		quitFullScreenButton.setLayoutParams(fullscreenButtonLayoutParams);


	}

	/**
	 * Requires mapView to be assigned and, for Google, onCreate to have been called, as onLoad
	 * does. Controls and gestures get provisional values first, then the description's zoom and
	 * pan flags replace them after the start camera animation.
	 */
	private void setupMap() {
		mapView.initialize();


		if(hasLocationPermissions){
			mapView.setGeolocalisation(true, false);
		}

		mapView.setMapControlsSettings(true, false, false);
		mapView.setMapGesturesSettings(true, false, true, false);
		// Set the map type
		mapView.setMapType(layoutElementDescription.getMapType());

		cameraChangeListener = new OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition2 cameraPosition) {

				// Coordinates are truncated to four decimals before comparing, so tiny drifts
				// still count as the origin. For example, 48.85661 becomes floor(488566.1)/10000 =
				// 48.8566. Go-to-origin is disabled while the camera sits at the start position.
				if ((Math.floor(cameraPosition.latitude * 10000)) / 10000 == (Math.floor(layoutElementDescription.getStartPosition().getLatLng().getLatitude() * 10000) / 10000)
						&& (Math.floor(cameraPosition.longitude * 10000)) / 10000 == (Math.floor(layoutElementDescription.getStartPosition().getLatLng().getLongitude() * 10000) / 10000)) {
					goToOriginButton.setEnabled(false);
				} else {
					goToOriginButton.setEnabled(true);
				}
			}
		};
		mapView.setOnCameraChangeListener(cameraChangeListener);
        if(hasLocationPermissions){
            // The geolocation button starts disabled with a waiting label in setupToolBar. It
            // becomes enabled with the ready label once a location arrives.
            myLocationListener = new OnMyLocationChangeListener() {

                @Override
                public void onMyLocationChanged() {
                    geolocationButton.setEnabled(true);
                    geolocationButton.setText(EngineResources.string.afdpreaderengine_lemap_btn_geolocalitaion_ok);
                }
            };
            mapView.setOnMyLocationChangeListener(myLocationListener);
        }
		// Set the camera position
		mapView.animateCamera(layoutElementDescription.getStartPosition().getLatLng().getLatitude(), layoutElementDescription.getStartPosition().getLatLng().getLongitude(), layoutElementDescription
				.getStartPosition().getZoom());
		boolean zoomEnable = layoutElementDescription.isZoomEnabled();
		boolean panEnable = layoutElementDescription.isPanEnabled();
		// The zoom flag drives both the zoom controls and zoom gestures; the pan flag affects only
		// gestures.
		mapView.setMapControlsSettings(zoomEnable, false, false);
		mapView.setMapGesturesSettings(zoomEnable, false, panEnable, false);
		// Get and adds the annotations
		for (MapAnnotationDescription annotation : layoutElementDescription.getAnnotations()) {
			// Only annotations flagged to show their callout are placed, and a pin color outside
			// the three cases adds nothing.
			if (annotation.isCallOutShowed()) {
				double annotationLat = annotation.getLatLng().getLatitude();
				double annotationLng = annotation.getLatLng().getLongitude();
				String annotationTitle = annotation.getTitle();
				String annotationSubTitle = annotation.getSubTitle();
				MapPinColor annotationPinColor = annotation.getPinColor();
				switch (annotationPinColor) {
					case RED:
						mapView.addAnnotation(annotationLat, annotationLng, annotationTitle, annotationSubTitle, MapPinColor.RED);
						break;

					case VIOLET:
						mapView.addAnnotation(annotationLat, annotationLng, annotationTitle, annotationSubTitle, MapPinColor.VIOLET);

						break;

					case GREEN:
						mapView.addAnnotation(annotationLat, annotationLng, annotationTitle, annotationSubTitle, MapPinColor.GREEN);

						break;
				}
			}
		}
	}

	/**
	 * Clears the popup first, so it can be rerun on orientation change. Each button that is added
	 * takes an equal weighted share of the row.
	 */
	private void setupToolBar() {
		toolBarLayout.removeAllViews();

		if (layoutElementDescription.getToolBarImageButton() != null && layoutElementDescription.getToolBarImageButton().getFileSource() != null) {
			// Without a custom file in the description, no menu image is set here.
			menuButton.setImageBitmap(BitmapFactory.decodeFile(layoutElementDescription.getToolBarImageButton().getFileSource().getAbsoluteFilePath()));
		}

		// The display width is split evenly among listed items using integer division, so 1080 px
		// over 7 items gives 154 px per button.
		int maxSize = Pixels.convertDipsToPixels(getContext(), 300);
		if (layoutElementDescription.getToolBarItems().size() > 0) {
			maxSize = Math.round(displaySize.x / layoutElementDescription.getToolBarItems().size());
		}

		// When the item is listed but no location permission is granted, the geolocation button is
		// left out.
		if (layoutElementDescription.getToolBarItems().contains(LEMapItems.GEOLOCALISATION) && hasLocationPermissions) {
			geolocationButton.setEnabled(false);
			geolocationButton.setEllipsize(TruncateAt.END);

			geolocationButton.setText(EngineResources.string.afdpreaderengine_lemap_btn_geolocalisation_waiting);
			geolocationButton.setMaxWidth(maxSize);
			geolocationButton.setSingleLine();

			geolocationButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					popup.dismiss();
					mapView.onStop();
				}
			});
			toolBarLayout.addView(geolocationButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}

		if (layoutElementDescription.getToolBarItems().contains(LEMapItems.GO_TO_ORIGIN)) {
			goToOriginButton.setText(EngineResources.string.afdpreaderengine_lemap_btn_go_to_origine);
			goToOriginButton.setMaxWidth(maxSize);
			goToOriginButton.setEllipsize(TruncateAt.END);

			goToOriginButton.setSingleLine();

			goToOriginButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Jumps straight back to the description's start position, unlike the animated
					// move done in setupMap.
					mapView.moveCamera(layoutElementDescription.getStartPosition().getLatLng().getLatitude(), layoutElementDescription.getStartPosition().getLatLng().getLongitude(), layoutElementDescription.getStartPosition().getZoom());
					popup.dismiss();
				}
			});
			toolBarLayout.addView(goToOriginButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}

		if (layoutElementDescription.getToolBarItems().contains(LEMapItems.STANDARD)) {
			standardButton.setText(EngineResources.string.afdpreaderengine_lemap_btn_maptype_standard);
			standardButton.setMaxWidth(maxSize);
			standardButton.setEllipsize(TruncateAt.END);

			standardButton.setSingleLine();

			standardButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
                    // Changes only the live map's type; the choice is not written back to
                    // layoutElementDescription here.
                    mapView.setMapType(LEMapType.STANDARD);
					popup.dismiss();
				}
			});
			toolBarLayout.addView(standardButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}

		if (layoutElementDescription.getToolBarItems().contains(LEMapItems.SATELLITE)) {
			satelliteButton.setText(EngineResources.string.afdpreaderengine_lemap_btn_maptype_satellite);
			satelliteButton.setMaxWidth(maxSize);
			satelliteButton.setEllipsize(TruncateAt.END);

			satelliteButton.setSingleLine();

			satelliteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
                    mapView.setMapType(LEMapType.SATELLITE);
					popup.dismiss();
				}
			});
			toolBarLayout.addView(satelliteButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}

		if (layoutElementDescription.getToolBarItems().contains(LEMapItems.HYBRID)) {
			hybridButton.setText(EngineResources.string.afdpreaderengine_lemap_btn_maptype_hybrid);
			hybridButton.setMaxWidth(maxSize);
			hybridButton.setEllipsize(TruncateAt.END);

			hybridButton.setSingleLine();

			hybridButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
                    mapView.setMapType(LEMapType.HYBRID);
					popup.dismiss();
				}
			});
			// With Amazon maps, at most one of satellite, hybrid and terrain appears, in that
			// priority, so hybrid is dropped when satellite is listed.
			if (!amazonMapsAvailable || (amazonMapsAvailable && !layoutElementDescription.getToolBarItems().contains(LEMapItems.SATELLITE))) {
				toolBarLayout.addView(hybridButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
		}

		if (layoutElementDescription.getToolBarItems().contains(LEMapItems.TERRAIN)) {
			terrainButton.setText(EngineResources.string.afdpreaderengine_lemap_btn_maptype_terrain);
			terrainButton.setMaxWidth(maxSize);
			terrainButton.setEllipsize(TruncateAt.END);

			terrainButton.setSingleLine();

			terrainButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
                    mapView.setMapType(LEMapType.TERRAIN);
					popup.dismiss();
				}
			});
			// Terrain is dropped under Amazon when satellite or hybrid is listed. For example,
			// items {SATELLITE, TERRAIN} show only satellite.
			if (!amazonMapsAvailable || (amazonMapsAvailable && !layoutElementDescription.getToolBarItems().contains(LEMapItems.SATELLITE) && !layoutElementDescription.getToolBarItems().contains(LEMapItems.HYBRID))) {
				toolBarLayout.addView(terrainButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
		}
	}

	/**
	 * Creates a new button on each call, replacing the previous one; its image and click listener
	 * are attached later in onLoad. Under Amazon it is pinned bottom-right of the fallback panel;
	 * otherwise it sits 56 dp down, below the menu and quit buttons.
	 */
	private void setupFullScreenButton() {
		fullScreenButton = new ImageView(getContext());
		fullScreenButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());

		if (amazonMapsAvailable) {
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Pixels.convertDipsToPixels(getContext(), 50), Pixels.convertDipsToPixels(getContext(), 50), Gravity.BOTTOM | Gravity.RIGHT);
			fullScreenButton.setLayoutParams(layoutParams);
		} else {
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
			layoutParams.width = Pixels.convertDipsToPixels(getContext(), 50);
			layoutParams.height = Pixels.convertDipsToPixels(getContext(), 50);
			layoutParams.setMargins(Pixels.convertDipsToPixels(getContext(), 3), Pixels.convertDipsToPixels(getContext(), 56), 0, 0);
			fullScreenButton.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Picks one of four paths from the availability and fullscreen flags. Every path then builds
	 * the toolbar and button images and marks the content loaded.
	 */
	@Override
	public void onLoad() {
		if (googleMapsAvailable) {
			if (fullScreenEnabled) {
				// In fullscreen, the Google map is created with the bundle supplied through
				// setBundle.
				mapView.onCreate(mapBundle);
				setupMap();
			} else {
				SafeHandler.getInstance().postAndWait(new Runnable() {
					@Override
					public void run() {
						// Outside fullscreen, the map bundle lives in the host activity's intent
						// under "GOOGLEMAPS". It is created and stored on first use, so later
						// loads in that activity read the stored one.
						Bundle mapBundle = ((Activity) getContext()).getIntent().getBundleExtra("GOOGLEMAPS");

						if (mapBundle == null) {
							mapBundle = new Bundle();
							((Activity) getContext()).getIntent().putExtra("GOOGLEMAPS", mapBundle);
						}

						mapView.onCreate(mapBundle);
						setupMap();
					}
				});
			}

		} else if (amazonMapsAvailable) {
			if (fullScreenEnabled) {
				// The Amazon map view exists only in fullscreen, keyed with the API key string
				// resource.
				mapView = new MapAmazonMapView(getContext(), getResources().getString(EngineResources.string.afdpreaderengine_lemap_amazon_map_api_key));
				setupMap();
			} else {
				// On the page, Amazon shows a grey panel with a message and a fullscreen button in
				// place of a map.
				fallbackContainer = new FrameLayout(getContext());
				fallbackContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

				fallbackContainer.setBackgroundColor(Color.rgb(203, 203, 203));
				TextView tv = new TextView(getContext());
				tv.setText(EngineResources.string.afdpreaderengine_lemap_text_view_full_screen);
				tv.setPadding(10, 10, 10, 10);
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(Color.BLACK);
				tv.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

				// Rebuilt here so the panel holds a fresh button; the image and listener set below
				// apply to this instance.
				setupFullScreenButton();

				fallbackContainer.addView(fullScreenButton);
				fallbackContainer.addView(tv);
			}

		} else {
			// With no map provider, a darker panel shows only the error image.
			fallbackContainer = new FrameLayout(getContext());
			fallbackContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			fallbackContainer.setBackgroundColor(Color.rgb(176, 176, 176));
			Bitmap errorImage = BitmapFactory.decodeResource(getResources(), EngineResources.drawable.afdpreaderengine_map_error);
			ImageView iv = new ImageView(getContext());
			iv.setImageBitmap(errorImage);
			iv.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

			fallbackContainer.addView(iv);
		}
		setupToolBar();

		// Setup the fullscreen button
		Bitmap fullScreenImage = null;
		// Custom fullscreen images are ignored under Amazon, which always uses the default
		// resource.
		if (!amazonMapsAvailable && layoutElementDescription.getImageButtonFullScreen() != null && layoutElementDescription.getImageButtonFullScreen().getFileSource() != null) {
			// Use the custom image of the description
			fullScreenImage = BitmapFactory.decodeFile(layoutElementDescription.getImageButtonFullScreen().getFileSource().getAbsoluteFilePath());
		} else {
			// Use the default image
			fullScreenImage = BitmapFactory.decodeResource(getResources(), EngineResources.drawable.afdpreaderengine_map_fullscreen_btn);
		}
		fullScreenButton.setImageBitmap(fullScreenImage);
		fullScreenButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				launchFullscreen();
			}
		});

		// setup the quit fullscreen button
		Bitmap quitFullScreenImage = null;
		if (!amazonMapsAvailable && layoutElementDescription.getImageButtonQuitFullScreen() != null && layoutElementDescription.getImageButtonQuitFullScreen().getFileSource() != null) {
			quitFullScreenImage = BitmapFactory.decodeFile(layoutElementDescription.getImageButtonQuitFullScreen().getFileSource().getAbsoluteFilePath());
		} else {
			// The quit button falls back to the same default image as the fullscreen button.
			quitFullScreenImage = BitmapFactory.decodeResource(getResources(), EngineResources.drawable.afdpreaderengine_map_fullscreen_btn);
		}
		quitFullScreenButton.setImageBitmap(quitFullScreenImage);

		// Reached on every path, including both fallback panels.
		setLoadContentState(LoadState.Loaded);
	}

	@Override
	public void prepareContent() {

	}

	/**
	 * Called by the fullscreen activity from its onResume. It resumes the map and turns
	 * geolocalisation on only while isMapReady() reports false.
	 */
	@Override
	public void onAfterLoad() {
		super.onAfterLoad();

		// Since && binds tighter, this means Google maps, or Amazon maps in fullscreen: exactly
		// the cases in which mapView is assigned.
		if (googleMapsAvailable || amazonMapsAvailable && fullScreenEnabled) {
			mapView.onResume();
			if(hasLocationPermissions){
				if (!mapView.isMapReady()) {
					mapView.setGeolocalisation(true, false);
				}
			}
		}
	}

	/**
	 * Called by the fullscreen activity from its onPause. It pauses the map and turns
	 * geolocalisation off only while isMapReady() reports true.
	 */
	@Override
	public void onBeforeLoad() {
		super.onBeforeLoad();

		if (googleMapsAvailable || amazonMapsAvailable && fullScreenEnabled) {
			mapView.onPause();
			if(hasLocationPermissions){
				if (mapView.isMapReady()) {
					mapView.setGeolocalisation(false, false);
				}
			}
		}
	}

	/**
	 * Adds the buttons after the map view, so they draw above it. Outside fullscreen the map is
	 * resumed here; in fullscreen the activity's onResume does it through onAfterLoad.
	 */
	@Override
	public void onStartContent() {
		if (googleMapsAvailable || amazonMapsAvailable && fullScreenEnabled) {
			addView(mapView.getView());
			addView(menuButton);
			if (fullScreenEnabled) {
				addView(quitFullScreenButton);
			} else {
				addView(fullScreenButton);
				mapView.onResume();
			}
			if(hasLocationPermissions){
				if (!mapView.isMapReady()) {
					mapView.setGeolocalisation(true, false);
				}
			}

		} else {
			// fallbackContainer is built by onLoad on the Amazon page path and the no-map path, so
			// onLoad must run first.
			addView(fallbackContainer);
		}

	}

	@Override
	public void onPause() {
		if (googleMapsAvailable || amazonMapsAvailable && fullScreenEnabled) {
			mapView.onPause();
			if(hasLocationPermissions){
				if (mapView.isMapReady()) {
					mapView.setGeolocalisation(false, false);
				}
			}
		}
	}

	/**
	 * Removes all children on every path; onStartContent adds them again.
	 */
	@Override
	public void onRelease() {
		if (googleMapsAvailable || amazonMapsAvailable && fullScreenEnabled) {
			mapView.onPause();
			popup.dismiss();
		}
		removeAllViews();
	}

	@Override
	public void onReset() {

		if (googleMapsAvailable || amazonMapsAvailable && fullScreenEnabled) {
			popup.dismiss();
			mapView.onStart();
		}
	}

	@Override
	public LayoutElementTouchListener<?> getEventWellListener() {
		return eventWellListener;
	}

	/**
	 * Google passes the current camera so the fullscreen map opens where the page map is, while
	 * Amazon passes only the description. Both use the same request code and extra key, and the
	 * context must be an Activity.
	 */
	@Override
	public void launchFullscreen() {
		if (googleMapsAvailable) {
			Intent intent = new Intent(getContext(), LEMapFullScreenActivity.class);
			intent.putExtra(LEMapFullScreenActivity.EXTRA_DESCRIPTION, layoutElementDescription);
			intent.putExtra(LEMapFullScreenActivity.EXTRA_CAMERA_POSITION, mapView.getCameraPosition());
			((Activity) getContext()).startActivityForResult(intent, LEMapFullScreenActivity.REQUEST_CODE_LEMAP);
		} else if (amazonMapsAvailable) {
			Intent intent = new Intent(getContext(), LEMapFullScreenAmazonActivity.class);
			intent.putExtra(LEMapFullScreenActivity.EXTRA_DESCRIPTION, layoutElementDescription);
			((Activity) getContext()).startActivityForResult(intent, LEMapFullScreenActivity.REQUEST_CODE_LEMAP);
		}
		
		((Activity) getContext()).overridePendingTransition(android.R.anim.fade_in, 0);
	}

	public ImageView getQuitFullScreenButton() {
		return quitFullScreenButton;
	}

	/**
	 * Must be set before loading, since onLoad and every lifecycle guard read it.
	 */
	public void setFullScreenEnable(boolean isEnable) {
		this.fullScreenEnabled = isEnable;
	}

	/**
	 * Needs mapView assigned, so only valid on the Google path or Amazon fullscreen.
	 */
	public CameraPosition2 getCameraPosition() {
		return mapView.getCameraPosition();
	}

	public void setBundle(Bundle bundle) {
		this.mapBundle = bundle;
	}

	/**
	 * Rebuilds the toolbar so button widths follow the new display width. The menu button is
	 * removed and re-added as the last child. Orientations other than landscape and portrait leave
	 * everything unchanged.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		displaySize = DeviceUtils.getDisplaySize(getContext());

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			removeView(menuButton);
			toolBarLayout.removeAllViews();
			setupToolBar();
			addView(menuButton);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			toolBarLayout.removeAllViews();
			removeView(menuButton);
			setupToolBar();
			addView(menuButton);
		}
	}

	// Google maps need OpenGL ES 2.0
	private boolean supportVersionOfGLES() {
		// reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means 2.0 and a
		// device reporting 0x30000 passes.
		ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
		return configurationInfo.reqGlEsVersion >= 0x20000;
	}

	private boolean hasPermission(String permission) {
		// checkCallingOrSelfPermission counts permissions granted to this app itself.
		return getContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

}
