/*
 * Plays one audio track at a time and, while it plays, reveals groups of a contained LEHighlight
 * at the times given in the description. prepareContent finds the highlight element and
 * prepareAudio builds and prepares a MediaPlayer. onPrepared posts the start, and the start sends
 * message 0, which the message handler re-sends to itself, each time showing the next due group
 * and waiting for the one after. The flags prepared, audioLoading, completed and paused, together
 * with pendingHighlightIndex and lastHighlightIndex, are shared by the player callbacks, the
 * handler and the tap and action entry points. onHide is the common path to play or resume, and
 * releasePlayer resets the state.
 */
package com.ralvavan.dp.reader.layoutelements.karaoke;

import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.ralvavan.dp.reader.engine.EngineResources;
import com.ralvavan.dp.reader.engine.navigation.SubLayoutContainer;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementCallback;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.layoutelements.GenActionListener;
import com.ralvavan.dp.reader.layoutelements.pdf.LEPDF;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEHighlightDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEKaraokeDescription;
import com.ralvavan.utils.SafeHandler;

import java.util.List;
import java.util.Map;

/**
 * LayoutElement for Karaoke, it is for playing audio files while highlighting zones in sync.
 */
public class LEKaraoke extends LESubLayout implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, GenActionListener<Map<String, String>>, LayoutElementCallback
{
    /**
     * Created inside the runnable given to SafeHandler's postAndWait, so it is bound to the Looper
     * of the thread that runs that runnable. It only handles what=0 messages carrying
     * "highLightIndex".
     */
    private Handler messageHandler;
    private LEHighlight highlightElement;

	private MediaPlayer mediaPlayer;
	private boolean prepared;
	private boolean audioLoading;
	/**
	 * Set when the track ends or fails; it makes onHide replay through onPrepared instead of
	 * starting or reloading.
	 */
	private boolean completed;
	/**
	 * Set by pausePlayback and cleared by onHide. While it is set, the highlight loop shows
	 * nothing and parks the wanted index in pendingHighlightIndex.
	 */
	private boolean paused;
	/**
	 * Remembers across onSuspend and onRestore that playback was running.
	 */
	private boolean resumeOnStart;
	private int currentTrack;

	/**
	 * Lead time from the highlight details: each group is shown this many ms before its time, so
	 * its fade-in ends on time.
	 */
	private int apparitionDuration;

	/**
	 * Shared by the handler, which rewrites the index in it before each resend.
	 */
	private Bundle messageData;
	private Message pendingMessage;

