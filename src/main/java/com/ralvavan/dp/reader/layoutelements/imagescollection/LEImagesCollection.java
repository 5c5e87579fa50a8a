/*
 * Shows an ordered list of image descriptions as a slideshow in a PagerDiaporama fed by an
 * ImagesCollectionAdapter, with a translucent dot-indicator bar pinned to the bottom. contentIndex
 * is the shared current position: applyVisibility restores it from LayoutElementStore, onLoad,
 * prepareContent and onRelease load pages around it, isAtIndex updates it when the pager reports a
 * page, and persistHiddenState saves it. An automatic slideshow posts slideshowRunnable on a
 * handler, and isAtIndex schedules the next step after each page until the looping rules stop it.
 * Explicit index requests fade to the target, or wait while the scroller is still moving.
 */
package com.ralvavan.dp.reader.layoutelements.imagescollection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.engine.navigation.PageIndexListener;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.engine.navigation.PagerDiaporama;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementStore;
import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageCollectionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.widget.pager.navigation.DelegatingGestureHandler;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.widgets.pagedview.PageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Image collection layout element a slideshow of ordered image.
 * 
 */
public class LEImagesCollection extends LayoutElement<LEImageCollectionDescription> implements PagerDiaporama.FadeEndListener, PageIndexListener {
    
    private int contentIndex = 0;
    /**
     * Index the pages were last loaded around; prepareContent reloads the pager only when
     * contentIndex has moved away from it.
     */
    private int savedIndex = -1;

    /**
     * True from the start of a fade requested by onContentIndexSet until onFadeEnd; while the
     * pager also reports fading, new index requests are dropped.
     */
    private boolean fadeAnimating = false;
    
    /**
     * The same list instance is handed to the adapter in the constructor, so onLoad refills it in
     * place rather than replacing it.
     */
    private ArrayList<LEImageDescription> descriptions = new ArrayList<LEImageDescription>();
        
    
    private PagerDiaporama diaporama;
    private ImagesCollectionAdapter adapter;

    private LinearLayout pageIndicatorBar;
    private PageIndicator pageIndicator;

    /**
     * Used both as the height of the indicator bar and as the caption offset passed to the
     * adapter.
     */
    private int captionOffset = Pixels.convertPixelsToDips(getContext(), 30);

    private ImagesCollectionTouchHandler eventWellListener;

    private Handler slideshowHandler = SafeHandler.getInstance().createHandler();

    /**
     * Advances one image and wraps to 0 after the last; e.g. with 3 images and contentIndex 2, it
     * becomes 3, which is not below 3, so it resets to 0 and fades there. It does not schedule
     * itself again: scheduleSlideshow is called from isAtIndex once the pager reports the new
     * index.
     */
    private Runnable slideshowRunnable = new Runnable() {
        @Override
        public void run() {

            long duration = layoutElementDescription.getSlideshowTransitionMsDuration();

            // Fade effect
            if (layoutElementDescription.getSlideshowEffect() == LEImageCollectionDescription.SLIDESHOW_EFFECT_FADE && duration > 0) {

                contentIndex++;
                if (contentIndex >= descriptions.size()) {
                    contentIndex = 0;
                    diaporama.fadeToIndex(contentIndex, duration);
                } else {
                    diaporama.fadeToIndex(contentIndex, duration);
                }

            } else {

                contentIndex++;
                if (contentIndex >= descriptions.size()) {
                    // Wrapping to the first image always fades, even when the effect is not fade
                    // or the duration is 0.
                    contentIndex = 0;
                    diaporama.fadeToIndex(contentIndex, duration);
                } else {
                    if (duration > 0) {
                        diaporama.scrollToIndex(null, contentIndex, duration);
                    } else {
                        diaporama.setCurrentScreen(contentIndex);
                    }
                }

            }
        }
    };
    
