package com.ralvavan.utils.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.R;

import java.util.Formatter;
import java.util.Locale;

/**
 * A view containing controls for a MediaPlayer. Typically contains the buttons
 * like "Play/Pause", "Rewind", "Fast Forward" and a progress slider.
 */
public class MediaControllerView extends FrameLayout implements View.OnClickListener {

    public static interface MediaPlayerViewListener {

        /**
         * Start playing the media. * Take care of resuming where it has been
         * paused
         */
        public void onMediaStarted();

        /**
         * Pause the media, after calling it, isMediaPlaying should return false
         */
        public void onMediaPaused();

        /**
         * Seek to the position from the current media
         * 
         * @param milliseconds
         */
        public void seekMediaTo(int milliseconds);

        /**
         * Retrieve the current value of the signal.
         * 
         * @return a value superior or equal to zero
         */
        public int getMediaSignalValue();

        /**
         * Return the duration of the current media
         */
        public int getMediaDuration();

        /**
         * Return the value of the current Position for the media, when it is
         * impossible to retrieve this value, returns 0
         */
        public int getMediaCurrentPosition();

        /**
         * Return the buffering percentage
         */
        public int getMediaBufferPercentage();

        /**
         * Return if the media is playing
         */
        public boolean isMediaPlaying();

        /**
         * Return if the media is recording
         */
        public boolean isMediaRecording();

    }

    public static interface FullScreenListener {

        void gotoFullScreen();
    }

    public static interface OnInactivityListener {
        void onTimeout(View mediaControllerView);
    }

    protected static final int POPUP_TIMEOUT = 3000;
    protected static final int FADE_OUT = 1;
    protected static final int SHOW_PROGRESS = 2;
    protected static final int REFRESH_TIME = 4;
    protected static final int SHOW_AMPLITUDE = 3;
    protected static final int RECORDING_AMPLITUDE_REFRESH_DELAY = 40; // same
                                                                       // as
                                                                       // 1000/25
                                                                       // (limit
                                                                       // to
                                                                       // 25/s)
    protected OnInactivityListener _timeoutListener;
    protected MediaPlayerViewListener mPlayer;
    protected TextView mEndTime;

    protected TextView mCurrentTime;

    protected TextView mSlashView;

    protected TextView captionView;

    protected boolean mShowing;

    protected boolean mDragging;

    protected boolean mListenersSet;

    protected boolean alwaysShown;

    protected View.OnClickListener mNextListener;

    protected View.OnClickListener mPrevListener;

    StringBuilder mFormatBuilder;

    Formatter mFormatter;

    protected ImageView mPauseButton;

    protected ImageView mFullScreenButton;

    protected SeekBar mProgress;

    protected int mediaDuration;
    protected int mediaMaxAmplitude;

    protected LinearLayout mRoot;
    protected LinearLayout layoutProgressBar;
    protected LinearLayout timeControlLayout;
    protected Context mContext;

    protected boolean mUseFastForward; // fast forward boolean
    protected boolean mFromXml;
    protected FullScreenListener mFullScreenListener;
    protected long _recorderBeginTime; // used for finding duration of recording from recorder

    public MediaControllerView(Context context, AttributeSet attrs) {

        super(context, attrs);
        mContext = context;
        mUseFastForward = true;
        mFromXml = true;
        mRoot = makeControllerView();
        mRoot.setPadding(mRoot.getPaddingLeft(), 0, mRoot.getPaddingRight(), 0);
        addView(mRoot);
    }

    public void setOnInactivityListener(OnInactivityListener listener) {
        _timeoutListener = listener;
    }

