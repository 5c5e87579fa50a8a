/*
 * Edits a rectangle drawn over an available surface, both in view pixels. On each down event,
 * onTouchEvent decides whether the touch takes one or two borders, the whole rectangle, or
 * nothing. It then passes every event to a GestureDetector, whose onScroll applies the drag, and
 * clears the choice on up or cancel. After each change the optional limit executor may replace the
 * selection, and boundToAvailableSurface pulls it back inside the surface. The listener is told
 * when a drag starts and ends, and it draws in the selection after the outside is dimmed.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * View selecting a rectangle inside an available surface: dragging inside the rectangle moves it, dragging near its
 * borders moves those borders. The part of the surface outside the selection is dimmed.
 */
public class RectSelectionTool extends View implements GestureDetector.OnGestureListener {

    private static final int DEFAULT_MINIMUM_RECT_SIZE = 50;

    /**
     * Distance to a border, in dip, under which a touch takes the border
     */
    private static final int BORDER_TOUCH_SIZE = 24;

    /**
     * Told about the user's actions and the drawing of the selection
     */
    public interface RectSelectionToolListener {

        void onRectUserInteractionStart();

        void onRectUserInteractionEnd();

        /**
         * Lets the listener draw in the selection.
         */
        void onSelectionDraw(Canvas canvas, RectF selection);
    }

    /**
     * Constrains the selection the user changes (ratio...)
     */
    public interface IRectLimitSelectionToolExecutor {

        /**
         * @return the selection once constrained, an empty rect to keep it as it is
         */
        RectF executeApplyLimits(RectSelectionTool rectSelectionTool);
    }

    private final RectF _availableSurface = new RectF();

    private final RectF _selection = new RectF();

    private final RectSelectionToolListener _listener;

    private IRectLimitSelectionToolExecutor _limitExecutor;

    /**
     * In pixels; a border drag keeps at least this gap to the opposite border, except where the
     * surface edge forces a smaller one.
     */
    private int _minimumRectSize = DEFAULT_MINIMUM_RECT_SIZE;

    private final Paint _outPaint = new Paint();

    private final GestureDetector _gestureDetector;

    private final float _borderTouchSize;

    /**
     * These flags record which borders the current touch drags; they are set on down and cleared
     * on up or cancel. Two can be set at once, at a corner.
     */
    private boolean _leftBorderSelected;

    private boolean _topBorderSelected;

    private boolean _rightBorderSelected;

    private boolean _bottomBorderSelected;

    /**
     * True when the touch started inside the selection away from every border, so the whole
     * rectangle moves.
     */
    private boolean _moving;

    /**
     * @param selection
     *            first selection, null for the middle of the surface
     */
    public RectSelectionTool(Context context, Rect availableSurface, Rect selection, RectSelectionToolListener listener) {
        super(context);
        _listener = listener;
        _availableSurface.set(availableSurface);
        if (selection != null) {
            _selection.set(selection);
        }
        else {
            // The default is the middle half on each axis: a 0,0-800,600 surface gives
            // 200,150-600,450 (integer division on the Rect).
            _selection.set(availableSurface.left + availableSurface.width() / 4, availableSurface.top + availableSurface.height() / 4,
                availableSurface.right - availableSurface.width() / 4, availableSurface.bottom - availableSurface.height() / 4);
        }
        _outPaint.setColor(0x99000000);
        // dip to pixels: 24 at density 2 is 48 px.
        _borderTouchSize = BORDER_TOUCH_SIZE * context.getResources().getDisplayMetrics().density;
        _gestureDetector = new GestureDetector(context, this);
        // A given selection larger than the surface is shrunk to it, then moved inside.
        boundToAvailableSurface(true);
    }

    public RectF getSelection() {
        // Returns the live rect, so changes made to it alter the selection with no bounding and no
        // redraw.
        return _selection;
    }

    public void setSelection(Rect selection) {
        setSelection(selection.left, selection.top, selection.right, selection.bottom);
    }

    public void setSelection(int left, int top, int right, int bottom) {
        _selection.set(left, top, right, bottom);
        boundToAvailableSurface(true);
        invalidate();
    }

