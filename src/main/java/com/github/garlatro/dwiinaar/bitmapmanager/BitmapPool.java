/*
 * Hands out bitmaps for reuse, choosing one implementation once by SDK level when the class loads
 * and sharing it through getInstance. From KitKat on, pooled bitmaps are indexed by allocated byte
 * size, and a larger one can serve a smaller request by being reconfigured to the wanted
 * dimensions. The Honeycomb pool reuses only bitmaps with exactly the same width, height and
 * config. The legacy pool keeps nothing and recycles on release. The two pooling versions
 * synchronize every method on the pool. When creating a bitmap runs out of memory, they empty the
 * pool, request a garbage collection and try once more, and a second failure propagates.
 */
package com.github.garlatro.dwiinaar.bitmapmanager;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;

import com.ralvavan.utils.BitmapUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;

public abstract class BitmapPool {
    protected static BitmapPool instance;

    static {
        final int apiVersion = Build.VERSION.SDK_INT;
        if (apiVersion >= Build.VERSION_CODES.KITKAT) {
            instance = new KitKatBitmapPool();
        } else if (apiVersion >= Build.VERSION_CODES.HONEYCOMB) {
            instance = new HoneycombBitmapPool();
        } else {
            instance = new LegacyBitmapPool();
        }
    }

    public static BitmapPool getInstance() {
        return instance;
    }

    protected BitmapPool() {
    }

    public abstract Bitmap obtain(final int w, final int h, final Bitmap.Config config) throws OutOfMemoryError;

    public abstract void clear();

