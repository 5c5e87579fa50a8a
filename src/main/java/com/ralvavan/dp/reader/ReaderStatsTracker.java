/*
 * Turns reader events into calls on a StatsController: page and sub-page changes, web links,
 * actions, full-screen images and slideshows, guided-reading steps and media playback time. One
 * tracker exists at a time, created by getInstance and dropped by release. Its constructor
 * registers the document's stat settings under statsKey and adds the tracker to the reader's
 * EventDispatcher and to DispatchListenersManager. release removes it from both and releases the
 * controller. Playback time is measured by two visitor objects: starting a media element stores
 * its position by element id in mediaPositions, and pausing or stopping it reports the difference
 * from that stored position.
 */
package com.ralvavan.dp.reader;

import android.annotation.SuppressLint;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.ActionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.layoutelements.image.LEImageListener;
import com.ralvavan.dp.reader.layoutelements.imagescollection.ImagesCollectionListener;
import com.ralvavan.dp.reader.layoutelements.listeners.SoundListener;
import com.ralvavan.dp.reader.layoutelements.listeners.VideoListener;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.events.DispatchListenersManager;

public final class ReaderStatsTracker implements ReadingMotionListener, com.ralvavan.dp.reader.engine.EventDispatcher.GoToPageListener, com.ralvavan.dp.reader.engine.EventDispatcher.GoToWebListener, LayoutElementMedia.MediaListener, ActionListener, LEImageListener, ImagesCollectionListener, LESubLayout.SubLayoutElementListener
{
    /**
     * Joins the sound and video callbacks, so one visitor object can be handed to any media
     * element's onEvent, whether the element is a sound or a video.
     */
    public static interface StatsListenerSet extends SoundListener, VideoListener
    {

    }

    private static ReaderStatsTracker sInstance;
    private com.ralvavan.stats.StatsController statsController;
    private com.ralvavan.dp.reader.engine.ReaderView readerView;
    private com.ralvavan.dp.reader.engine.EventDispatcher globalListener;
    private com.ralvavan.dp.reader.model.AVEDocument document;
    private String statsKey;
    private ReaderStatsTracker.StatsListenerSet mediaPositionTracker;
    private ReaderStatsTracker.StatsListenerSet mediaWatchTracker;
    /**
     * Maps a media element id to its playback position at its last start. Each start overwrites
     * the entry and nothing removes entries, so a pause or stop always measures from the most
     * recent start.
     */
    @SuppressLint({ "UseSparseArrays" }) private java.util.HashMap<Integer, Integer> mediaPositions;

