/*
 * Vertical widget holding a ViewPager of featured item cells, an optional dot indicator under it,
 * and an auto scroll loop. Whenever a page settles, setInitCell marks only that item visible,
 * which makes cells start or stop video, and either pauses scrolling for a video item or arms a
 * one-shot Timer for any other item. Timer ticks are posted back to the UI thread to advance the
 * page, wrapping to the first, and the end of a video advances it too. Dragging cancels the timer,
 * and detaching from the window stops it.
 */
package com.ralvavan.dp.kioskwidgets.view.featureditemcarousel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvavan.dp.connection.model.FeaturedItem;
import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.widgets.pagedview.PageIndicator;
import com.ralvavan.utils.widgets.video.InterfaceVideo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class FeaturedItemsCarouselView extends LinearLayout implements ViewPager.OnPageChangeListener, FeaturedItemsCarouselVideoListener {

    private FeaturedItemsCarouselAdapter<FeaturedItem> adapter;

    private CopyOnWriteArrayList<FeaturedItemsCarouselListener> carouselListeners;

    private Timer autoScrollTimer;
    private ViewPager viewPager;
    private LinearLayout indicatorContainer;

    private PageIndicator pageIndicator;

    private List<FeaturedItem> featuredItems;

    private Drawable dotDrawable;

    /**
     * Also used as the delay before the current cell is activated after a data change.
     */
    private int autoScrollDelay;

    private boolean autoScrollEnabled;
    private Drawable defaultImageDrawable;

    public FeaturedItemsCarouselView(Context context) {
        super(context);
        // Defaults: auto scroll on, 5000 ms delay, no indicator drawable and no default image.
        init(true, 5000, null, null);
    }

    public FeaturedItemsCarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public FeaturedItemsCarouselView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    public FeaturedItemsCarouselView(Context context, boolean isAnimated, int carouselTimerDelay, int pagerIndicatorResourceId, Drawable defaultImageResource) {
        super(context);
        // The resource id is resolved to a Drawable here, so both constructors end in the same
        // init.
        init(isAnimated, carouselTimerDelay, context.getResources().getDrawable(pagerIndicatorResourceId), defaultImageResource);
    }

    public FeaturedItemsCarouselView(Context context, boolean isAnimated, int carouselTimerDelay, Drawable pagerIndicatorResource, Drawable defaultImageResource) {
        super(context);
        init(isAnimated, carouselTimerDelay, pagerIndicatorResource, defaultImageResource);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Attributes left unset fall back to animated, 5000 ms, and no indicator or default image.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.carousel_layout, 0, 0);

        boolean isAnimated = a.getBoolean(R.styleable.carousel_layout_is_animated, true);
        int carouselTimerDelay = a.getInt(R.styleable.carousel_layout_autoscroll_delay, 5000);
        Drawable pagerIndicatorResource = a.getDrawable(R.styleable.carousel_layout_pager_indicator_resource);
        Drawable defaultImageResource = a.getDrawable(R.styleable.carousel_layout_default_image_resource);

        a.recycle();

        init(isAnimated, carouselTimerDelay, pagerIndicatorResource, defaultImageResource);
    }

    private void init(boolean isAnimated, int carouselTimerDelay, Drawable pagerIndicatorResource, Drawable defaultImageResource) {
        carouselListeners = new CopyOnWriteArrayList<FeaturedItemsCarouselListener>();

        featuredItems = new ArrayList<FeaturedItem>();

        // A zero or negative delay falls back to 5000 ms.
        if (carouselTimerDelay > 0) {
            autoScrollDelay = carouselTimerDelay;
        } else {
            autoScrollDelay = 5000;
        }

        dotDrawable = pagerIndicatorResource;
        autoScrollEnabled = isAnimated;
        this.defaultImageDrawable = defaultImageResource;

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        // The adapter gets featuredItems, the list that setFeaturedItems clears and refills in
        // place, and is then told of changes rather than replaced.
        adapter = new FeaturedItemsCarouselAdapter<FeaturedItem>(getContext(), featuredItems, FeaturedItemsCarouselCellView.class, defaultImageDrawable);
        adapter.setVideoListener(this);

        viewPager = new ViewPager(getContext());
        // Zero height with weight 1 lets the pager take all the height the indicator row leaves.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        params.weight = 1f;
        viewPager.setLayoutParams(params);
        viewPager.setFadingEdgeLength(Pixels.convertDipsToPixels(getContext(), 4));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        viewPager.setAdapter(adapter);
        viewPager.setVisibility(View.VISIBLE);
        viewPager.setOnPageChangeListener(this);

        indicatorContainer = new LinearLayout(getContext());
        LayoutParams indicatorContainerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        indicatorContainer.setLayoutParams(indicatorContainerLayoutParams);

        pageIndicator = new PageIndicator(getContext());
        pageIndicator.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pageIndicator.setDotDrawable(dotDrawable);

        indicatorContainer.addView(pageIndicator);

        this.addView(viewPager);
        int paddingPixels = Pixels.convertDipsToPixels(getContext(), 3);
        // Screens whose smallest width is at least 650 dp get 10 dp of bottom padding instead of 3
        // dp.
        if (DeviceUtils.getSmallestScreenWithDP(getContext()) >= 650) {
            paddingPixels = Pixels.convertDipsToPixels(getContext(), 10);
        }
        // The indicator row is added only when a dot drawable exists; without one it is never
        // attached, though its visibility is still toggled later.
        if (dotDrawable != null) {
            viewPager.setPadding(0, 0, 0, paddingPixels);
            this.addView(indicatorContainer);

        }

        indicatorContainer.setVisibility(View.INVISIBLE);

        // Starts with one null placeholder page, so the pager is never empty.
        setFeaturedItems(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoScroll();
        super.onDetachedFromWindow();
    }

    /*
     * Public methods
     */

    public void setFeaturedItems(List<FeaturedItem> featuredItemList) {

        featuredItems.clear();

        // Null or empty input leaves a single null item, which shows one page with no content; the
        // indicator appears only for two or more items.
        if (featuredItemList != null && featuredItemList.size() != 0) {
            featuredItems.addAll(featuredItemList);
        } else {
            featuredItems.add(null);
        }

        if (featuredItems.size() > 1) {
            indicatorContainer.setVisibility(View.VISIBLE);
            pageIndicator.setDotCount(featuredItems.size());
            pageIndicator.setActiveDot(viewPager.getCurrentItem());
        } else {
            indicatorContainer.setVisibility(View.INVISIBLE);
        }
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
        // Activation of the current cell is deferred by autoScrollDelay on the calling thread's
        // looper, so with the default the first page is marked visible about 5000 ms after new
        // data.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                setInitCell(viewPager.getCurrentItem());
            }
        }, autoScrollDelay);
    }

    public void addCarouselListener(FeaturedItemsCarouselListener carouselListener) {
        // Duplicates are ignored, and the adapter is handed the whole updated list after each
        // change.
        if (!carouselListeners.contains(carouselListener)) {
            carouselListeners.add(carouselListener);
            adapter.setCarouselListeners(carouselListeners);
        }
    }

    public void removeCarouselListener(FeaturedItemsCarouselListener carouselListener) {
        if (carouselListeners.contains(carouselListener)) {
            carouselListeners.remove(carouselListener);
            adapter.setCarouselListeners(carouselListeners);
        }
    }

    /**
     * Marks the current page visible again and re-arms scrolling, the counterpart of
     * stopFeaturedItem.
     */
    public void startFeaturedItem() {
        if (this.featuredItems.size() > 0) {
            this.setInitCell(this.viewPager.getCurrentItem());
        }
    }

    public void stopFeaturedItem() {
        if (this.featuredItems.size() > 0) {
            this.stopAutoScroll();
            // Hiding every item makes visible cells stop their videos through their item
            // listeners.
            for (FeaturedItem featuredItem : this.featuredItems) {
                if (featuredItem != null && featuredItem.isVisible()) {
                    featuredItem.setIsVisible(false);
                }
            }
        }
    }

    public void changeFeaturedItem() {
        // A single delayed advance on the calling thread's looper, separate from the auto scroll
        // Timer.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                scrollToNextPage();
            }
        }, this.autoScrollDelay);
    }

    /*
     * Protected and private methods
     */

    // Initialization of the carousel cell selection
    // Start video
    private void setInitCell(int page) {
        if (featuredItems.size() > 0) {
            // A page beyond the list or a null placeholder leaves the timer and item visibility
            // untouched.
            FeaturedItem fic = null;
            if (featuredItems.size() > page) {
                fic = featuredItems.get(page);
            }

            if (fic != null) {
                // Video pages pause the timer; videoEndPlaying advances the page when the video
                // finishes.
                if (fic.getMediaType() == FeaturedItem.FeaturedItemMediaType.video) {
                    stopAutoScroll();
                }
                else if (autoScrollEnabled) {
                    stopAutoScroll();
                    // Lance le timer pour le scroll.
                    autoScrollTimer = new Timer();
                    CustomTimerTask timerTask = new CustomTimerTask();
                    autoScrollTimer.schedule(timerTask, autoScrollDelay);
                }

                // Leaves exactly the chosen page visible, and changes an item's flag only when it
                // differs, so cells are not told twice.
                for (int i = 0; i < featuredItems.size(); i++) {
                    FeaturedItem item = featuredItems.get(i);

                    if (item != null) {
                        if (i == page && !item.isVisible()) {
                            item.setIsVisible(true);
                        } else if (item.isVisible()) {
                            item.setIsVisible(false);
                        }
                    }
                }
            }
        }
    }

    private void stopAutoScroll() {
        // A timer is only created when auto scroll is enabled, so there is nothing to cancel
        // otherwise.
        if (autoScrollEnabled && autoScrollTimer != null) {
            autoScrollTimer.cancel();
            autoScrollTimer = null;
        }
    }

    private void scrollToNextPage() {
        if (featuredItems == null || featuredItems.size() <= 1) {
            return;
        }
        // Wraps to the first page after the last, so with 3 items page 2 goes back to 0.
        if (viewPager.getCurrentItem() < featuredItems.size() - 1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        } else {
            viewPager.setCurrentItem(0, true);
        }
    }

    /**
     * Timer tasks run on the Timer's own thread; the Handler is bound to the looper of the thread
     * that creates the task, normally the UI thread through setInitCell, so the page change
     * happens there.
     */
    private class CustomTimerTask extends TimerTask {

        private Handler handler = new Handler();

        @Override
        public void run() {
            handler.post(new Runnable() {

                public void run() {
                    scrollToNextPage();
                }
            });
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        // Dragging cancels the timer; idle activates whatever page settled, which also re-arms the
        // timer after each automatic advance.
        if (arg0 == ViewPager.SCROLL_STATE_DRAGGING) {
            stopAutoScroll();
        } else if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
            setInitCell(viewPager.getCurrentItem());
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        pageIndicator.setActiveDot(arg0);
    }

    @Override
    public void videoEndPlaying(View cell, InterfaceVideo video) {
        // With auto scroll off, the carousel stays on the video page after playback ends.
        if (autoScrollEnabled) {
            scrollToNextPage();
        }
    }

    @Override
    public void videoStartPlaying(View cell, InterfaceVideo video) {
    }
}
