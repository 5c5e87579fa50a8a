package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.listeners.LayoutElementListener;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionMediaGoTo;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LESoundDescription;
import com.ralvavan.utils.EventListenerList;

import java.util.EventListener;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * LayoutElement displaying a media (video or sound)
 *
 * @param <T> A description for a media.
 */
public abstract class LayoutElementMedia<T extends LESoundDescription> extends SyncLoadLayoutElement<T> implements MediaPlayer.OnCompletionListener, GenActionListener<Map<String, String>>,
        LayoutElementCallback {


    /**
     * handleGoTo sets this to true before play and false before pause.
     */
    public boolean allowedStart = true;

    public EventListenerList listeners = new EventListenerList(); // MediaListener's list.

    // Keep tracks of all the media playing
    // key : channelID
    // value : layoutElement
    private static Hashtable<Integer, LayoutElementCallback> callbacks = new Hashtable<Integer, LayoutElementCallback>();

    public LayoutElementMedia(Context context) {
        super(context);
    }

    /**
     * Call each MediaListener#onMediaStarted(LayoutElementMedia)
     */
    public final void notifyStarted() {
        // The getLayoutElementDescription calls in these loops have no effect.
        for (MediaListener listener : this.listeners.getListeners(MediaListener.class)) {
            getLayoutElementDescription();
            listener.onMediaStarted(this);
        }
    }

    /**
     * Call each MediaListener#onMediaPaused(LayoutElementMedia)
     */
    public final void notifyPaused() {
        for (MediaListener listener : this.listeners.getListeners(MediaListener.class)) {
            getLayoutElementDescription();
            listener.onMediaPaused(this);
        }
    }

    /**
     * Call each MediaListener#onMediaStopped(LayoutElementMedia)
     */
    public final void notifyStopped() {
        for (MediaListener listener : this.listeners.getListeners(MediaListener.class)) {
            getLayoutElementDescription();
            listener.onMediaStopped(this);
        }
    }

    /**
     * Sets whether the media is allowed to start.
     *
     * @param allowedStart Whether media start is allowed.
     */
    public void setAllowedStart(boolean allowedStart) {
        this.allowedStart = allowedStart;
    }

    /**
     * Register the main root view with a channelId. All views with the same
     * channelId are equivalent to one view.
     * <p/>
     * => if a new view is registered and has the same channelId => calls
     * "onStopPlayback()" on the previous view.
     */
    public static void register(int channelId, LayoutElementCallback callback) {
        if (channelId == -1)
            return;

        // the previous media must be must be stopped.
        if (callbacks.get(channelId) != null && callbacks.get(channelId) != callback) {
            // notify
            callbacks.get(channelId).onStopPlayback();
        }

        callbacks.put(channelId, callback);
    }

    /**
     * Remove the registered callback from a channelId if it has this channelId
     */
    public static void unregister(int channelId, LayoutElementCallback callback) {
        // Removes only the callback that owns the channel, so a later owner is not removed by an
        // old one.
        if ((channelId == -1) || (callbacks.get(channelId) == null) || (callbacks.get(channelId) != callback))
            return;

        callbacks.remove(channelId);
    }

    /**
     * Check if this callback is the same callback registered for this
     * channelId.
     */
    public static boolean isRegistered(int channelId, LayoutElementCallback callback) {
        if (channelId == -1 || callbacks.get(channelId) == null || callbacks.get(channelId) != callback)
            return false;

        return true;
    }

    /**
     * Handles an action to goto a position in the video and play it or
     * not...computed from the content
     */
    public void handleGoTo(AveActionMediaGoTo action) {
        // In all cases, go to new position :
        this.seekMedia(action.getTargetPosition());

        // if : action.setPlaying(true) ==> start playing == start effect!
        if (action.isPlaying()) {
            // start playing
            this.setAllowedStart(true);
            this.startMedia();
        } else {
            // else : action.setPlaying(false) ==> stop playing == stop effect!
            // stop playing
            this.setAllowedStart(false);
            pauseMedia();
        }
    }


    /**
     * Seeks the media to a position in milliseconds.
     */
    public void seekMedia(int position) {
        onPageSelected(position);
    }

    /**
     * Starts playing the media.
     */
    public void startMedia() {
        onHide();
    }

    /**
     * Pauses the media.
     */
    public void pauseMedia() {
        onShow();
    }

    /**
     * Plays the media again after a pause.
     */
    public void resumeMedia() {
        startMedia();
    }

    /**
     * Stops the media and frees its channel.
     */
    public void stopMedia() {
        onStopPlayback();
    }

    /**
     * Plays the media if it is paused, pauses it otherwise.
     */
    public void toggleMedia() {
        onTogglePlayback();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        // Looping media keep their channel after completion; others free it.
        if (!((LESoundDescription) this.layoutElementDescription).isLoop()) {

            unregister(((LESoundDescription) this.layoutElementDescription).getChannel(), this);
        }

        // Completion runs the actions set for the FinishedMedia trigger, in the order listed.
        List<AveActionDescription> actions = ((LESoundDescription) this.layoutElementDescription)
                .getAveActions(AveActionDescription.TriggerType.FinishedMedia);

        for (AveActionDescription action : actions) {
            dispatchAction(action);
        }

        MediaListener[] list = this.listeners.getListeners(MediaListener.class);
        // The loop only reads the description; nothing is notified for each listener.
        for (int i = 0, lenght = list.length; i < lenght; i++) {
            getLayoutElementDescription();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void recycle() {

        // Removes all media listeners before the base cleanup, so none are called after recycle.
        for (MediaListener listener : this.listeners.getListeners(MediaListener.class)) {
            this.listeners.remove(MediaListener.class, listener);
        }

        super.recycle();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onEvent(LayoutElementListener event) {
        if (event instanceof com.ralvavan.dp.reader.layoutelements.listeners.MediaListener) {
            ((com.ralvavan.dp.reader.layoutelements.listeners.MediaListener) event).onMedia(this);
        } else {
            super.onEvent(event);
        }
    }

    public void handleAction(AveGenAction action) {
        // Each command is accepted by name or by its numeric code; unknown names are ignored.
        if (action.getActionName().equals("start") || action.getActionName().equals("812")) {
            startMedia();
        } else if (action.getActionName().equals("pause") || action.getActionName().equals("814")) {
            pauseMedia();
        } else if (action.getActionName().equals("stop") || action.getActionName().equals("resetSelection") || action.getActionName().equals("813")) {
            onStopPlayback();
        } else if (action.getActionName().equals("toggle") || action.getActionName().equals("815")) {
            toggleMedia();
        }
    }

    @Override
    public void onViewAction(View sender, AveGenAction action) {
        handleAction(action);
    }

    @Override
    public void onResult(AveGenAction request, List<Map<String, String>> values) {

    }

    /**
     * Listener for the media
     */
    public static interface MediaListener extends EventListener {

        /**
         * Called when the media has started to play.
         *
         * @param mediaInfo
         */
        void onMediaStarted(LayoutElementMedia<?> mediaInfo);

        /**
         * Called when the media has paused.
         *
         * @param mediaInfo
         */
        void onMediaPaused(LayoutElementMedia<?> mediaInfo);

        /**
         * Called when the media has stopped.
         *
         * @param mediaInfo
         */
        void onMediaStopped(LayoutElementMedia<?> mediaInfo);
    }

}
