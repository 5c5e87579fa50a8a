/*
 * Exercises BitmapCache with a budget of 100, 100x100 ARGB_8888 bitmaps and a disk store in a
 * temporary folder. One test fills the memory cache, reads one entry to refresh it and adds
 * another, expecting the listener to report only the stale key. Another checks that an explicit
 * remove reaches no listener at all. The third writes a bitmap to disk under a URL key and reads
 * it back.
 */
package com.ralvavan.utils.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class BitmapCacheTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * 100x100 ARGB bitmaps weigh 39 KB each: the 100 KB cache holds two of them
     */
    private BitmapCache cache;

    /**
     * Filled by the listener with every key it is told about; the evicted flag is ignored, so any
     * call at all adds an entry.
     */
    private final List<String> evictedKeys = new ArrayList<String>();

    private final OnEntryRemovedListener listener = new OnEntryRemovedListener() {
        @Override
        public void onEntryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            evictedKeys.add(key);
        }
    };

    @Before
    public void setUp() {
        // A fresh cache for each test, so entries and listener reports don't carry over.
        cache = new BitmapCache(RuntimeEnvironment.getApplication(), 100);
    }

    private static Bitmap bitmap() {
        // 100 x 100 pixels x 4 bytes = 40,000 bytes each, so a third one brings the total to about
        // 117 KB, past the budget of 100.
        return Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void leastRecentlyUsedBitmapIsEvictedAndItsListenerTold() {
        Bitmap first = bitmap();
        cache.put("first", first, listener);
        cache.put("second", bitmap(), listener);
        // reading "first" makes "second" the least recently used
        assertSame(first, cache.get("first"));

        // This put goes over budget, so the one entry not read since it was stored is dropped.
        cache.put("third", bitmap(), listener);

        assertEquals(1, evictedKeys.size());
        assertEquals("second", evictedKeys.get(0));
        assertNull(cache.get("second"));
        assertNotNull(cache.get("first"));
        assertNotNull(cache.get("third"));
    }

    @Test
    public void removedBitmapIsNotReportedAsEvicted() {
        cache.put("first", bitmap(), listener);
        // Because the listener records keys whatever the evicted flag, an empty list below means
        // it was not called at all.
        cache.remove("first");

        assertTrue(evictedKeys.isEmpty());
        assertNull(cache.get("first"));
    }

    @Test
    public void diskCacheKeepsBitmapsUnderTheirKey() throws Exception {
        // Keys are whole URLs with query strings; the 1 MB disk budget is far above one
        // 40,000-byte bitmap.
        cache.initDiskCache(folder.newFolder("images").getAbsolutePath(), "1.0", 1024 * 1024);
        assertFalse(cache.containsKeyDisk("http://host/cover.png?w=100"));

        cache.putDisk("http://host/cover.png?w=100", bitmap());

        assertTrue(cache.containsKeyDisk("http://host/cover.png?w=100"));
        Bitmap read = cache.getDiskCache("http://host/cover.png?w=100");
        assertNotNull(read);
        assertEquals(100, read.getWidth());
        // A key that was never written reads back as null.
        assertNull(cache.getDiskCache("http://host/other.png"));
    }
}