    private ReaderStatsTracker(com.ralvavan.dp.reader.engine.ReaderView readerView, com.ralvavan.dp.reader.model.AVEDocument document, String statsKey)
    {
        this.statsKey = null;
        globalListener = null;
        // Remembers the playback position of a media element
        mediaPositionTracker = new ReaderStatsTracker.StatsListenerSet() {
            
            // The intersection bound gives access to both the element id and its current playback
            // position. LESound and LEVideo both meet the bound, since both are passed in here.
            private <T extends LayoutElementMedia<?> & com.ralvavan.utils.media.MediaControllerView.MediaPlayerViewListener> void storePosition(T media)
            {
                mediaPositions.put(media.getId(), Integer.valueOf(media
                        .getMediaCurrentPosition()));
            }

            @Override
            public final void onSound(com.ralvavan.dp.reader.layoutelements.sound.LESound sound)
            {
                storePosition(sound);
            }

            @Override
            public final void onVideo(com.ralvavan.dp.reader.layoutelements.video.LEVideo video)
            {
                storePosition(video);
            }
            
        };
        // Reports the time played since the remembered position
        mediaWatchTracker = new ReaderStatsTracker.StatsListenerSet() {
            
            private <T extends LayoutElementMedia<?> & com.ralvavan.utils.media.MediaControllerView.MediaPlayerViewListener> int elapsedSinceStored(T media)
            {
                int id = media.getId();
                // An id with no stored start gives 0. Otherwise the stored position is subtracted
                // from the current one: a start at 12000 and a pause at 15000 give 3000.
                int elapsed = mediaPositions.containsKey(Integer.valueOf(id)) ?
                        media.getMediaCurrentPosition()
                        - mediaPositions.get(Integer.valueOf(id)).intValue() : 0;
                return elapsed;
            }
            
            @Override
            public final void onSound(com.ralvavan.dp.reader.layoutelements.sound.LESound sound)
            {
                int elapsed = elapsedSinceStored(sound);
                // Zero or negative time is not reported. That covers a pause with no recorded
                // start, and a position that moved back after a seek.
                if (elapsed > 0)
                {
                    // The ratio uses the element's on-page width and height. Because of the double
                    // cast, a zero height gives Infinity or NaN instead of throwing.
                    statsController.listenPodcast(String.valueOf(sound.getId()), elapsed,
                            sound.getWidth() / (double) sound.getHeight(), sound
                                    .getLayoutElementDescription().getStatTag());
                }
            }

            @Override
            public final void onVideo(com.ralvavan.dp.reader.layoutelements.video.LEVideo video)
            {
                int elapsed = elapsedSinceStored(video);
                if (elapsed > 0)
                {
                    double ratio;
                    // The ratio comes from the video's real dimensions, so 1920 by 1080 gives
                    // about 1.78. When the height is not known yet, the ratio is 0.
                    if (video.getReelVideoHeight() > 0)
                    {
                        ratio = video.getReelVideoWidth() / (double) video.getReelVideoHeight();
                    }
                    else
                    {
                        ratio = 0;
                    }
                    statsController.watchVideo(String.valueOf(video.getId()), elapsed, ratio,
                            video.getLayoutElementDescription().getStatTag());
                }
            }

        };
        mediaPositions = new java.util.HashMap<Integer, Integer>();
        this.readerView = readerView;
        this.document = document;
        this.statsKey = statsKey;
        // The controller is looked up through the reader view's Android context, so readerView
        // must not be null.
        statsController = com.ralvavan.stats.StatsController.getInstance(this.readerView
                .getContext());
        // Null settings entries are skipped. Every other entry is registered with the controller
        // under the same statsKey.
        for (com.ralvavan.dp.reader.model.stats.StatSettings settings : document
                .getStatsSettings())
        {
            if (settings != null)
            {
                statsController.register(statsKey, settings);
            }
        }
        if (statsController != null)
        {
            // Dispatcher registrations happen only when the reader view has a global listener. The
            // DispatchListenersManager registrations below happen either way.
            globalListener = this.readerView.getGlobalListener();
            if (globalListener != null)
            {
                globalListener.addGoToPageListener(this);
                globalListener.goToPageListeners.add(this);
                globalListener.listenerList.add(com.ralvavan.dp.reader.engine.EventDispatcher.GoToWebListener.class, this);
                globalListener.actionListeners.add(this);            
            }
            DispatchListenersManager.getInstance().addListener(LEImageListener.class, this);
            DispatchListenersManager.getInstance().addListener(ImagesCollectionListener.class, this);
            DispatchListenersManager.getInstance().addListener(ReadingMotionListener.class, this);
            DispatchListenersManager.getInstance().addListener(ActionListener.class, this);
        }
    }

    /**
     * Only the first call's arguments take effect. Later calls return the same tracker, whatever
     * reader or document they pass, until release clears it.
     */
    public static ReaderStatsTracker getInstance(com.ralvavan.dp.reader.engine.ReaderView readerView,
            com.ralvavan.dp.reader.model.AVEDocument document, String statsKey)
    {
        if (sInstance == null)
        {
            sInstance = new ReaderStatsTracker(readerView, document, statsKey);
        }
        return sInstance;
    }

    /**
     * When no tracker exists, this only releases the StatsController singleton.
     */
    public static void release()
    {
        if (sInstance != null)
        {
            // The released tracker leaves the dispatchers it was added to in its constructor.
            if (sInstance.globalListener != null)
            {
                sInstance.globalListener.listenerList.remove(com.ralvavan.dp.reader.engine.EventDispatcher.GoToPageListener.class, sInstance);
                sInstance.globalListener.goToPageListeners.remove(sInstance);
                sInstance.globalListener.listenerList.remove(com.ralvavan.dp.reader.engine.EventDispatcher.GoToWebListener.class, sInstance);
                sInstance.globalListener.actionListeners.remove(sInstance);
            }
            DispatchListenersManager.getInstance().removeListener(LEImageListener.class, sInstance);
            DispatchListenersManager.getInstance().removeListener(ImagesCollectionListener.class, sInstance);
            DispatchListenersManager.getInstance().removeListener(ReadingMotionListener.class, sInstance);
            DispatchListenersManager.getInstance().removeListener(ActionListener.class, sInstance);
        }
        sInstance = null;
        com.ralvavan.stats.StatsController.releaseInstance();
    }

