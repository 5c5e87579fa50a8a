/*
 * Shows a video inside a page layout. An alternate image covers the element until playback starts,
 * and a container holds the video view, a progress spinner and a control bar. startPlayback and
 * the autoplay path in onStartContent post a task that attaches the video view, sets its URI and
 * registers the element on its channel. The player callbacks take over from there: onPrepared
 * stores the MediaPlayer, applies any pending seek and starts only when starting is allowed, while
 * onInfo, onSeekComplete and onError update seek readiness, the cover image and the error state.
 * Deferred work goes through postDelayedTask so that onReset can cancel whatever is still queued.
 */
package com.ralvavan.dp.reader.layoutelements.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ralvavan.dp.reader.engine.EngineResources;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.listeners.LayoutElementListener;
import com.ralvavan.dp.reader.layoutelements.listeners.VideoListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionMediaGoTo;
import com.ralvavan.dp.reader.model.layoutelements.LEVideoDescription;
import com.ralvavan.utils.Debug;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.media.MediaControllerView;
import com.ralvavan.utils.widgets.video.InterfaceVideo;
import com.ralvavan.utils.widgets.video.VideoFactory;
import com.ralvavan.utils.widgets.video.VideoTextureViewImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This class implements a layout element to display a Video file.
 */
public class LEVideo extends LayoutElementMedia<LEVideoDescription> implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener, MediaControllerView.FullScreenListener, MediaControllerView.MediaPlayerViewListener
{
	/**
	 * Read by the touch listener to toggle the control bar; only setControlsVisible, hideVideo,
	 * resetState and the playback tasks change it, so it follows the controller's visibility.
	 */
	boolean controlsVisible; 
	/**
	 * Position in milliseconds that onPrepared seeks to; zero means no seek, so a target of
	 * exactly 0 is never applied from here.
	 */
	private int pendingSeekPosition;
	/**
	 * resumeAfterSuspend is set by onBeforeLoad when it suspends a prepared video, and onAfterLoad
	 * resumes the video and clears it.
	 */
	private boolean pendingStart, resumeAfterSuspend;
	private int bufferPercentage;
	/**
	 * False while a seek or buffering is in progress; seekMediaTo drops requests until
	 * onSeekComplete or a buffering-end report sets it back.
	 */
	private boolean seekReady;
	/**
	 * Cleared when the player reports the media as not seekable, and restored by resetState and by
	 * each new playback request.
	 */
	private boolean seekSupported;
	/**
	 * Size reported by onVideoSizeChanged; zero until then and after resetState.
	 */
	private int videoWidth;
	private int videoHeight;

	/**
	 * Runs every deferred task of this element.
	 */
	private Handler handler;
    /**
     * Wrappers queued by postDelayedTask that have not run yet, kept so that onReset can remove
     * them from the handler.
     */
    private List<Runnable> pendingRunnables = Collections.synchronizedList(new ArrayList<Runnable>());

	/**
	 * Player handed in by onPrepared; it is null until then and after resetState, and isPrepared
	 * is set at the same moment.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Set by onStartContent; onBeforeLoad saves and suspends playback only once it is true.
	 */
	private boolean attached = false;

	/**
	 * Built in the constructor, added to the container when playback starts and removed again by
	 * hideVideo.
	 */
	InterfaceVideo videoView;
	/**
	 * Set by onError and cleared on each playback request; a tap on the element then dispatches
	 * its FinishedMedia actions.
	 */
	boolean hasError;
	/**
	 * True from onPrepared until resetState or a suspend; every query or command that needs a
	 * prepared player checks it first.
	 */
	boolean isPrepared;

	/**
	 * An element whose loading goes on once the video is ready to play; none by default.
	 */
	public LayoutElement<?> mediaLoader;

	// Controller
	private MediaControllerView mediaController;

	// Views
	private FrameLayout videoContainer;
	/**
	 * Added after the container, so it is drawn above the video until it is hidden.
	 */
	private LEImage alternateImage;
	/**
	 * Shown while the video prepares and during some seeks.
	 */
	private ProgressBar progressBar;

