/*
 * Reads the comic folder given in the intent, parses its info file and checks that it has a Screen
 * layout and pages. Any failure shows an error dialog and returns before mainFrame is built, so
 * every later callback checks mainFrame for null. The start position comes from the saved instance
 * state if one was kept, otherwise from the settings stored for this comic. The frame listens to
 * the settings from onCreate until onDestroy, and the position is written back on each pause.
 */
package com.ralvavan.playerscreen;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.ralvavan.comics.model.Comic;
import com.ralvavan.comics.model.ComicParser;
import com.ralvavan.playerscreen.locale.LocalizedStrings;
import com.ralvavan.utils.players.PlayerSettings;

import java.io.File;

/**
 * Guided "Screen" comic player: opens the comic of the folder given by the "AvePath" extra
 * (comicInfo.xml, or the encrypted comicInfo.proj read with the "UserID" key) and shows it scene
 * by scene, with the free navigation and the page grid of AFPlayerMainFrame. The position is kept
 * per comic in the player settings.
 */
public class PlayerScreenActivity extends Activity {

	public static final String EXTRA_AVE_PATH = "AvePath";
	public static final String EXTRA_USER_ID = "UserID";

	private static final int MENU_PAGES = 1;
	private static final int MENU_INSTRUCTIONS = 2;
	private static final int MENU_BACK = 3;
	private static final int MENU_SETTINGS = 4;

	AFPlayerMainFrame mainFrame;
	private PlayerSettings settings;
	private PlayerDialogs dialogs;
	private String comicPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialogs = new PlayerDialogs(this);

		// The folder must exist as a directory; with a missing extra or a plain file the activity
		// gets no content view.
		comicPath = getIntent().getStringExtra(EXTRA_AVE_PATH);
		if (comicPath == null || !new File(comicPath).isDirectory()) {
			dialogs.showErrorDialog(this, LocalizedStrings.getInstance().getString("error_message_param_missing_dir_comic"));
			return;
		}

		// the protected variant is read through the decryption with the key of the user
		boolean encrypted = new File(comicPath, "comicInfo.proj").exists();
		// The user ID extra goes into currentTitle and the encrypted flag into ready, and both are
		// then passed to readFileBytes.
		PlayerState.currentPath = comicPath;
		PlayerState.currentTitle = getIntent().getStringExtra(EXTRA_USER_ID);
		PlayerState.ready = encrypted;

		// With the trailing slash, "/x/comic" plus "comicInfo.xml" gives "/x/comic/comicInfo.xml".
		String basePath = comicPath.endsWith("/") ? comicPath : comicPath + "/";
		byte[] xml = DebugUtils.readFileBytes(basePath + (encrypted ? "comicInfo.proj" : "comicInfo.xml"), PlayerState.currentTitle, PlayerState.ready);
		ComicParser parser = new ComicParser();
		// When parse returns false, comic is null and the error branch below is taken.
		Comic comic = parser.parse(xml) ? parser.comic : null;
		// the guided player needs the Screen layout of the comic
		if (comic == null || comic.devicesByType.get("Screen") == null || comic.pagesById.isEmpty()) {
			dialogs.showErrorDialog(this, LocalizedStrings.getInstance().getString("error_message_decode_comic"));
			return;
		}
		PlayerState.currentName = comic.title;
		PlayerState.initialized = true;

		settings = PlayerSettings.getInstance(this);
		settings.load(comicPath);
		String pageId = settings.getPageID();
		String sceneId = settings.getSceneID();
		// A saved pageID overrides the stored position, and its sceneID is taken with it even if
		// that one is null.
		if (savedInstanceState != null && savedInstanceState.getString("pageID") != null) {
			pageId = savedInstanceState.getString("pageID");
			sceneId = savedInstanceState.getString("sceneID");
		}
		// A page id that the comic no longer has clears both ids, so the player gets no start
		// position.
		if (comic.findPage(pageId) == null) {
			pageId = null;
			sceneId = null;
		}

		mainFrame = new AFPlayerMainFrame(this);
		mainFrame.comicInfo = comic;
		mainFrame.comicId = basePath;
		mainFrame.playerView.setComic(comic, basePath, pageId, sceneId);
		mainFrame.pagesView.setComic(comic, basePath);
		// Calling the listener once right after registering gives the frame the current settings
		// without waiting for a change.
		settings.addOnPlayerSettingsListener(mainFrame);
		mainFrame.onPlayerSettingsChanged(settings);

		setContentView(mainFrame);
		// This runs after setContentView so the frame is already attached when the animation
		// starts.
		mainFrame.animatePageChange();
	}

	/**
	 * Keeps the current page and scene of this comic in the player settings.
	 */
	final void savePosition() {
		if (mainFrame == null || settings == null)
			return;
		String pageId = mainFrame.getCurrentPageID();
		String sceneId = mainFrame.getCurrentSceneID();
		// The position is written only when both ids are known, so an incomplete position never
		// replaces the stored one.
		if (pageId != null && sceneId != null) {
			settings.setPositionInComic(comicPath, pageId, sceneId);
			settings.save();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mainFrame != null) {
			// These keys are the ones onCreate reads back.
			outState.putString("pageID", mainFrame.getCurrentPageID());
			outState.putString("sceneID", mainFrame.getCurrentSceneID());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		savePosition();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// settings is still null when onCreate returned early, so there is nothing to remove.
		if (settings != null && mainFrame != null)
			settings.removeOnPlayerSettingsListener(mainFrame);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ResourceCache resources = ResourceCache.getInstance(this);
		LocalizedStrings strings = LocalizedStrings.getInstance();
		menu.add(0, MENU_PAGES, 0, strings.getString("mode_pages_title")).setIcon(resources.menuPagesIcon);
		menu.add(0, MENU_INSTRUCTIONS, 0, strings.getString("dialog_instructions_title")).setIcon(resources.menuInstructionsIcon);
		menu.add(0, MENU_SETTINGS, 0, strings.getString("dialog_settings_title")).setIcon(resources.menuSettingsIcon);
		menu.add(0, MENU_BACK, 0, strings.getString("mode_player_title")).setIcon(resources.menuBackplayerIcon);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mainFrame == null)
			return super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case MENU_PAGES:
			mainFrame.showPages(mainFrame.getCurrentPageID());
			return true;
		case MENU_INSTRUCTIONS:
			dialogs.showOptionsDialog();
			return true;
		case MENU_SETTINGS:
			dialogs.showSettingsDialog();
			return true;
		case MENU_BACK:
			mainFrame.hidePages();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// While the page grid is open, back closes the grid instead of leaving the activity.
		if (mainFrame != null && mainFrame.pagesMode) {
			mainFrame.hidePages();
			return;
		}
		super.onBackPressed();
	}
}
