package com.ralvavan.dp.kioskwidgets.utils;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskwidgets.initialize.KioskKitInitializedController;
import com.ralvavan.dp.kioskwidgets.initialize.KioskKitInitializedListener;
import com.ralvavan.dp.kioskwidgets.monitoring.packet.RequestMonitor;
import com.ralvavan.utils.DialogUtils;

/**
 * An abstract splashscreen activity for kiosk applications.
 * 
 */
public abstract class SplashscreenActivity extends Activity implements KioskKitInitializedListener {

	/**
	 * The UI root layout.
	 */
	private FrameLayout _rootLayout;

	/**
	 * True once the start of the main activity has been triggered.
	 */
	protected boolean _forceStartCalled;

	/**
	 * The {@link KioskKitInitializedController} instance.
	 */
	protected KioskKitInitializedController _kioskKitInitializedController;

	/**
	 * The uptime in milliseconds when the activity was created.
	 */
	protected long _timeStarted;

	/**
	 * The runnable checking and starting the main application.
	 */
	private final Handler _handler = new Handler();

	private Runnable _checkRunnable = new Runnable() {

		@Override
		public void run() {
			checkCanStart();
		}
	};

	// ------------------------------------------------------------------------------------------------------------------------------
	//
	// INITIALIZATION
	//
	// ------------------------------------------------------------------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Remember start time
		_timeStarted = SystemClock.uptimeMillis();
		_forceStartCalled = false;

		// Create the root layout, then get and register subclass view.
		buildUI();

