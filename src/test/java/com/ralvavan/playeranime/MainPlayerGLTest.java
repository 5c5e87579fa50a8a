/*
 * Exercises the MainPlayerGL comic player under Robolectric on folders that ComicFixture writes
 * into a temporary folder: opening, tap zones and control buttons, play by the renderer's clock,
 * the pages view, exploration with pinch and fling, the end-of-title selection, article pictures,
 * encrypted content and an empty folder. open passes the folder as AvePath with a user id and runs
 * the activity through setup. Tests that render create and size the surface themselves with a
 * proxy GL that draws nothing, then call onDrawFrame in loops while idling the main looper so work
 * posted to the UI runs. Loops that wait on the clock or on background loading are capped by time
 * or by iterations, and tearDown destroys the activity unless a test already did.
 */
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
import com.ralvavan.dp.reader.ReaderActivityTest;
import com.ralvavan.playeranime.imageviewer.AFAveImageViewer;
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
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainPlayerGLTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Holds the controller of the activity the test opened, so tearDown can shut it down.
	 */
	private ActivityController<MainPlayerGL> controller;

	private MainPlayerGL open(File folder) {
		Intent intent = new Intent();
		intent.putExtra("AvePath", folder.getAbsolutePath());
		// Must be the id the encrypted fixture is written for in
		// protectedComicIsDecryptedForTheTextures.
		intent.putExtra("UserID", "user@example.com");
		controller = Robolectric.buildActivity(MainPlayerGL.class, intent).setup();
		return controller.get();
	}

	@After
	public void tearDown() {
		// Skips a second destroy when the test destroyed the activity itself, as
		// comicOpensAndTapZonesRequestSteps does.
		if (controller != null && !controller.get().isDestroyed())
			controller.pause().stop().destroy();
	}

	private static void tap(MainPlayerGL player, float x) {
		long now = SystemClock.uptimeMillis();
		// Taps at mid-height; only x picks the zone.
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
		// The reading mode follows the orientation: iPhone-V in portrait, iPhone-H otherwise.
		assertEquals(ScreenConfig.readingMode, player.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT ? "iPhone-V" : "iPhone-H");
		assertTrue(ScreenConfig.aspectRatio > 0);
		assertFalse(player.playerController.pendingPageTurn);
		assertEquals(0, player.playerController.pageIndex);

		// the scene images of the first page are read for the textures
		String prefix = ScreenConfig.readingMode.endsWith("V") ? "v_" : "h_";
		// Polls up to 100 times 20 ms, about two seconds, for the background loader to put the
		// first scene's image into ResourceCache.
		for (int i = 0; i < 100 && ResourceCache.getInstance().fileBytes.get(prefix + "s00.png") == null; i++)
			Thread.sleep(20);
		assertNotNull(ResourceCache.getInstance().fileBytes.get(prefix + "s00.png"));

		// right third of the screen: next zone, left third: previous zone
		int width = player.displayMetrics.widthPixels;
		// Five pixels from the right edge lies in the right third, five from the left edge in the
		// left third.
		tap(player, width - 5);
		assertTrue(player.playerController.pendingNext);
		tap(player, 5);
		assertTrue(player.playerController.pendingPrevious);
		assertTrue(player.playerController.paused);

		// the control bar's next button does the same as the zone
		player.playerController.pendingNext = false;
		// pendingNext was cleared just before, so true now comes from the button alone.
		player.playerController.nextButton.performClick();
		assertTrue(player.playerController.pendingNext);

		// a closed player leaves no texture loader behind to refill the dropped cache
		controller.pause().stop().destroy();
		// Waits up to five seconds; a loader still alive after that fails the test.
		player._myRenderer.textureLoader.join(5000);
		assertFalse(player._myRenderer.textureLoader.isAlive());
	}

	/** A GL context that draws nothing: every call returns zero. */
	private static GL10 silentGl() {
		// The one-element array is simply discarded.
		return silentGl(new float[1]);
	}

	/** The same, keeping in largest[0] the largest texture coordinate handed to it. */
	private static GL10 silentGl(final float[] largest) {
		// The proxy implements GL11 as well, so renderer code that casts the context to GL11 still
		// works.
		return (GL10) Proxy.newProxyInstance(MainPlayerGLTest.class.getClassLoader(), new Class<?>[] { GL10.class, GL11.class },
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						// The fourth argument of glTexCoordPointer is the coordinate buffer;
						// duplicate reads it with its own position, leaving the caller's buffer
						// position untouched.
						if (method.getName().equals("glTexCoordPointer") && args[3] instanceof java.nio.FloatBuffer) {
							java.nio.FloatBuffer coords = ((java.nio.FloatBuffer) args[3]).duplicate();
							while (coords.hasRemaining())
								largest[0] = Math.max(largest[0], coords.get());
						}
						// Primitive return types get zero values so unboxing the proxy's result
						// never meets null; void and object methods get null.
						Class<?> type = method.getReturnType();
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
		// No GL thread runs, so the surface is created and sized to 480x320 by hand.
		renderer.onSurfaceChanged(gl, 480, 320);

		int lastScene = 0;
		int changes = 0;
		// the renderer plays by the clock: frames are drawn until the shots' time has passed
		for (long until = System.currentTimeMillis() + 30000; changes < 3 && System.currentTimeMillis() < until;) {
			renderer.onDrawFrame(gl);
			shadowOf(Looper.getMainLooper()).idle();
			// Encodes the position as page * 10 + scene, so page 1 scene 1 is 11 in the fixture's
			// four scenes.
			int scene = player.playerController.pageIndex * 10 + player.playerController.sceneIndex;
			if (scene != lastScene) {
				// Play must only move forward.
				assertTrue("scene " + scene + " after " + lastScene, scene > lastScene);
				lastScene = scene;
				changes++;
			}
		}
		// s00 -> s01 -> s10 -> s11
		assertEquals(11, lastScene);

		// the previous button goes back shot by shot, then to the previous scene
		for (int press = 0; press < 4 && player.playerController.sceneIndex == 1; press++) {
			// Each press pauses play; frames are drawn, at most 50, until the pending step back is
			// taken.
			player.playerController.previousButton.performClick();
			assertTrue(player.playerController.paused);
			for (int frame = 0; frame < 50 && player.playerController.pendingPrevious; frame++)
				renderer.onDrawFrame(gl);
		}
		// One shot-by-shot walk back from 11 ends at page 1 scene 0, that is 10.
		assertEquals(1, player.playerController.pageIndex);
		assertEquals(0, player.playerController.sceneIndex);
	}

	@Test
	public void pagesViewMapsEachPageOntoItsTexture() throws Exception {
		MainPlayerGL player = open(ComicFixture.writeLargePages(temp.newFolder("comic")));
		PlayerRenderer renderer = player._myRenderer;
		// the texture coordinates handed to GL, which must stay inside the uploaded texture
		float[] largest = new float[1];
		GL10 gl = silentGl(largest);
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 480, 320);

		// Menu item 1 switches the player into zone mode, the pages view.
		assertTrue(shadowOf(player).clickMenuItem(1));
		assertTrue(player.playerController.zoneMode);
		for (int frame = 0; frame < 50; frame++) {
			renderer.onDrawFrame(gl);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(largest[0] > 0);
		// A coordinate above 1 would sample outside the uploaded texture.
		assertTrue("texture coordinate " + largest[0], largest[0] <= 1);
	}

	@Test
	public void doubleTapSwitchesToExplorationAndBack() throws Exception {
		MainPlayerGL player = open(ComicFixture.write(temp.newFolder("comic")));
		// Zoom is not yet available, so the toggle only pauses and locks keys.
		player.toggleExploration();
		assertTrue(player.playerController.paused);
		assertTrue(player.playerController.keyLocked);

		player.playerController.zoomAvailable = true;
		// With zoom available the toggle asks for a change of mode instead.
		player.toggleExploration();
		assertTrue(player.playerController.modeChangePending);
	}

	@Test
	public void flingInExplorationComesToRest() throws Exception {
		MainPlayerGL player = open(ComicFixture.write(temp.newFolder("comic")));
		PlayerRenderer renderer = player._myRenderer;
		GL10 gl = silentGl();
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 480, 320);
		float x = player.displayMetrics.widthPixels / 2f;
		float y = player.displayMetrics.heightPixels / 2f;

		// the reader pauses on the first page, then double taps it to explore it
		player.playerController.playPauseButton.performClick();
		// A second of frames lets the pause take effect before the double taps.
		for (long until = System.currentTimeMillis() + 1000; System.currentTimeMillis() < until;) {
			renderer.onDrawFrame(gl);
			shadowOf(Looper.getMainLooper()).idle();
		}
		long now;
		for (long until = System.currentTimeMillis() + 30000; !player.playerController.zoomAvailable && System.currentTimeMillis() < until;) {
			// a double tap that comes during a page transition is let go: the reader taps again
			if (!player.playerController.keyLocked) {
				// Moving the looper on 500 ms keeps earlier taps from joining the new pair.
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
				now = SystemClock.uptimeMillis();
				player.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
				player.onTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
				// A second tap 100 ms after the first makes the pair a double tap.
				player.onTouchEvent(MotionEvent.obtain(now + 100, now + 100, MotionEvent.ACTION_DOWN, x, y, 0));
				player.onTouchEvent(MotionEvent.obtain(now + 100, now + 120, MotionEvent.ACTION_UP, x, y, 0));
			}
			renderer.onDrawFrame(gl);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(player.playerController.zoomAvailable);

		// two fingers spread apart across the screen zoom into the page
		now = SystemClock.uptimeMillis();
		player.onTouchEvent(ComicFixture.fingers(now, now, MotionEvent.ACTION_DOWN, x - 40, y - 40));
		// The second finger goes down as pointer index 1, shifted into the action bits.
		player.onTouchEvent(ComicFixture.fingers(now, now + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 40, y - 40, x + 40, y + 40));
		for (int step = 1; step <= 10; step++) {
			// The spread grows 11 px per step on each axis, so after step 10 d is 150, the
			// position the fingers are lifted at.
			float d = 40 + step * 11;
			player.onTouchEvent(ComicFixture.fingers(now, now + 10 + step * 20, MotionEvent.ACTION_MOVE, x - d, y - d, x + d, y + d));
			renderer.onDrawFrame(gl);
		}
		player.onTouchEvent(ComicFixture.fingers(now, now + 230, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 150, y - 150, x + 150, y + 150));
		player.onTouchEvent(ComicFixture.fingers(now, now + 240, MotionEvent.ACTION_UP, x - 150, y - 150));
		// Sixty frames let the zoom settle before the drag.
		for (int frame = 0; frame < 60; frame++)
			renderer.onDrawFrame(gl);

		// a quick drag to the left flings the page, which glides and then comes to rest
		now = SystemClock.uptimeMillis();
		player.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x + 100, y, 0));
		// Four moves of 50 px every 10 ms carry the finger 200 px left in 40 ms, a quick drag
		// meant to fling.
		for (int step = 1; step <= 4; step++)
			player.onTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE, x + 100 - step * 50, y, 0));
		player.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x - 100, y, 0));
		assertNotNull(player.playerController.lastMoveEvent);
		// lastMoveEvent stays set while the page glides and must clear within 1000 frames once it
		// rests.
		for (int frame = 0; frame < 1000 && player.playerController.lastMoveEvent != null; frame++)
			renderer.onDrawFrame(gl);
		assertNull(player.playerController.lastMoveEvent);
	}

	@Test
	public void endOfTitleOffersNextIssueAndBack() throws Exception {
		MainPlayerGL player = open(ComicFixture.write(temp.newFolder("comic")));
		// Calls the renderer's end-of-chapter callback directly; idle then runs the UI work it
		// posts.
		player._myRenderer.onChapterEnd.run();
		shadowOf(Looper.getMainLooper()).idle();

		AFAveInPlayerSelection selection = null;
		// The selection view is looked for among the siblings of the GL surface view.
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
		// The label comes from the player's localized strings, the text the button is expected to
		// show.
		String label = LocalizedStrings.getInstance().getString("inSelection_display_next");
		View next = null;
		// The view tree is searched only on frames 0, 50, 100 and so on, to keep the loop cheap;
		// play runs until the button is shown or 30 seconds pass.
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
		// The tap lands on the label's centre through the decor view.
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(player.isFinishing());
		// The caller gets result code 2 with AvePath set to the same folder.
		assertEquals(2, shadowOf(player).getResultCode());
		assertEquals(folder.getAbsolutePath(), shadowOf(player).getResultIntent().getStringExtra("AvePath"));
	}

	/**
	 * Depth-first search returning the first TextView whose text equals the given text exactly, or
	 * null.
	 */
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
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tapOnAnArticlePictureThatDoesNotDecodeKeepsTheArticle() throws Exception {
		MainPlayerGL player = open(ComicFixture.writeWithArticle(temp.newFolder("comic")));
		PlayerRenderer renderer = player._myRenderer;
		GL10 gl = silentGl();
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 480, 320);
		// the article opens when the play reaches its scene
		for (long until = System.currentTimeMillis() + 30000; (player._articleViewer == null || !player._articleViewer.isShown()) && System.currentTimeMillis() < until;) {
			renderer.onDrawFrame(gl);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(player._articleViewer.isShown());
		// Half a second lets the article settle before its picture is located.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));

		View picture = ReaderActivityTest.find(player._articleViewer, AFAveImageViewer.class);
		int[] at = new int[2];
		picture.getLocationInWindow(at);
		float x = at[0] + picture.getWidth() / 2f;
		float y = at[1] + picture.getHeight() / 2f;
		View root = player.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		// the system hands each input event back to its pool once dispatched, as a device does
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		root.dispatchTouchEvent(down);
		down.recycle();
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
		root.dispatchTouchEvent(up);
		up.recycle();
		shadowOf(Looper.getMainLooper()).idle();

		// no full-screen picture, the article stays open
		assertTrue(player._articleViewer.isShown());
		// The full-screen image view stays GONE.
		assertEquals(View.GONE, player._articleViewer.imageView.getVisibility());
	}

	@Test
	public void protectedComicIsDecryptedForTheTextures() throws Exception {
		// The fixture is encrypted for the same user id that open passes.
		MainPlayerGL player = open(ComicFixture.writeEncrypted(temp.newFolder("protected"), "user@example.com"));
		// The protected fixture starts with a page turn pending, unlike the plain fixture checked
		// in comicOpensAndTapZonesRequestSteps.
		assertTrue(player.playerController.pendingPageTurn);
		String name = (ScreenConfig.readingMode.endsWith("V") ? "v_" : "h_") + "s00.png";
		for (int i = 0; i < 100 && ResourceCache.getInstance().fileBytes.get(name) == null; i++)
			Thread.sleep(20);
		byte[] png = ResourceCache.getInstance().fileBytes.get(name);
		assertNotNull(png);
		// A PNG file starts with byte 0x89 followed by 'P', so the cached bytes are decrypted
		// image data.
		assertEquals((byte) 0x89, png[0]);
		assertEquals('P', png[1]);
	}

	@Test
	public void folderWithoutComicClosesThePlayer() throws Exception {
		MainPlayerGL player = open(temp.newFolder("empty"));
		// With no comic to read, the player finishes during setup and reports RESULT_CANCELED.
		assertTrue(player.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(player).getResultCode());
	}
}
