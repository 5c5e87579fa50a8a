/*
 * Runs the full-screen player activity for one comic folder. onCreate loads the comic description,
 * decrypting it when comicInfo.proj is present, and picks the cinematic for the orientation. It
 * then builds a black FrameLayout holding the GL surface, the bottom control bar, a zoom button
 * and a popup. PlayerRenderer draws the frames, while playerController holds the playback and
 * gesture state that the touch handlers write, so most handlers set a flag and call requestRender.
 * The renderer's onChapterEnd opens the end-of-title selection, and the exits go through
 * backToLibrary, which releases the screen wake lock and returns a result with a folder path.
 */
package com.ralvavan.playeranime;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.util.DisplayMetrics;

import com.ralvavan.cinematic.Cinematic;
import com.ralvavan.cinematic.CinematicParser;
import com.ralvavan.cinematic.Comic;
import com.ralvavan.cinematic.SceneSequence;
import com.ralvavan.cinematic.ScreenConfig;
import com.ralvavan.playeranime.localization.LocalizedStrings;
import com.ralvavan.playeranime.textmode.AFAveArticleViewer;
import com.ralvavan.security.crypto.storage.FileDecryptor;
import com.ralvavan.utils.ResourceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Animated comic player: parses comicInfo.xml (or the encrypted comicInfo.proj) of the folder
 * given by the "AvePath" extra and plays the cinematic of the screen orientation shot by shot
 * through PlayerRenderer. Result codes: 0 back to the library, 1 buy, 2 next issue.
 */
public class MainPlayerGL extends Activity {

	public static final String EXTRA_AVE_PATH = "AvePath";
	public static final String EXTRA_USER_ID = "UserID";

	/**
	 * 3 allows 2048 pixel textures, lower values cap them at 1024.
	 */
	public static int CURRENT_RESOLUTION = 2;
	/**
	 * Static, so these can be reached without a reference to the activity; onCreate replaces the
	 * handler each time it runs.
	 */
	public static Handler _myHandler = null;
	public static ProgressDialog _mySpinner = null;

	public GLSurfaceView _GLSurfaceView;
	public PlayerRenderer _myRenderer;
	public ImageButton _zoomButton;
	public DisplayMetrics displayMetrics;
	public PopupDialog _myPopup;
	public AFAveArticleViewer _articleViewer;
	public Cinematic _cinematic;
	public AFAvePlayerControlLayout playerController;
	public String avePath;
	/**
	 * 1 when the title is not bought yet: the end-of-title screen then shows the price and Buy.
	 */
	public int currentPlayerMode = 0;
	/**
	 * The result code backToLibrary closes with: 0 back to the library, 1 buy, 2 next issue.
	 */
	int resultCode = 0;

	private Comic _comic;
	/**
	 * The UserID extra, used as the key to decrypt comicInfo.proj and handed to the renderer and
	 * the article viewer.
	 */
	private String _bookKey;
	/**
	 * True when comicInfo.proj exists in the folder; it decides which file loadComic reads and
	 * whether it decrypts, and it is passed on to the texture loader and the article viewer.
	 */
	private boolean _encrypted;
	/**
	 * "iPhone-V" or "iPhone-H", whichever cinematic onCreate settled on.
	 */
	private String _cinematicKey;
	private FrameLayout _rootLayout;
	private AFAveInPlayerSelection _selection;
	private PowerManager.WakeLock _wakeLock;
	private GestureDetector _gestureDetector;
	private ScaleGestureDetector _scaleDetector;