	// Events
	private LEVideoTouchListener eventWellListener;

	// Animation
	private Animation fadeInAnimation;
	/**
	 * Both animations are shared by the control bar and the progress bar.
	 */
	private Animation fadeOutAnimation;

	// Listener
	private MediaControllerView.OnInactivityListener inactivityListener = new MediaControllerView.OnInactivityListener() {
		
		// When the controller reports inactivity, the control bar fades out.
		@Override
		public void onTimeout(View view) {
			
			// hide it
			setControlsVisible(false);
			
		}
	};
	/**
	 * Set when a playback task has run; onHide then resumes the video instead of loading it again.
	 */
	private boolean playRequested;
	
	/**
	 * Builds the view tree: the container holds the controller and the progress bar, with the
	 * video view later inserted beneath them, and the alternate image sits above everything.
	 * Everything starts hidden except the image.
	 */
	public LEVideo(Context context) {
		super(context);
		resetState();
		handler = SafeHandler.getInstance().createHandler();
		
		eventWellListener = new LEVideoTouchListener(this);

		hasError = false;
		// Animation
		FrameLayout.LayoutParams layoutParams;
		
		fadeInAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
		setBackgroundColor(Color.TRANSPARENT);
		alternateImage = new LEImage(getContext());
		layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		alternateImage.setLayoutParams(layoutParams);
		alternateImage.setBackgroundColor(Color.TRANSPARENT);
		alternateImage.setVisibility(View.VISIBLE);
		// Create Controller view
		mediaController = new MediaControllerView(getContext(), false);
		layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		mediaController.setLayoutParams(layoutParams);
		mediaController.setAlwaysShown(true);
		mediaController.setMediaPlayer(this);
		mediaController.setOnInactivityListener(inactivityListener);
		// hide
		mediaController.setVisibility(View.INVISIBLE);
		
		// Create Video view
		videoView = null;
		// The next line dereferences videoView, so it relies on postAndWait having run this
		// runnable before returning.
		SafeHandler.getInstance().postAndWait(new Runnable()  {
			
			@Override
			public void run() {
				videoView = VideoFactory.getAndroidVideoView(getContext());
			}
		});
		videoView.getView().setBackgroundColor(Color.TRANSPARENT);
		
		layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		videoView.getView().setLayoutParams(layoutParams);
		
		// Create Progress bar
		progressBar = new ProgressBar(getContext());
		layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		progressBar.setLayoutParams(layoutParams);
		progressBar.setVisibility(View.INVISIBLE);
		progressBar.setBackgroundResource(EngineResources.Drawable.afdpreaderengine_background_waiting);
		int paddingWaiting = Pixels.convertPixelsToDips(getContext(), 8);
		progressBar.setPadding(paddingWaiting, paddingWaiting, paddingWaiting, paddingWaiting);
		progressBar.setIndeterminate(true);
		// Add view to the container
		videoContainer = new FrameLayout(getContext());
		layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		videoContainer.setLayoutParams(layoutParams);
		// hide
		videoContainer.setVisibility(View.INVISIBLE);
		videoContainer.setBackgroundColor(Color.TRANSPARENT);
		
		// Controller and Progress bar are in the same FrameLayout so I display hide them together
		videoContainer.addView(mediaController);
		videoContainer.addView(progressBar);
		// Add views to our layout
		addView(videoContainer);
		addView(alternateImage);
	}
	
	/**
	 * Returns playback state to "not prepared, start allowed". Views, attached, hasError and
	 * queued tasks are left as they are.
	 */
	private void resetState() {
		mediaPlayer = null;
		resumeAfterSuspend = false;
		isPrepared = false;
		playRequested = false;
		seekSupported = true;
		seekReady = false;
		bufferPercentage = 0;
		controlsVisible = false;
		videoWidth = 0 ; videoHeight = 0 ;
		
		pendingSeekPosition = 0;
		setAllowedStart(true);

	}

