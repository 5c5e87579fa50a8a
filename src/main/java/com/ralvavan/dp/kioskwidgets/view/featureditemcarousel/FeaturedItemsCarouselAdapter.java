/*
 * Feeds the carousel's ViewPager with cells built by the generic pager adapter base, then fits
 * each new cell to the page and gives it the shared default image and the current listeners.
 * Listeners reach only the cells created after they are set, so setCarouselListeners signals a
 * data change once it has stored them.
 */
package com.ralvavan.dp.kioskwidgets.view.featureditemcarousel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralvavan.utils.widgets.viewpager.GenPagerAdapter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FeaturedItemsCarouselAdapter<FeaturedItem> extends GenPagerAdapter<FeaturedItem> {

    private FeaturedItemsCarouselVideoListener videoListener;
    /**
     * Stays null until setCarouselListeners is first called, so instantiateItem skips passing
     * listeners while it is null.
     */
    private CopyOnWriteArrayList<FeaturedItemsCarouselListener> carouselListeners;
    private Drawable defaultImageDrawable;

    public FeaturedItemsCarouselAdapter(Context context, List<FeaturedItem> views, Class<?> view, Drawable defaultImageDrawable) {
        super(context, views, view);
        this.defaultImageDrawable = defaultImageDrawable;
    }

    public void setVideoListener(FeaturedItemsCarouselVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void setCarouselListeners(List<FeaturedItemsCarouselListener> carouselListeners) {
        if (this.carouselListeners == null) {
            this.carouselListeners = new CopyOnWriteArrayList<>();
        }
        // Clearing before addAll replaces the contents, so a listener removed from the caller's
        // list stops reaching cells created from now on.
        this.carouselListeners.clear();
        this.carouselListeners.addAll(carouselListeners);
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ViewPager.LayoutParams params = new ViewPager.LayoutParams();
        params.width = ViewPager.LayoutParams.MATCH_PARENT;
        params.height = ViewPager.LayoutParams.MATCH_PARENT;

        // The cast holds because the carousel view builds this adapter with
        // FeaturedItemsCarouselCellView as the view class.
        FeaturedItemsCarouselCellView carouselCellView = (FeaturedItemsCarouselCellView) super.instantiateItem(container, position);

        carouselCellView.setDefaultImageResource(defaultImageDrawable);
        carouselCellView.setLayoutParams(params);

        if (carouselListeners != null) {
            carouselCellView.setCarouselListener(carouselListeners);
        }

        if (videoListener != null) {
            carouselCellView.setVideoListener(videoListener);
        }
        return carouselCellView;
    }
}
