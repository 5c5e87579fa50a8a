package com.ralvavan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ralvavan.utils.crypto.InputStreamFactory;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers: decoding bounded in size, scaling, memory size and shadows.
 */
public class BitmapUtils
{

    /**
     * Power of two sample size so that the longest side of the decoded image is not larger than
     * maxSide; 1 when maxSide is not positive.
     */
    private static int computeSampleSize(int width, int height, int maxSide)
    {
        // Example: for 4000x3000 with maxSide 1024, the size goes 4000, 2000, 1000, so the sample
        // size is 4 and the image decodes as 1000x750.
        int sampleSize = 1;
        if (maxSide > 0)
        {
            // If the bounds pass failed, the sides are -1. The loop is then skipped and the sample
            // size is 1.
            int side = Math.max(width, height);
            while (side / sampleSize > maxSide)
            {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    /**
     * Decodes the file at path so that its longest side fits in maxSide.
     */
    public static Bitmap getOptimizedBitmap(String path, int maxSide)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, maxSide);
        options.inJustDecodeBounds = false;
        // Returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Decodes the given stream of the image at path (which may be encrypted, so the stream is read
     * and not the file) so that its longest side fits in maxSide. The stream is not closed.
     */
    public static Bitmap getOptimizedBitmap(String path, InputStream inputStream, int maxSide) throws IOException
    {
        if (inputStream == null)
            return null;
        // The whole stream is read into memory because it cannot be rewound for the second decode
        // pass.
        byte[] data = IOUtils.toByteArray(inputStream);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, maxSide);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Decodes the image at path, a file of the current document (decrypted when the document is
     * protected) or else an asset; null when it cannot be read.
     */
    public static Bitmap decodeDecryptBitmapFromFileOrAsset(Context context, String path)
    {
        InputStream inputStream = null;
        try
        {
            // An existing file goes through the factory, decrypted for a protected document. Any
            // other path is opened as an asset, and a missing asset ends in the catch.
            if (new File(path).exists())
                inputStream = InputStreamFactory.getInstance().createImageInputStream(path);
            else
                inputStream = context.getAssets().open(path);
            // decodeStream returns null for data that is not an image.
            return BitmapFactory.decodeStream(inputStream);
        }
        catch (IOException e)
        {
            return null;
        }
        finally
        {
            // closeQuietly accepts the null stream left by a failed open.
            IOUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Scales the bitmap and recycles the source when a new bitmap was created.
     */
    public static Bitmap createScaledBitmapNRecycle(Bitmap bitmap, int width, int height, boolean filter)
    {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, filter);
        // createScaledBitmap can return the source itself when the size is unchanged. Recycling it
        // then would destroy the result.
        if (scaled != bitmap)
            bitmap.recycle();
        return scaled;
    }

    public static int getBytesPerPixel(Config config)
    {
        if (config == Config.ARGB_8888)
            return 4;
        else if (config == Config.RGB_565)
            return 2;
        else if (config == Config.ARGB_4444)
            return 2;
        else if (config == Config.ALPHA_8)
            return 1;
        // Configs not listed above count as 4 bytes per pixel.
        return 4;
    }

    public static long getAllocationByteCount(Bitmap bitmap)
    {
        if (bitmap == null)
            return 0;
        // From KitKat, the allocation size can be larger than the pixels in use when a bitmap is
        // reused.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
            return bitmap.getAllocationByteCount();
        // The long cast keeps rows times height from overflowing int.
        return (long) bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * Copy of the bitmap with a blurred shadow of the given radius on its right and bottom sides.
     */
    public static Bitmap addShadow(Bitmap bitmap, int radius, int color)
    {
        // Margins of 0 on the left and top put the whole shadow on the right and bottom.
        return addAllAroundShadow(bitmap, new Rect(0, 0, radius, radius), color);
    }

    /**
     * Copy of the bitmap with a blurred shadow drawn in the given margins (left, top, right,
     * bottom) around it.
     */
    public static Bitmap addAllAroundShadow(Bitmap bitmap, Rect margins, int color)
    {
        if (bitmap == null)
            return null;
        int width = bitmap.getWidth() + margins.left + margins.right;
        int height = bitmap.getHeight() + margins.top + margins.bottom;
        // The result is always ARGB_8888, so the margins can stay transparent whatever the source
        // config is.
        Bitmap result = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        // The blur radius is the largest margin.
        int radius = Math.max(Math.max(margins.left, margins.right), Math.max(margins.top, margins.bottom));
        Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(color);
        // BlurMaskFilter takes only a positive radius, so zero margins draw a sharp rectangle.
        if (radius > 0)
            shadowPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        // The shadow is the image rectangle shifted towards the larger margins, then blurred.
        int dx = (margins.right - margins.left) / 2;
        int dy = (margins.bottom - margins.top) / 2;
        // For addShadow with radius 8, dx = dy = 4, so the shadow sits 4 px right of and below the
        // image.
        canvas.drawRect(margins.left + dx, margins.top + dy, margins.left + dx + bitmap.getWidth(),
                margins.top + dy + bitmap.getHeight(), shadowPaint);

        // The image is drawn last, over the shadow. The source bitmap is not recycled.
        canvas.drawBitmap(bitmap, margins.left, margins.top, null);
        return result;
    }
}
