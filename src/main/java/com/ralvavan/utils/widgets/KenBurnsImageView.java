/*
 * Pans and zooms over the view's image by turning a frame, a rectangle in image pixels, into an
 * image matrix that maps it onto the whole view. Each init method sets the start and end frames,
 * resets the view to its initial frame and, with auto start on and an image present, schedules the
 * run after the delay. A ValueAnimator then moves each frame edge from start to end. The initial
 * frame is the relative content rect if set, else the start frame, else the whole image. Relative
 * frames and the amplitude use the drawable's intrinsic size, so the image must be set before
 * them.
 */
package com.ralvavan.utils.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import java.util.Random;

/**
 * ImageView moving a camera over its image (Ken Burns effect): the part of the image shown (a frame, in pixels of the
 * image) goes from a start frame to an end frame. A frame is shown whole in the view (fit mode) or fills it (fill
 * mode).
 */
public class KenBurnsImageView extends ImageView {

    public static final int FIT_MODE_FIT = 0;

    public static final int FIT_MODE_FILL = 1;

    private final Matrix _matrix = new Matrix();

    private final Random _random = new Random();

    private RectF _startFrame;

    private RectF _endFrame;

    /**
     * Frame shown, in pixels of the image
     */
    private final RectF _currentFrame = new RectF();

    /**
     * Frame shown before the animation, relative to the image size (0 to 1)
     */
    private RectF _relativeContentRect;

    private int _fitMode = FIT_MODE_FILL;

    private Interpolator _interpolator = new LinearInterpolator();

    /**
     * Delay and duration in seconds
     */
    private float _delay;

    private float _duration = 10;

    private boolean _autoStart;

    private ValueAnimator _animator;

    /**
     * Posted with postDelayed so the delay runs on the view's message queue; removing it cancels a
     * start not yet reached.
     */
    private final Runnable _startRunnable = new Runnable() {
        @Override
        public void run() {
            startAnimation();
        }
    };

    public KenBurnsImageView(Context context) {
        super(context);
        super.setScaleType(ScaleType.MATRIX);
    }

    /**
     * The view places the image itself: it always draws it through its own matrix.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        // Any requested type is replaced by MATRIX, because under another type ImageView ignores
        // the matrix set in updateMatrix.
        super.setScaleType(ScaleType.MATRIX);
    }

    public void setFitMode(int fitMode) {
        _fitMode = fitMode;
        updateMatrix();
    }

    /**
     * @param curve
     *            name of the easing: linear, easeIn, easeOut or easeInOut
     */
    public void setCurve(String curve) {
        // Matched by substring on the lower-cased name, in this order. In-out comes first because
        // "easeinout" also contains "out", then out, then in. "linear" contains "in" and is
        // excluded, and null or unknown names give linear.
        String name = curve != null ? curve.toLowerCase() : "";
        if (name.contains("inout") || name.contains("in_out") || name.contains("in-out")) {
            _interpolator = new AccelerateDecelerateInterpolator();
        }
        else if (name.contains("out")) {
            _interpolator = new DecelerateInterpolator();
        }
        else if (name.contains("in") && !name.contains("linear")) {
            _interpolator = new AccelerateInterpolator();
        }
        else {
            _interpolator = new LinearInterpolator();
        }
    }

    /**
     * @param delay
     *            seconds before the animation starts
     */
    public void setDelay(float delay) {
        _delay = delay;
    }

    /**
     * @param duration
     *            seconds the animation lasts
     */
    public void setDuration(float duration) {
        _duration = duration;
    }

    public void setAutoStart(boolean autoStart) {
        _autoStart = autoStart;
    }

    /**
     * Sets the frame shown before the animation, relative to the size of the image.
     */
    public void setRelativeContentRect(RectF relativeContentRect) {
        _relativeContentRect = relativeContentRect != null ? new RectF(relativeContentRect) : null;
        // While running, the animator owns the current frame, so the rect is only stored and
        // applies when the initial frame is next shown.
        if (!isAnimationRunning()) {
            showInitialFrame();
        }
    }

    private int getImageWidth() {
        Drawable drawable = getDrawable();
        // 0 when there is no drawable, which makes relative frames empty.
        return drawable != null ? drawable.getIntrinsicWidth() : 0;
    }

    private int getImageHeight() {
        Drawable drawable = getDrawable();
        return drawable != null ? drawable.getIntrinsicHeight() : 0;
    }

    /**
     * Animates from the start frame to the end frame, both in pixels of the image.
     */
    public void initWithStartEndFrames(RectF startFrame, RectF endFrame) {
        _startFrame = new RectF(startFrame);
        _endFrame = new RectF(endFrame);
        onFramesSet();
    }

    /**
     * Animates from the start frame to the end frame, both relative to the size of the image (0 to 1).
     * 
     * @param matchViewRatio
     *            true to widen the frames to the width/height ratio of the view, around their centers
     */
    public void initWithStartEndRelativeFrames(RectF relativeStartFrame, RectF relativeEndFrame, boolean matchViewRatio) {
        _startFrame = toImageFrame(relativeStartFrame);
        _endFrame = toImageFrame(relativeEndFrame);
        if (matchViewRatio) {
            matchViewRatio(_startFrame);
            matchViewRatio(_endFrame);
        }
        onFramesSet();
    }

    /**
     * Animates from the whole image to a part of it zoomed by the amplitude (0.2 shows a part 1.2 times smaller),
     * placed at random.
     */
    public void initWithAmplitude(float amplitude) {
        float width = getImageWidth();
        float height = getImageHeight();
        _startFrame = new RectF(0, 0, width, height);

        // Example: a 1200x800 image with amplitude 0.2 gives a 1000x667 end frame, its left chosen
        // in [0, 200) and its top in [0, 133).
        float zoomedWidth = width / (1 + amplitude);
        float zoomedHeight = height / (1 + amplitude);
        float left = _random.nextFloat() * (width - zoomedWidth);
        float top = _random.nextFloat() * (height - zoomedHeight);
        _endFrame = new RectF(left, top, left + zoomedWidth, top + zoomedHeight);
        onFramesSet();
    }