    protected void performOnTimeout() {
        if (_timeoutListener != null)
            _timeoutListener.onTimeout(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Posted so the layout pass finishes and getWidth() returns the new size before tiers are
        // chosen.
        post(new Runnable() {

            @Override
            public void run() {
                updateViews();
            }
        });

    }

    protected void updateViews() {

        int width = getWidth();
        int paddingLeft = mRoot.getPaddingLeft();
        int paddingRight = mRoot.getPaddingRight();
        int paddingOffset = paddingLeft + paddingRight;
        // measure(0, 0) uses UNSPECIFIED specs, so each widget reports its natural width, not its
        // current laid-out width.
        mPauseButton.measure(0, 0);
        int playMes = mPauseButton.getMeasuredWidth();
        mFullScreenButton.measure(0, 0);
        int fullScreenMes = mFullScreenButton.getMeasuredWidth();
        if (mFullScreenListener == null) {
            fullScreenMes = 0;
        }
        mCurrentTime.measure(0, 0);
        int currentMes = mCurrentTime.getMeasuredWidth();
        mEndTime.measure(0, 0);
        int endTimeMes = mEndTime.getMeasuredWidth();

        /**
         * Si nous avons moins que la taille du bouton Play + Fullscreen on cache tout.
         */
        if (width < playMes + fullScreenMes + paddingOffset) {

            setPausePlayVisibility();

            mFullScreenButton.setVisibility(View.GONE);
            mCurrentTime.setVisibility(View.GONE);
            layoutProgressBar.setVisibility(View.GONE);
            mEndTime.setVisibility(View.GONE);
            captionView.setVisibility(View.GONE);
            mSlashView.setVisibility(View.GONE);

        }
        /**
         * Mettre la taille du Play + 65px pour Progress Bar et La fullScreen.
         * Sur une telle resolution on affiche que les Play et la FullScreen
         */
        else if (width < playMes + fullScreenMes + 65 + paddingOffset) {

            setPausePlayVisibility();
            mFullScreenButton.setVisibility(View.VISIBLE);
            mCurrentTime.setVisibility(View.GONE);
            layoutProgressBar.setVisibility(View.GONE);
            mEndTime.setVisibility(View.GONE);
            mSlashView.setVisibility(View.GONE);
            captionView.setVisibility(View.GONE);
            mProgress.setVisibility(View.GONE);

        }
        /**
         * Mettre la taille du Play + 65px pour Progress Bar +
         * Endtime + Current Time. Sur une telle resolution on affiche
         * que les Play + FullScreen + Progor Bar
         */
        else if (width < playMes + fullScreenMes + 65 + currentMes + endTimeMes + paddingOffset) {
            setPausePlayVisibility();
            mFullScreenButton.setVisibility(View.VISIBLE);
            mCurrentTime.setVisibility(View.GONE);
            layoutProgressBar.setVisibility(View.VISIBLE);
            mEndTime.setVisibility(View.GONE);
            mSlashView.setVisibility(View.GONE);
            captionView.setVisibility(View.GONE);
            mProgress.setVisibility(View.VISIBLE);

        }
        /**
         * Mettre la taille du Play + 65px pour Progress Bar +
         * Endtime + Current Time + 25px Marge Pour la Slash Texte. Sur
         * une telle resolution on affiche que les Play + FullScreen + Progor
         * Bar + CurrentTime
         */

        else if (width < playMes + fullScreenMes + currentMes + endTimeMes + 90 + paddingOffset) {
            setPausePlayVisibility();
            mFullScreenButton.setVisibility(View.VISIBLE);
            mCurrentTime.setVisibility(View.VISIBLE);
            layoutProgressBar.setVisibility(View.VISIBLE);
            setEndTimeVisibility();
            mSlashView.setVisibility(View.GONE);
            captionView.setVisibility(View.GONE);
            mProgress.setVisibility(View.VISIBLE);

        }

        else {

            setPausePlayVisibility();
            mFullScreenButton.setVisibility(View.VISIBLE);

            setEndTimeVisibility();
            layoutProgressBar.setVisibility(View.VISIBLE);
            mCurrentTime.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.VISIBLE);
            /**
             * Si la progress est vraiment pas aimable, on la cache.
             */
            if (mProgress.getVisibility() == View.VISIBLE && mProgress.getMeasuredWidth() < 30) {
                if (mSlashView != null) {
                    mProgress.setVisibility(View.GONE);
                    mSlashView.setVisibility(View.VISIBLE);
                }
            }

            /*
             * Si la progress bar est sur moins que la taille du sontenu
             * restant on lui rend son espace.
             */
            if (getContentWidthWithoutProgress() + 30 < getWidth()) {
                {
                    mProgress.setVisibility(View.VISIBLE);
                    mSlashView.setVisibility(View.GONE);
                }
            }

            // Can be negative: the caption width above 150 px, used only in the sum below.
            int captionViewWidth = (int) (captionView.getMeasuredWidth() - 150f);

            if (captionView.getText() != null && !captionView.getText().equals("")) {
                captionView.setVisibility(View.VISIBLE);
            } else {
                captionView.setVisibility(View.GONE);
            }
            if (mProgress.getVisibility() == View.VISIBLE && mProgress.getMeasuredWidth() + captionViewWidth > 150f) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                captionView.setLayoutParams(params);

            } else if (mProgress.getVisibility() == View.VISIBLE && mProgress.getMeasuredWidth() < 150f) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(150,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                captionView.setLayoutParams(params);
            }

            if (captionView.getVisibility() == View.VISIBLE) {
                mRoot.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }

        }

