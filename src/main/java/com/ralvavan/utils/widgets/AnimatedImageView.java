/*
 * Shows an image sequence by decoding each file into a bitmap and feeding the bitmaps to an
 * AnimatedImageDrawable that the view displays and listens to. Setters only store options, and
 * initializeComponent does the decoding, so paths, frame rate and bitmap resolution must be set
 * before it; later changes apply on the next call. Playback is driven by start, stop, startOneLoop
 * and togglePlayPause, while onDown, onScroll and onFling stop playback and step frames by hand.
 * The drawable's one-shot flag is shared state: _loop is the wanted value and _oneLoop marks a
 * temporary single pass.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ralvavan.utils.drawable.AnimatedImageDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * ImageView playing a sequence of image files, at a frame rate, once or in a loop. The frames can also be moved
 * through by scrolling, one frame per scroll step, along the direction of the sequence.
 */
public class AnimatedImageView extends ImageView implements AnimatedImageDrawable.AnimatedDrawableListener {

    public static final int DIRECTION_HORIZONTAL = 0;

    public static final int DIRECTION_VERTICAL = 1;

    private static final float DEFAULT_FRAME_RATE = 12;

    /**
     * Told when a loop of the animation has finished
     */
    public interface AnimationLoopListener {
        void onAnimationLoopFinished();
    }

    /**
     * Never null: setFilePaths swaps a null list for an empty one.
     */
    private List<String> _filePaths = new ArrayList<String>();

    private AnimatedImageDrawable _drawable;

    private AnimationLoopListener _loopListener;

    private float _frameRate = DEFAULT_FRAME_RATE;

    private boolean _loop;

    /**
     * True while a single loop is played although the animation loops
     */
    private boolean _oneLoop;

    private float _scrollStepSize = 1;

    private int _direction = DIRECTION_HORIZONTAL;

    private int _indicatorStyle;

    /**
     * Scroll distance not yet turned into frame steps; reset by onDown and onFling, carried
     * between onScroll calls.
     */
    private float _scrollDistance;

    /**
     * Null or a non-positive size means frames are decoded at full size.
     */
    private Point _bitmapResolution;

    public AnimatedImageView(Context context) {
        super(context);
    }

    public void setLoopListener(AnimationLoopListener loopListener) {
        _loopListener = loopListener;
    }

    public void setFilePaths(List<String> filePaths) {
        _filePaths = filePaths != null ? filePaths : new ArrayList<String>();
    }

    /**
     * @param scrollStepSize
     *            pixels to scroll to go to the next frame
     */
    public void setScrollStepSize(float scrollStepSize) {
        _scrollStepSize = scrollStepSize;
    }

    /**
     * @param direction
     *            {@link #DIRECTION_HORIZONTAL} or {@link #DIRECTION_VERTICAL}: the scroll that moves through the frames
     * @param indicatorStyle
     *            style of the indicator of the sequence
     */
    public void setDirection(int direction, int indicatorStyle) {
        _direction = direction;
        _indicatorStyle = indicatorStyle;
    }

    /**
     * @param frameRate
     *            frames per second
     */
    public void setAnimationFrameRate(float frameRate) {
        // Zero or negative rates fall back to 12 fps, which also keeps the 1000 / rate division in
        // initializeComponent finite.
        _frameRate = frameRate > 0 ? frameRate : DEFAULT_FRAME_RATE;
    }

    public void setLoop(boolean loop) {
        _loop = loop;
        if (_drawable != null) {
            // One-shot is the opposite of looping; before initializeComponent there is no
            // drawable, and the flag is applied when the drawable is created.
            _drawable.setOneShot(!loop);
        }
    }

    /**
     * Maximum size of the decoded frames (the size of the view): larger images are decoded smaller.
     */
    public void setBitmapResolution(Point bitmapResolution) {
        _bitmapResolution = bitmapResolution;
    }

    /**
     * Decodes the frames and shows the first one.
     */
    public void initializeComponent() {
        // Recycles any previous frames first, so a second call doesn't keep two decoded sequences
        // in memory.
        freeMemory();
        AnimatedImageDrawable drawable = new AnimatedImageDrawable();
        // Truncated to whole ms: 12 fps gives 83 ms per frame.
        int frameDuration = (int) (1000 / _frameRate);
        for (String path : _filePaths) {
            Bitmap bitmap = decodeFrame(path);
            // Files that fail to decode are skipped, so the frame count can be lower than the
            // number of paths.
            if (bitmap != null) {
                drawable.addFrame(new BitmapDrawable(getResources(), bitmap), frameDuration);
            }
        }
        setAnimationDrawable(drawable);
    }

    private void setAnimationDrawable(AnimatedImageDrawable drawable) {
        _drawable = drawable;
        _drawable.setOneShot(!_loop);
        _drawable.setAnimatedDrawableListener(this);
        setImageDrawable(_drawable);
        // Shows the first frame without starting playback; an empty sequence selects nothing.
        if (_drawable.getNumberOfFrames() > 0) {
            _drawable.selectDrawable(0);
        }
    }

