/*
 * Adapts VideoView to InterfaceVideo: it remembers the uri given so getUri can return it, and
 * records seek targets so getCurrentPosition can report the asked position while the caller marks
 * a seek as running.
 */
package com.ralvavan.utils.widgets.video;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

/**
 * {@link InterfaceVideo} on the Android VideoView.
 */
public class VideoViewImpl extends VideoView implements InterfaceVideo {

    private Uri _uri;

    private boolean _seeking;

    private int _seekPosition;

    public VideoViewImpl(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setVideoPath(String path) {
        _uri = Uri.parse(path);
        super.setVideoPath(path);
    }

    @Override
    public void setVideoURI(Uri uri) {
        _uri = uri;
        super.setVideoURI(uri);
    }

    @Override
    public Uri getUri() {
        return _uri;
    }

    @Override
    public void seekTo(int msec) {
        _seekPosition = msec;
        super.seekTo(msec);
    }

    @Override
    public int getCurrentPosition() {
        // After seekTo(30000) and changeSeekState(true), 30000 is returned even while the player
        // still reports the old position.
        return _seeking ? _seekPosition : super.getCurrentPosition();
    }

    @Override
    public void changeSeekState(boolean seeking) {
        _seeking = seeking;
    }
}
