/*
 * Plays an audio source through a MediaPlayer and records audio with a MediaRecorder into a
 * per-element 3gp file, with a MediaControllerView bar at the top as the user interface. The
 * source is the recording when one exists, else the description's file or URL. onStartContent,
 * onHide and stopRecording pass it to prepareSource, which builds a new player on the handler and
 * hands the prepared player to onPlayerReady for seeking and starting. The controller drives
 * playback through onHide, onMediaPaused, seekMediaTo and the getMedia queries, which check the
 * prepared flag. Reloads pause and resume through onBeforeLoad and onAfterLoad, and errors end in
 * onStopPlayback, which releases the player and resets state.
 */
package com.ralvavan.dp.reader.layoutelements.sound;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.persistence.PersistenceStore;
import com.ralvavan.dp.reader.engine.EngineResources;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.layoutelements.listeners.LayoutElementListener;
import com.ralvavan.dp.reader.layoutelements.listeners.SoundListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LESoundDescription;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.media.MediaControllerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Acts as its own listener for the player's buffering, error, info and seek events, and as the
 * backend of the controller view, which reads duration, position, buffer and signal through the
 * getMedia methods.
 */
public class LESound
        extends LayoutElementMedia<LESoundDescription> implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener, MediaControllerView.MediaPlayerViewListener
{

    /**
     * The media player
     */
    protected MediaPlayer mediaPlayer;
    /**
     * The file input stream, used only when the source is an existing local file inside the application's files directory
     */
    protected FileInputStream fileStream;
    /**
     * True if the media is prepared, false otherwise
     */
    protected boolean prepared;
    /**
     * Buffer percentage
     */
    protected int bufferPercentage;
    /**
     * True if the player can be seek, false otherwise
     */
    protected boolean canSeek;
    /**
     * True if the source is already loaded, false otherwise
     */
    protected boolean sourceLoaded;
    /**
     * True if the player was paused in onBeforeLoad and must resume in onAfterLoad, false otherwise
     */
    protected boolean pausedByLifecycle;

    /**
     * The media recorder
     */
    protected MediaRecorder recorder;

    /**
     * Control bar added as the only child, pinned to the top; its height stays at 32dp unless the
     * element is shorter, see onSizeChanged.
     */
    protected MediaControllerView controller;

    /**
     * Holds 0 when idle, MediaRecorder.OutputFormat.THREE_GPP while the recorder runs and
     * OutputFormat.AMR_NB once stopRecording has finished; only the THREE_GPP value counts as
     * recording in isMediaRecording.
     */
    protected int recordState;

    /**
     * Set inside the work posted by prepareSource; onHide uses it to choose between starting the
     * existing player and building a new one. Cleared by resetState, by failures and by
     * discardRecording when it deletes a file.
     */
    protected boolean loaded;

    /**
     * Position in milliseconds to seek to when the player next becomes ready; 0 means start from
     * the beginning.
     */
    protected int savedPosition;

    /**
     * Constructor
     *
     * @param context
     */
    public LESound(Context context)
    {
        super(context);
        // resetState runs before the controller exists, which is possible because it only touches
        // fields and setAllowedStart.
        resetState();
        this.setMinimumHeight(Pixels.convertDipsToPixels(context, 32));
        controller = new MediaControllerView(getContext(), false);
        controller.setAlwaysShown(true);
        controller.setMediaPlayer(this);
        controller.setVisibility(VISIBLE);
        // The bar has a fixed 32dp height, and the element is kept at least that tall by
        // setMinimumHeight, setLayoutParams and applyBoundsToLayout.
        addView(controller, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(context, 32),
                Gravity.TOP));
    }

    /**
     * Reset the state, used when created, on release and on stop.
     */
    private void resetState()
    {
        pausedByLifecycle = false;
        prepared = false;
        loaded = false;
        savedPosition = 0;
        recordState = 0;
        setAllowedStart(false);
    }

    /**
     * Stops and releases the player
     */
    private void releasePlayer()
    {
        if (mediaPlayer != null)
        {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // If the element ends up shorter than 32dp, the bar shrinks to the actual height so it is
        // not drawn past the bounds. Example: h = 20 on a density 1.0 screen, where 32dp is 32px,
        // gives a 20px bar; otherwise it returns to 32dp.
        if (h < Pixels.convertDipsToPixels(getContext(), 32))
        {
            controller.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, h,
                    Gravity.TOP));
            controller.invalidate();
        } else
        {
            controller.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(getContext(), 32),
                    Gravity.TOP));
            controller.invalidate();
        }
    }

    @Override
    public void setLayoutParams(final android.view.ViewGroup.LayoutParams params)
    {
        // Only explicit heights are raised: MATCH_PARENT and WRAP_CONTENT are negative and pass
        // through unchanged, while an explicit 10px becomes 32dp.
        if (params.height >= 0 && params.height < Pixels.convertDipsToPixels(getContext(), 32))
        {
            params.height = Pixels.convertDipsToPixels(getContext(), 32);
        }
        super.setLayoutParams(params);
    }

    @Override
    public final void applyBoundsToLayout()
    {
        // Expects the parent to use FrameLayout params; the bounds give the size, and their origin
        // becomes the top and left margins. The height is raised to 32dp, as in setLayoutParams.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) LESound.this.getLayoutParams();
        layoutParams.width = (int) bounds.size.width;
        layoutParams.height = Math.max((int) bounds.size.height, Pixels.convertDipsToPixels(getContext(), 32));
        layoutParams.setMargins((int) bounds.origin.x, (int) bounds.origin.y, 0, 0);
        requestLayout();
    }

    ;

    @Override
    protected final long computeMemorySize()
    {
        return 0;
    }

    @Override
    public final void onLoad()
    {
        // Nothing is read up front; the element is marked loaded at once and the player is only
        // built in prepareSource.
        setLoadContentState(Status.LoadState.Loaded);
    }

    @Override
    public final void prepareContent()
    {
    }

    @Override
    public final void onStartContent()
    {
        String sourceFile = getSourceFile();
        File f = new File(sourceFile);
        // The controller is shown only for an existing local file or an http, https or ftp source.
        // Otherwise it stays hidden, but it still takes up space.
        if (f.exists() || sourceFile.startsWith("http://") || sourceFile.startsWith("https://") || sourceFile.startsWith("ftp://"))
        {
            controller.setAlwaysShown(true);
            controller.setVisibility(VISIBLE);
        } else
        {
            controller.setAlwaysShown(false);
            controller.setVisibility(INVISIBLE);
        }

        // With autoplay the source is prepared right away with autoStart true, and onPlayerReady
        // then delays the start by the description's autoplay delay. Without autoplay, playback
        // waits for onHide or onTogglePlayback.
        if (layoutElementDescription.isAutoPlay())
        {
            prepareSource(getSourceFile(), true);
            notifyStarted();
        }
    }

    @Override
    public final void onPause()
    {

        // Only pauses; the player and its position are kept so that onHide can start it again. An
        // active recording is finished, which also prepares it for playback.
        if (isMediaPlaying())
        {
            mediaPlayer.pause();
        }

        if (isMediaRecording())
        {
            stopRecording();
        }
    }

    @Override
    public final void onStop()
    {
        // Stopping behaves like pausing; the player is released only in onRelease or
        // onStopPlayback.
        onPause();
    }

    @Override
    public final void onRelease()
    {
        // Leaves the channel first, then clears the flags and frees the player.
        unregister(layoutElementDescription.getChannel(), this);

        resetState();
        releasePlayer();
    }

    @Override
    public final void onReset()
    {
    }

    @Override
    public final void reset()
    {
        // Clears the recording state, detaches the controller from this element and closes the
        // stream opened for a source in the files directory; a close failure is ignored because
        // the stream is dropped anyway.
        recordState = 0;
        controller.setMediaPlayer(null);

        if (fileStream != null)
        {
            try
            {
                fileStream.close();
            } catch (IOException e)
            {
            }
            fileStream = null;
        }
    }

    @Override
    public final void onBeforeLoad()
    {
        super.onBeforeLoad();

        // A pending delayed autoplay is cancelled so that it cannot start playback during the
        // reload.
        removeCallbacks(autoPlayRunnable);

        if (isMediaPlaying())
        {
            // The position is saved and pausedByLifecycle is set so that onAfterLoad resumes only
            // this playback; sound paused by the user is not resumed.
            savedPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
            pausedByLifecycle = true;
        }

        if (isMediaRecording())
        {
            stopRecording();
        }
    }

    @Override
    public final void onAfterLoad()
    {
        super.onAfterLoad();
        // Resumes only what onBeforeLoad paused, and clears the flag so that a second onAfterLoad
        // does nothing.
        if (pausedByLifecycle)
        {
            mediaPlayer.start();
            pausedByLifecycle = false;
        }
    }

    /**
     * Prepare the source file required by the media player.
     *
     * @param source The file
     * @param autoStart TRUE in order to start the player once the source is set, FALSE otherwise.
     */
    private void prepareSource(final String source, final boolean autoStart)
    {
        // All setup is posted to the handler, so callers return at once and the player is built
        // when the handler runs it.
        handler.post(new Runnable()
        {

            @Override
            public void run()
            {
                // sourceLoaded and loaded are set before any step that can fail; the catch block
                // clears loaded again, while sourceLoaded stays true until MEDIA_INFO_NOT_SEEKABLE
                // clears it.
                sourceLoaded = true;
                loaded = true;
                LayoutElementMedia.register(layoutElementDescription.getChannel(), LESound.this);
                try
                {
                    // The previous player is stopped and released before a new one replaces it, so
                    // each element holds at most one MediaPlayer.
                    releasePlayer();
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                    {

                        @Override
                        public void onPrepared(MediaPlayer mp)
                        {
                            // autoStart comes from the prepareSource call: true from
                            // onStartContent and onHide, false after a recording stops.
                            onPlayerReady(mp, autoStart);
                        }

                    });

                    mediaPlayer.setOnCompletionListener(LESound.this);
                    mediaPlayer.setOnErrorListener(LESound.this);

                    mediaPlayer.setLooping(layoutElementDescription.isLoop());

                    controller.setCaption(layoutElementDescription.getCaption());

                    // Cleared for each new source, so that reset closes only a stream opened for
                    // the current one.
                    fileStream = null;

                    // Web URLs go straight to the player. Anything else is parsed as a URI: an
                    // existing file under getFilesDir is passed as a file descriptor, while other
                    // paths, content URIs and ftp sources go through the URI with the application
                    // context.
                    if (source.startsWith("http://") || source.startsWith("https://"))
                    {
                        mediaPlayer.setDataSource(source);
                    } else
                    {
                        Uri sourceFileUri = Uri.parse(source);
                        if (sourceFileUri.getPath() != null)
                        {
                            File f = new File(source);
                            if (f.exists() && f.getAbsolutePath().startsWith(getContext().getFilesDir().getAbsolutePath()))
                            {
                                // This is a file located in the application's files directory, read it through a FileInputStream
                                fileStream = new FileInputStream(f);
                                mediaPlayer.setDataSource(fileStream.getFD());
                            } else
                            {
                                // The local file is outside the files directory or doesn't exist, use the URI
                                mediaPlayer.setDataSource(getContext().getApplicationContext(), sourceFileUri);
                            }
                        } else
                        {
                            mediaPlayer.setDataSource(getContext().getApplicationContext(), sourceFileUri);
                        }
                    }
                    // prepare blocks until the source is ready; it and each setDataSource call can
                    // throw, which leads to the catch block.
                    mediaPlayer.prepare();

                } catch (Exception e)
                {
                    // On failure the bar stays visible with the cannot-read caption, rather than
                    // being hidden.
                    controller.setCaption(getContext().getResources().getString(EngineResources.string.afdpreaderengine_cant_read_file));
                    controller.setAlwaysShown(false);
                    controller.setVisibility(VISIBLE);
                    controller.show();

                    loaded = false;
                    recordState = 0;
                    // mediaPlayer may be only partly configured, or may have failed in its
                    // constructor, when this runs. onError posts the teardown through onStopPlayback,
                    // which releases the player.
                    onError(mediaPlayer, 0, 0);
                }
            }
        });

    }

    @Override
    public final void setClipRects(Constants.Rect outerClip, Constants.Rect innerClip)
    {
    }

    /**
     * Called when the media player is ready.
     *
     * @param mediaPlayer The media player
     * @param autoStart True to autostart, false otherwise
     */
    public final void onPlayerReady(MediaPlayer mediaPlayer, boolean autoStart)
    {
        prepared = true;
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnInfoListener(this);

        // Reached from the prepared listener set in prepareSource; looping is applied again now
        // that the player is prepared.
        mediaPlayer.setLooping(layoutElementDescription.isLoop());
        // A position saved by onBeforeLoad or onPageSelected is restored by seeking, and canSeek
        // stays false until onSeekComplete, so user seeks are ignored meanwhile. Example:
        // savedPosition 15000 seeks to 15 s before any start.
        if (savedPosition != 0)
        {
            canSeek = false;
            this.mediaPlayer.seekTo(savedPosition);
        } else
        {
            canSeek = true;
        }
        // Without autoStart, as after a recording, the player is only prepared and waits for
        // onHide.
        if (autoStart)
        {
            if (!isRegistered(layoutElementDescription.getChannel(), this))
            {
                register(layoutElementDescription.getChannel(), this);
            }

            // With autoplay the start waits autoPlayDelay ms through autoPlayRunnable; otherwise
            // the player starts at once.
            if (layoutElementDescription.isAutoPlay())
            {
                postDelayed(autoPlayRunnable, layoutElementDescription.getAutoPlayDelay());
            } else
            {
                this.mediaPlayer.start();
            }

            if (layoutElementDescription.isAutoPlay())
            {
                setLoadContentState(Status.LoadState.Loaded);
            }
        }
        controller.forceUpdate();
    }

    /**
     * Runs after a delay, so it checks that a prepared player still exists; onBeforeLoad removes
     * it while it is pending.
     */
    Runnable autoPlayRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (mediaPlayer != null && prepared)
            {
                mediaPlayer.start();
            }
        }
    };

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra)
    {

        // Returns true for the three handled events. A non-seekable stream clears sourceLoaded,
        // which turns seekMediaTo off for this source, and buffering blocks seeks until it ends.
        switch (what)
        {
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                sourceLoaded = false;
                return true;

            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                canSeek = false;
                return true;

            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                canSeek = true;
                return true;
        }
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent)
    {
        bufferPercentage = percent;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp)
    {
        canSeek = true;
    }

    protected String getSourceFile()
    {
        String sourceFile;

        // A recording for this element comes first: the description's file is used only when no
        // recording file exists and the description names a path; otherwise the recording path is
        // returned even if that file does not exist.
        if (!(new File(getRecordFilePath()).exists()) && layoutElementDescription != null && layoutElementDescription.getFileSource() != null && layoutElementDescription.getFileSource().getAbsoluteFilePath() != null)
        {
            sourceFile = layoutElementDescription.getFileSource().getAbsoluteFilePath();
        }else{
            sourceFile = getRecordFilePath();
        }
        return sourceFile;
    }

    @Override
    public void onMediaStarted()
    {
        // Starting from the controller goes through onHide, which plays the source or prepares it.
        onHide();
    }

    @Override
    public void onMediaPaused()
    {
        // The sound has been paused, we remove it from its channel
        unregister(layoutElementDescription.getChannel(), this);

        // Without a prepared player there is nothing to pause, but the element still leaves the
        // channel.
        if (prepared)
        {
            mediaPlayer.pause();
            notifyPaused();
        }
    }

    @Override
    public int getMediaDuration()
    {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public int getMediaCurrentPosition()
    {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getMediaSignalValue()
    {
        // The recorder's peak amplitude gives the controller a level while recording; 0 otherwise.
        if (recorder != null && isMediaRecording())
        {
            return recorder.getMaxAmplitude();
        }
        return 0;
    }

    @Override
    public void seekMediaTo(int i)
    {
        // All three flags must hold, and canSeek is cleared until onSeekComplete, so a second seek
        // before the first ends is dropped. Example: seeking to 5000 and then quickly to 8000
        // performs only the first.
        if (prepared && canSeek && sourceLoaded)
        {
            canSeek = false;
            mediaPlayer.seekTo(i);
        }
    }

    @Override
    public boolean isMediaPlaying()
    {
        return prepared ? mediaPlayer.isPlaying() : false;
    }

    @Override
    public boolean isMediaRecording()
    {
        // Only the THREE_GPP marker counts; AMR_NB, set after stopping, and 0 do not.
        return recordState == MediaRecorder.OutputFormat.THREE_GPP;
    }

    @Override
    public int getMediaBufferPercentage()
    {
        return prepared ? bufferPercentage : 0;
    }

    @Override
    public LayoutElementTouchListener<?> getEventWellListener()
    {
        // This element offers no touch listener.
        return null;
    }

    // ==========================================================================================================
    // ================================= ACTIONS =====================================
    // ==========================================================================================================

    @Override
    public final void onShow()
    {

        // onShow pauses playback and leaves the channel, the opposite of onHide, which starts it.
        onMediaPaused();
    }

    @Override
    public final void onHide()
    {
        // Three cases: not loaded builds the player with autoStart; loaded and prepared registers
        // and starts it; loaded but not prepared does nothing, since preparation is pending or has
        // failed.
        if (loaded)
        {
            if (prepared)
            {
                if (!isRegistered(layoutElementDescription.getChannel(), this))
                {
                    // Add this player to its channel
                    register(layoutElementDescription.getChannel(), this);
                }

                mediaPlayer.start();

                controller.forceUpdate();
                notifyStarted();
            }
        } else
        {
            prepareSource(getSourceFile(), true);
        }
    }

    @Override
    public final void onTogglePlayback()
    {
        // Reads the actual player state, so a finished or never prepared player counts as not
        // playing and is started or prepared.
        if (isMediaPlaying())
        {
            onMediaPaused();
        } else
        {
            onHide();
        }
    }

    @Override
    public final void onPageSelected(int pageNumber)
    {
        // pageNumber is used as the seek position: applied now when prepared, otherwise saved for
        // onPlayerReady.
        if (prepared)
        {
            seekMediaTo(pageNumber);
        } else
        {
            savedPosition = pageNumber;
        }
    }

    @Override
    public final void onStopPlayback()
    {
        // Full teardown: because resetState clears loaded, the next start rebuilds the player
        // through prepareSource, unlike after onPause.
        unregister(layoutElementDescription.getChannel(), this);
        resetState();
        releasePlayer();
        notifyStopped();
    }

    ;

    @Override
    public final void onEvent(LayoutElementListener event)
    {
        // Sound listeners receive this element; other events go to the base handling.
        if (event instanceof SoundListener)
        {
            ((SoundListener)event).onSound(this);
        }
        else
        {
            super.onEvent(event);
        }
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra)
    {
        // The cleanup runs on the UI thread
        new StringBuilder("onError : ").append(what).append(", ").append(extra);
        // The context must be an Activity. Cleanup is posted to the UI thread, onCompletion runs
        // at once with the current player field, and returning true tells MediaPlayer that the
        // error was handled.
        Activity currentActivity = (Activity) getContext();
        currentActivity.runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                LayoutElementMedia.unregister(layoutElementDescription.getChannel(), LESound.this);
                prepared = false;

                savedPosition = 0;
                onStopPlayback();
            }
        });

        onCompletion(mediaPlayer);
        return true;
    }

    private String getRecordFilePath()
    {
        getContext();
        // One recording file per element ID in the persistence directory, so ID 7 gives
        // LESoundRecorder_7.3gp; getSourceFile and the recording methods all use this path.
        String path = PersistenceStore.getInstance().getPersistenceDirectory() + File.separator + "LESoundRecorder_" + layoutElementDescription.getID() + ".3gp";

        return path;
    }

    public final void startRecording()
    {
        // The element joins its channel when recording, as it does for playback.
        if (!isRegistered(layoutElementDescription.getChannel(), this))
        {
            // Add this player to its channel
            register(layoutElementDescription.getChannel(), this);
        }

        // Does nothing while already recording. Playback is stopped and prepared is cleared, so
        // the playback getters return 0 until a new player is ready; an earlier recording file is
        // deleted.
        if (recordState != MediaRecorder.OutputFormat.THREE_GPP)
        {
            controller.setVisibility(VISIBLE);
            if (mediaPlayer != null)
            {
                mediaPlayer.stop();
                prepared = false;
            }
            recorder = new MediaRecorder();

            File f = new File(getRecordFilePath());
            if (f.exists())
            {
                f.delete();
            }

            // Source, output format, output file and encoder are set in this order before prepare,
            // which MediaRecorder requires.
            recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setOutputFile(getRecordFilePath());
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            try
            {
                recorder.prepare();
                controller.setCaption(layoutElementDescription.getCaption());
                controller.setAlwaysShown(true);
                recorder.start();
                // recordState changes only after start succeeds, so a failed prepare leaves it at
                // 0.
                recordState = MediaRecorder.OutputFormat.THREE_GPP;

                controller.setRecorderBeginTime(System.currentTimeMillis());
                controller.forceUpdate();
            } catch (IOException e)
            {
                controller.setCaption(getContext().getResources().getString(EngineResources.string.afdpreaderengine_cant_read_file));
                controller.setAlwaysShown(false);
                controller.setVisibility(VISIBLE);
                controller.show();
                loaded = false;
                recordState = 0;
            }
        }
    }

    public final void stopRecording()
    {
        // Only an active recording is finished, and AMR_NB marks it as finished.
        if (recordState == MediaRecorder.OutputFormat.THREE_GPP)
        {
            controller.show();

            new StringBuilder("STOPRECORD ").append(getRecordFilePath());

            recordState = MediaRecorder.OutputFormat.AMR_NB;
            try
            {
                // stop throws when no valid audio was captured, for example when stopping right
                // after starting; the partial file is then deleted before prepareSource reads that
                // path.
                recorder.stop();
            } catch (RuntimeException e)
            {
                new File(getRecordFilePath()).delete();
            }
            recorder.release();
            recorder = null;
            // The new recording becomes the loaded source without autostart, so it is ready to be
            // played from the controller.
            prepareSource(getRecordFilePath(), false);
            controller.setAlwaysShown(true);
            controller.setVisibility(VISIBLE);
        }

        controller.forceUpdate();
    }

    public final void discardRecording()
    {
        // When not recording, the file is deleted and loaded is cleared, so the next start falls
        // back to the description's file through getSourceFile.
        if (recordState != MediaRecorder.OutputFormat.THREE_GPP)
        {
            File f = new File(getRecordFilePath());
            if (f.exists())
            {
                f.delete();
                loaded = false;
            }

            if (mediaPlayer != null)
            {
                mediaPlayer.stop();
            }

            controller.forceUpdate();
        } else
        {
            // stopRecording leaves recordState at AMR_NB, so the call posted below takes the
            // first branch and does not recurse again.
            stopRecording();
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    discardRecording();
                }
            });
        }

        // The controller is hidden in both branches, and again after the posted call.
        controller.setVisibility(INVISIBLE);
    }

}