    private Bitmap decodeFrame(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (_bitmapResolution != null && _bitmapResolution.x > 0 && _bitmapResolution.y > 0) {
            options.inJustDecodeBounds = true;
            // This first pass only reads the file's dimensions into outWidth and outHeight.
            BitmapFactory.decodeFile(path, options);
            int sampleSize = 1;
            // Doubles the sample size while the halved image still covers the wanted size on both
            // axes. Example: a 4000x3000 file for 1000x700 goes 1, 2, 4 (giving 1000x750) and
            // stops before 8, since 500 is under 1000.
            while (options.outWidth / (sampleSize * 2) >= _bitmapResolution.x && options.outHeight / (sampleSize * 2) >= _bitmapResolution.y) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Plays the animation with a new total duration.
     * 
     * @param duration
     *            milliseconds for all the frames
     */
    public void changeDuration(long duration) {
        if (_drawable == null || _drawable.getNumberOfFrames() == 0) {
            return;
        }
        boolean running = _drawable.isRunning();
        _drawable.stop();
        // Total time is split evenly, at least 1 ms per frame: 2000 ms over 24 frames gives 83 ms.
        int frameDuration = (int) Math.max(1, duration / _drawable.getNumberOfFrames());
        AnimatedImageDrawable drawable = new AnimatedImageDrawable();
        // The new drawable reuses the same frame drawables, so nothing is decoded again; the old
        // drawable is dropped without recycling them.
        for (int i = 0; i < _drawable.getNumberOfFrames(); i++) {
            drawable.addFrame(_drawable.getFrame(i), frameDuration);
        }
        setAnimationDrawable(drawable);
        if (running) {
            start();
        }
    }

    public void start() {
        if (_drawable != null && _drawable.getNumberOfFrames() > 0) {
            _drawable.setVisible(true, false);
            _drawable.start();
        }
    }

    public void stop() {
        if (_drawable != null) {
            _drawable.stop();
        }
        // Ending a single pass puts the one-shot flag back to what setLoop last asked for.
        if (_oneLoop) {
            _oneLoop = false;
            setLoop(_loop);
        }
    }

    /**
     * Plays the animation once from the first frame, even if it loops.
     */
    public void startOneLoop() {
        if (_drawable == null) {
            return;
        }
        // stop clears any earlier single pass, so _oneLoop must be set after it.
        stop();
        _oneLoop = true;
        _drawable.setOneShot(true);
        // Both the shown drawable and the drawable's play position are reset so the pass starts at
        // frame 0.
        selectFrame(0);
        _drawable.setCurFrame(0);
        start();
    }

    public void togglePlayPause() {
        if (_drawable != null && _drawable.isRunning()) {
            stop();
        }
        else {
            start();
        }
    }

    public void selectFrame(int frame) {
        if (_drawable != null && frame >= 0 && frame < _drawable.getNumberOfFrames()) {
            _drawable.selectDrawable(frame);
            invalidate();
        }
    }

    public boolean isAtFirstImage() {
        // With no drawable both ends count as reached, so this and isAtLastImage both return true.
        return _drawable == null || _drawable.getCurrentFrame() <= 0;
    }

    public boolean isAtLastImage() {
        return _drawable == null || _drawable.getCurrentFrame() >= _drawable.getNumberOfFrames() - 1;
    }

    /**
     * Frees the frames; {@link #initializeComponent()} decodes them again.
     */
    public void freeMemory() {
        if (_drawable == null) {
            return;
        }
        // The drawable is detached from the view before its bitmaps are recycled, so the view
        // never draws a recycled bitmap.
        _drawable.stop();
        setImageDrawable(null);
        for (int i = 0; i < _drawable.getNumberOfFrames(); i++) {
            Drawable frame = _drawable.getFrame(i);
            if (frame instanceof BitmapDrawable && ((BitmapDrawable) frame).getBitmap() != null) {
                ((BitmapDrawable) frame).getBitmap().recycle();
            }
        }
        _drawable = null;
    }

    /**
     * Start of a scroll through the frames: the animation stops.
     * 
     * @return true if there are frames to scroll
     */
    public boolean onDown(MotionEvent event) {
        _scrollDistance = 0;
        stop();
        return _drawable != null && _drawable.getNumberOfFrames() > 0;
    }

    /**
     * Moves one frame for each scroll step along the direction.
     * 
     * @return true if the scroll was used
     */
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (_drawable == null || _drawable.getNumberOfFrames() == 0) {
            return false;
        }
        // Only the axis of the set direction counts.
        _scrollDistance += _direction == DIRECTION_VERTICAL ? distanceY : distanceX;
        float step = _scrollStepSize > 0 ? _scrollStepSize : 1;
        boolean moved = false;
        // Whole steps are consumed and the rest is kept: with step 20 and 45 px accumulated, the
        // view moves two frames forward and carries 5 px over. Positive distance goes forward,
        // negative goes back.
        while (Math.abs(_scrollDistance) >= step) {
            if (_scrollDistance > 0) {
                moved |= _drawable.SelectNextFrame();
                _scrollDistance -= step;
            }
            else {
                moved |= _drawable.selectPreviousFrame();
                _scrollDistance += step;
            }
        }
        invalidate();
        return moved;
    }

    /**
     * A fling ends the scroll through the frames.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        _scrollDistance = 0;
        return _drawable != null && _drawable.getNumberOfFrames() > 0;
    }

    @Override
    public void onDrawableSelected(int index) {
        invalidate();
    }

    @Override
    public void onAnimationFinished() {
        // A finished single pass restores the looping setting before the listener is told.
        if (_oneLoop) {
            _oneLoop = false;
            setLoop(_loop);
        }
        if (_loopListener != null) {
            _loopListener.onAnimationLoopFinished();
        }
    }
}