		// Must run after buildUI, because the controller callbacks can reach forceStart, which
		// uses _rootLayout through removeStartCheck.
		intialized();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// _kioskKitInitializedController is assigned in onCreate, so these lifecycle calls depend
		// on intialized having run first.
		_kioskKitInitializedController.onStart();
	}

	@Override
	protected void onResume() {
		_kioskKitInitializedController.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		_kioskKitInitializedController.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		_forceStartCalled = true;
		_kioskKitInitializedController.setKioskKitInitializedListener(null);
		_handler.removeCallbacksAndMessages(null);
		removeStartCheck();
		super.onDestroy();
	}

	protected void intialized() {
		_kioskKitInitializedController = KioskKitInitializedController.getInstance(this);
		// This anonymous listener is replaced straight away by the call below, so the activity's
		// own overrides are the ones left registered.
		_kioskKitInitializedController.setKioskKitInitializedListener(new KioskKitInitializedListener() {

			@Override
			public void onUpdateSucceed() {
				if (!_forceStartCalled) {
					forceStart();
				}
			}

			@Override
			public void onKioskKitInitialized(boolean isFirstContentsUpdate) {
				if (_kioskKitInitializedController.isReady()) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!_forceStartCalled) {
								forceStart();
							}
						}
					}, 5000);

				}
			}

			@Override
			public void onErrorKioskKitInitializedHappened(ConnectionError error) {
				if (error.getType() == ConnectionError.ConnectionErrorType.DemoEnable) {
					showDialogError(error.getMessage(), null);
					if (!_forceStartCalled) {
						_forceStartCalled = true;
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								forceStart();
							}
						}, 4000);
					}

				} else if (!_forceStartCalled) {
					forceStart();
				}
			}
		});

		_kioskKitInitializedController.setKioskKitInitializedListener(this);

		// Monitoring is hooked to the controller's kiosk controller as part of setup.
		RequestMonitor.initWhenKioskControllerIsReady(_kioskKitInitializedController.getKioskKitController());
	}

	// ------------------------------------------------------------------------------------------------------------------------------
	//
	// UI
	//
	// ------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Called to build the UI.
	 */
	protected void buildUI() {
		// Build the root layout
		_rootLayout = new FrameLayout(this);

		// LinearLayout params with MATCH_PARENT in both directions, so the root fills the window.
		_rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// Build and add the subclass view
		View view = onCreateView();

		_rootLayout.addView(view);

		// Set the root view as this activity's cv
		setContentView(_rootLayout);
	}

	// ------------------------------------------------------------------------------------------------------------------------------
	//
	// START CHECK
	//
	// ------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Called to check whether the main application can start, and start it.
	 * The default implementation forces the start.
	 * 
	 * @return true if the main application was started.
	 */
	protected boolean checkCanStart() {
		// Subclasses can override this to decide whether to start. This default starts at once.
		forceStart();
		return true;
	}

	/**
	 * Forces the start of the main activity.
	 */
	protected void forceStart() {

		// Sets the flag first and detaches the listener, so later callbacks and delayed runnables
		// that check _forceStartCalled do not start the main activity again.
		_forceStartCalled = true;
		_kioskKitInitializedController.setKioskKitInitializedListener(null);
		removeStartCheck();
		// Start the main activity.
		startMainActivity();
	}

	/**
	 * Start the main activity.
	 */
	protected abstract void startMainActivity();

	// ------------------------------------------------------------------------------------------------------------------------------
	//
	// SUBCLASS METHODS
	//
	// ------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Called when the UI is created.
	 * 
	 * @return the view for this splashscreen.
	 */
	protected abstract View onCreateView();

	// ------------------------------------------------------------------------------------------------------------------------------
	//
	// ERRORS HANDLING
	//
	// ------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Show the error message dialog.
	 * 
	 * @param message
	 *            the message displayed on the error dialog.
	 * @param cancelListener
	 *            the runnable handed to the dialog.
	 */
	protected void showDialogError(final String message, Runnable cancelListener) {
		DialogUtils.showSimpleDialog(this, 0, "", message, cancelListener);
	}

	// ------------------------------------------------------------------------------------------------------------------------------
	//
	// TIMING
	//
	// ------------------------------------------------------------------------------------------------------------------------------

	/**
	 * @return the time elapsed from the start of this splashscreen, in milliseconds.
	 */
	public long getTimeElapsed() {
		return SystemClock.uptimeMillis() - _timeStarted;
	}

	/**
	 * Performs an immediate check.
	 */
	public void startCheckImmediately() {
		// Drops any queued check before running it synchronously, so a delayed copy does not fire
		// later.
		_rootLayout.removeCallbacks(_checkRunnable);
		_checkRunnable.run();
	}

	/**
	 * Performs the check after the specified time.
	 * 
	 * @param millis
	 *            the delay in millis.
	 */
	public void startCheckDelayed(long millis) {
		// Only one delayed check is pending at a time; calling again restarts the delay.
		_rootLayout.removeCallbacks(_checkRunnable);
		_rootLayout.postDelayed(_checkRunnable, millis);
	}

	/**
	 * Removes all stacked checks in the queue.
	 */
	public void removeStartCheck() {
		_rootLayout.removeCallbacks(_checkRunnable);
	}

	@Override
	public void onKioskKitInitialized(boolean fistContentsUpdate) {
		if (_kioskKitInitializedController.isReady()) {
			_handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!_forceStartCalled) {
						forceStart();
					}
				}
			}, 5000);

		}
	}

	@Override
	public void onErrorKioskKitInitializedHappened(ConnectionError error) {
		// In demo mode the error dialog is shown, then the start follows after 4000 ms. The flag
		// is set at once so other callbacks cannot start sooner. The runnable calls forceStart
		// without checking the flag, because the flag is already true by then.
		if (error.getType() == ConnectionError.ConnectionErrorType.DemoEnable) {
			showDialogError(error.getMessage(), null);
			if (!_forceStartCalled) {
				_forceStartCalled = true;
				_handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						forceStart();
					}
				}, 4000);
			}

		} else if (!_forceStartCalled) {
			forceStart();
		}
	}

	@Override
	public void onUpdateSucceed() {
		// A successful update starts immediately, without the delay used after initialization.
		if (!_forceStartCalled) {
			forceStart();
		}
	}
}