    public RectF getAvailableSurface() {
        return _availableSurface;
    }

    public void setAvailableSurface(Rect availableSurface) {
        _availableSurface.set(availableSurface);
        boundToAvailableSurface(true);
        invalidate();
    }

    public void setLimitExecutor(IRectLimitSelectionToolExecutor limitExecutor) {
        _limitExecutor = limitExecutor;
    }

    public void setMinimumRectSize(int minimumRectSize) {
        _minimumRectSize = minimumRectSize;
    }

    /**
     * @param color
     *            color drawn over the surface outside the selection
     */
    public void setOutPaintingZoneColor(int color) {
        _outPaint.setColor(color);
        invalidate();
    }

    public boolean isLeftBorderSelected() {
        return _leftBorderSelected;
    }

    public boolean isTopBorderSelected() {
        return _topBorderSelected;
    }

    public boolean isRightBorderSelected() {
        return _rightBorderSelected;
    }

    public boolean isBottomBorderSelected() {
        return _bottomBorderSelected;
    }

    /**
     * @return true while the user moves the selection or some of its borders
     */
    public boolean hasActiveSelection() {
        return _moving || _leftBorderSelected || _topBorderSelected || _rightBorderSelected || _bottomBorderSelected;
    }

    /**
     * Scales the selection around its center.
     */
    public void applyScaleFactor(float factor) {
        // Example: factor 0.5 on a 200x100 selection gives 100x50 with the same center. The result
        // is not moved back inside the surface.
        float halfWidth = _selection.width() * factor / 2f;
        float halfHeight = _selection.height() * factor / 2f;
        float centerX = _selection.centerX();
        float centerY = _selection.centerY();
        _selection.set(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
        invalidate();
    }

    /**
     * Moves the selection so that its center is at the point.
     */
    public void setRectCenter(float centerX, float centerY) {
        _selection.offset(centerX - _selection.centerX(), centerY - _selection.centerY());
        // false keeps the size and only shifts the rect.
        boundToAvailableSurface(false);
        invalidate();
    }

    /**
     * Moves the selection inside the available surface.
     * 
     * @param resizeIfNeeded
     *            true to shrink a selection larger than the surface
     */
    protected void boundToAvailableSurface(boolean resizeIfNeeded) {
        if (resizeIfNeeded) {
            // A side longer than the surface is cut to exactly the surface span on that axis.
            if (_selection.width() > _availableSurface.width()) {
                _selection.left = _availableSurface.left;
                _selection.right = _availableSurface.right;
            }
            if (_selection.height() > _availableSurface.height()) {
                _selection.top = _availableSurface.top;
                _selection.bottom = _availableSurface.bottom;
            }
        }
        float dx = 0;
        float dy = 0;
        if (_selection.left < _availableSurface.left) {
            dx = _availableSurface.left - _selection.left;
        }
        else if (_selection.right > _availableSurface.right) {
            // When the rect still overflows both sides, the larger (less negative) shift wins, so
            // the left edge stays inside. Example: with surface 0-100 and rect 20-130, max(-30,
            // -20) = -20 gives 0-110.
            dx = Math.max(_availableSurface.right - _selection.right, _availableSurface.left - _selection.left);
        }
        if (_selection.top < _availableSurface.top) {
            dy = _availableSurface.top - _selection.top;
        }
        else if (_selection.bottom > _availableSurface.bottom) {
            // Same rule vertically: the top edge is kept inside.
            dy = Math.max(_availableSurface.bottom - _selection.bottom, _availableSurface.top - _selection.top);
        }
        _selection.offset(dx, dy);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // dim the surface around the selection
        canvas.drawRect(_availableSurface.left, _availableSurface.top, _availableSurface.right, _selection.top, _outPaint);
        canvas.drawRect(_availableSurface.left, _selection.bottom, _availableSurface.right, _availableSurface.bottom, _outPaint);
        // The side strips only span the selection's height, so the corners already covered by the
        // top and bottom strips are not dimmed twice with the translucent paint.
        canvas.drawRect(_availableSurface.left, _selection.top, _selection.left, _selection.bottom, _outPaint);
        canvas.drawRect(_selection.right, _selection.top, _availableSurface.right, _selection.bottom, _outPaint);

        if (_listener != null) {
            // Called after the dimming, so the listener draws on top of it.
            _listener.onSelectionDraw(canvas, _selection);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Borders are chosen before the detector sees the down event, because onDown and
            // onScroll read these flags.
            selectBorders(event.getX(), event.getY());
            if (hasActiveSelection() && _listener != null) {
                _listener.onRectUserInteractionStart();
            }
        }

        // On a down event this returns onDown's result. A touch that takes nothing therefore
        // returns false, and under Android's touch rules the view then gets no more events for
        // that gesture.
        boolean handled = _gestureDetector.onTouchEvent(event);

        // Cleared after the detector so the last scroll of the gesture still applies; wasActive is
        // read first so only drags that started report an end.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            boolean wasActive = hasActiveSelection();
            _leftBorderSelected = false;
            _topBorderSelected = false;
            _rightBorderSelected = false;
            _bottomBorderSelected = false;
            _moving = false;
            if (wasActive && _listener != null) {
                _listener.onRectUserInteractionEnd();
            }
        }
        return handled;
    }

