/*
 * Loads images and text from two sources: files found through a given class's class loader, and
 * Android resources by id. Decoded bitmaps can be scaled, either by a density factor or to exact
 * pixel sizes, and wrapped in drawables bound to the context's resources. The text readers copy a
 * stream into a string in 1024-char chunks until the end of the stream.
 */
package com.ralvavan.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ResourceUtils
{

    /**
     * Loads drawableName through resIdClass's class loader and scales both sides by
     * densityReference. Returns null when decoding produces no bitmap.
     */
    public static Drawable getDrawable(Context context, Class<?> resIdClass, String drawableName, float densityReference)
    {
        Drawable result = null;
        InputStream drawableStream = resIdClass.getClassLoader().getResourceAsStream(drawableName);
        Bitmap bitmap = BitmapFactory.decodeStream(drawableStream);

        if (bitmap == null)
        {
            return null;
        }
        // A factor of zero would produce a 0x0 bitmap, so it is treated as 1.0, which leaves the
        // size unchanged.
        if (densityReference == 0)
        {
            densityReference = 1.0f;
        }
        // Sizes are truncated to whole pixels: a 75x50 bitmap at 1.5 becomes 112x75, since 112.5
        // drops to 112.
        Bitmap scaledBitmap =
                BitmapUtils.createScaledBitmapNRecycle(bitmap, (int) (bitmap.getWidth() * densityReference),
                        (int) (bitmap.getHeight() * densityReference), true);
        result = new BitmapDrawable(context.getResources(), scaledBitmap);
        return result;
    }

    public static String loadRawResourceString(Resources res, int resourceId) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();

        InputStream inputStream = res.openRawResource(resourceId);
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        char[] inputBuffer = new char[1024];
        int charRead;
        while (true) {
            // read returns -1 only at the end of the stream. Any other count says how much of the
            // buffer is valid, so only that slice is appended.
            charRead = inputStreamReader.read(inputBuffer);
            if (charRead == -1) {
                break;
            }
            stringBuilder.append(inputBuffer, 0, charRead);
        }

        return stringBuilder.toString();
    }

    public static Bitmap getBitmap(Context context, Class<?> resIdClass, String imageDrawableName)
    {
        InputStream drawableStream = resIdClass.getClassLoader().getResourceAsStream(imageDrawableName);
        Bitmap bitmap = BitmapFactory.decodeStream(drawableStream);

        if (bitmap == null)
        {
            return null;
        }

        return bitmap;
    }

    /**
     * Returns null when the class loader finds no resource with that name.
     */
    public static InputStream getInputStream(Context context, Class<?> resIdClass, String fileName)
    {
        return resIdClass.getClassLoader().getResourceAsStream(fileName);
    }

    /**
     * Uses the same chunked read as loadRawResourceString, but the bytes come from the
     * class-loader stream and are decoded with the platform default charset.
     */
    public static String getStringContent(Context context, Class<?> resIdClass, String fileName) throws IOException
    {
        StringBuilder stringBuilder = new StringBuilder();
        InputStream inputStream = getInputStream(context, resIdClass, fileName);
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        char[] inputBuffer = new char[1024];
        int charRead;
        while ((charRead = inputStreamReader.read(inputBuffer)) != -1)
        {
            stringBuilder.append(inputBuffer, 0, charRead);
        }

        return stringBuilder.toString();
    }

    /**
     * Resize drawable
     */
    public static Drawable resizeImage(Context context, int resId, int newWidth, int newHeight) {
        Bitmap resizedBitmap = resizeBitmap(context, resId, newWidth, newHeight);
        return new BitmapDrawable(context.getResources(), resizedBitmap);
    }

    /**
     * resize bitmap
     */
    public static Bitmap resizeBitmap(Context context, int resId, int newWidth, int newHeight){
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Each axis is scaled on its own, so the aspect ratio is not kept: 200x100 to 50x50 gives
        // factors of 0.25 and 0.5.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        // create a matrix for the manipulation
        Matrix matrix = new Matrix();	
        // resize the bit map
        matrix.postScale(scaleWidth, scaleHeight);

        // createBitmap may return the source itself when the matrix changes nothing, which is why
        // identity is checked before recycling.
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, 
                matrix, true);
        // The source is recycled once a separate copy exists and must not be used after this call.
        if (resizedBitmap != bitmap) {
            bitmap.recycle();
        }

        return resizedBitmap;
    }
}
