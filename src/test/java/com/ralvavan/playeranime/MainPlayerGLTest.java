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
import com.ralvavan.playeranime.localization.LocalizedStrings;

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
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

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

	/**
	 * This is kept so tearDown can close a player that a test left open.
	 */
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
		// A test that already destroyed the player is not destroyed a second time.
		if (controller != null && !controller.get().isDestroyed())
			controller.pause().stop().destroy();
	}

	private static void tap(MainPlayerGL player, float x) {
		long now = SystemClock.uptimeMillis();
		// Taps fall at half height, so only x decides the zone.
		float y = player.displayMetrics.heightPixels / 2f;
		player.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		player.onTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
		// the single tap is confirmed once the double tap delay is over
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
	}

	@Test
	public void comicOpensAndTapZonesRequestSteps() throws Exception {
		MainPlayerGL player = open(ComicFixture.write(temp.newFolder("comic")));

		assertNotNull(player._myRenderer);
		// The reading mode follows orientation: iPhone-V in portrait, iPhone-H otherwise.
		assertEquals(ScreenConfig.readingMode, player.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT ? "iPhone-V" : "iPhone-H");
		assertTrue(ScreenConfig.aspectRatio > 0);
		assertFalse(player.playerController.pendingPageTurn);
		assertEquals(0, player.playerController.pageIndex);

		// the scene images of the first page are read for the textures
		String prefix = ScreenConfig.readingMode.endsWith("V") ? "v_" : "h_";
		// The textures are read on another thread, so the cache is polled up to 100 times at 20
		// ms, about 2 s. The key carries the v_ or h_ prefix of the mode.
		for (int i = 0; i < 100 && ResourceCache.getInstance().fileBytes.get(prefix + "s00.png") == null; i++)
			Thread.sleep(20);
		assertNotNull(ResourceCache.getInstance().fileBytes.get(prefix + "s00.png"));

		// right third of the screen: next zone, left third: previous zone
		int width = player.displayMetrics.widthPixels;
		tap(player, width - 5);
		assertTrue(player.playerController.pendingNext);
		tap(player, 5);
		assertTrue(player.playerController.pendingPrevious);
		// Stepping back pauses playback.
		assertTrue(player.playerController.paused);

		// the control bar's next button does the same as the zone
		player.playerController.pendingNext = false;
		player.playerController.nextButton.performClick();
		assertTrue(player.playerController.pendingNext);

		// a closed player leaves no texture loader behind to refill the dropped cache
		controller.pause().stop().destroy();
		// Once the player is destroyed, the loader thread must end within 5 s.
		player._myRenderer.textureLoader.join(5000);
		assertFalse(player._myRenderer.textureLoader.isAlive());
	}

	/** A GL context that draws nothing: every call returns zero. */
	private static GL10 silentGl() {
		// The proxy implements GL11 as well, so the renderer gets a GL11 wherever it checks for or
		// casts to one.
		return (GL10) Proxy.newProxyInstance(MainPlayerGLTest.class.getClassLoader(), new Class<?>[] { GL10.class, GL11.class },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						Class<?> type = method.getReturnType();
						// Only boolean, int and float returns get zero. A method returning another
						// primitive would get null and throw on unboxing.
						if (type == boolean.class)
							return false;
						if (type == int.class)
							return 0;
						if (type == float.class)
							return 0f;
						return null;
					}
				});
	}

	@Test
	public void comicPlaysForwardAndStepsBack() throws Exception {
		MainPlayerGL player = open(ComicFixture.write(temp.newFolder("comic")));
		PlayerRenderer renderer = player._myRenderer;
		GL10 gl = silentGl();
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 480, 320);

		int lastScene = 0;
		int changes = 0;
		// the renderer plays by the clock: frames are drawn until the shots' time has passed
		for (long until = System.currentTimeMillis() + 30000; changes < 3 && System.currentTimeMillis() < until;) {
			renderer.onDrawFrame(gl);
			shadowOf(Looper.getMainLooper()).idle();
			// This encodes page and scene as page × 10 + scene, for example page 1, scene 1 gives
			// 11. It holds while scene indexes stay below 10.
			int scene = player.playerController.pageIndex * 10 + player.playerController.sceneIndex;
			if (scene != lastScene) {
				// During playback the position never moves backwards.
				assertTrue("scene " + scene + " after " + lastScene, scene > lastScene);
				lastScene = scene;
				changes++;
			}
		}
		// s00 -> s01 -> s10 -> s11
		assertEquals(11, lastScene);

		// the previous button goes back shot by shot, then to the previous scene
		for (int press = 0; press < 4 && player.playerController.sceneIndex == 1; press++) {
			player.playerController.previousButton.performClick();
			assertTrue(player.playerController.paused);
			for (int frame = 0; frame < 50 && player.playerController.pendingPrevious; frame++)
				renderer.onDrawFrame(gl);
		}
		assertEquals(1, player.playerController.pageIndex);
		assertEquals(0, player.playerController.sceneIndex);
	}

	@Test
	public void doubleTapSwitchesToExplorationAndBack() throws Exception {
		MainPlayerGL player = open(ComicFixture.write(temp.newFolder("comic")));
		player.toggleExploration();
		assertTrue(player.playerController.paused);
		// Without zoom, exploration only pauses and locks the keys. With zoom, a mode change is
		// queued.
		assertTrue(player.playerController.keyLocked);

		player.playerController.zoomAvailable = true;
		player.toggleExploration();
		assertTrue(player.playerController.modeChangePending);
	}

	@Test
	public void endOfTitleOffersNextIssueAndBack() throws Exception {
		MainPlayerGL player = open(ComicFixture.write(temp.newFolder("comic")));
		player._myRenderer.onChapterEnd.run();
		// Idling runs the UI work that onChapterEnd posted, which shows the selection.
		shadowOf(Looper.getMainLooper()).idle();

		AFAveInPlayerSelection selection = null;
		// The selection view is added beside the GL surface, in the same parent.
		android.view.ViewGroup root = (android.view.ViewGroup) player._GLSurfaceView.getParent();
		for (int i = 0; i < root.getChildCount(); i++)
			if (root.getChildAt(i) instanceof AFAveInPlayerSelection)
				selection = (AFAveInPlayerSelection) root.getChildAt(i);
		assertNotNull(selection);
		assertEquals(View.VISIBLE, selection.getVisibility());

		player.hideSelection();
		assertEquals(View.GONE, selection.getVisibility());
	}

	@Test
	public void displayNextAtTheEndHandsBackTheFolderToOpen() throws Exception {
		File folder = ComicFixture.write(temp.newFolder("comic"));
		MainPlayerGL player = open(folder);
		PlayerRenderer renderer = player._myRenderer;
		GL10 gl = silentGl();
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 480, 320);
		View root = player.getWindow().getDecorView();
		String label = LocalizedStrings.getInstance().getString("inSelection_display_next");
		View next = null;
		// The label is searched on the first frame and every 50th after that, for up to 30 s.
		for (long until = System.currentTimeMillis() + 30000, frame = 0; (next == null || !next.isShown()) && System.currentTimeMillis() < until; frame++) {
			renderer.onDrawFrame(gl);
			shadowOf(Looper.getMainLooper()).idle();
			if (frame % 50 == 0)
				next = findText(root, label);
		}
		assertTrue(next.isShown());

		int[] at = new int[2];
		next.getLocationInWindow(at);
		float x = at[0] + next.getWidth() / 2f;
		float y = at[1] + next.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(player.isFinishing());
		// Result code 2 hands back the same folder for the caller to open.
		assertEquals(2, shadowOf(player).getResultCode());
		assertEquals(folder.getAbsolutePath(), shadowOf(player).getResultIntent().getStringExtra("AvePath"));
	}

	private static View findText(View view, String text) {
		if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString()))
			return view;
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	@Test
	public void protectedComicIsDecryptedForTheTextures() throws Exception {
		// The key is tied to this user ID, which open passes as UserID.
		MainPlayerGL player = open(ComicFixture.writeEncrypted(temp.newFolder("protected"), "user@example.com"));
		assertTrue(player.playerController.pendingPageTurn);
		String name = (ScreenConfig.readingMode.endsWith("V") ? "v_" : "h_") + "s00.png";
		for (int i = 0; i < 100 && ResourceCache.getInstance().fileBytes.get(name) == null; i++)
			Thread.sleep(20);
		byte[] png = ResourceCache.getInstance().fileBytes.get(name);
		assertNotNull(png);
		// The decrypted bytes must start like a PNG file, with 0x89 and then 'P'.
		assertEquals((byte) 0x89, png[0]);
		assertEquals('P', png[1]);
	}

	@Test
	public void folderWithoutComicClosesThePlayer() throws Exception {
		MainPlayerGL player = open(temp.newFolder("empty"));
		assertTrue(player.isFinishing());
		// A folder with no comic closes the player with RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(player).getResultCode());
	}
}