	private Runnable startPlaybackRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (mediaPlayer != null)
			{
				// Playback starts before the first message, so the handler reads a running
				// position. Index 0 only restarts the loop, because a pending index or a higher
				// lastHighlightIndex takes precedence.
				mediaPlayer.start();

				messageData = new Bundle();
				pendingMessage = messageHandler.obtainMessage(0);
				messageData.putInt("highLightIndex", 0);
				pendingMessage.setData(messageData);
				messageHandler.sendMessage(pendingMessage);
			}
		}
	};

    /**
     * -1 means none; otherwise it holds the group index to resume at, set by a tap or while
     * paused.
     */
    private int pendingHighlightIndex = -1;
    /**
     * Highest index reached so far. The handler does not go below it unless a pending index
     * overrides it, and releasePlayer and onCompletion reset it to 0.
     */
    private int lastHighlightIndex = 0;

	public LEKaraoke(Context context)
	{
		super(context);
		eventWellListener = new KaraokeTouchHandler(this);

		messageData = new Bundle();

		SafeHandler.getInstance().postAndWait(new Runnable() {
            @Override
            public void run() {
                messageHandler = new Handler() {
                    @Override
                    public void handleMessage(Message message) {
                        switch (message.what) {
                            case 0:
                                int highlightIndex;
                                // if playback is not paused and no pending operation, try to highlight it according to media player
                                if (!paused && pendingHighlightIndex == -1) {
                                    highlightIndex = message.getData().getInt("highLightIndex");

                                    // Keeps progress monotonic: a restart message with index 0,
                                    // arriving after the loop reached 4, continues at 4.
                                    if(lastHighlightIndex <= highlightIndex)
                                    {
                                        lastHighlightIndex = highlightIndex;
                                    }
                                    else
                                    {
                                        highlightIndex = lastHighlightIndex;
                                    }
                                }
                                // if playback is paused and no pending operation,
                                // set pendingHighlightIndex and postpone
                                else if (paused && pendingHighlightIndex == -1) {
                                    pendingHighlightIndex = message.getData().getInt("highLightIndex");
                                    // While paused, the show check below fails, so the message is
                                    // resent and the parked index waits for playback to resume.
                                    highlightIndex = 0;
                                }
                                // if playback is not paused but still have pending operation,
                                // continue from the pending highlight
                                else if (!paused && pendingHighlightIndex != -1) {
                                    highlightIndex = pendingHighlightIndex;
                                    pendingHighlightIndex = -1;
                                }
                                else {
                                    highlightIndex = pendingHighlightIndex;
                                }

                                pendingMessage = messageHandler.obtainMessage(0);

                                // Shows the group once its time falls within apparitionDuration of
                                // the playback position, then moves on to the next index. In PDF
                                // audio compat mode the group is shown without the time check.
                                if (mediaPlayer != null && !paused &&
                                        (((LEKaraokeDescription) layoutElementDescription).isPDFAudioCompatEnabled() ||
                                                (((LEKaraokeDescription) layoutElementDescription).getHighlightTimes().size() > highlightIndex && ((LEKaraokeDescription) layoutElementDescription).getHighlightTimes().get(highlightIndex).getTime() <= (mediaPlayer.getCurrentPosition() + apparitionDuration)))) {
                                    messageData.putInt("highLightIndex", highlightIndex + 1);
                                    highlightElement.setItemAtVisible(highlightIndex);
                                } else {
                                    messageData.putInt("highLightIndex", highlightIndex);
                                }

                                pendingMessage.setData(messageData);

                                if (mediaPlayer != null && ((LEKaraokeDescription) layoutElementDescription).getHighlightTimes().size() > highlightIndex && highlightIndex >= 0) {
                                    // Waits for highlightIndex's own time, so right after a group
                                    // is shown the delay is 0 and the next message does the
                                    // waiting. For example, time 5000, position 3800 and lead 500
                                    // give a 700 ms delay. No message is sent once the index
                                    // passes the last time or the player is gone, which ends the
                                    // loop.
                                    messageHandler.sendMessageDelayed(pendingMessage, Math.max(0, ((LEKaraokeDescription) layoutElementDescription).getHighlightTimes().get(highlightIndex).getTime() - (mediaPlayer.getCurrentPosition() + apparitionDuration)));
                                }
                                break;
                        }
                    }
                };
            }
        });
	}

	@Override
	public final void onLoad()
	{
		super.onLoad();
	}

	@Override
	public final void prepareContent()
	{
		super.prepareContent();

		// Only the first sub-container is searched; if it holds several LEHighlight elements, the
		// last one wins.
		for(LayoutElement element : ((SubLayoutContainer) this.getLayoutContainers().get(0)).getLayoutElements())
		{
			if(element instanceof LEHighlight)
			{
				highlightElement = (LEHighlight)element;
				apparitionDuration = highlightElement.getLayoutElementDescription().getHighlightDetails().getApparitionDuration();
			}
            else if (element instanceof LEPDF)
            {
                ((LEPDF)element).setBlockRendererQuality(true, false);
            }
		}
	}

	@Override
	public final void onStartContent()
	{
		super.onStartContent();

		// Without auto-play nothing loads until a tap or an action reaches onHide.
		if(((LEKaraokeDescription) this.layoutElementDescription).isAutoPlay())
		{
			prepareAudio(this.getAudioPath(0));
		}
	}

	@Override
	public final void onRelease()
	{
        super.onRelease();
		LayoutElementMedia.unregister(((LEKaraokeDescription) layoutElementDescription).getChannel(), this);

		// Clearing the highlights relies on prepareContent having found an LEHighlight.
		releasePlayer();

		// unhighlight everything
		highlightElement.clearHighlights();
	}

	@Override
	public final void onSuspend()
	{
		super.onSuspend();

		// save media player state
		if (!paused && mediaPlayer != null && mediaPlayer.isPlaying())
			resumeOnStart = true;

		// pause media player
		pausePlayback();
	}

	@Override
	public final void onRestore()
	{
		super.onRestore();

		// restore media player state
		if (resumeOnStart)
		{
			// The player was paused, not released, so onHide restarts it where it stopped.
			onHide();
			resumeOnStart = false;
		}
	}

	@Override
	public final void onReset()
	{
        super.onReset();
		// Stops the highlight loop; the player keeps its state.
		messageHandler.removeMessages(0);
	}

	private void prepareAudio(final String audioPath)
	{
		// Runs on the inherited handler; MediaPlayer.prepare blocks that thread until the source
		// is ready.
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				audioLoading = true;
				LayoutElementMedia.register(((LEKaraokeDescription) layoutElementDescription).getChannel(), LEKaraoke.this);

				try
				{
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mediaPlayer.setOnPreparedListener(LEKaraoke.this);
					mediaPlayer.setOnCompletionListener(LEKaraoke.this);
					mediaPlayer.setOnErrorListener(LEKaraoke.this);

					// A null path throws here, inside the try, so a missing track ends in onError
					// like a failed load.
					if (audioPath.startsWith("http://") || audioPath.startsWith("https://"))
					{
						mediaPlayer.setDataSource(audioPath);
					}
					else
					{
						mediaPlayer.setDataSource(getContext().getApplicationContext(), Uri.parse(audioPath));
					}
					mediaPlayer.prepare();
				}
				catch (Exception e)
				{
					audioLoading = false;
					// onError shows a toast, schedules the release and runs onCompletion, so
					// FinishedMedia actions also fire on a failed load.
					onError(mediaPlayer, 0, 0);
				}
			}
		});
	}

	public final void handleTap(Point tap)
	{
        // In PDF audio compat mode a tap picks a group and its track; otherwise the tap only
        // toggles playback.
        if (((LEKaraokeDescription) layoutElementDescription).isPDFAudioCompatEnabled())
        {
            // find the highlight group containing the tap
            int highlight = -1;
            for (List<LEHighlight.HighlightView> group : highlightElement.highlightGroups)
            {
                for (LEHighlight.HighlightView highlightView : group)
                {
                    int left = highlightView.getLeft();
                    int right = highlightView.getWidth() + left;
                    int top = highlightView.getTop();
                    int bottom = highlightView.getHeight() + top;
                    if (tap.x >= left && right >= tap.x && tap.y >= top && bottom >= tap.y)
                    {
                        // The loop does not stop at a match, so when zones overlap the last
                        // matching group wins.
                        highlight = highlightElement.highlightGroups.indexOf(group);
                    }
                }
            }

            if(highlight != -1)
            {
                int track;
                List<LEHighlightDescription.HighlightEntry> highlights = highlightElement.layoutElementDescription.getHighlights();
                if (highlights.size() > highlight && highlights.get(highlight) != null)
                {
                    track = highlights.get(highlight).getTrack();
                }
                else
                {
                    track = -1;
                }

                if (track != -1)
                {
                    // A different track drops the player so onHide loads the new one. The same
                    // prepared track is paused and rewound, and onHide starts it again.
                    if (track != currentTrack)
                    {
                        // load new track
                        onStopPlayback();
                        currentTrack = track;
                    }
                    else if (prepared && !completed)
                    {
                        pausePlayback();
                        mediaPlayer.seekTo(0);
                    }
                    // The handler consumes this index on its next message and shows this group
                    // first.
                    pendingHighlightIndex = highlight;
                    onHide();
                }
                else
                {
                    new StringBuilder("Couldn't determine highlight/track for this point = ").append(tap).append(", highlight = ").append(highlight).append(", track = ").append(track);
                }
            }
            else
            {
                // A tap outside every zone stops the audio and the loop and hides all highlights.
                releasePlayer();
                messageHandler.removeMessages(0);

                // unhighlight everything
                highlightElement.clearHighlights();
            }
        }
        else
        {
            onTogglePlayback();
        }
	}

	private void pausePlayback()
	{
        LayoutElementMedia.unregister(((LEKaraokeDescription) layoutElementDescription).getChannel(), this);
		// Unregisters even when nothing is playing; paused is set only if the player was actually
		// running.
		if (prepared && mediaPlayer.isPlaying())
		{
			paused = true;
			mediaPlayer.pause();
		}
	}

	public int getMediaPlayerCurrentPosition()
	{
		// Returns 0 until preparation, since the player may be missing or not yet ready.
		return prepared ? mediaPlayer.getCurrentPosition() : 0;
	}

	private void releasePlayer()
	{
		if (mediaPlayer != null)
		{
			// Every flag returns to the idle state, so the next onHide goes to prepareAudio.
			// Nothing is reset when there is no player.
			lastHighlightIndex = 0;
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			prepared = false;
			audioLoading = false;
			completed = false;
			paused = false;
			resumeOnStart = false;
		}
	}

	@Override
	public final void onHide()
	{
		// Three paths. A loaded, unfinished track is started once prepared, while one still
		// preparing only has paused cleared. A completed track replays through onPrepared, and
		// anything else loads currentTrack.
		if (audioLoading && !completed)
        {
			// play if prepared
			if (prepared)
            {
                if (!LayoutElementMedia.isRegistered(((LEKaraokeDescription) layoutElementDescription).getChannel(), this))
                {
                    LayoutElementMedia.register(((LEKaraokeDescription) layoutElementDescription).getChannel(), this);
                }
				mediaPlayer.start();
			}
		}
        else if (completed)
        {
			completed = false;
			// The finished player is kept, so onPrepared re-attaches the cleared highlight views
			// and posts a new start.
			onPrepared(mediaPlayer);
		}
        else
        {
            prepareAudio(this.getAudioPath(currentTrack));
        }

		paused = false;
	}

	@Override
	public final void onShow()
	{
		// pause audio
		pausePlayback();
	}

	@Override
	public final void onTogglePlayback()
	{
		if (mediaPlayer != null && mediaPlayer.isPlaying())
			// pause if playing
			pausePlayback();
		else
			// load or resume
			onHide();
	}

	@Override
	public final void onStopPlayback()
	{
        LayoutElementMedia.unregister(((LEKaraokeDescription) layoutElementDescription).getChannel(), this);

		// release the playback
		releasePlayer();
	}

	@Override
	public final void onPageSelected(int index)
	{
	}

	@Override
	public void onPrepared(MediaPlayer player)
	{
		prepared = true;

		// Views cleared by onCompletion or by a tap are added back before the start runnable,
		// after the auto-play delay, begins the highlight loop.
		highlightElement.attachHighlightViews();
		postDelayed(startPlaybackRunnable, ((LEKaraokeDescription) layoutElementDescription).getAutoPlayDelay());
	}

	@Override
	public void onCompletion(MediaPlayer player)
	{
		completed = true;

        LayoutElementMedia.unregister(((LEKaraokeDescription) layoutElementDescription).getChannel(), this);

        lastHighlightIndex = 0;
		// Stops the loop before clearing, so no pending message shows a group again.
		messageHandler.removeMessages(0);

		// unhighlight everything
		highlightElement.clearHighlights();

		// Actions with trigger FinishedMedia run at every end of a track, including the
		// onCompletion call made from onError.
		List<AveActionDescription> aveActions = ((LEKaraokeDescription) layoutElementDescription).getAveActions(AveActionDescription.TriggerType.FinishedMedia);

		for (AveActionDescription aveAction : aveActions)
		{
			dispatchAction(aveAction);
		}
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra)
	{
		new StringBuilder("onError : ").append(what).append(", ").append(extra);
		Toast.makeText(getContext(), EngineResources.string.afdpreaderengine_lekaraoke_error, Toast.LENGTH_LONG).show();
		// The release is posted to the handler, so it runs after the onCompletion call below;
		// until then completed stays true.
		this.handler.post(new Runnable()
		{
			@Override
			public void run()
			{
                LayoutElementMedia.unregister(((LEKaraokeDescription) layoutElementDescription).getChannel(), LEKaraoke.this);

                prepared = false;
				onStopPlayback();
			}
		});

		onCompletion(mediaPlayer);
		return true;
	}

	private String getAudioPath(int trackNumber)
	{
		LEKaraokeDescription description = (LEKaraokeDescription) layoutElementDescription;
		// Returns null when the description, the track list, the entry or its path is missing.
		if (description != null && description.getAudioTracks() != null &&
				description.getAudioTracks().get(trackNumber) != null &&
				description.getAudioTracks().get(trackNumber).getAbsoluteFilePath() != null)
		{
			return description.getAudioTracks().get(trackNumber).getAbsoluteFilePath();
		}
		return null;
	}

	@Override
	public final void onViewAction(View view, AveGenAction action)
	{
		// Each command is accepted either by name or by numeric code.
		if (action.getActionName().equals("start") ||
				action.getActionName().equals("812"))
		{
			onHide();
		} else if (action.getActionName().equals("pause") || action.getActionName().equals("814"))
		{
			pausePlayback();
		} else if (action.getActionName().equals("reset") || action.getActionName().equals("813"))
		{
			onStopPlayback();
		} else if (action.getActionName().equals("toggle") || action.getActionName().equals("815"))
		{
			onTogglePlayback();
		}
	}

	@Override
	public final void onResult(AveGenAction action, List<Map<String, String>> object)
	{
		// Nothing to do here
	}
}
