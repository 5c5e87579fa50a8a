package com.ralvavan.dp.kioskwidgets.view.featureditemcarousel;

import android.view.View;

import com.ralvavan.utils.widgets.video.InterfaceVideo;

/**
 * Informed when a video of the carousel starts or ends playing
 */
public interface FeaturedItemsCarouselVideoListener {
    /**
     * Called when a video of the given view starts playing.
     */
    void videoStartPlaying(View view, InterfaceVideo video);

    /**
     * Called when a video of the given view stops playing.
     */
    void videoEndPlaying(View view, InterfaceVideo video);
}
