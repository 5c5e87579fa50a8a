package com.ralvavan.utils.share;

import android.net.Uri;

/**
 * Shares a message, with an optional image, through a sharing service.
 */
public interface IShare {

    /**
     * Told of the end of a share.
     */
    public interface IShareCallback {
    }

    void post(CharSequence message, CharSequence subject, String pathImageToShare, Uri uri, IShareCallback shareCallback);
}
