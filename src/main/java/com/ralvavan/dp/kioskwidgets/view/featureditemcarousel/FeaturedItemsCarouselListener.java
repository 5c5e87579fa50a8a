package com.ralvavan.dp.kioskwidgets.view.featureditemcarousel;

import com.ralvavan.dp.connection.model.FeaturedItem;

/**
 * Informed when a featured item of the carousel is selected
 */
public interface FeaturedItemsCarouselListener {
    /**
     * isVideo tells whether the selected item is a video.
     */
    void onFeaturedItemsSelected(FeaturedItemsCarouselCellView view, FeaturedItem item, boolean isVideo);
}