        // Runs after every tier, so the fullscreen button is shown exactly when a listener is set,
        // whatever the tier chose.
        if (mFullScreenListener != null) {
            mFullScreenButton.setVisibility(View.VISIBLE);
        } else {
            mFullScreenButton.setVisibility(View.GONE);
        }

        mRoot.requestLayout();

        timeControlLayout.requestLayout();
    }

    private void setPausePlayVisibility() {
        if (mPlayer != null && mPlayer.isMediaRecording()) {
            mPauseButton.setVisibility(View.GONE);
        } else {
            mPauseButton.setVisibility(View.VISIBLE);
        }
    }

    private void setEndTimeVisibility() {
        if (mPlayer != null && mPlayer.isMediaRecording()) {
            mEndTime.setVisibility(View.GONE);
        } else {
            mEndTime.setVisibility(View.VISIBLE);
        }
    }

    protected int getContentWidthWithoutProgress() {
        int res = 0;
        res = mPauseButton.getWidth() + mCurrentTime.getWidth() + mEndTime.getWidth() + mSlashView.getWidth();
        if (captionView.getVisibility() == View.VISIBLE) {
            res += captionView.getWidth();
        }
        return res;
    }

    public MediaControllerView(Context context, boolean useFastForward) {

        super(context);
        mContext = context;
        mUseFastForward = useFastForward;
        mRoot = makeControllerView();
        mRoot.setPadding(mRoot.getPaddingLeft(), Pixels.convertDipsToPixels(context, 3), mRoot.getPaddingRight(),
                Pixels.convertDipsToPixels(context, 3));
        addView(mRoot);
    }

    public MediaControllerView(Context context) {

        super(context);
        mContext = context;
        mUseFastForward = true;
        mRoot = makeControllerView();
        addView(mRoot);
    }

    public void setMediaPlayer(MediaPlayerViewListener player) {

        mPlayer = player;
        updatePausePlay();
    }

    /**
     * Create the view that holds the widgets that control playback. Derived
     * classes can override this to create their own.
     * 
     * @return The controller view.
     */
    protected LinearLayout makeControllerView() {

        LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mRoot = (LinearLayout) inflate.inflate(R.layout.media_controller, null);

        initControllerView(mRoot);
        return mRoot;
    }

    protected void initControllerView(View v) {
        layoutProgressBar = (LinearLayout) v.findViewById(R.id.layout_progress);
        captionView = (TextView) v.findViewById(R.id.caption);
        captionView.setVisibility(View.GONE);
        timeControlLayout = (LinearLayout) v.findViewById(R.id.time_control);
        mPauseButton = (ImageView) v.findViewById(R.id.pause);
        if (mPauseButton != null) {
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(mPauseListener);
            mPauseButton.setPadding(0, 4, 4, 4);
        }

        // Always false on the first inflate, since mProgress is assigned only further below.
        if (mProgress != null) {
            mProgress.setOnClickListener(this);
        }

        mSlashView = (TextView) v.findViewById(R.id.slash);

        mProgress = (SeekBar) v.findViewById(R.id.mediacontroller_progress);
        if (mProgress != null) {
            if (mProgress instanceof SeekBar) {
                SeekBar seeker = mProgress;
                // On retire le Thumb.
                try {
                    // Some platform versions can throw when the thumb is cleared; the bar still
                    // works without it.
                    seeker.setThumb(null);
                } catch (Exception e) {

                }
                seeker.setOnSeekBarChangeListener(mSeekListener);
            }
            // Progress is kept per mille (0..1000) everywhere in this class.
            mProgress.setMax(1000);
        }
        mFullScreenButton = (ImageView) v.findViewById(R.id.fullscreen);
        if (mFullScreenButton != null) {

            mFullScreenButton.setPadding(4, 4, 0, 4);
            mFullScreenButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mFullScreenButton.setImageResource(R.drawable.ic_fullscreen);
            mFullScreenButton.setOnClickListener(this);
            if (mFullScreenListener != null) {
                mFullScreenButton.setVisibility(View.VISIBLE);
            } else {
                mFullScreenButton.setVisibility(View.GONE);
            }

        }

        mEndTime = (TextView) v.findViewById(R.id.time);
        mCurrentTime = (TextView) v.findViewById(R.id.time_current);
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

    }

    public void setCaption(String caption) {
        if (captionView != null) {
            captionView.setText(caption);
            if (caption != null && !caption.equals("")) {
                captionView.setVisibility(View.VISIBLE);
            } else {
                captionView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Show the controller on screen. It will go away automatically after 3
     * seconds of inactivity.
     */
    public void show() {

        show(POPUP_TIMEOUT);
    }

    /**
     * Show the controller on screen. It will go away automatically after
     * 'timeout' milliseconds of inactivity.
     * 
     * @param timeout  The timeout in milliseconds. Use 0 to show the
     *                 controller until hide() is called.
     */
    public void show(int timeout) {

        if (!mShowing) {

            setProgressDuration();

            this.setVisibility(View.VISIBLE);

            mShowing = true;
        }
        updatePausePlay();

        // cause the progress bar to be updated even if mShowing
        // was already true. This happens, for example, if we're
        // paused with the progress bar showing the user hits play.
        mHandler.sendEmptyMessage(SHOW_PROGRESS);

        // Zero means no FADE_OUT is queued and the view stays until hide(). Each call queues
        // another FADE_OUT without removing earlier ones, so an older timeout can still hide the
        // view early.
        if (timeout != 0) {
            Message msg = mHandler.obtainMessage(FADE_OUT);
            mHandler.sendMessageDelayed(msg, timeout);
        }

    }

    public boolean isShowing() {

        return mShowing;
    }

    public void hide() {

        // While always shown, hide requests, FADE_OUT included, are ignored. performOnTimeout
        // still fires first.
        if (alwaysShown)
            return;

        if (mShowing) {
            try {
                mHandler.removeMessages(SHOW_PROGRESS);
                this.setVisibility(View.INVISIBLE);
            } catch (IllegalArgumentException ex) {
            }
            mShowing = false;
        }
    }

    /**
     * Bound to the main looper so handlers touch views on the UI thread whatever thread posts to
     * it.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            int pos;
            switch (msg.what) {
                case FADE_OUT:
                    performOnTimeout();
                    hide();
                    break;
                case SHOW_PROGRESS:
                    updatePausePlay();
                    pos = setProgressDuration();
                    if (!mDragging && mShowing && mPlayer != null && mPlayer.isMediaPlaying()) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // Reschedule at the next whole-second boundary of the position so the
                        // clock text changes right on the second: at 12345 ms the delay is 1000 -
                        // 345 = 655 ms. A tick only reschedules itself while playing, not dragging
                        // and showing, so pausing or hiding ends the loop.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
                case SHOW_AMPLITUDE:
                    pos = setProgressAmplitude();
                    if (!mDragging && mShowing && mPlayer != null && mPlayer.isMediaRecording()) {
                        msg = obtainMessage(SHOW_AMPLITUDE);
                        // About 30 amplitude refreshes per second while recording.
                        sendMessageDelayed(msg, 33L);
                    }
                    break;
                case REFRESH_TIME:
                    if (!mDragging && mShowing && mPlayer != null && mPlayer.isMediaRecording()) {
                        pos = setRecordingTime();
                        msg = obtainMessage(REFRESH_TIME);
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    };

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Formats as m:ss with padding, or h:mm:ss from one hour on: 3725000 ms gives 1:02:05, 65000
     * ms gives 01:05. Not thread safe, since it reuses one shared builder.
     */
    public String stringForTime(int timeMs) {

        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    protected int setProgressDuration() {

        int position = 0;

        if (mPlayer == null || mDragging)
            return position;

        position = mPlayer.getMediaCurrentPosition();
        mediaDuration = mPlayer.getMediaDuration();
        long pos;

        if (mProgress != null) {
            if (mediaDuration > 0) {
                // use long to avoid overflow
                pos = 1000L * position / mediaDuration;
            } else {
                pos = 0;
            }
            mProgress.setProgress((int) pos);
            int percent = mPlayer.getMediaBufferPercentage();
            // Buffer percentage 0..100 is scaled by 10 to match the 0..1000 seek bar range.
            mProgress.setSecondaryProgress(percent * 10);
        }

        if (mEndTime != null) {
            // Durations above 10 hours (36000000 ms) are shown as 00:00. mediaDuration itself is
            // reset here, so getMSecondsProgress also returns 0 afterwards.
            if (mediaDuration > 10 * 60 * 60 * 1000) {
                mediaDuration = 0;
            }
            mEndTime.setText(stringForTime(mediaDuration));
        }
        if (mCurrentTime != null) {
            mCurrentTime.setText(stringForTime(position));
        }

        return position;
    }

    protected int setRecordingTime() {
        int position = 0;

        if (mPlayer == null || mDragging)
            return position;

        if (mCurrentTime != null) {
            long recorderTime = System.currentTimeMillis();
            // Elapsed wall-clock time since setRecorderBeginTime. It is cast to int, so it is
            // correct only while under about 24 days.
            position = (int) (recorderTime - _recorderBeginTime);
            mCurrentTime.setText(stringForTime(position));
        }
        return position;

    }

    protected int setProgressAmplitude() {
        int position = 0;
        if (mPlayer == null || mDragging)
            return position;

        if (mProgress != null) {
            position = mPlayer.getMediaSignalValue();
            mediaMaxAmplitude = Short.MAX_VALUE;
            long pos;
            // Signal values are scaled against Short.MAX_VALUE (32767) onto 0..1000: a value of
            // 16384 gives 500. Values above 32767 give a progress above the bar's max of 1000.
            pos = 1000L * position / mediaMaxAmplitude;
            mProgress.setProgress((int) pos);
        }

        return position;
    }

    public boolean onTouchEvent(MotionEvent event) {

        show(POPUP_TIMEOUT);
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {

        show(POPUP_TIMEOUT);
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        int keyCode = event.getKeyCode();
        // Play/pause keys act only on the first down event, so holding a key does not toggle
        // repeatedly.
        final boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;

        boolean result = true;
        if (uniqueDown && (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE)) {
            doPauseResume();
            show(POPUP_TIMEOUT);
            return result;

        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            if (mPlayer != null && mPlayer.isMediaPlaying()) {
                mPlayer.onMediaPaused();
                updatePausePlay();
            }
            return result;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // don't show the controls for volume adjustment
            return super.dispatchKeyEvent(event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            hide();
            return result;
        }

        show(POPUP_TIMEOUT);
        return super.dispatchKeyEvent(event);
    }

    protected OnClickListener mPauseListener = new OnClickListener() {

        public void onClick(View v) {

            doPauseResume();
            show(POPUP_TIMEOUT);
        }
    };

    protected void updatePausePlay() {

        if (mRoot == null)
            return;
        // The button is looked up again under mRoot instead of reusing mPauseButton, so a subclass
        // layout without R.id.pause is tolerated.
        ImageView btn = (ImageView) mRoot.findViewById(R.id.pause);
        if (btn == null)
            return;

        if (mPlayer != null && mPlayer.isMediaPlaying()) {
            btn.setImageResource(R.drawable.ic_pause);
        } else {
            btn.setImageResource(R.drawable.ic_play);
        }
    }

    public void doStart() {

        if (mPlayer != null && !mPlayer.isMediaPlaying()) {
            mPlayer.onMediaStarted();
        }
        updatePausePlay();

        // cause the progress bar to be updated even if mShowing
        // was already true. This happens, for example, if we're
        // paused with the progress bar showing the user hits play.
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
    }

    public void doPause() {

        if (mPlayer != null && mPlayer.isMediaPlaying()) {
            mPlayer.onMediaPaused();
        }
        updatePausePlay();

        // cause the progress bar to be updated even if mShowing
        // was already true. This happens, for example, if we're
        // paused with the progress bar showing the user hits play.
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
    }

    public void doPauseResume() {

        if (mPlayer != null) {
            if (mPlayer.isMediaPlaying()) {
                mPlayer.onMediaPaused();
            } else {
                mPlayer.onMediaStarted();
            }
        }
        updatePausePlay();

        // cause the progress bar to be updated even if mShowing
        // was already true. This happens, for example, if we're
        // paused with the progress bar showing the user hits play.
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
    }

    public void forceUpdate() {

        updatePausePlay();
        updateViews();
        // Recording drives the amplitude and elapsed-time loops. Playback drives the position
        // loop.
        if (mPlayer != null && mPlayer.isMediaRecording()) {
            mHandler.sendEmptyMessage(SHOW_AMPLITUDE);
            mHandler.sendEmptyMessage(REFRESH_TIME);
        } else {
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
        }

    }

    public void doRecord() {

        if (mPlayer != null && !mPlayer.isMediaRecording()) {
            // Recording is started through the same onMediaStarted callback as playback.
            mPlayer.onMediaStarted();
        }
        updatePausePlay();

        // Force the SeekBar to refresh
        mHandler.sendEmptyMessage(SHOW_AMPLITUDE);
    }

    @Override
    public void setEnabled(boolean enabled) {

        if (mPauseButton != null) {
            mPauseButton.setEnabled(enabled);
        }
        if (mProgress != null) {
            mProgress.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    public void setAlwaysShown(boolean on) {

        this.alwaysShown = on;
        show(0);
    }

    public boolean isAlwaysShown() {

        return this.alwaysShown;
    }

    public void setFullScreenListener(FullScreenListener listener) {
        this.mFullScreenListener = listener;
        updateViews();
        requestLayout();
    }

    public int getMSecondsProgress() {

        // Turns per mille progress back into ms: 250 with a 120000 ms duration gives 30000. It
        // uses the duration cached by the last setProgressDuration.
        return (int) (getProgress() / 1000f * mediaDuration);
    }

    protected SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

        public void onStartTrackingTouch(SeekBar bar) {

            // One hour timeout, so the controller stays up for the whole drag. The FADE_OUT queued
            // by earlier show calls is removed first.
            mHandler.removeMessages(FADE_OUT);
            show(3600000);

            mDragging = true;

            // By removing these pending progress messages we make sure
            // that a) we won't update the progress while the user adjusts
            // the seekbar and b) once the user is done dragging the thumb
            // we will post one of these messages to the queue again and
            // this ensures that there will be exactly one message queued up.
            mHandler.removeMessages(SHOW_PROGRESS);
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {

            if (!fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            // Inverse of the per mille mapping: progress 250 on a 120000 ms media seeks to 30000
            // ms. The long cast keeps duration * progress from overflowing int. Without a player
            // there is nothing to seek.
            if (mPlayer == null)
                return;
            long newposition = (long) mPlayer.getMediaDuration() * progress / 1000;
            mPlayer.seekMediaTo((int) newposition);
            if (mCurrentTime != null)
                mCurrentTime.setText(stringForTime((int) newposition));
        }

        public void onStopTrackingTouch(SeekBar bar) {

            mDragging = false;
            // mDragging must be cleared before this call, because setProgressDuration returns
            // early while dragging.
            setProgressDuration();
            updatePausePlay();
            show(POPUP_TIMEOUT);

            // Ensure that progress is properly updated in the future,
            // the call to show() does not guarantee this because it is a
            // no-op if we are already showing.
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
        }
    };

    protected View.OnClickListener mRewListener = new View.OnClickListener() {

        public void onClick(View v) {

            int pos = mPlayer.getMediaCurrentPosition();
            // Rewinds 5 s. A position under 5000 gives a negative seek target, and mPlayer is not
            // null-checked.
            pos -= 5000; // milliseconds
            mPlayer.seekMediaTo(pos);
            setProgressDuration();

            show(POPUP_TIMEOUT);
        }
    };

    protected View.OnClickListener mFfwdListener = new View.OnClickListener() {

        public void onClick(View v) {

            int pos = mPlayer.getMediaCurrentPosition();
            // Jumps 15 s ahead with no clamp to the duration.
            pos += 15000; // milliseconds
            mPlayer.seekMediaTo(pos);
            setProgressDuration();

            show(POPUP_TIMEOUT);
        }
    };

    public int getProgress() {
        return mProgress == null ? 0 : mProgress.getProgress();
    }

    @Override
    public void onClick(View v) {
        if (v == mFullScreenButton && mFullScreenListener != null) {
            mFullScreenListener.gotoFullScreen();
        }

    }

    public void setMShowing(boolean mShowing) {
        this.mShowing = mShowing;
    }

    public SeekBar getProgressBar() {
        return mProgress;
    }

    public void setRecorderBeginTime(long beginTime) {
        _recorderBeginTime = beginTime;
    }
}