    private RectF toImageFrame(RectF relativeFrame) {
        float width = getImageWidth();
        float height = getImageHeight();
        return new RectF(relativeFrame.left * width, relativeFrame.top * height, relativeFrame.right * width, relativeFrame.bottom * height);
    }

    private void matchViewRatio(RectF frame) {
        if (getWidth() <= 0 || getHeight() <= 0 || frame.height() <= 0) {
            return;
        }
        float viewRatio = getWidth() / (float) getHeight();
        // The frame grows along one axis only and never shrinks: a frame narrower than the view
        // gets wider, otherwise taller. Example: a 1600x900 view (ratio 1.78) turns a 400x400
        // frame into one about 711 wide, with the same center and height.
        if (frame.width() / frame.height() < viewRatio) {
            float halfWidth = frame.height() * viewRatio / 2f;
            float centerX = frame.centerX();
            frame.left = centerX - halfWidth;
            frame.right = centerX + halfWidth;
        }
        else {
            float halfHeight = frame.width() / viewRatio / 2f;
            float centerY = frame.centerY();
            frame.top = centerY - halfHeight;
            frame.bottom = centerY + halfHeight;
        }
    }

    private void onFramesSet() {
        // Any running or pending animation is dropped before the new frames take effect.
        stopAnimation();
        showInitialFrame();
        if (_autoStart && isKenBurnsReady()) {
            startDelayedAnimation();
        }
    }

    private void showInitialFrame() {
        // The relative rect needs the drawable, since it is scaled by the image size.
        if (_relativeContentRect != null && getDrawable() != null) {
            _currentFrame.set(toImageFrame(_relativeContentRect));
        }
        else if (_startFrame != null) {
            _currentFrame.set(_startFrame);
        }
        else {
            _currentFrame.set(0, 0, getImageWidth(), getImageHeight());
        }
        updateMatrix();
    }

    /**
     * @return true once the frames are set and the image is there
     */
    public boolean isKenBurnsReady() {
        return _startFrame != null && _endFrame != null && getDrawable() != null;
    }

    public boolean isAnimationRunning() {
        return _animator != null && _animator.isRunning();
    }

    /**
     * Starts the animation after the delay.
     */
    public void startDelayedAnimation() {
        removeCallbacks(_startRunnable);
        // Seconds to ms: a 1.5 s delay posts the start 1500 ms later. A pending start is removed
        // first, so only one is ever queued.
        postDelayed(_startRunnable, (long) (_delay * 1000));
    }

    private void startAnimation() {
        // Also reached from the delayed runnable, so a start is dropped if the frames or the image
        // went missing meanwhile.
        if (!isKenBurnsReady()) {
            return;
        }
        stopAnimation();
        // Copies fix the ends for this run even if the fields are replaced later.
        final RectF start = new RectF(_startFrame);
        final RectF end = new RectF(_endFrame);
        _animator = ValueAnimator.ofFloat(0f, 1f);
        _animator.setDuration((long) (_duration * 1000));
        _animator.setInterpolator(_interpolator);
        _animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (Float) animation.getAnimatedValue();
                // Each edge moves linearly with the eased value t: with left going from 0 to 100,
                // t = 0.25 gives 25.
                _currentFrame.set(start.left + (end.left - start.left) * t, start.top + (end.top - start.top) * t,
                    start.right + (end.right - start.right) * t, start.bottom + (end.bottom - start.bottom) * t);
                updateMatrix();
            }
        });
        _animator.start();
    }

    private void stopAnimation() {
        removeCallbacks(_startRunnable);
        if (_animator != null) {
            // cancel leaves _currentFrame where the animation reached, which
            // stopAnimationWithCurrent relies on.
            _animator.cancel();
            _animator = null;
        }
    }

    /**
     * Stops the animation; the frame reached stays shown.
     */
    public void stopAnimationWithCurrent() {
        stopAnimation();
    }

    /**
     * Stops the animation and shows the frame shown before it.
     */
    public void reinit() {
        stopAnimation();
        showInitialFrame();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The scale depends on the view size, so a resize recomputes the matrix for the same
        // frame.
        updateMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image resets to the initial frame unless an animation is running and owns the
        // frame.
        if (drawable != null && !isAnimationRunning()) {
            showInitialFrame();
        }
    }

    /**
     * Shows the current frame in the view.
     */
    private void updateMatrix() {
        // Skipped while the frame or the view has no area, which also avoids dividing by zero.
        if (_currentFrame.width() <= 0 || _currentFrame.height() <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        float scaleX = getWidth() / _currentFrame.width();
        float scaleY = getHeight() / _currentFrame.height();
        // Fill takes the larger scale, so the frame covers the view and may be cropped; fit takes
        // the smaller, so the frame is shown whole. Example: a 1000x500 view and a 400x400 frame
        // give 2.5 and 1.25, so fill uses 2.5 and fit uses 1.25.
        float scale = _fitMode == FIT_MODE_FIT ? Math.min(scaleX, scaleY) : Math.max(scaleX, scaleY);

        // Order matters: the frame's center is moved to the origin, scaled there, then moved to
        // the view's center, so the frame stays centered in the view.
        _matrix.setTranslate(-_currentFrame.centerX(), -_currentFrame.centerY());
        _matrix.postScale(scale, scale);
        _matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        setImageMatrix(_matrix);
    }
}