    private void selectBorders(float x, float y) {
        // A border is reachable only within the touch distance of it and alongside the rect,
        // extended by that distance at both ends.
        boolean inHeight = y > _selection.top - _borderTouchSize && y < _selection.bottom + _borderTouchSize;
        boolean inWidth = x > _selection.left - _borderTouchSize && x < _selection.right + _borderTouchSize;
        _leftBorderSelected = inHeight && Math.abs(x - _selection.left) < _borderTouchSize;
        // When the selection is narrower than twice the touch distance and both sides are in
        // reach, left wins over right, so one drag never pulls both; top wins over bottom the same
        // way.
        _rightBorderSelected = inHeight && !_leftBorderSelected && Math.abs(x - _selection.right) < _borderTouchSize;
        _topBorderSelected = inWidth && Math.abs(y - _selection.top) < _borderTouchSize;
        _bottomBorderSelected = inWidth && !_topBorderSelected && Math.abs(y - _selection.bottom) < _borderTouchSize;
        // Moving needs the touch inside the rect with no border taken, so near a border the border
        // drag wins.
        _moving = !_leftBorderSelected && !_rightBorderSelected && !_topBorderSelected && !_bottomBorderSelected && _selection.contains(x, y);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return hasActiveSelection();
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!hasActiveSelection()) {
            return false;
        }
        if (_moving) {
            // distanceX and distanceY are the previous minus the current position, so they are
            // subtracted to follow the finger.
            _selection.offset(-distanceX, -distanceY);
        }
        else {
            if (_leftBorderSelected) {
                // Example: with left 100, right 200 and min 50, a finger moving 80 px right
                // (distanceX -80) gives 180, which is capped at 150 and then kept at or right of
                // the surface's left edge.
                _selection.left = Math.max(Math.min(_selection.left - distanceX, _selection.right - _minimumRectSize), _availableSurface.left);
            }
            if (_rightBorderSelected) {
                _selection.right = Math.min(Math.max(_selection.right - distanceX, _selection.left + _minimumRectSize), _availableSurface.right);
            }
            if (_topBorderSelected) {
                _selection.top = Math.max(Math.min(_selection.top - distanceY, _selection.bottom - _minimumRectSize), _availableSurface.top);
            }
            if (_bottomBorderSelected) {
                _selection.bottom = Math.min(Math.max(_selection.bottom - distanceY, _selection.top + _minimumRectSize), _availableSurface.bottom);
            }
        }

        if (_limitExecutor != null) {
            RectF limited = _limitExecutor.executeApplyLimits(this);
            // A null or empty result keeps the user's change.
            if (limited != null && !limited.isEmpty()) {
                _selection.set(limited);
            }
        }
        // A move keeps the size and only shifts back; a border drag may also shrink to the
        // surface.
        boundToAvailableSurface(!_moving);
        invalidate();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