    public LEImagesCollection(Context context) {
        super(context);
        // Images in the collection use the Ken Burns display mode.
        adapter = new ImagesCollectionAdapter(getContext(), descriptions, LEImage.DisplayMode.KEN_BURNS, false);

        diaporama = new PagerDiaporama(getContext(), AVEDocument.NavigationModeType.SCROLL);
        diaporama.setGestureState(DelegatingGestureHandler.GestureState.SETTLING);

        diaporama.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

        diaporama.setOrientation(LinearLayout.HORIZONTAL);
        diaporama.setAdapter(adapter, false);

        pageIndicatorBar = new LinearLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, captionOffset);
        params.gravity = Gravity.BOTTOM;
        pageIndicatorBar.setLayoutParams(params);
        pageIndicatorBar.setBackgroundColor(Color.argb(150, 50, 50, 50));

        pageIndicator = new PageIndicator(getContext());
        pageIndicator.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        pageIndicatorBar.addView(pageIndicator);
        
        // The bar is added after the pager, so in this FrameLayout it draws over the bottom of the
        // images.
        this.addView(diaporama);
        this.addView(pageIndicatorBar);

        eventWellListener = new ImagesCollectionTouchHandler(this);
        // The touch handler gets the pager's event well so it can pass gestures on to the pager.
        eventWellListener.pagerEventHandler = diaporama.getPagerLayoutEventWell();
    }
    
    public Pager getPager() {
        return diaporama;
    }

    /**
     * Reads the index stored for this element's ID, with the description's start index as default,
     * then lets a group value override it; e.g. with nothing stored and start index 2, the result
     * is 2 unless a group holds another value.
     */
    protected int getDPChangeContentIndex() {
        LayoutElementStore store = LayoutElementStore.getInstance();
        String id = layoutElementDescription.getID();
        int startIndex = layoutElementDescription.getStartIndex();
        List ids = new ArrayList();
        ids.add(id);
        int index = store.getValue("AFLayoutElementID_", ids, "change_content_index", Integer.valueOf(startIndex)).intValue();
        return LayoutElementStore.getInstance().getGroupInt(getLayoutElementDescription().getGroupsIDs(), "change_content_index", index);
    }

    @Override
    protected final boolean persistHiddenState() {
        super.persistHiddenState();
        final boolean persisted = super.persistHiddenState();
        // The current index is stored under the element's ID only when the hidden state was
        // persisted, so getDPChangeContentIndex can restore it later.
        if (persisted) {
            LayoutElementStore.getInstance().setLayoutElementValue(getLayoutElementDescription().getID(), "change_content_index", Integer.valueOf(contentIndex));
        }
        return persisted;
    }

    @Override
    public final void applyVisibility() {
        super.applyVisibility();
        // Runs after the base visibility is applied, so contentIndex holds the stored index before
        // onLoad or prepareContent uses it.
        contentIndex = getDPChangeContentIndex();
    }

    @Override
    public void onLoad() {
        // Records the index the pages are about to be loaded around.
        savedIndex = contentIndex;

        // Background color
        setBackgroundColor(getLayoutElementDescription().getBackgroundColor());

        

        adapter.deferLoading = getLayoutElementDescription().isSlideshowAutomatic();

        // Set page indicator visibility
        if (layoutElementDescription.isShowPageControl()) {
            pageIndicatorBar.setVisibility(VISIBLE);
        } else {
            pageIndicatorBar.setVisibility(GONE);
        }

        // Sets caption offset
        if (layoutElementDescription.hasCaptionShowed() && layoutElementDescription.isShowPageControl()) {
            // The caption offset is passed only when captions and the page control are both shown;
            // -1 is passed otherwise.
            adapter.captionOffset = captionOffset;
        } else {
            adapter.captionOffset = -1;
        }

        

        
        descriptions.clear();
        descriptions.addAll(layoutElementDescription.getLayoutElementsImageDescription());

        pageIndicator.setDotCount(descriptions.size());
        // The adapter is set again after the shared list is refilled; pages are then loaded around
        // contentIndex and the pager moves to it.
        diaporama.setAdapter(adapter, false);

        diaporama.setStartIndex(contentIndex);

        diaporama.loadPages();

        scrollToCurrentIndex();
    }

    @Override
    public final void prepareContent() {

        // Reloads only if contentIndex changed since the last load, for example after
        // applyVisibility restored a different stored index.
        if (savedIndex != contentIndex) {
            diaporama.releasePages();
            diaporama.setStartIndex(contentIndex);
            diaporama.loadPages();
            scrollToCurrentIndex();
        }
        diaporama.preparePages();
    }

    @Override
    public void onStartContent() {
        // The pages are started by onStart, when the container starts.
    }

    @Override
    public void onStart() {
        diaporama.startPages();
        // Called directly so the indicator, scroll actions and slideshow schedule run for the
        // first page; the listener is added afterwards for later page changes.
        isAtIndex(diaporama, contentIndex, null);
        diaporama.addPageChangeListener(this);
    }

    @Override
    public void onPause() {
        // Only the pending slideshow step is removed; the next isAtIndex call schedules it again.
        cancelSlideshow();
    }

    @Override
    public void onStop() {
        diaporama.stopPages();
        cancelSlideshow();
    }

    @Override
    public void onRelease() {
        // Reloading around the current index and recording it means a following prepareContent
        // with the same index skips another reload.
        savedIndex = contentIndex;
        diaporama.removePageChangeListener(this);
        diaporama.releasePages();
        diaporama.setStartIndex(contentIndex);
        diaporama.loadPages();
        scrollToCurrentIndex();
    }

    @Override
    public void onReset() {
        // Stops the slideshow, breaks the links held by the touch handler, resets each item view
        // in the pager and removes all child views; eventWellListener is null afterwards.
        cancelSlideshow();
        if (eventWellListener != null) {
            eventWellListener.pagerEventHandler = null;
            eventWellListener.layoutElement = null;
        }
        eventWellListener = null;
        for (int i = 0; i < diaporama.getChildCount(); i++) {
            View child = diaporama.getChildAt(i);
            if (child instanceof ImagesCollectionItem) {
                ((ImagesCollectionItem) child).reset();
            }
        }
        diaporama.removePageChangeListener(this);
        removeAllViews();
    }

    private void scrollToCurrentIndex() {
        diaporama.setCurrentScreen(contentIndex, false);
    }
    
    /**
     * Fades to the given index when the scroller is idle; otherwise the index is kept and applied on the next
     * {@link #isAtIndex(Pager, int, GestureListener)}.
     * 
     */
    @Override
    public final void onContentIndexSet(final int index) {

        // The work is posted, not done inline. A request during a running fade, for the current
        // index, or outside 0 to size minus 1 is ignored. If the scroller is still moving, the
        // index is kept as pending and isAtIndex replays it; otherwise the scroll is aborted and a
        // 500 ms fade starts with this element as the fade-end listener.
        SafeHandler.getInstance().post(new Runnable() {
            
            @Override
            public void run() {

                if (fadeAnimating && diaporama.fading) {
                    // A fade is already running: ignore the request.
                } else if (index != contentIndex) {
                    if (index >= 0 && index < descriptions.size()) {

                        if (!diaporama.getScroller().isFinished()) {
                            pendingIndex = index;
                            pendingIndexSet = true;
                        } else {

                            diaporama.getScroller().abortAnimation();

                            contentIndex = index;
                            fadeAnimating = true;
                            diaporama.setFadeAnimationChangeIndexListener(LEImagesCollection.this);
                            diaporama.fadeToIndex(contentIndex, 500);
                        }
                    }
                }
            }
        });
    }

    /**
     * Only the latest pending request is kept; a second one before the scroller stops overwrites
     * the first.
     */
    public int pendingIndex;
    public boolean pendingIndexSet;

    @Override
    public int getContentIndex() {
        return contentIndex;
    }

    public final void showPrevious() {
        // At index 0 this asks for -1, which is out of range and ignored, so there is no
        // wrap-around here or in showNext.
        onContentIndexSet(contentIndex - 1);
    }

    public final void showNext() {
        onContentIndexSet(contentIndex + 1);
    }

    /**
     * Launch the full screen
     */
    @Override
    public void launchFullscreen() {
        openFullScreen();
    }

    @Override
    public LayoutElementTouchListener<?> getEventWellListener() {
        return eventWellListener;
    }
    
    public final void openFullScreen() {

        // Nothing happens unless the description allows full screen. Listeners get this collection
        // before the activity starts with the description and current index, and the context must
        // be an Activity for the casts below.
        if (layoutElementDescription.isFullScreen()) {

            // Notify the images collection listeners
            DispatchListenersManager.getInstance().perform(new DispatchEvent(ImagesCollectionListener.class) {

                @Override
                public void dispatch(Object listener) {

                    ((ImagesCollectionListener) listener).bindCollection(LEImagesCollection.this);
                }
            });

            Intent intent = new Intent(getContext(), LEImagesCollectionFullScreenActivity.class);
            intent.putExtra("ExtraDescription", layoutElementDescription);
            intent.putExtra("ExtraDiaporamaIndex", contentIndex);
            ((Activity) getContext()).startActivityForResult(intent, LEImagesCollectionFullScreenActivity.REQUEST_CODE_LEIMAGESCOLLECTION);
            ((Activity) getContext()).overridePendingTransition(android.R.anim.fade_in, 0);
        }
    }

    @Override
    public void isAtIndex(Pager pager, int index, GestureListener e) {

        // Called when the pager reports a page: updates contentIndex and the active dot, then
        // dispatches the scroll-triggered actions of that image.
        contentIndex = index;
        pageIndicator.setActiveDot(index);

        if (getCurrentLEImageDescription() != null) {
            // Execute actions associated to scroll
            for (AveActionDescription action : getCurrentLEImageDescription().getAveActions(AveActionDescription.TriggerType.Scroll)) {
                dispatchAction(action);
            }
        }

        if (pendingIndexSet) {
            pendingIndexSet = false;
            onContentIndexSet(pendingIndex);
        }

        // loopedIndex is set after the start index is first reported, and endLoopDone when it is
        // reported again after that. With start 0, 3 images and looping off: 0, 1 and 2 each
        // schedule a step, and the wrap back to 0 sets endLoopDone, so nothing more is scheduled
        // and the slideshow stops on the start image.
        if(loopedIndex && index == getLayoutElementDescription().getStartIndex()){
            endLoopDone = true;
        }

        if (getLayoutElementDescription().isSlideshowLoop() || !loopedIndex || !endLoopDone) {
            scheduleSlideshow();
        }

        if(index == getLayoutElementDescription().getStartIndex()){
            loopedIndex = true;
        }

    }

    public boolean loopedIndex, endLoopDone;

    /**
     * Returns null when contentIndex is outside the list, including when the list is empty.
     */
    public LEImageDescription getCurrentLEImageDescription() {

        if (contentIndex >= 0 && contentIndex < descriptions.size())
            return descriptions.get(contentIndex);
        return null;
    }

    /**
     * Each call removes any pending step before posting, so at most one step is queued. Example:
     * image 3000 ms and transition 1000 ms gives 2750, not below 1000, so the delay stays 3000;
     * image 1000 ms and transition 1000 ms gives 750, below 1000, so the delay becomes 1250.
     */
    public final void scheduleSlideshow() {
        if (getLayoutElementDescription().isSlideshowAutomatic()) {

            long transitionDuration = getLayoutElementDescription().getSlideshowTransitionMsDuration();
            long duration = getLayoutElementDescription().getSlideshowImageMsDuration();

            // The transition duration takes precedence on the image duration. In this case, pad the
            // duration a little
            if (transitionDuration > 0 && (getLayoutElementDescription().getSlideshowImageMsDuration() - 250) < transitionDuration) {
                duration = transitionDuration + 250;
            }

            slideshowHandler.removeCallbacks(slideshowRunnable);
            slideshowHandler.postDelayed(slideshowRunnable, duration);

        }
    }

    public void cancelSlideshow() {
        slideshowHandler.removeCallbacks(slideshowRunnable);
    }

    @Override
    public void onFadeEnd() {
        // Clearing the flag lets onContentIndexSet accept new index requests again.
        diaporama.setFadeAnimationChangeIndexListener(null);
        fadeAnimating = false;
    }

    @Override
    protected synchronized void updateMemorySize() {
    }
}
