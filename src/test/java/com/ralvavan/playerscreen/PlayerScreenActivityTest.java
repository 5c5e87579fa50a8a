/*
 * Robolectric tests that open PlayerScreenActivity on comic folders written by ComicFixture and
 * drive it the way a reader would. open builds the activity from an intent that names the folder
 * and the reader. waitForPage and tap then push frames and main-looper time forward, so that page
 * decoding, animations and delayed touch handling can finish. Each test then checks the state the
 * player exposes: page and scene ids, the navigator's direction and flipping, free navigation, the
 * page's translation, the saved position, the pages grid, the settings and the refusal of folders
 * it cannot play.
 */
package com.ralvavan.playerscreen;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;

import com.ralvavan.comics.ComicFixture;
import com.ralvavan.playerscreen.screenview.AFPlayerView;
import com.ralvavan.playerscreen.screenview.events.PageNavigator;
import com.ralvavan.playerscreen.screenview.information.AFPlayerInformation;
import com.ralvavan.utils.players.PlayerSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerScreenActivityTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Runs the whole create-start-resume-visible sequence through setup. "AvePath" gives the comic
	 * folder and "UserID" the reader, and the encrypted test shows that this id decides whether a
	 * protected comic opens.
	 */
	private ActivityController<PlayerScreenActivity> open(File folder) {
		Intent intent = new Intent();
		intent.putExtra("AvePath", folder.getAbsolutePath());
		intent.putExtra("UserID", "user@example.com");
		return Robolectric.buildActivity(PlayerScreenActivity.class, intent).setup();
	}

	/**
	 * Draws frames until the page is decoded, shown and its animation is over; the decoded page
	 * reaches the view between two frames, never a recycled one.
	 */
	private static void waitForPage(AFPlayerView view) throws InterruptedException {
		// The canvas has no bitmap behind it, so draw only runs the view's frame logic. The loop
		// stops after 150 passes of about 20 ms each even if the page never settles, and callers
		// assert the outcome themselves.
		Canvas canvas = new Canvas();
		for (int i = 0; i < 150 && (view.pageImage == null || !view.isIdle()); i++) {
			// Checked before every frame, so a page that is shown while its bitmap has already
			// been recycled fails at once.
			assertFalse(view.pageImage != null && view.pageImage.bitmap != null && view.pageImage.bitmap.isRecycled());
			view.draw(canvas);
			// Idling runs the tasks posted to the main thread, such as the delivery of a decoded
			// page, and the sleep gives background decoding time to go on.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void comicOpensAndStepsForwardAndBack() throws Exception {
		File folder = ComicFixture.write(temp.newFolder("comic"));
		ActivityController<PlayerScreenActivity> controller = open(folder);
		PlayerScreenActivity activity = controller.get();
		AFPlayerView view = activity.mainFrame.playerView;
		PageNavigator navigator = view.getComicNavigationController();

		// A fresh open starts on page "0", scene "s00", before any frame is drawn.
		assertEquals("0", view.getCurrentPageID());
		assertEquals("s00", view.getCurrentSceneID());
		waitForPage(view);
		assertNotNull(view.pageImage);
		// The decoded page must be present and report a width of 20.
		assertEquals(20f, view.pageImage.width, 0f);

		// a touch in the next area (the left edge) steps forward
		int width = view.getWidth();
		int height = view.getHeight();
		assertTrue(width > 0);
		long now = SystemClock.uptimeMillis();
		// A down at x = 2 is on the left edge, and the up 10 ms later at the same point makes it a
		// tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, height / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 2, height / 2, 0));
		// The tap alone must set the navigator's direction to forward.
		assertEquals(PageNavigator.NavigationDirection.FORWARD, navigator.direction);

		// on to the second page, scene by scene (and shot by shot where the view zooms)
		for (int i = 0; i < 12 && !"1".equals(view.getCurrentPageID()); i++)
			navigator.stepForward();
		// The stepping loops stop after 12 steps, so a navigator that never leaves the page fails
		// here instead of hanging. Reaching page "1" lands on its first scene "s10" with the
		// fade-out page-change animation.
		assertEquals("1", view.getCurrentPageID());
		assertEquals("s10", view.getCurrentSceneID());
		assertEquals("Animation Page Changing With Fade Out", view.getAnimationTag());

		// and back to the first one
		for (int i = 0; i < 12 && !"0".equals(view.getCurrentPageID()); i++)
			navigator.stepBack();
		// Stepping back across the page boundary lands on "s01", the scene just before page "1",
		// not on the start of page "0".
		assertEquals("0", view.getCurrentPageID());
		assertEquals("s01", view.getCurrentSceneID());
		assertEquals(PageNavigator.NavigationDirection.BACKWARD, navigator.direction);
	}

	/** A finger down and up at (x, y) on the screen, then the time a reader takes to look. */
	private static void tap(View screen, float x, float y) {
		// 50 ms between down and up, then 600 ms of main-looper time, so callbacks posted with a
		// delay after the touch also run.
		long now = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	@Test
	public void tapsStepThroughEveryShotAndAcrossThePagesBothWays() throws Exception {
		PlayerScreenActivity activity = open(ComicFixture.writeGuided(temp.newFolder("guided"))).get();
		// Touches go to the content root, so they pass through every overlay above the player
		// view, the instructions included.
		View screen = activity.findViewById(android.R.id.content);
		AFPlayerView view = activity.mainFrame.playerView;
		PageNavigator navigator = view.getComicNavigationController();
		waitForPage(view);
		int width = screen.getWidth();
		int y = screen.getHeight() / 2;
		// the first tap closes the instructions
		tap(screen, width / 2, y);

		// the left edge steps forward, the right edge back
		Set<String> shots = new HashSet<String>();
		// Records the run of pages visited. A new id is added only when its first character
		// differs from the last one recorded, so "01210" means 0→1→2 and back 2→1→0.
		StringBuilder pages = new StringBuilder("0");
		// At most 40 taps to collect 18 distinct shot ids. A shot is counted only while the
		// navigator is flipping and has a next spread.
		for (int i = 0; i < 40 && shots.size() < 18; i++) {
			tap(screen, 10, y);
			waitForPage(view);
			if (navigator.flipping && navigator.nextSpread != null)
				shots.add(navigator.nextSpread.shotId);
			if (pages.charAt(pages.length() - 1) != view.getCurrentPageID().charAt(0))
				pages.append(view.getCurrentPageID());
		}
		assertEquals(18, shots.size());
		// Right-edge taps walk back until the first scene of the comic comes up again, with the
		// same cap of 40.
		for (int i = 0; i < 40 && !"s00".equals(view.getCurrentSceneID()); i++) {
			tap(screen, width - 10, y);
			waitForPage(view);
			if (pages.charAt(pages.length() - 1) != view.getCurrentPageID().charAt(0))
				pages.append(view.getCurrentPageID());
		}
		assertEquals("01210", pages.toString());
		assertEquals("s00", view.getCurrentSceneID());
	}

	@Test
	public void flingLeftMovesTheZoomedPage() throws Exception {
		PlayerScreenActivity activity = open(ComicFixture.writeGuided(temp.newFolder("guided"))).get();
		View screen = activity.findViewById(android.R.id.content);
		AFPlayerView view = activity.mainFrame.playerView;
		waitForPage(view);
		// The first tap, in the centre, closes the instructions, as in the test above.
		int x = screen.getWidth() / 2;
		int y = screen.getHeight() / 2;
		tap(screen, x, y);
		// the first shot, at full scale: the page is wider than the screen
		tap(screen, 10, y);
		waitForPage(view);

		// a quick swipe to the left from the centre frees the page, which glides on after the finger
		Canvas canvas = new Canvas();
		// Five moves, each 20 px further left and 10 ms apart, give 100 px in 50 ms. A frame is
		// drawn after each move so the drag is applied to the page.
		long now = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE, x - 20 * i, y, 0));
			view.draw(canvas);
		}
		// The translation at the moment the finger lifts is the baseline the glide is measured
		// from.
		float released = view.pageImage.translateX;
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x - 100, y, 0));
		// 60 frames with 20 ms of looper time each give the fling about 1.2 s to run.
		for (int i = 0; i < 60; i++) {
			view.draw(canvas);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(view.freeNavigation);
		// The page must have moved more than 50 px further left after release, and the message
		// shows both values if it has not.
		assertTrue(view.pageImage.translateX + " after " + released, view.pageImage.translateX < released - 50);
	}

	@Test
	public void positionIsSavedAndRestored() throws Exception {
		File folder = ComicFixture.write(temp.newFolder("comic"));
		ActivityController<PlayerScreenActivity> controller = open(folder);
		// Moves to page "1", scene "s11" without navigating. Pausing, stopping and destroying the
		// activity must persist this position for the next open of the same folder.
		controller.get().mainFrame.playerView.setPositionInComic("1", "s11");
		controller.pause().stop().destroy();

		PlayerScreenActivity reopened = open(folder).get();
		assertEquals("1", reopened.mainFrame.getCurrentPageID());
		assertEquals("s11", reopened.mainFrame.getCurrentSceneID());
	}

	@Test
	public void pagesGridOpensAndPicksAPage() throws Exception {
		File folder = ComicFixture.write(temp.newFolder("comic"));
		PlayerScreenActivity activity = open(folder).get();
		AFPlayerMainFrame frame = activity.mainFrame;

		// Opening the grid switches to Pages mode, and picking page "1" returns to guided
		// navigation on that page's first scene "s10".
		frame.showPages(frame.getCurrentPageID());
		assertEquals(PlayerNavigation.NavigationMode.Pages, frame.getPlayerState());
		frame.onPageSelected("1", "0");
		assertEquals(PlayerNavigation.NavigationMode.GuidedNavigation, frame.getPlayerState());
		assertEquals("1", frame.getCurrentPageID());
		assertEquals("s10", frame.getCurrentSceneID());
	}

	@Test
	public void infoOverlayIsBackOnTopAfterAPageIsPickedInTheGrid() throws Exception {
		PlayerScreenActivity activity = open(ComicFixture.write(temp.newFolder("comic"))).get();
		View screen = activity.findViewById(android.R.id.content);
		AFPlayerMainFrame frame = activity.mainFrame;
		// Menu item 1 opens the pages grid; the lines below read its GridView as the first child
		// of pagesView.
		shadowOf(activity).clickMenuItem(1);
		shadowOf(Looper.getMainLooper()).idle();

		// a finger on the second page of the grid
		View cell = ((GridView) frame.pagesView.getChildAt(0)).getChildAt(1);
		// Both locations are in window coordinates, so their difference, plus half the cell's
		// size, is the centre of the cell relative to the content root that tap dispatches to.
		int[] at = new int[2];
		int[] origin = new int[2];
		cell.getLocationInWindow(at);
		screen.getLocationInWindow(origin);
		tap(screen, at[0] - origin[0] + cell.getWidth() / 2, at[1] - origin[1] + cell.getHeight() / 2);
		assertEquals(PlayerNavigation.NavigationMode.GuidedNavigation, frame.getPlayerState());
		assertEquals("1", frame.getCurrentPageID());

		// Ends at the index of the last information overlay, or -1 if there is none. A higher
		// child index is drawn later, so the overlay must come after the player view to sit on
		// top.
		int info = -1;
		for (int i = 0; i < frame.getChildCount(); i++)
			if (frame.getChildAt(i) instanceof AFPlayerInformation)
				info = i;
		assertTrue(info > frame.indexOfChild(frame.playerView));
	}

	@Test
	public void missingPageIsSkippedOnOpeningAndWhenSteppingBackOntoIt() throws Exception {
		File folder = ComicFixture.writeGuided(temp.newFolder("guided"));
		// Without page0.png the first page cannot be read.
		new File(folder, "page0.png").delete();
		PlayerScreenActivity activity = open(folder).get();
		View screen = activity.findViewById(android.R.id.content);
		AFPlayerView view = activity.mainFrame.playerView;
		waitForPage(view);
		// the first page cannot be read: the player opens on the next one
		assertEquals("1", view.getCurrentPageID());
		// The player must not wait on the missing page: it is idle with a real bitmap for page
		// "1".
		assertTrue(view.isIdle());
		assertNotNull(view.pageImage.bitmap);
		int y = screen.getHeight() / 2;
		tap(screen, screen.getWidth() / 2, y);

		// the right edge steps back onto the missing page, and the player comes back to this one
		tap(screen, screen.getWidth() - 10, y);
		waitForPage(view);
		assertEquals("1", view.getCurrentPageID());
		assertTrue(view.isIdle());
		assertNotNull(view.pageImage.bitmap);
		// and the left edge still steps on through the shots
		tap(screen, 10, y);
		waitForPage(view);
		assertEquals("s10", view.getCurrentSceneID());
		assertTrue(view.getComicNavigationController().flipping);
	}

	@Test
	public void firstPinchInTheMiddleZoomsIntoFreeNavigation() throws Exception {
		PlayerScreenActivity activity = open(ComicFixture.writeGuided(temp.newFolder("guided"))).get();
		View screen = activity.findViewById(android.R.id.content);
		AFPlayerView view = activity.mainFrame.playerView;
		waitForPage(view);
		int x = screen.getWidth() / 2;
		int y = screen.getHeight() / 2;
		tap(screen, x, y);
		assertFalse(view.freeNavigation);

		// two fingers down in the middle of the page, spreading apart
		long now = SystemClock.uptimeMillis();
		// ComicFixture.fingers builds the multi-touch events. The second finger goes down as
		// pointer index 1, encoded in the action bits by the shift, 80 px from the first.
		screen.dispatchTouchEvent(ComicFixture.fingers(now, now, MotionEvent.ACTION_DOWN, x - 40, y));
		screen.dispatchTouchEvent(ComicFixture.fingers(now, now + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 40, y, x + 40, y));
		for (int i = 1; i <= 5; i++)
			screen.dispatchTouchEvent(ComicFixture.fingers(now, now + 10 + 10 * i, MotionEvent.ACTION_MOVE, x - 40 - 10 * i, y, x + 40 + 10 * i, y));
		// The fingers spread 10 px each per move, from 80 px to 180 px apart, before the second
		// finger and then the first lift.
		screen.dispatchTouchEvent(ComicFixture.fingers(now, now + 80, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 90, y, x + 90, y));
		screen.dispatchTouchEvent(ComicFixture.fingers(now, now + 90, MotionEvent.ACTION_UP, x - 90, y));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(view.freeNavigation);
	}

	@Test
	public void settingsDialogSavesTheMaskChoice() throws Exception {
		File folder = ComicFixture.write(temp.newFolder("comic"));
		PlayerScreenActivity activity = open(folder).get();
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// Menu item 2 is titled "Instructions", and item 4 opens the settings dialog.
		assertEquals("Instructions", menu.findItem(2).getTitle().toString());

		shadowOf(activity).clickMenuItem(4);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The dialog's own controls sit under android.R.id.custom; the mask check box is the first
		// one found there.
		ViewGroup custom = (ViewGroup) dialog.findViewById(android.R.id.custom);
		CheckBox maskBox = findCheckBox(custom);
		assertTrue(maskBox.isChecked());
		maskBox.setChecked(false);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Confirming must close the dialog. The cleared box must then be stored in PlayerSettings
		// and reach the player view's displayMask.
		assertFalse(dialog.isShowing());
		// saved, and the listeners (the player frame) told
		assertFalse(PlayerSettings.getInstance(activity).isDisplayMask());
		assertFalse(activity.mainFrame.playerView.displayMask);
	}

	/**
	 * Searches depth first in child order and returns the first CheckBox, or null when the group
	 * holds none.
	 */
	private static CheckBox findCheckBox(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof CheckBox)
				return (CheckBox) child;
			if (child instanceof ViewGroup) {
				CheckBox found = findCheckBox((ViewGroup) child);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	@Test
	public void protectedComicIsReadWithTheKeyOnly() throws Exception {
		// The folder is encrypted for the same reader id that open passes. The comic must then
		// open, with the player state ready and the page decoded as usual.
		File folder = ComicFixture.writeEncrypted(temp.newFolder("protected"), "user@example.com");
		PlayerScreenActivity activity = open(folder).get();
		assertTrue(PlayerState.ready);
		AFPlayerView view = activity.mainFrame.playerView;
		assertEquals("s00", view.getCurrentSceneID());
		waitForPage(view);
		assertEquals(20f, view.pageImage.width, 0f);

		Intent other = new Intent();
		other.putExtra("AvePath", folder.getAbsolutePath());
		other.putExtra("UserID", "someone@example.com");
		// With another reader id the activity sets up without a main frame.
		assertNull(Robolectric.buildActivity(PlayerScreenActivity.class, other).setup().get().mainFrame);
	}

	@Test
	public void folderWithoutScreenLayoutIsRefused() throws Exception {
		File folder = temp.newFolder("broken");
		ComicFixture.write(folder);
		File info = new File(folder, "comicInfo.xml");
		// The layout type in comicInfo.xml is switched from "Screen" to "iPad-H", leaving no
		// screen layout, and the activity must then leave mainFrame null.
		String xml = ComicFixture.xml().replace("type=\"Screen\"", "type=\"iPad-H\"");
		java.nio.file.Files.write(info.toPath(), xml.getBytes("UTF-8"));

		PlayerScreenActivity activity = open(folder).get();
		assertNull(activity.mainFrame);
	}
}
