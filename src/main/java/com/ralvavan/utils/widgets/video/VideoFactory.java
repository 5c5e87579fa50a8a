package com.ralvavan.utils.widgets.video;

import android.content.Context;
import android.os.Build;

/**
 * Gives the video view fitting the device.
 */
public final class VideoFactory {

    /**
     * Holds static methods only.
     */
    private VideoFactory() {
    }

    /**
     * @return a video view drawn in a TextureView (it can be moved, scaled and faded like any view) from Android 4.0,
     *         else a VideoView
     */
    public static InterfaceVideo getInterfaceVideo(Context context) {
        // TextureView exists from API level 14. Older devices get the VideoView behind the same
        // interface.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return new VideoTextureViewImpl(context);
        }
        return getAndroidVideoView(context);
    }

    /**
     * @return a video view based on the Android VideoView
     */
    public static InterfaceVideo getAndroidVideoView(Context context) {
        return new VideoViewImpl(context);
    }
}