    public abstract void release(Bitmap bitmap);

    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected static final class KitKatBitmapPool extends BitmapPool {
        /**
         * TreeMap is required, because obtain casts to it to use ceilingKey.
         */
        final Map<Integer, Queue<Bitmap>> bitmapsBySize = new TreeMap<Integer, Queue<Bitmap>>();

        @Override
        public final synchronized Bitmap obtain(final int w, final int h, final Bitmap.Config config) throws OutOfMemoryError {
            // Example: if getBytesPerPixel returns 4, a 100x50 request needs 20000 bytes.
            final int needed = BitmapUtils.getBytesPerPixel(config) * w * h;
            Queue<Bitmap> bitmaps = bitmapsBySize.get(needed);
            if ((bitmaps == null) || bitmaps.isEmpty()) {
                // With no bitmap of exactly the needed size, only the smallest larger key is
                // tried. If its queue is empty, a new bitmap is created.
                Integer acceptableKey = ((TreeMap<Integer, Queue<Bitmap>>) bitmapsBySize).ceilingKey(needed);
                if (acceptableKey != null) {
                    bitmaps = bitmapsBySize.get(acceptableKey);
                    if ((bitmaps != null) && bitmaps.isEmpty()) {
                        bitmaps = null;
                    }
                } else {
                    bitmaps = null;
                }
            }
            if (bitmaps != null) {
                Bitmap bitmap = bitmaps.poll();
                if (bitmap != null) {
                    bitmap.reconfigure(w, h, config);
                    return bitmap;
                }
            }

            // New bitmaps are allocated with dimensions rounded up to powers of two, so they can
            // later be reconfigured for more request sizes. Example: 300x200 allocates 512x256,
            // then reconfigures it to 300x200.
            final int padW = nextPowerOfTwo(w), padH = nextPowerOfTwo(h);
            Bitmap bmp;
            try {
                bmp = Bitmap.createBitmap(padW, padH, config);
                bmp.reconfigure(w, h, config);
                return bmp;
            } catch (OutOfMemoryError oome) {
                clear();
            }

            // Retry once after dropping the pooled bitmaps
            System.gc();
            bmp = Bitmap.createBitmap(padW, padH, config);
            bmp.reconfigure(w, h, config);
            return bmp;
        }

        @Override
        public final synchronized void release(final Bitmap bmp) {
            // Keyed by the full allocation, not the current dimensions, so a padded bitmap is
            // filed under its padded size.
            final int size = bmp.getAllocationByteCount();
            Queue<Bitmap> bitmaps = bitmapsBySize.get(size);
            if (bitmaps != null) {
                bitmaps.offer(bmp);
            } else {
                bitmapsBySize.put(size, new LinkedList<Bitmap>() {
                    {
                        offer(bmp);
                    }
                });
            }
        }

        @Override
        public final synchronized void clear() {
            bitmapsBySize.clear();
        }

        /**
         * Smears the highest set bit of n-1 into all lower bits, then adds one. Example: 300
         * becomes 299, then 511, then 512. A power of two such as 256 is returned unchanged.
         */
        private static int nextPowerOfTwo(final int n) {
            int k = n;
            k = k - 1;
            k = k | (k >> 1);
            k = k | (k >> 2);
            k = k | (k >> 4);
            k = k | (k >> 8);
            k = k | (k >> 16);
            return k + 1;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected static final class HoneycombBitmapPool extends BitmapPool {
        protected static final class BitmapKey {
            int width, height;
            Bitmap.Config config;

            public BitmapKey(final int width, final int height, final Bitmap.Config config) {
                this.config = config;
                this.width = width;
                this.height = height;
            }

            @Override
            public final boolean equals(final Object o) {
                if ((o == null) || !(o instanceof BitmapKey)) {
                    return false;
                }
                final BitmapKey other = (BitmapKey) o;
                return (other.config == config) && (other.width == width) && (other.height == height);
            }

            @Override
            public final int hashCode() {
                // Combines the config ordinal, width and height with multiplier 31, consistent
                // with equals, which compares all three.
                return (((config.ordinal() + 1302) * 31 + width) * 31 + height);
            }
        }

        final Map<BitmapKey, Queue<Bitmap>> bitmapsByKey = new HashMap<BitmapKey, Queue<Bitmap>>();

        @Override
        public final synchronized Bitmap obtain(final int w, final int h, final Bitmap.Config config) throws OutOfMemoryError {
            Bitmap bmp;
            final BitmapKey key = new BitmapKey(w, h, config);
            final Queue<Bitmap> bitmaps = bitmapsByKey.get(key);
            // Only an exact width, height and config match is reused. Any other size always gets a
            // new bitmap.
            if ((bitmaps != null) && !bitmaps.isEmpty()) {
                bmp = bitmaps.poll();
            } else {
                try {
                    bmp = Bitmap.createBitmap(w, h, config);
                    return bmp;
                } catch (OutOfMemoryError oome) {
                    clear();
                }

                // Retry once after dropping the pooled bitmaps
                System.gc();
                bmp = Bitmap.createBitmap(w, h, config);
            }
            return bmp;
        }

        @Override
        public final synchronized void release(final Bitmap bmp) {
            final BitmapKey key = new BitmapKey(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
            final Queue<Bitmap> bitmaps = bitmapsByKey.get(key);
            if (bitmaps != null) {
                bitmaps.offer(bmp);
            } else {
                bitmapsByKey.put(key, new LinkedList<Bitmap>() {
                    {
                        offer(bmp);
                    }
                });
            }
        }

        @Override
        public final synchronized void clear() {
            bitmapsByKey.clear();
        }
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
    protected static final class LegacyBitmapPool extends BitmapPool {

        @Override
        public final Bitmap obtain(final int w, final int h, final Bitmap.Config config) throws OutOfMemoryError {
            return Bitmap.createBitmap(w, h, config);
        }

        @Override
        public final void release(final Bitmap bitmap) {
            // The bitmap is recycled, so callers must not touch it after release.
            bitmap.recycle();
        }

        /**
         * Nothing is pooled, so there is nothing to drop. This is also why this class needs no
         * synchronization.
         */
        @Override
        public final void clear() {
        }
    }
}
