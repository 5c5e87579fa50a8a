package com.ralvavan.dp.reader.layoutelements.cameracapture;

import com.ralvavan.dp.reader.model.actions.AveActionPhotoCapture;

/**
 * Receives photo capture actions raised from content.
 */
public interface PhotoCaptureListener
{
    /**
     * Handles a photo capture action.
     * 
     * @param aActionPhotoCapture
     *            the photo capture action.
     */
    void handlePhotoCapture(AveActionPhotoCapture aActionPhotoCapture);
}
