/*
 * Checks AnimatedAsyncImageView under Robolectric. Each test writes a blank PNG of known size into
 * a temporary folder and hands it to the view. Decoding runs off the main thread and its result
 * arrives through the main looper, so the tests alternate short sleeps with idling that looper
 * until the inner image view gets a drawable. The cases cover the placeholder coming back after
 * ImageLoader2's cache is evicted, the image reloading after the view is detached and attached
 * again, a decode shared by two views when one leaves early, and decoding only a rectangle of a
 * file.
 */
package com.github.garlatro.dwiinaar.bitmapmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * The assertions read pixel widths from the Bitmap behind the view's drawable, so the test depends
 * on real decoding of the written PNG.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class AnimatedAsyncImageViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AnimatedAsyncImageView view;

    /**
     * The tests compare the view's drawable with this very instance to tell the placeholder from a
     * decoded image.
     */
    private final ColorDrawable placeholder = new ColorDrawable(0xFF808080);

    @Before
    public void setUp() {
        // ImageLoader2's cache is static and outlives a test, so it is emptied first so that no
        // bitmap kept by an earlier test is reused.
        ImageLoader2.evictAll();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new AnimatedAsyncImageView(activity, null);
        view.setDefaultDrawable(placeholder);
        // the decoded bitmap is handed to the view through its message queue: it must be attached
        activity.setContentView(view);
    }

    /**
     * A fresh BufferedImage is all zero pixels, so the file is a plain black PNG; only its width
     * and height matter to the assertions.
     */
    private File image(String name, int width, int height) throws Exception {
        File file = folder.newFile(name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * Waits for the decoding thread, then runs what it handed to the main thread.
     */
    private void waitForDecode() throws InterruptedException {
        // Gives up after 200 rounds of 10 ms, about two seconds, without failing; the caller's own
        // assertions then report the missing image.
        for (int i = 0; i < 200 && view.imageView.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void decodedFileReplacesThePlaceholderAndEvictionBringsItBack() throws Exception {
        // The file is 60 by 40, so a width of 60 below shows the bitmap was decoded at full size.
        view.setImageFile(image("page.png", 60, 40));
        waitForDecode();

        BitmapDrawable shown = (BitmapDrawable) view.getImageDrawable();
        assertEquals(60, shown.getBitmap().getWidth());
        assertEquals(View.VISIBLE, view.imageView.getVisibility());

        // the bitmap leaves the shared cache: the view goes back to its placeholder
        ImageLoader2.evictAll();
        // Idling lets the view react to the eviction before the assertions: its inner image view
        // is left empty and getImageDrawable falls back to the placeholder.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(view.imageView.getDrawable());
        assertEquals(placeholder, view.getImageDrawable());
    }

    @Test
    public void aViewDetachedAndAttachedAgainShowsItsImageAgain() throws Exception {
        view.setImageFile(image("cover.png", 60, 40));
        waitForDecode();
        assertNotNull(view.imageView.getDrawable());

        // the view leaves the screen (a list recycling it, a fragment swapped) and comes back
        ViewGroup parent = (ViewGroup) view.getParent();
        // While detached the view shows its placeholder, checked right after.
        parent.removeView(view);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(placeholder, view.getImageDrawable());
        // Attaching it again must start a new load, which waitForDecode then waits for.
        parent.addView(view);
        waitForDecode();

        assertNotNull(view.imageView.getDrawable());
        assertEquals(60, ((BitmapDrawable) view.getImageDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aViewLeavingBeforeTheSharedDecodeStartsLeavesItToTheOtherView() throws Exception {
        // both decoding threads are busy with slow images
        final CountDownLatch busy = new CountDownLatch(1);
        // Each request blocks on the latch for at most five seconds and returns no bitmap; their
        // keys differ from the file's, so the file's decode has to queue behind them.
        for (final String key : new String[] { "slow1", "slow2" }) {
            ImageLoader2.decode(new ImageLoader2.ImageRequest() {
                @Override
                protected Bitmap decode(BitmapFactory.Options options) {
                    try {
                        busy.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                    }
                    return null;
                }

                @Override
                protected Object key() {
                    return key;
                }
            }, null);
        }
        // two views show the same file, then the first one leaves the screen while its decode waits
        File file = image("shared.png", 60, 40);
        ViewGroup parent = (ViewGroup) view.getParent();
        // The second view requests the same file, so both views wait on one decode of
        // ImageLoader2.
        AnimatedAsyncImageView other = new AnimatedAsyncImageView(view.getContext(), null);
        parent.addView(other);
        view.setImageFile(file);
        other.setImageFile(file);
        // The first view leaves while its decode is still queued; opening the latch then lets the
        // slow requests end and the queued decode run.
        parent.removeView(view);
        busy.countDown();

        // Same polling as waitForDecode, but on the view that stayed attached.
        for (int i = 0; i < 200 && other.imageView.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(other.imageView.getDrawable());
    }

    @Test
    public void regionOfAFileIsDecodedToItsSize() throws Exception {
        // The rectangle is the right half of a 200 by 100 image, so the decoded bitmap must be 100
        // pixels wide.
        view.setImageFile(image("spread.png", 200, 100), new android.graphics.Rect(100, 0, 200, 100));
        waitForDecode();

        assertNotNull(view.imageView.getDrawable());
        assertEquals(100, ((BitmapDrawable) view.getImageDrawable()).getBitmap().getWidth());
    }
}
