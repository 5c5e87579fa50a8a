package com.ralvavan.playeranime;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.cinematic.ScreenConfig;
import com.ralvavan.comics.ComicFixture;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainPlayerGLTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private ActivityController<MainPlayerGL> controller;

	private MainPlayerGL open(File folder) {
		Intent intent = new Intent();
		intent.putExtra("AvePath", folder.getAbsolutePath());
		intent.putExtra("UserID", "user@example.com");
		controller = Robolectric.buildActivity(MainPlayerGL.class, intent).setup();
		return controller.get();
	}

	@After
	public void tearDown() {
		if (controller != null && !controller.get().isDestroyed())
			controller.pause().stop().destroy();
	}

	private static void tap(MainPlayerGL player, float x) {
		long now = SystemClock.uptimeMillis();
		float y = player.displayMetrics.heightPixels / 2f;
		player.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		player.onTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
		// the single tap is confirmed once the double tap delay is over
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
	}

	@Test
	public void comicOpensAndStepsForwardAndBack() throws Exception {
		MainPlayerGL player = open(ComicFixture.write(temp.newFolder("comic")));

		assertNotNull(player._myRenderer);
		assertEquals(ScreenConfig.readingMode, player.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT ? "iPhone-V" : "iPhone-H");
		assertTrue(ScreenConfig.aspectRatio > 0);
		assertFalse(player.playerController.pendingPageTurn);
		assertEquals(0, player.playerController.pageIndex);

		// the scene images of the first page are read for the textures
		String prefix = ScreenConfig.readingMode.endsWith("V") ? "v_" : "h_";
		for (int i = 0; i < 100 && ResourceCache.getInstance().fileBytes.get(prefix + "s00.png") == null; i++)
			Thread.sleep(20);
		assertNotNull(ResourceCache.getInstance().fileBytes.get(prefix + "s00.png"));

		// right third of the screen: next zone, left third: previous zone
		int width = player.displayMetrics.widthPixels;
		tap(player, width - 5);
		assertTrue(player.playerController.pendingNext);
		tap(player, 5);
		assertTrue(player.playerController.pendingPrevious);
		assertTrue(player.playerController.paused);

		// the control bar's next button does the same as the zone
		player.playerController.pendingNext = false;
		player.playerController.nextButton.performClick();
		assertTrue(player.playerController.pendingNext);
	}

	@Test
	public void doubleTapSwitchesToExplorationAndBack() throws Exception {
		MainPlayerGL player = open(ComicFixture.write(temp.newFolder("comic")));
		player.toggleExploration();
		assertTrue(player.playerController.paused);
		assertTrue(player.playerController.keyLocked);

		player.playerController.zoomAvailable = true;
		player.toggleExploration();
		assertTrue(player.playerController.modeChangePending);
	}

	@Test
	public void endOfTitleOffersNextIssueAndBack() throws Exception {
		MainPlayerGL player = open(ComicFixture.write(temp.newFolder("comic")));
		player._myRenderer.onChapterEnd.run();
		shadowOf(Looper.getMainLooper()).idle();

		AFAveInPlayerSelection selection = null;
		android.view.ViewGroup root = (android.view.ViewGroup) player._GLSurfaceView.getParent();
		for (int i = 0; i < root.getChildCount(); i++)
			if (root.getChildAt(i) instanceof AFAveInPlayerSelection)
				selection = (AFAveInPlayerSelection) root.getChildAt(i);
		assertNotNull(selection);
		assertEquals(View.VISIBLE, selection.getVisibility());

		player.hideSelection();
		assertEquals(View.GONE, selection.getVisibility());

		player.setResult(2);
		player.backToLibrary(player.avePath);
		assertTrue(player.isFinishing());
		assertEquals(2, shadowOf(player).getResultCode());
	}

	@Test
	public void folderWithoutComicClosesThePlayer() throws Exception {
		MainPlayerGL player = open(temp.newFolder("empty"));
		assertTrue(player.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(player).getResultCode());
	}
}