	private static final int MENU_PAGES = 1;
	private static final int MENU_INSTRUCTIONS = 2;
	private static final int MENU_BACK = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_myHandler = new Handler();

		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		ScreenConfig.setWidth(displayMetrics.widthPixels);
		ScreenConfig.setHeight(displayMetrics.heightPixels);
		// Example: a 1920 by 1080 screen raises the value to 3, while 1280 by 800 leaves it
		// unchanged, since only a side above 1280 counts.
		if (Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels) > 1280)
			CURRENT_RESOLUTION = 3;

		avePath = getIntent().getStringExtra(EXTRA_AVE_PATH);
		_bookKey = getIntent().getStringExtra(EXTRA_USER_ID);
		// Must be set before loadComic, which picks the file name and the decryption from it.
		_encrypted = avePath != null && new File(avePath, "comicInfo.proj").exists();

		_comic = loadComic();
		// Nothing to play: the activity leaves with result 0 before any view, detector or wake
		// lock exists, which is why later methods check such fields for null.
		if (_comic == null) {
			setResult(0);
			finish();
			return;
		}
		// the cinematic of the current orientation, else the other one
		boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		_cinematicKey = portrait ? "iPhone-V" : "iPhone-H";
		// Example: in portrait, a comic with only "iPhone-H" falls back to it; if neither
		// cinematic exists, the check below ends the activity.
		if (_comic.getCinematic(_cinematicKey) == null)
			_cinematicKey = portrait ? "iPhone-H" : "iPhone-V";
		_cinematic = _comic.getCinematic(_cinematicKey);
		if (_cinematic == null || _cinematic.getPageCount() == 0) {
			setResult(0);
			finish();
			return;
		}
		ScreenConfig.readingMode = _cinematicKey;

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Created here but only acquired through wakeLockScreen.
		_wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MainPlayerGL:player");

		_rootLayout = new FrameLayout(this);
		_rootLayout.setBackgroundColor(Color.BLACK);

		playerController = new AFAvePlayerControlLayout(this);
		// the encrypted flag travels under this name to the texture loader
		playerController.pendingPageTurn = _encrypted;
		if (savedInstanceState != null) {
			// Restored before the renderer is built, so the renderer starts from the saved page
			// and scene.
			playerController.pageIndex = savedInstanceState.getInt("pageIndex", 0);
			playerController.sceneIndex = savedInstanceState.getInt("sceneIndex", 0);
		}

		_myRenderer = new PlayerRenderer(this, _comic, playerController, _cinematicKey, _bookKey);
		// the loaded files are handed to _myRenderer, so its texture loader starts once it is set
		_myRenderer.textureLoader.start();
		_myRenderer.onChapterEnd = new Runnable() {
			public void run() {
				showSelection();
			}
		};

		_GLSurfaceView = new GLSurfaceView(this);
		_GLSurfaceView.setRenderer(_myRenderer);
		_GLSurfaceView.setFocusable(true);
		_rootLayout.addView(_GLSurfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		playerController.setGravity(Gravity.CENTER);
		playerController.setBackgroundColor(Color.argb(160, 0, 0, 0));
		// Added after the surface so it is drawn on top of it, as a translucent bar along the
		// bottom.
		_rootLayout.addView(playerController, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		_zoomButton = new ImageButton(this);
		_zoomButton.setBackgroundColor(Color.TRANSPARENT);
		_zoomButton.setImageDrawable(ResourceUtils.getDrawable(this, getClass(), "com/ralvavan/playeranime/ressources/loupeplus.png", 0f));
		_zoomButton.setVisibility(View.GONE);
		_zoomButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleExploration();
			}
		});
		_rootLayout.addView(_zoomButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

		_myPopup = new PopupDialog(this);
		_rootLayout.addView(_myPopup, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		setContentView(_rootLayout);

		_gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// While exploring, single taps do not navigate; they only clear the last touch the
				// controller kept.
				if (playerController.zoomAvailable) {
					playerController.lastTouchEvent = null;
					return true;
				}
				// left third: previous zone, right third: next zone, centre: the control bar
				float width = _rootLayout.getWidth() > 0 ? _rootLayout.getWidth() : displayMetrics.widthPixels;
				if (e.getX() < width / 3) {
					playerController.previousPage(false);
				} else if (e.getX() > 2 * width / 3) {
					playerController.nextPage(false);
				} else if (playerController.menuHidden) {
					playerController.resetHideTimer();
				} else {
					playerController.hideMenu();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				toggleExploration();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Drags move the view only while exploring a paused page; copies are taken because
				// the framework reuses MotionEvent objects after dispatch.
				if (playerController.zoomAvailable && playerController.paused && e1 != null) {
					playerController.lastDownEvent = MotionEvent.obtain(e1);
					playerController.lastUpEvent = MotionEvent.obtain(e2);
					_GLSurfaceView.requestRender();
					return true;
				}
				return false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (playerController.zoomAvailable && playerController.paused) {
					// Example: a fling of 2500 pixels per second is stored as 50.
					playerController.flingVelocityX = velocityX / 50;
					playerController.flingVelocityY = velocityY / 50;
					playerController.lastMoveEvent = MotionEvent.obtain(e2);
					_GLSurfaceView.requestRender();
					return true;
				}
				return false;
			}
		});
		_scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				if (!playerController.zoomAvailable)
					return false;
				// The scale factors multiply over the gesture, so two steps of 1.1 give about
				// 1.21.
				playerController.zoomScale *= detector.getScaleFactor();
				_GLSurfaceView.requestRender();
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				// At the end of a pinch the zoom factor goes back to 1 and cinematicMode is
				// raised, as at the end of a drag in onTouchEvent.
				playerController.zoomScale = 1.0f;
				playerController.cinematicMode = true;
			}
		});

		// Held from the start; it is released on pause, at the end-of-title screen and on exit.
		wakeLockScreen();
		playerController.resetHideTimer();
	}

	/**
	 * Reads comicInfo.xml, or comicInfo.proj decrypted with the book key, and parses it.
	 */
	private Comic loadComic() {
		if (avePath == null)
			return null;
		String name = _encrypted ? "comicInfo.proj" : "comicInfo.xml";
		byte[] data = readFile(new File(avePath, name));
		if (data == null)
			return null;
		if (_encrypted) {
			FileDecryptor decryptor = new FileDecryptor(avePath, name, _bookKey);
			decryptor.data = data;
			// The decryptor takes the bytes through its data field and returns the bytes to parse.
			data = decryptor.decrypt();
		}
		CinematicParser parser = new CinematicParser();
		if (!parser.parse(data) || parser.comics.isEmpty())
			return null;
		// When the file holds several comics, the last one parsed is played.
		Comic comic = parser.comics.lastElement();
		if (comic != null)
			comic.path = avePath;
		return comic;
	}

	private static byte[] readFile(File file) {
		if (!file.exists())
			return null;
		// The buffer is sized from the file length and filled in a loop because read may return
		// fewer bytes than asked; if the stream ends early, the rest of the buffer stays zero.
		byte[] data = new byte[(int) file.length()];
		FileInputStream stream = null;
		try {
			stream = new FileInputStream(file);
			int offset = 0;
			int read;
			while (offset < data.length && (read = stream.read(data, offset, data.length - offset)) > 0)
				offset += read;
		} catch (IOException e) {
			// A read failure is reported as no data, which loadComic turns into no comic; the
			// finally block still closes the stream.
			return null;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
		return data;
	}

	/**
	 * Double tap and the zoom button: enter the free exploration of the page, or go back to the
	 * animation.
	 */
	final void toggleExploration() {
		// Entering exploration pauses playback and locks the keys right away; leaving it is only
		// flagged through modeChangePending for the renderer.
		if (!playerController.zoomAvailable) {
			playerController.pausePlayback();
			playerController.keyLocked = true;
		} else {
			playerController.modeChangePending = true;
		}
		_GLSurfaceView.requestRender();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (_gestureDetector == null)
			return super.onTouchEvent(event);
		// The scale detector sees every event first, so pinches are tracked even when the gesture
		// detector consumes the same events.
		_scaleDetector.onTouchEvent(event);
		boolean handled = _gestureDetector.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP && playerController.zoomAvailable) {
			// end of a drag: the renderer checks the page limits and clears the gesture
			playerController.cinematicMode = true;
			_GLSurfaceView.requestRender();
		}
		return handled || super.onTouchEvent(event);
	}

	/**
	 * Text mode: a new viewer for the sequence, faded in over the player; it jumps to the scene
	 * of the sequence once shown.
	 */
	public void showArticle(SceneSequence article) {
		// Only one viewer is kept: a previous one that is still attached is removed before the new
		// one is added.
		if (_articleViewer != null && _articleViewer.getParent() != null)
			_rootLayout.removeView(_articleViewer);
		playerController.pausePlayback();
		_articleViewer = new AFAveArticleViewer(this, _encrypted, _bookKey);
		_articleViewer.setArticle(article);
		_rootLayout.addView(_articleViewer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Keeps the control bar above the new full-screen viewer.
		playerController.bringToFront();
		_articleViewer.toggleVisibility();
	}

	/**
	 * Fades the text out; the viewer removes itself when the fade ends.
	 */
	public void hideArticle() {
		if (_articleViewer != null && _articleViewer.getVisibility() == View.VISIBLE)
			_articleViewer.toggleVisibility();
	}

	/**
	 * End of the title: cover, title, next issue, back to the library.
	 */
	final void showSelection() {
		// Built once and reused; later calls only refresh it and show it.
		if (_selection == null) {
			_selection = new AFAveInPlayerSelection(this);
			_rootLayout.addView(_selection, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		PageInfo info = new PageInfo();
		// cover URL, title, page count and the path handed back to the library
		if (_comic.info.get("Cover") != null)
			info.title = new File(avePath, _comic.info.get("Cover")).toURI().toString();
		info.thumbPath = _comic.title;
		// sceneIndex carries the cinematic's page count here.
		info.sceneIndex = _cinematic.getPageCount();
		info.videoPath = avePath;
		info.category = avePath;
		_selection.setSelection(info, _comic.title);
		_selection.updateContent();
		_selection.setVisibility(View.VISIBLE);
		_selection.bringToFront();
		// The screen no longer needs to stay on once the end screen is shown.
		wakeUnlockScreen();
	}

	public void hideSelection() {
		if (_selection != null)
			_selection.setVisibility(View.GONE);
	}

	/**
	 * Closes the player with the result code the caller has just set in resultCode; the path is the
	 * folder the library is to open next (this title or the next issue), handed back as the
	 * "AvePath" extra.
	 */
	public void backToLibrary(String path) {
		wakeUnlockScreen();
		setResult(resultCode, new Intent().putExtra(EXTRA_AVE_PATH, path));
		finish();
	}

	public void wakeLockScreen() {
		// The isHeld checks keep the lock to a single hold, so one release frees it however often
		// these methods are called.
		if (_wakeLock != null && !_wakeLock.isHeld())
			_wakeLock.acquire();
	}

	public void wakeUnlockScreen() {
		if (_wakeLock != null && _wakeLock.isHeld())
			_wakeLock.release();
	}

	public void showSpinner(String message, boolean cancelable, DialogInterface.OnCancelListener listener) {
		// Only one spinner at a time: a call made while one is showing is ignored, message
		// included.
		if (_mySpinner != null && _mySpinner.isShowing())
			return;
		_mySpinner = ProgressDialog.show(this, "", message, true, cancelable, listener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		IconPaths icons = IconPaths.getInstance(this);
		LocalizedStrings strings = LocalizedStrings.getInstance();
		menu.add(0, MENU_PAGES, 0, strings.getString("menu_pages"))
			.setIcon(ResourceUtils.getDrawable(this, getClass(), icons.pagesIcon, 0f));
		menu.add(0, MENU_INSTRUCTIONS, 0, strings.getString("menu_Instructions"))
			.setIcon(ResourceUtils.getDrawable(this, getClass(), icons.instructionsIcon, 0f));
		menu.add(0, MENU_BACK, 0, strings.getString("inSelection_back_librairy"))
			.setIcon(ResourceUtils.getDrawable(this, getClass(), icons.backPlayerIcon, 0f));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_PAGES:
			// zone mode: the pages side by side, the arrows move from page to page
			playerController.pausePlayback();
			// Zone mode also swaps the arrow icons for the page icons.
			playerController.zoneMode = true;
			playerController.nextButton.setImageDrawable(ResourceUtils.getDrawable(this, getClass(), "com/ralvavan/playeranime/ressources/nextpage.png", 0f));
			playerController.previousButton.setImageDrawable(ResourceUtils.getDrawable(this, getClass(), "com/ralvavan/playeranime/ressources/previouspage.png", 0f));
			playerController.resetHideTimer();
			_GLSurfaceView.requestRender();
			return true;
		case MENU_INSTRUCTIONS:
			LocalizedStrings strings = LocalizedStrings.getInstance();
			_myPopup.setStrings(new String[] { strings.getString("info_touchez_les_zones_pour"), strings.getString("info_1_2_3_zone") });
			_myPopup.showPopup();
			return true;
		case MENU_BACK:
			setResult(0);
			backToLibrary(avePath);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back first closes a visible article; only when no article is shown does it leave the
		// player.
		if (_articleViewer != null && _articleViewer.isShown()) {
			hideArticle();
			return;
		}
		setResult(0);
		backToLibrary(avePath);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (playerController != null) {
			// Read back in onCreate when the activity is recreated.
			outState.putInt("pageIndex", playerController.pageIndex);
			outState.putInt("sceneIndex", playerController.sceneIndex);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Null when onCreate finished early, hence the checks here and in onResume.
		if (_GLSurfaceView != null)
			_GLSurfaceView.onPause();
		wakeUnlockScreen();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (_GLSurfaceView != null) {
			_GLSurfaceView.onResume();
			// The lock is taken back only while playback is not paused.
			if (!playerController.paused)
				wakeLockScreen();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (_myRenderer != null) {
			// The renderer is flagged as stopped and its texture loader thread is interrupted.
			_myRenderer.stopped = true;
			_myRenderer.textureLoader.interrupt();
		}
		wakeUnlockScreen();
		if (_mySpinner != null && _mySpinner.isShowing())
			_mySpinner.dismiss();
		// The static spinner reference is cleared so that a later player does not see this
		// activity's dialog.
		_mySpinner = null;
		ResourceCache.shutdown();
	}
}