	/**
	 * The alternate image is loaded either through an LEImage description or by decoding a file
	 * directly. Only the file path case declares the element loaded here; with an image
	 * description this method leaves the load state untouched.
	 */
	@Override
	public final void onLoad() {
		// Set alternate image, if there's one, and play options

		if (layoutElementDescription.getAlternateImageDescription() != null)
		{
			alternateImage.setLayoutElementDescription(layoutElementDescription.getAlternateImageDescription());
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			alternateImage.setLayoutParams(layoutParams);
			alternateImage.startLoading();
		}
		else if (layoutElementDescription.getAlternateImageFileSource() != null)
		{
			String alternateImageUri = layoutElementDescription.getAlternateImageFileSource().getAbsoluteFilePath();
			// BitmapFactory returns null when the file cannot be decoded, which leaves the image
			// empty.
			Bitmap bitmap = BitmapFactory.decodeFile(alternateImageUri);
			alternateImage.setImageBitmap(bitmap);
		}
		
		// Hide the player
		hideVideo();
		
		// Listen complete screen event in controller view
		if (layoutElementDescription.isCanGoFullScreen())
		{
			// Registered only when full screen is allowed; onReset removes it under the same
			// condition.
			mediaController.setFullScreenListener(this);
		}

		// Set controller description
		mediaController.setCaption(layoutElementDescription.getCaption());
		// Only declare loaded state if there's no alternate image
        if (layoutElementDescription.getAlternateImageDescription() == null)
        {
            setLoadContentState(Status.LoadState.Loaded);
        }
		
	}
	
	@Override
	public final void prepareContent() {
		//nothing to do
	}
	

	@Override
	public LayoutElementTouchListener<?> getEventWellListener() {
		return eventWellListener;
	}
	
	/**
	 * Marks the element attached. Autoplay runs only for elements that are not full-screen-only,
	 * after the description's delay, and goes through postDelayedTask so that onReset can cancel
	 * it.
	 */
	@Override
	public final void onStartContent() {
		
		attached=true;
		
		// auto play
		if (layoutElementDescription.isAutoPlay())
		{
			if (!layoutElementDescription.isFullScreenOnly())
			{
				Runnable runnable = new Runnable()
				{
					@Override
					public void run()
					{						
						// Same steps as startPlayback; a null path goes to handleError instead.
						String filePath = layoutElementDescription.getFileSource().getAbsoluteFilePath();
						if (filePath != null)
						{
							setAllowedStart(true);
							seekSupported = true;
							playRequested = true;
							hasError = false;
							register(layoutElementDescription.getChannel(), LEVideo.this);

							mediaController.setMediaPlayer(LEVideo.this);
							
							// Older platforms don't report rendering start (see onInfo), so hide the image now
							if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
							{
								alternateImage.setVisibility(View.INVISIBLE);							
							}
							
							videoContainer.setVisibility(View.VISIBLE);
							progressBar.setVisibility(View.VISIBLE);
							mediaController.setVisibility(View.INVISIBLE);
							controlsVisible = false;
							mediaController.show();
							// The view is attached only when it has no parent, so repeated starts
							// never add it twice; index 0 keeps it under the controller and the
							// spinner.
							if (videoView.getView().getParent() == null)
							{
								videoView.setZOrderOnTop(false);
								videoContainer.addView(videoView.getView(), 0);
							}
							
							// onPrepared, set here, continues the start once the view reports that
							// the media is ready.
							videoView.setOnPreparedListener(LEVideo.this);
					        videoView.setOnCompletionListener(LEVideo.this);
					        videoView.setOnErrorListener(LEVideo.this);
					        videoView.setVideoURI(Uri.parse(filePath));
					        videoView.getView().requestFocus();

							notifyStarted();
						}
						else
						{
							handleError();
						}
						
					}
				};
				postDelayedTask(runnable, layoutElementDescription.getAutoPlayDelay());
				
			}
		}
	}
	
	/**
	 * isPrepared is set together with mediaPlayer in onPrepared, so the player is non-null
	 * whenever this pauses it.
	 */
	@Override
	public final void onPause()
	{
		if (isMediaPlaying())
			mediaPlayer.pause();
	}

