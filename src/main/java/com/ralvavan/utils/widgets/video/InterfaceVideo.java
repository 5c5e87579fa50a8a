package com.ralvavan.utils.widgets.video;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

/**
 * A view playing a video, whatever the view that draws it.
 */
public interface InterfaceVideo {

    /**
     * @return the view showing the video
     */
    View getView();

    /**
     * Both implementations treat this as setVideoURI on the parsed path.
     */
    void setVideoPath(String path);

    void setVideoURI(Uri uri);

    /**
     * @return the uri of the video played, null if none is set
     */
    Uri getUri();

    void setOnPreparedListener(MediaPlayer.OnPreparedListener listener);

    void setOnCompletionListener(MediaPlayer.OnCompletionListener listener);

    void setOnErrorListener(MediaPlayer.OnErrorListener listener);

    void start();

    void pause();

    /**
     * The texture version releases the player but keeps the position, and resume reopens the same
     * uri there.
     */
    void suspend();

    void resume();

    void stopPlayback();

    void seekTo(int msec);

    /**
     * In milliseconds; the texture version gives -1 until the video is prepared.
     */
    int getDuration();

    int getCurrentPosition();

    int getBufferPercentage();

    boolean isPlaying();

    /**
     * Places the surface of the video above the window or under it.
     */
    void setZOrderOnTop(boolean onTop);

    /**
     * Tells the view whether a seek is running: while it runs, the position given is the one asked.
     */
    void changeSeekState(boolean seeking);
}
