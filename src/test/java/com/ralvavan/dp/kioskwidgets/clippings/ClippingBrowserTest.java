/*
 * Drives ClippingBrowserLayout with real touch events on a visible activity whose screen size
 * comes from the w800dp-h600dp qualifier. setUp clears the static listener manager and the
 * per-path controller cache. It then builds a controller over a temporary Clips folder that holds
 * one Trips folder and one 40 by 30 JPEG clip. Finally it lays out the browser and idles the main
 * looper so the grid has its children. Tests press views with touch and find actions with
 * withDescription. They then read back the latest toast, the adapter count and the files on
 * storage.
 */
package com.ralvavan.dp.kioskwidgets.clippings;

import static com.ralvavan.dp.reader.ReaderActivityTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralvavan.events.DispatchListenersManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The clippings browser as a host application shows it: the grid of the clips and folders on an activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w800dp-h600dp")
public class ClippingBrowserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Activity activity;

	private ClippingBrowserController controller;

	private ClippingBrowserLayout browser;

	@Before
	public void setUp() throws Exception {
		DispatchListenersManager.releaseInstance();
		// Controllers are cached by path in a static map; clearing it makes getControlerFormPath
		// build one over this test's own temporary folder.
		ClippingBrowserController._browserControllerByPath.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
		controller = ClippingBrowserController.getControlerFormPath(activity, tmp.newFolder("Clips").getPath());
		controller.createDirectory(controller.getMainDirectory(), "Trips");
		// The JPEG is written to disk before createClip, so the clip refers to a file that exists.
		File clip = new File(controller.getMainDirectory().getFilePath(), "clipping-0.jpg");
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(clip)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		controller.createClip(clip, bitmap);
		browser = new ClippingBrowserLayout(activity, controller);
		browser.setOnInitClippingItemListener(item -> {});
		browser.setGridItemHeight(200);
		activity.setContentView(browser);
		// Layout and adapter work wait on the main looper; idling once gives the grid the children
		// that find and getChildAt look for.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aClipThatCannotBeMovedStaysInItsFolderAndTheUserIsTold() {
		GridView grid = find(browser, GridView.class);
		// Grid child 1 is the clip and child 0 the Trips folder; these two are the count of 2
		// asserted below.
		View thumbnail = find(grid.getChildAt(1), ImageView.class);
		// the clip's file is gone from the storage
		new File(controller.getMainDirectory().getFilePath(), "clipping-0.jpg").delete();

		// The finger is held past the long-press and tap timeouts, plus 100 ms of margin, so the
		// press counts as a long press and the item's actions open.
		touch(thumbnail, ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100);
		// The action is searched by content description over the whole window; then the first
		// entry in the folder dialog's list is tapped.
		touch(withDescription(activity.getWindow().getDecorView(), "Move to folder"), 50);
		touch(find(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).getChildAt(0), 50);

		// The move fails because the file was deleted, so the user sees the generic error toast
		// and the main folder still lists its two entries.
		assertEquals(activity.getString(com.ralvavan.dp.kioskwidgets.R.string.an_error_occurred), ShadowToast.getTextOfLatestToast());
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(2, controller.getMainDirectory().getFiles().size());
	}

	@Test
	public void aNameThatCannotBeGivenToTheClipIsRefusedAndTheClipKeepsItsFile() {
		GridView grid = find(browser, GridView.class);
		EditText name = find(grid.getChildAt(1), EditText.class);
		ClippingClip clip = (ClippingClip) grid.getAdapter().getItem(1);

		// a tap on the name opens it for editing; the keyboard types the new name and its Done key
		touch(name, 50);
		// A new name with a slash in it, which the asserts below expect to be refused.
		name.setText("trips/day one");
		// The Done action, sent as a keyboard would send it; idling lets the rename run before the
		// asserts.
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Creation error", ShadowToast.getTextOfLatestToast());
		// The field returns to the old name and the clip's file is still on disk.
		assertEquals("clipping-0", name.getText().toString());
		assertTrue(new File(clip.getFilePath()).exists());
	}

	@Test
	public void anItemHeightKeepsTheColumnsOfTheItemWidth() {
		GridView grid = find(browser, GridView.class);
		// The width is set first and the column count taken after a layout pass; a later change of
		// height alone must leave that count unchanged.
		browser.setGridItemWidth(100);
		browser.requestLayout();
		shadowOf(Looper.getMainLooper()).idle();
		int columns = grid.getNumColumns();

		browser.setGridItemHeight(300);
		browser.requestLayout();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(columns, grid.getNumColumns());
	}

	/**
	 * A finger held on the middle of the view for the given time, sent to its window.
	 */
	private static void touch(View view, long millis) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		View root = view.getRootView();
		// The centre of the view in window coordinates; the events go to the root view, which
		// routes them as the window would.
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		// idleFor moves Robolectric's clock forward, so long-press and tap timers fire while the
		// finger is still down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		root.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// Waits out the pressed-state duration plus 100 ms, so click handlers posted after the up
		// have run when the caller goes on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration() + 100));
	}

	/**
	 * Depth-first search for the first view whose content description equals the given text. A
	 * view with no description is compared as the text "null", and null is returned when no view
	 * matches.
	 */
	private static View withDescription(View view, String description) {
		if (description.contentEquals(String.valueOf(view.getContentDescription())))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withDescription(((ViewGroup) view).getChildAt(i), description);
				if (found != null)
					return found;
			}
		return null;
	}
}