    /**
     * Each state change visits the media: start runs the position recorder, and pause or stop the
     * reporter that measures elapsed time.
     */
    @Override
    public final void onMediaStarted(com.ralvavan.dp.reader.layoutelements.LayoutElementMedia<?> layoutElement)
    {
        layoutElement.onEvent(mediaPositionTracker);
    }

    @Override
    public final void onMediaPaused(com.ralvavan.dp.reader.layoutelements.LayoutElementMedia<?> layoutElement)
    {
        layoutElement.onEvent(mediaWatchTracker);
    }

    @Override
    public final void onMediaStopped(com.ralvavan.dp.reader.layoutelements.LayoutElementMedia<?> layoutElement)
    {
        layoutElement.onEvent(mediaWatchTracker);
    }

    @Override
    public final void onGoToWeb(com.ralvavan.dp.reader.model.actions.AveActionGoToWeb action)
    {
        // The link's URL and stat tag are forwarded unchanged.
        statsController.selectLink(action.getUrl(), action.getStatTag());
    }

    @Override
    public final void onGoToPageInArticle(com.ralvavan.dp.reader.engine.navigation.LayoutContainer layoutContainer, int articleIndex, int pageIndex)
    {
        String statValue;
        com.ralvavan.dp.reader.model.Page pageModel = layoutContainer.getPageModel();
        
        // For PDF documents, the value is the first entry of the page model's split page index
        // plus one, so "4" gives "5". If the split gives nothing, it falls back to the article
        // number. Other documents get article-page-orientation, one-based: article 2, page 0 in a
        // horizontal layout gives "3-1-h".
        if (document.getDocumentType() == com.ralvavan.dp.reader.model.Constants.AVEDocumentType.AVEDocumentTypePdf)
        {
            java.util.List pdfPageIndexes = com.ralvavan.dp.reader.model.SpreadHelper.splitString(pageModel.getPageIndex());
            statValue = pdfPageIndexes.size() > 0 ? 
                    new StringBuilder().append(new Integer((String) pdfPageIndexes.get(0)).intValue() + 1).toString()
                    : new StringBuilder().append(articleIndex + 1).toString();
        } 
        else
        {
            statValue = new StringBuilder().append(articleIndex + 1 ).append("-").append( pageIndex + 1 ).append( "-" ).append(
                            ( document.getBestLayout( this.readerView.getContext() ).getOrientation() ==  com.ralvavan.dp.reader.model.LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL ) ? "h" : "v" ).toString();
        }
        // The article title is read at articleIndex, so the index must be valid for the document's
        // article list.
        statsController.isAtPage(statValue, layoutContainer.getPageModel().getStatTag(),
                document.getArticles()
                        .get(articleIndex).getTitle());
    }

    @Override
    public final void bindCollection(com.ralvavan.dp.reader.layoutelements.imagescollection.LEImagesCollection collection)
    {
        // Binding an images collection is counted as a full-screen slideshow, tagged with the
        // collection's stat tag.
        statsController.triggerAction(com.ralvavan.stats.StatEventType.SLIDESHOWFULLSCREEN, collection
                .getLayoutElementDescription().getStatTag());
    }

    @Override
    public final void onImageReady(com.ralvavan.dp.reader.layoutelements.image.LEImage layoutElement)
    {
        // An image becoming ready is counted as a full-screen image view.
        statsController.triggerAction(com.ralvavan.stats.StatEventType.IMAGEFULLSCREEN, layoutElement
                .getLayoutElementDescription().getStatTag());
    }

    @Override
    public final void onReadingMotionChanged(com.ralvavan.dp.reader.model.ReadingMotion model)
    {
        // A null motion, or one without a description, reports nothing.
        if (model != null && model.getReadingMotionDescription() != null)
        {
            statsController.triggerAction(com.ralvavan.stats.StatEventType.GUIDEDREADING, model
                    .getReadingMotionDescription().getStatTag());
        }
    }

    @Override
    public final void onAction( View view, com.ralvavan.dp.reader.model.actions.AveActionDescription actionDescription )
    {
        statsController.triggerAction(com.ralvavan.stats.StatEventType.ACTION, actionDescription.getStatTag());
    }
    @Override
    public final void onActions( View view, java.util.List<com.ralvavan.dp.reader.model.actions.AveActionDescription> actionDescriptions ) { }

    @Override
    public final void trackSubPage(com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout subLayout)
    {
        // The sub-page is identified only by the stat tag of the sub-layout's current page model.
        statsController.isAtSubPage(subLayout.getCurrentLayoutContainer().getPageModel().getStatTag());
    }

}