	/**
	 * Stopping only pauses; the player is kept for a later start.
	 */
	@Override
	public final void onStop()
	{
		onPause();
	}
	
	/**
	 * Listeners are detached first so that no player callback runs during teardown. Playback is
	 * stopped only when it is visibly playing. After that, state is reset, the channel
	 * registration dropped, the video hidden and listeners told it stopped.
	 */
	@Override
	public final void onRelease()
	{
		try
		{
			videoView.setOnPreparedListener(null);
			videoView.setOnCompletionListener(null);
			videoView.setOnErrorListener(null);

			if (isVideoPlaying())
			{
				videoView.stopPlayback();
			}
			
			// Show the alternate image again
			alternateImage.setVisibility(View.VISIBLE);
		}
		catch (Exception e)
		{}
		resetState();
		unregister(layoutElementDescription.getChannel(), this);
		// Reset state
		resetAfterStop();		
	}

    /**
     * Detaches the controller and removes every task still queued through postDelayedTask,
     * including a pending autoplay.
     */
    @Override
    public final void onReset() {
		if (layoutElementDescription.isCanGoFullScreen())
		{
			mediaController.setFullScreenListener(null);
		}
		
		mediaController.setMediaPlayer(null);
		mediaController.setOnInactivityListener(null);

		for (Iterator<Runnable> iterator = pendingRunnables.iterator(); iterator.hasNext();) 
		{
			Runnable r = iterator.next();
			handler.removeCallbacks(r);
			iterator.remove();
		}
    }

	/**
	 * Once content has started, this saves whether the video was playing and where, then suspends
	 * it and marks it unprepared. The next onPrepared then seeks back and restarts only if it was
	 * playing. Example: playing at 42000 ms gives allowedStart true and pendingSeekPosition 42000.
	 */
	@Override
    public final void onBeforeLoad() {
        super.onBeforeLoad();

        if (attached) {
            // Start is refused by default; only a prepared video overwrites this with its actual
            // playing state.
            setAllowedStart(false);
            if(isPrepared){
                setAllowedStart(videoView.isPlaying());
                pendingSeekPosition = videoView.getCurrentPosition();
                videoView.suspend();
                isPrepared = false;
                resumeAfterSuspend = true;

            } else {
                setAllowedStart(false);
                resumeAfterSuspend = false;
            }
        }
	}


	@Override
	public final void onAfterLoad() {
		super.onAfterLoad();
		// Resumes only what onBeforeLoad suspended, and only once.
		if (resumeAfterSuspend) {
            videoView.resume();
            resumeAfterSuspend = false;
        }
	}

	/**
	 * Unlike isMediaPlaying, this also requires the video view to be visible.
	 */
	public final boolean isVideoPlaying() {
		return isPrepared && videoView.isPlaying() && videoView.getView().getVisibility() == View.VISIBLE;
	}
	
	@Override
	protected final long computeMemorySize() {
		return -1;
	}

	// Video controller help methods
	public final void enterFullScreenFromProgress() {
		// Full screen opens at the position shown by the control bar.
		launchFullScreen(mediaController.getMSecondsProgress());
	}
	
	private void launchFullScreen(int seekTo) {
		// Full screen plays at once when the element is full-screen-only or when the inline video
		// is playing now.
		boolean autoPlay = layoutElementDescription.isFullScreenOnly() || videoView.isPlaying();
		
		Intent intent = new Intent(getContext(), LEVideoFullScreenActitvity.class);
		intent.putExtra("ExtraFilePath", layoutElementDescription.getFileSource().getAbsoluteFilePath());
		intent.putExtra("ExtraCaption", layoutElementDescription.getCaption());
		intent.putExtra("ExtraLoop", layoutElementDescription.isLoop());
		intent.putExtra("ExtraAutoPlay", autoPlay);
		intent.putExtra("ExtraSeekTo", seekTo);
		
		// Gives the layout element description, returned back with the result
		intent.putExtra(LEVideoFullScreenActitvity.EXTRA_DESCRIPTION, layoutElementDescription);
		// Use activity for result, so we can get updates on current position and state of the video
		((Activity)getContext()).startActivityForResult(intent, LEVideoFullScreenActitvity.REQUEST_CODE_LEVIDEO);
		((Activity)getContext()).overridePendingTransition(android.R.anim.fade_in, 0);
	}

