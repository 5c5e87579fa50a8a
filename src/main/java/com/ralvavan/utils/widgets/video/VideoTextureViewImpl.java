/*
 * Plays a video with a MediaPlayer drawing into a Surface made from this TextureView's
 * SurfaceTexture. A player is only created once both a uri and a surface exist, so setVideoURI and
 * onSurfaceTextureAvailable each try openVideo and whichever comes last starts preparation.
 * Requests made before the player is prepared, such as start and seekTo, are kept in
 * _targetPlaying and _seekWhenPrepared and applied in onPrepared. Destroying the surface or
 * calling suspend releases the player and keeps the position, which resume or a new surface
 * restores.
 */
package com.ralvavan.utils.widgets.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import java.io.IOException;

/**
 * {@link InterfaceVideo} drawn in a TextureView, so that it can be moved, scaled and faded like any other view.
 */
@TargetApi(14)
public class VideoTextureViewImpl extends TextureView implements InterfaceVideo, TextureView.SurfaceTextureListener,
    MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
    MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener {

    private static final String TAG = VideoTextureViewImpl.class.getSimpleName();

    private Uri _uri;

    private MediaPlayer _mediaPlayer;

    private Surface _surface;

    /**
     * True only between onPrepared and the next release; every call into the player that needs a
     * prepared state checks it.
     */
    private boolean _isPrepared;

    /**
     * True when the video is to play once prepared
     */
    private boolean _targetPlaying;

    /**
     * Position to go to once prepared
     */
    private int _seekWhenPrepared;

    private int _currentBufferPercentage;

    private int _videoWidth;

    private int _videoHeight;

    /**
     * While changeSeekState(true) holds, getCurrentPosition answers the last asked seek position
     * instead of the player's.
     */
    private boolean _seeking;

    private int _seekPosition;

    private MediaPlayer.OnPreparedListener _onPreparedListener;

    private MediaPlayer.OnCompletionListener _onCompletionListener;

    private MediaPlayer.OnErrorListener _onErrorListener;

    public VideoTextureViewImpl(Context context) {
        super(context);
        setSurfaceTextureListener(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    @Override
    public void setVideoURI(Uri uri) {
        _uri = uri;
        // A new video starts from the beginning; a pending seek of the previous one is dropped.
        _seekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    @Override
    public Uri getUri() {
        return _uri;
    }

    private void openVideo() {
        if (_uri == null || _surface == null) {
            // not ready for playback just yet, will try again later
            return;
        }
        // Any previous player is released first, so only one player exists at a time.
        release();
        try {
            _mediaPlayer = new MediaPlayer();
            _mediaPlayer.setOnPreparedListener(this);
            _mediaPlayer.setOnCompletionListener(this);
            _mediaPlayer.setOnErrorListener(this);
            _mediaPlayer.setOnBufferingUpdateListener(this);
            _mediaPlayer.setOnVideoSizeChangedListener(this);
            _currentBufferPercentage = 0;
            _mediaPlayer.setDataSource(getContext(), _uri);
            _mediaPlayer.setSurface(_surface);
            _mediaPlayer.setScreenOnWhilePlaying(true);
            // Preparation is asynchronous: onPrepared, or onError, follows later through the
            // player's callbacks.
            _mediaPlayer.prepareAsync();
        }
        catch (IOException e) {
            Log.w(TAG, "Unable to open content: " + _uri, e);
            // A data source that cannot be opened is reported through the same path as a player
            // error, so listeners see MEDIA_ERROR_UNKNOWN.
            onError(_mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
        catch (IllegalArgumentException e) {
            Log.w(TAG, "Unable to open content: " + _uri, e);
            onError(_mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void release() {
        if (_mediaPlayer != null) {
            _mediaPlayer.reset();
            _mediaPlayer.release();
            _mediaPlayer = null;
        }
        _isPrepared = false;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        _onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        _onCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        _onErrorListener = listener;
    }

    @Override
    public void start() {
        if (_isPrepared) {
            _mediaPlayer.start();
        }
        // The request is kept even before preparation, so onPrepared starts playback once ready.
        _targetPlaying = true;
    }

    @Override
    public void pause() {
        if (_isPrepared && _mediaPlayer.isPlaying()) {
            _mediaPlayer.pause();
        }
        _targetPlaying = false;
    }

    @Override
    public void suspend() {
        if (_isPrepared) {
            // The position is saved before release so that resume, which reopens the video, seeks
            // back to it in onPrepared.
            _seekWhenPrepared = _mediaPlayer.getCurrentPosition();
        }
        release();
    }

    @Override
    public void resume() {
        // Only reopens after suspend or release; a live player is left alone, and openVideo still
        // waits for a surface.
        if (_mediaPlayer == null) {
            openVideo();
        }
    }

    @Override
    public void stopPlayback() {
        if (_mediaPlayer != null) {
            _mediaPlayer.stop();
        }
        release();
        _targetPlaying = false;
    }

    @Override
    public void seekTo(int msec) {
        _seekPosition = msec;
        if (_isPrepared) {
            _mediaPlayer.seekTo(msec);
            _seekWhenPrepared = 0;
        }
        else {
            // _seekWhenPrepared uses 0 for no pending seek, so onPrepared skips the seek in that
            // case.
            _seekWhenPrepared = msec;
        }
    }

    @Override
    public int getDuration() {
        // -1 tells callers the duration is not yet known.
        return _isPrepared ? _mediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        if (_seeking) {
            return _seekPosition;
        }
        // Before preparation the pending seek is reported, such as 0 after setVideoURI or the
        // saved position after suspend.
        return _isPrepared ? _mediaPlayer.getCurrentPosition() : _seekWhenPrepared;
    }

    @Override
    public int getBufferPercentage() {
        return _mediaPlayer != null ? _currentBufferPercentage : 0;
    }

    @Override
    public boolean isPlaying() {
        return _isPrepared && _mediaPlayer.isPlaying();
    }

    @Override
    public void setZOrderOnTop(boolean onTop) {
        // A TextureView is drawn in the window with the other views: it has no surface of its own to order.
    }

    @Override
    public void changeSeekState(boolean seeking) {
        _seeking = seeking;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until the video size is known both sizes are 0, so the view takes the size its spec
        // gives when exact or at most, and 0 when unspecified.
        int width = getDefaultSize(_videoWidth, widthMeasureSpec);
        int height = getDefaultSize(_videoHeight, heightMeasureSpec);
        // The ratios are compared by cross-multiplying; for 1920x1080 in 1000x1000, 1920*1000 >
        // 1000*1080, so height becomes 1000*1080/1920 = 562 and width stays 1000.
        if (_videoWidth > 0 && _videoHeight > 0) {
            // keep the aspect ratio of the video inside the space given
            if (_videoWidth * height > width * _videoHeight) {
                height = width * _videoHeight / _videoWidth;
            }
            else if (_videoWidth * height < width * _videoHeight) {
                width = height * _videoWidth / _videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The surface may arrive after setVideoURI; opening here starts the video that was waiting
        // for it.
        _surface = new Surface(surfaceTexture);
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (_isPrepared) {
            _seekWhenPrepared = _mediaPlayer.getCurrentPosition();
        }
        release();
        if (_surface != null) {
            _surface.release();
            _surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture; the player and the
        // Surface built on it are released above first.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        _isPrepared = true;
        _videoWidth = mp.getVideoWidth();
        _videoHeight = mp.getVideoHeight();
        if (_onPreparedListener != null) {
            _onPreparedListener.onPrepared(mp);
        }
        // The listener runs before the pending seek and start are applied.
        if (_seekWhenPrepared != 0) {
            seekTo(_seekWhenPrepared);
        }
        if (_targetPlaying) {
            start();
        }
        // The video size is now known, so measuring again fits the view to its aspect ratio.
        requestLayout();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Clearing the request keeps a later reopen, after suspend or a new surface, from starting
        // playback again.
        _targetPlaying = false;
        if (_onCompletionListener != null) {
            _onCompletionListener.onCompletion(mp);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d(TAG, "Error: " + what + "," + extra);
        _targetPlaying = false;
        if (_onErrorListener != null) {
            return _onErrorListener.onError(mp, what, extra);
        }
        // Without a listener the error counts as handled; returning true keeps MediaPlayer from
        // also calling onCompletion.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        _currentBufferPercentage = percent;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        _videoWidth = width;
        _videoHeight = height;
        requestLayout();
    }
}
