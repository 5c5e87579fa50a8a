/*
 * Robolectric tests of how the player's page grid loads thumbnails. Each test writes a comic into
 * a temporary folder, opens PlayerScreenActivity on it and clicks menu item 1, then inspects the
 * static PageImageLoader.instance. The first test checks that a reopened activity becomes the
 * loader's context and that the earlier loader thread ends. The second checks that a missing
 * thumbnail file does not end the loader thread.
 */
package com.ralvavan.playerscreen.pagesview;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ralvavan.comics.ComicFixture;
import com.ralvavan.playerscreen.PlayerScreenActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AFPageItemTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** Opens the player on the comic and shows its page grid from the menu. */
	private static ActivityController<PlayerScreenActivity> openPages(File folder) {
		Intent intent = new Intent();
		intent.putExtra(PlayerScreenActivity.EXTRA_AVE_PATH, folder.getAbsolutePath());
		intent.putExtra(PlayerScreenActivity.EXTRA_USER_ID, "user@example.com");
		// setup() takes the activity through create, start and resume, so the menu click below
		// acts on a resumed activity.
		ActivityController<PlayerScreenActivity> controller = Robolectric.buildActivity(PlayerScreenActivity.class, intent).setup();
		shadowOf(controller.get()).clickMenuItem(1);
		// Runs the work posted to the main looper by the click before the controller is handed
		// back, so the page grid has been built.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	@Test
	public void reopenedPlayerLoadsThumbnailsForItselfAndEndsTheFormerLoader() throws Exception {
		File folder = ComicFixture.write(temp.newFolder("comic"));
		// Tears the first activity down fully, so the next openPages builds a separate instance.
		openPages(folder).pause().stop().destroy();
		// Kept before reopening so the first loader's thread can still be reached after
		// PageImageLoader.instance is read again for the new activity.
		PageImageLoader former = PageImageLoader.instance;

		PlayerScreenActivity reopened = openPages(folder).get();

		assertSame(reopened, PageImageLoader.instance.context);
		// Waits at most 5 seconds, so a thread that keeps running fails the assertion instead of
		// hanging the test.
		former.loaderThread.join(5000);
		assertFalse(former.loaderThread.isAlive());
	}

	@Test
	public void aPageWithoutItsThumbnailFileLeavesTheLoaderRunning() throws Exception {
		File folder = ComicFixture.write(temp.newFolder("comic"));
		// Deletes thumb0.png from the fixture folder, so one page has no thumbnail file when the
		// grid loads.
		new File(folder, "thumb0.png").delete();
		openPages(folder);

		Thread loader = PageImageLoader.instance.loaderThread;
		// Polls up to 250 times with 20 ms sleeps, about 5 seconds. It stops early once the thread
		// has died, or is WAITING with an empty request queue, meaning it handled every request.
		// The assertion then separates a loader that died on the missing file from one that went
		// idle.
		for (int i = 0; i < 250 && loader.isAlive() && !(loader.getState() == Thread.State.WAITING && PageImageLoader.instance.requestQueue.requests.isEmpty()); i++)
			Thread.sleep(20);
		assertTrue(loader.isAlive());
	}
}