	/**
	 * Posts with zero delay, so the start runs on the handler and onReset can still cancel it.
	 */
	public final void startPlayback()
	{
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				String filePath = layoutElementDescription.getFileSource().getAbsoluteFilePath();
				if (filePath != null)
				{
					setAllowedStart(true);
					seekSupported = true;
					playRequested = true;
					hasError = false;
					register(layoutElementDescription.getChannel(), LEVideo.this);
					mediaController.setMediaPlayer(LEVideo.this);
					
					// Older platforms don't report rendering start (see onInfo), so hide the image now
					if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
					{
						alternateImage.setVisibility(View.INVISIBLE);
					}
					
					videoContainer.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.VISIBLE);
					mediaController.setVisibility(View.INVISIBLE);
					controlsVisible = false;
					mediaController.show();

					if (videoView.getView().getParent() == null)
					{
						videoView.setZOrderOnTop(false);
						videoContainer.addView(videoView.getView(), 0);
					}
					videoView.setOnPreparedListener(LEVideo.this);
					videoView.setOnCompletionListener(LEVideo.this);
					videoView.setOnErrorListener(LEVideo.this);
					videoView.setVideoURI(Uri.parse(filePath));
					videoView.getView().requestFocus();
					notifyStarted();
				}
				else
				{
					handleError();
				}
			}
		};
		postDelayedTask(runnable, 0);
	}

	/**
	 * A fade runs only when visibility actually flips, so repeated calls do not restart the
	 * animation. A control bar hidden by the description is never shown.
	 */
	public final void setControlsVisible(boolean visible)
	{
		mediaController.show();
		if (visible)
		{
			if (mediaController.getVisibility() == View.INVISIBLE && !layoutElementDescription.isHiddenControlBar())
			{
				mediaController.startAnimation(fadeInAnimation);
				mediaController.setVisibility(View.VISIBLE);
				controlsVisible = true;
			}
		}
		else
		{
			if (mediaController.getVisibility() == View.VISIBLE)
			{
				mediaController.startAnimation(fadeOutAnimation);
				mediaController.setVisibility(View.INVISIBLE);
				controlsVisible = false;
			}
		}
	}
	
	/**
	 * Same flip-only fading as the control bar, for the spinner.
	 */
	private void setProgressVisible(boolean visible)
	{
		if (visible)
		{
			if (progressBar.getVisibility() == View.INVISIBLE)
			{
				progressBar.startAnimation(fadeInAnimation);
				progressBar.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if (progressBar.getVisibility() == View.VISIBLE)
			{
				progressBar.startAnimation(fadeOutAnimation);
				progressBar.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Shared by onRelease and the task posted by onStopPlayback.
	 */
	private void resetAfterStop()
	{
		hideVideo();
		notifyStopped();
	}
		
	/**
	 * Puts the alternate image back on top, hides the container and its children, and detaches the
	 * video view so that the next start attaches it again.
	 */
	private void hideVideo()
	{
		setBackgroundColor(Color.TRANSPARENT);
		alternateImage.setVisibility(View.VISIBLE);
		videoContainer.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		mediaController.setVisibility(View.INVISIBLE);
		controlsVisible = false;

		if (videoView.getView().getParent() != null)
		{
			videoView.setZOrderOnTop(true);
			videoContainer.removeView(videoView.getView());
		}
		
	}

	// Layout params
	@Override
	public final void setClipRects(Constants.Rect clipRect, Constants.Rect destRect) {
		// do nothing
		
	}
		
	// Ave Actions
	@Override
	public final void onPageSelected(int position) {
		// Before preparation the position is stored for onPrepared; after it, seekMediaTo may drop
		// it while another seek is running.
		if (isPrepared)
			seekMediaTo(position);
		else
			pendingSeekPosition = position;
	}

	@Override
	public final void handleGoTo(AveActionMediaGoTo goTo) {
	    // A full-screen-only element opens full screen only when the action allows it, and
	    // otherwise does nothing. An inline element seeks and then takes the requested play state.
	    if (layoutElementDescription.isFullScreenOnly() && goTo.isAllowedFullScreen()) {
			launchFullScreen(goTo == null?0:goTo.getTargetPosition());
		} else if (!layoutElementDescription.isFullScreenOnly()) {
			onPageSelected(goTo.getTargetPosition());
			
			// Update state according to the requested play state
	        if (goTo.isPlaying()) {
	        	setAllowedStart(true);
	            // If the video is not prepared yet, allowedStart makes onPrepared start it.
	            onMediaStarted();
	        } else {
	        	setAllowedStart(false);
	            onMediaPaused();
	        }
		}
	}

	@Override
	public boolean isMediaPlaying() {
		return  isPrepared ? videoView.isPlaying() : false;
	}

	@Override
	public int getMediaCurrentPosition() {
		return  isPrepared ? videoView.getCurrentPosition() : 0;
	}

	@Override
	public int getMediaDuration()
	{
		return isPrepared ? videoView.getDuration() : 0;
	}

	@Override
	public void seekMediaTo(int position)
	{
		// The request is ignored unless the video is prepared, no seek or buffering is in
		// progress, and the media is seekable; seekReady stays false until onSeekComplete.
		if (isPrepared)
		{
			if (seekReady && seekSupported)
			{
				seekReady = false;
				// The spinner appears only for a texture view playing a path ending in m4v;
				// onSeekComplete hides it.
				if (videoView instanceof VideoTextureViewImpl && videoView.getUri().getPath().endsWith("m4v"))
				{
					setProgressVisible(true);
				}
				videoView.seekTo(position);
			}
		}
	}

	/**
	 * Registers on the channel if needed and starts a prepared view. Listeners are notified even
	 * when the video is not prepared yet.
	 */
	@Override
	public void onMediaStarted() {
		if (isPrepared)
		{
			if (!isRegistered(layoutElementDescription.getChannel(), this))
				register(layoutElementDescription.getChannel(), this);
			videoView.start();
		}
		notifyStarted();
	}

	/**
	 * When the video is not prepared, refusing start keeps onPrepared from starting it later.
	 */
	@Override
	public void onMediaPaused() {
		unregister(layoutElementDescription.getChannel(), this);
		if (isPrepared)
		{
			videoView.pause();
		}
		else
		{
			setAllowedStart(false);
		}
		notifyPaused();
	}

	@Override
	public int getMediaBufferPercentage() {
		return isPrepared ? videoView.getBufferPercentage() : 0;
	}

	@Override
	public void gotoFullScreen() {
		enterFullScreenFromProgress();
	}
	

	/**
	 * onShow pauses the media.
	 */
	@Override
	public final void onShow() {
		onMediaPaused();
	}

	@Override
	public final void onHide() {
		// Resumes once a playback task has run; otherwise a full-screen-only element opens full
		// screen at 0 and any other element starts loading.
		if (playRequested)
			onMediaStarted();
		else if (layoutElementDescription.isFullScreenOnly())
			launchFullScreen(0);
		else 
			startPlayback();
	}

	@Override
	public final void onTogglePlayback() {	
		// Any state other than playing goes through the same path as onHide.
		if (isMediaPlaying()) {
			onMediaPaused();
		} else {
			onHide();
		}
		
	}

	/**
	 * State and the view are stopped at once, but hiding the video and notifying listeners are
	 * deferred to the handler.
	 */
	@Override
	public final void onStopPlayback() {
        setAllowedStart(true);
		resetState();

		videoView.stopPlayback();
		unregister(layoutElementDescription.getChannel(), this);
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				resetAfterStop();
			}
		};
		postDelayedTask(runnable, 0);
	}

	// From MediaPlayer
	// Video player listener
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Closes at the end only when not looping and prepared; the base completion handling runs
		// in every case.
		if (layoutElementDescription.isCloseAtEnd()) 
		{
			if (!layoutElementDescription.isLoop() && isPrepared)
				onStopPlayback();
		}
		super.onCompletion(mp);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		new StringBuilder("onError : ").append(what).append(", ").append(extra);
		hasError = true;
        handleError();
        // Returning true tells MediaPlayer that the error was handled.
        return true;
	}
	
	/**
	 * Everything runs on the handler. Clearing the image bitmap after hideVideo leaves only the
	 * error background visible.
	 */
	private void handleError()
	{
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				onStopPlayback();
				// Queued after the reset posted by onStopPlayback so the error drawable stays shown.
				postDelayedTask(new Runnable()
				{
					@Override
					public void run()
					{
						alternateImage.setImageBitmap(null);
						hideVideo();
						setBackgroundResource(EngineResources.Drawable.afdpreaderengine_video_problem);
						setPadding(0, 0, 0, 0);
					}
				}, 0);
			}
		};
		postDelayedTask(runnable, 0);
	}
	
	/**
	 * Returns true only for the four codes handled here. The 100 ms rendering-start delay is
	 * posted on the handler directly, so onReset does not cancel it.
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (Debug.LOGENABLED) new StringBuilder("what : ").append(what).append(" extra : ").append(extra);
		// Seeking stays disabled until the next playback request.
		if (what == MediaPlayer.MEDIA_INFO_NOT_SEEKABLE) {
		    seekSupported = false; 
		}else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
		    seekReady = false; 
		}else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END ) {
            seekReady = true;
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					alternateImage.setVisibility(View.INVISIBLE);
				}
			}, 100);
        } else {
	        return false;
	    }
		return true;
	}

	// Mediaplayer listener
	@Override
	public void onPrepared(MediaPlayer mp) {
		if (mediaLoader != null)
			mediaLoader.beginLoad();
        this.mediaPlayer = mp;
    	isPrepared = true;

        setProgressVisible(false);
        
        if (mediaPlayer != null)
        {
    		mediaPlayer.setOnBufferingUpdateListener(this);
    		mediaPlayer.setOnSeekCompleteListener(this);
    		mediaPlayer.setOnVideoSizeChangedListener(this);
    		mediaPlayer.setOnInfoListener(this);
    		mediaPlayer.setLooping(layoutElementDescription.isLoop());
    		
    		if (pendingSeekPosition != 0) {
                seekReady = false;
                mediaPlayer.seekTo(pendingSeekPosition);
            }
    		else {
                seekReady = true;
            }
    		if (allowedStart)
    			mediaPlayer.start();
    		//retrigger this information
    		mediaController.forceUpdate();
        }
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
        // Re-enables seeking and hides any spinner shown by seekMediaTo.
        seekReady = true;
		videoView.changeSeekState(false);
		setProgressVisible(false);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		bufferPercentage = percent;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		videoWidth = width;
		videoHeight = height;
	}


	// View
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean isMediaRecording() {
		return false;
	}

	@Override
	public int getMediaSignalValue() {
		return 0;
	}

	/**
	 * A VideoListener receives this element through onVideo; any other listener goes to the base
	 * class.
	 */
	@Override
	public final void onEvent(LayoutElementListener layoutElementListener) {
		if (layoutElementListener instanceof VideoListener) {
			((VideoListener) layoutElementListener).onVideo(this);
		}else {
			super.onEvent(layoutElementListener);
		}	
	}

	/**
	 * Zero until the player reports a size.
	 */
	public int getReelVideoWidth(){
		return videoWidth;
	}
	public int getReelVideoHeight(){
		return videoHeight;
	}

    /**
     * Each wrapper removes itself from pendingRunnables after running the task, so the list holds
     * only tasks that have not run yet.
     */
    private void postDelayedTask(final Runnable r, long delay){
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
               r.run();
                pendingRunnables.remove(this);
            }
        };
        pendingRunnables.add(myRunnable);
        handler.postDelayed(myRunnable, delay);
    }
	
}
