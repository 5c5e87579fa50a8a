/*
 * Writes RGB PNG files with ImageIO and loads them through BitmapWrapper with a maximum size,
 * polling the main looper until the valid-bitmap callback fires. One test expects a 1000x600 image
 * to shrink by an integer factor that brings it within 256. The other expects a 300x200 image
 * under 512 to keep its size.
 */
package com.ralvavan.utils.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class BitmapWrapperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Bitmap valid;

    private Bitmap load(int width, int height, int maxSize) throws Exception {
        // The name includes both sides and the limit, so each call gets a distinct file in the
        // shared folder.
        File file = folder.newFile("image" + width + "x" + height + "@" + maxSize + ".png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);

        // Reset before each load so a bitmap from an earlier call can't end the wait below.
        valid = null;
        BitmapWrapper wrapper = new BitmapWrapper(RuntimeEnvironment.getApplication(), file.getAbsolutePath(), new BitmapWrapper.BitmapWrapperListener() {
            @Override
            public void onValidBitmap(BitmapWrapper wrapper, Bitmap bitmap) {
                valid = bitmap;
            }

            @Override
            public void onInvalidBitmap(BitmapWrapper wrapper, Throwable error) {
            }
        });
        wrapper.setMaxSize(maxSize);
        wrapper.load();
        // At most 300 rounds of 10 ms; onInvalidBitmap records nothing, so an invalid result only
        // shows as the null assertion below.
        for (int i = 0; i < 300 && valid == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(valid);
        return valid;
    }

    @Test
    public void largeImageIsSampledDownByTheSmallestFactorThatFits() throws Exception {
        // 1000x600 in 256: factor ceil(1000 / 256) = 4
        Bitmap bitmap = load(1000, 600, 256);

        // 1000/4 = 250 and 600/4 = 150; a factor of 3 would still leave 333 pixels of width, above
        // 256.
        assertEquals(250, bitmap.getWidth());
        assertEquals(150, bitmap.getHeight());
    }

    @Test
    public void imageWithinTheMaximumSizeIsNotSampled() throws Exception {
        // Both sides are under 512, so the image stays at factor 1.
        Bitmap bitmap = load(300, 200, 512);

        assertEquals(300, bitmap.getWidth());
        assertEquals(200, bitmap.getHeight());
    }
}
