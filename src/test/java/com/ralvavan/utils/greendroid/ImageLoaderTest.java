package com.ralvavan.utils.greendroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.github.garlatro.dwiinaar.bitmapmanager.AsyncImageView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ImageLoaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by the callback; waitForResult stops once either this or failure is set, so each test
     * checks both.
     */
    private Bitmap loaded;

    private Throwable failure;

    private final ImageLoader.ImageLoaderCallback callback = new ImageLoader.ImageLoaderCallback() {
        @Override
        public void onImageLoadingStarted(ImageLoader imageLoader) {
        }

        @Override
        public void onImageLoadingEnded(ImageLoader imageLoader, Bitmap bitmap) {
            loaded = bitmap;
        }

        @Override
        public void onImageLoadingFailed(ImageLoader imageLoader, Throwable throwable) {
            failure = throwable;
        }
    };

    private ImageLoader loader;

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Static path, assigned before the loader is built so the disk cache lands in this test's
        // folder.
        ImageLoader.CACHE_SDCARD_DIR_PATH = folder.newFolder("cache").getAbsolutePath();
        loader = new ImageLoader(RuntimeEnvironment.getApplication());
        // Port 0 lets the system pick a free port; imageUrl reads it back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        // Cleared each time because the memory cache is static and could otherwise answer from a
        // previous test.
        ImageLoader.clearMemoryCache();
    }

    /**
     * Serves a PNG image from 127.0.0.1 as a plain byte stream (the JVM gives an image producer instead of the stream
     * Android gives for image files and types).
     */
    private String imageUrl(int width, int height) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", png);
        final byte[] data = png.toByteArray();
        // Each size gets its own context path, so one server can serve several images at once.
        server.createContext("/image" + width + "x" + height, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                // The exact byte count is sent as the content length, so the client reads one
                // fixed-length body.
                exchange.sendResponseHeaders(200, data.length);
                exchange.getResponseBody().write(data);
                exchange.close();
            }
        });
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/image" + width + "x" + height;
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void waitForResult() throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 seconds, draining the main looper so posted
        // callbacks run; on timeout both fields stay null for the assertions.
        for (int i = 0; i < 500 && loaded == null && failure == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void largeImageIsScaledToTheMaximumSideKeepingItsRatio() throws Exception {
        // 300x150 with a maximum side of 100: the factor 100/300 keeps the 2:1 ratio and gives
        // 100x50.
        loader.loadImage(imageUrl(300, 150), null, callback, null, null, 100);
        waitForResult();

        assertNull(failure);
        assertEquals(100, loaded.getWidth());
        assertEquals(50, loaded.getHeight());
    }

    @Test
    public void processedImageIsCachedUnderTheKeyItsViewLooksFor() throws Exception {
        String url = imageUrl(40, 20);
        ShadowImageProcessor processor = new ShadowImageProcessor();
        processor.setShadowSize(5);

        loader.loadImage(url, "cover", callback, processor);
        waitForResult();

        // smaller than the maximum side: kept, then the shadow adds 5 px on each side
        assertEquals(50, loaded.getWidth());
        assertEquals(30, loaded.getHeight());
        // The key combines the url, the cover tag and the processor, so a view asking with the
        // same three finds this bitmap.
        Bitmap cached = GDUtils.getImageCache(RuntimeEnvironment.getApplication()).get(AsyncImageView.getBitmapIdentifier(url, "cover", processor));
        assertNotNull(cached);
        // assertSame shows the callback received the very instance stored in the cache.
        assertSame(loaded, cached);
    }

    @Test
    public void unreadableUrlFails() throws Exception {
        // No context is registered for /missing, so HttpServer answers 404 and the loader takes
        // its failure path.
        loader.loadImage("http://127.0.0.1:" + server.getAddress().getPort() + "/missing", null, callback, null, null, 100);
        waitForResult();

        assertNull(loaded);
        assertNotNull(failure);
    }
}
