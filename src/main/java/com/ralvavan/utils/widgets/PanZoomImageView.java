package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.widget.OverScroller;

/**
 * ImageView whose image can be zoomed (pinch) and moved (drag, fling). At scale 1 the image fits the view, centered;
 * the scale goes from 1 to {@link #getMaxScale()}. An image smaller than the view on one axis stays centered on it,
 * a larger one can't leave a gap between its edge and the view's.
 */
public class PanZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Default maximum scale
     */
    private static final float DEFAULT_MAX_SCALE = 3f;

    /**
     * Bar thickness in pixels, not dip.
     */
    private static final int SCROLL_BAR_SIZE = 4;

    /**
     * Told when the image is double tapped
     */
    public interface OnDoubleTapListener {
        void onDoubleTap();
    }

    /**
     * Transform from the image to the view
     */
    protected Matrix _finalMatrix = new Matrix();

    /**
     * Zoom, 1 when the image fits the view
     */
    protected float _scale = 1f;

    /**
     * Size of the image in its own pixels
     */
    protected int _imgWidth;

    protected int _imgHeight;

    /**
     * Size of the image once fitted in the view, at scale 1
     */
    protected float _fitImgWidth;

    protected float _fitImgHeight;

    /**
     * Position of the image's top left corner in the view
     */
    protected float _translateX;

    protected float _translateY;

    protected float maxScale = DEFAULT_MAX_SCALE;

    private final ScaleGestureDetector _scaleDetector;

    private final GestureDetector _gestureDetector;

    private final OverScroller _scroller;

    private final Paint _scrollBarPaint;

    private OnDoubleTapListener _onDoubleTapListener;

    private final Runnable _flingRunnable = new Runnable() {
        @Override
        public void run() {
            // computeScrollOffset turns false once the fling ends, which stops the reposting.
            if (_scroller.computeScrollOffset()) {
                // The scroller runs in translate coordinates; applyTransform still bounds each
                // step.
                _translateX = _scroller.getCurrX();
                _translateY = _scroller.getCurrY();
                applyTransform();
                post(this);
            }
        }
    };

    public PanZoomImageView(Context context) {
        super(context);
        super.setScaleType(ScaleType.MATRIX);

        _scaleDetector = new ScaleGestureDetector(context, this);
        _gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Putting a finger down stops a running fling, so the image stays under the
                // finger.
                stopAnimationFling();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // No panning during a pinch; setScaleFactor already moves the image around the
                // focus.
                if (!_scaleDetector.isInProgress()) {
                    // Scroll distances are previous minus current position, so they are negated to
                    // follow the finger.
                    move(-distanceX, -distanceY);
                    applyTransform();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startAnimationFling(velocityX, velocityY);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (_onDoubleTapListener != null) {
                    _onDoubleTapListener.onDoubleTap();
                }
                return true;
            }
        });
        _scroller = new OverScroller(context);

        _scrollBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _scrollBarPaint.setColor(0x80FFFFFF);
    }

    public void setOnDoubleTapListener(OnDoubleTapListener listener) {
        _onDoubleTapListener = listener;
    }

    /**
     * The view places the image itself: it always draws it through its own matrix.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        if (bitmap != null) {
            // Uses the bitmap's own pixel size.
            applySize(bitmap.getWidth(), bitmap.getHeight());
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Drawables without an intrinsic size keep the previous image size.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            applySize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
    }

    /**
     * Sets the size of the image and fits it in the view.
     */
    public void applySize(int imgWidth, int imgHeight) {
        _imgWidth = imgWidth;
        _imgHeight = imgHeight;
        reset();
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public float getMaxScale() {
        return maxScale;
    }

    /**
     * Fits the image in the view, centered, at scale 1.
     */
    public void reset() {
        _scale = 1f;
        float fitScale = getFitScale();
        _fitImgWidth = _imgWidth * fitScale;
        _fitImgHeight = _imgHeight * fitScale;
        // Centers the fitted image. A 2000x1000 image in a 1080x1920 view fits at 0.54 (1080x540),
        // with translateY 690.
        _translateX = (getWidth() - _fitImgWidth) / 2f;
        _translateY = (getHeight() - _fitImgHeight) / 2f;
        applyTransform();
    }

    public void resetPanZoom() {
        stopAnimationFling();
        reset();
    }

    private float getFitScale() {
        // Before layout, or with no image size, 1 avoids dividing by zero; onSizeChanged calls
        // reset again once the view is sized.
        if (_imgWidth <= 0 || _imgHeight <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return 1f;
        }
        // The smaller ratio makes the whole image fit.
        return Math.min(getWidth() / (float) _imgWidth, getHeight() / (float) _imgHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Any size change drops the zoom and the pan.
        reset();
    }

    /**
     * Part of a horizontal move that keeps the image in its bounds.
     * 
     * @param dx
     *            move wanted, in pixels of the view
     * @return the move that can be done, 0 if the image can't move that way
     */
    public float applyLimitX(float dx) {
        return limit(_translateX, dx, getWidth(), _fitImgWidth * _scale);
    }

    /**
     * Part of a vertical move that keeps the image in its bounds.
     */
    public float applyLimitY(float dy) {
        return limit(_translateY, dy, getHeight(), _fitImgHeight * _scale);
    }

    private static float limit(float translate, float delta, float viewSize, float imageSize) {
        // An image no larger than the view doesn't move; bound keeps it centered.
        if (imageSize <= viewSize) {
            return 0;
        }
        // translate stays in [viewSize - imageSize, 0], so no gap opens at either edge. View 1000,
        // image 1500, translate -400 and delta -200 clamp to -500, returning -100.
        float moved = Math.max(viewSize - imageSize, Math.min(0, translate + delta));
        return moved - translate;
    }

    /**
     * Moves the image, inside its bounds; {@link #applyTransform()} shows it.
     */
    public void move(float dx, float dy) {
        _translateX += applyLimitX(dx);
        _translateY += applyLimitY(dy);
    }

    /**
     * Zooms by the factor around the focus point (in the view), within 1 and the maximum scale.
     */
    public void setScaleFactor(float factor, float focusX, float focusY) {
        // Clamped to [1, max]; a maximum below 1 counts as 1.
        float newScale = Math.max(1f, Math.min(_scale * factor, Math.max(1f, getMaxScale())));
        // The ratio actually applied is 1 at the limits, so the image doesn't shift there.
        float applied = newScale / _scale;
        // Keeps the image point under the focus fixed. Focus 500, translate 0, applied 2 give
        // translate -500.
        _translateX = focusX - (focusX - _translateX) * applied;
        _translateY = focusY - (focusY - _translateY) * applied;
        _scale = newScale;
        applyTransform();
    }

    /**
     * Keeps the image in its bounds and shows it.
     */
    public void applyTransform() {
        float imageWidth = _fitImgWidth * _scale;
        float imageHeight = _fitImgHeight * _scale;
        // Also recenters an axis where the image is no larger than the view.
        _translateX = bound(_translateX, getWidth(), imageWidth);
        _translateY = bound(_translateY, getHeight(), imageHeight);

        // Translate and the fitted sizes are in view pixels, so the matrix scale is fit scale
        // times zoom.
        float scale = getFitScale() * _scale;
        _finalMatrix.setScale(scale, scale);
        // Scale first, then translate, so the translate is in view pixels.
        _finalMatrix.postTranslate(_translateX, _translateY);
        setImageMatrix(_finalMatrix);
        invalidate();
    }

    private static float bound(float translate, float viewSize, float imageSize) {
        if (imageSize <= viewSize) {
            return (viewSize - imageSize) / 2f;
        }
        return Math.max(viewSize - imageSize, Math.min(0, translate));
    }

    /**
     * @return the part of the image shown, in pixels of the image
     */
    public RectF getVisibleRect() {
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        Matrix inverse = new Matrix();
        if (_finalMatrix.invert(inverse)) {
            inverse.mapRect(rect);
        }
        // Clipped to the image. When the view shows none of the image, the rect is empty.
        if (!rect.intersect(0, 0, _imgWidth, _imgHeight)) {
            rect.setEmpty();
        }
        return rect;
    }

    public void startAnimationFling(float velocityX, float velocityY) {
        stopAnimationFling();
        int imageWidth = (int) (_fitImgWidth * _scale);
        int imageHeight = (int) (_fitImgHeight * _scale);
        // Same range as bound(). For an image smaller than the view, the range is [0, 0] and
        // applyTransform recenters it.
        int minX = Math.min(0, getWidth() - imageWidth);
        int minY = Math.min(0, getHeight() - imageHeight);
        _scroller.fling((int) _translateX, (int) _translateY, (int) velocityX, (int) velocityY, minX, 0, minY, 0);
        post(_flingRunnable);
    }

    public void stopAnimationFling() {
        _scroller.forceFinished(true);
        removeCallbacks(_flingRunnable);
    }

    /**
     * Draws the position of the part shown when the image is larger than the view.
     */
    protected void drawScrollBars(Canvas canvas) {
        float imageWidth = _fitImgWidth * _scale;
        float imageHeight = _fitImgHeight * _scale;
        int width = getWidth();
        int height = getHeight();
        if (imageWidth > width) {
            float left = -_translateX / imageWidth * width;
            float barWidth = width / imageWidth * width;
            canvas.drawRect(left, height - SCROLL_BAR_SIZE, left + barWidth, height, _scrollBarPaint);
        }
        if (imageHeight > height) {
            float top = -_translateY / imageHeight * height;
            float barHeight = height / imageHeight * height;
            canvas.drawRect(width - SCROLL_BAR_SIZE, top, width, top + barHeight, _scrollBarPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawScrollBars(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector goes first, so isInProgress is current when onScroll runs.
        _scaleDetector.onTouchEvent(event);
        _gestureDetector.onTouchEvent(event);
        // Unmasked action: a second finger lifting (ACTION_POINTER_UP) doesn't count, only the
        // last finger's up or a cancel.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            onUp();
        }
        // Always consumes the event, so the view gets the whole gesture.
        return true;
    }

    /**
     * Called when the finger leaves the view.
     * 
     * @return true if handled
     */
    protected boolean onUp() {
        // Hook for subclasses; the return value is not used here.
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        setScaleFactor(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Starting a pinch stops a fling.
        stopAnimationFling();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
