package com.ralvavan.utils.greendroid;

import android.graphics.Bitmap;

/**
 * Changes a bitmap once it is loaded (shadow...).
 */
public interface ImageProcessor {

    /**
     * @return the processed bitmap
     */
    Bitmap processImage(Bitmap bitmap);

    /**
     * @return an identifier of the process, so that a bitmap processed differently is cached under another key
     */
    String getProcessId();
}
