/*
 * Turns touch callbacks from GestureDetector and MultiTouchHandler into page steps, pans, zooms
 * and mode changes on an AFPlayerView. In guided mode, a touch-down inside nextArea or
 * previousArea steps through the view's navigation controller right away. A drag that starts in
 * centerArea, or a two-finger touch outside the side areas, switches the view to free navigation.
 * In free navigation, one-finger drags pan the page and flings animate it. A pinch zooms through
 * pageImage.zoom, and onGestureEnd folds that zoom into toTransform. A confirmed single tap in
 * free navigation returns to guided mode; in guided mode, a single tap in the center toggles the
 * action bar. The scaling, panning and skipNextTap flags carry state between callbacks, and the
 * three area rects are read without null checks, so they must be assigned before touch events
 * arrive.
 */
package com.ralvavan.playerscreen.screenview;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ralvavan.playerscreen.locale.LocalizedStrings;
import com.ralvavan.playerscreen.screenview.render.PageImage;
import com.ralvavan.utils.transition.BDTransitionEasing;

public final class GestureHandler implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, MultiTouchHandler.Listener {
    Rect centerArea;
    /**
     * Holds the GestureState constant of the last handled gesture; onDoubleTap ignores double taps
     * while it is GUIDED.
     */
    int gestureState;
    Rect nextArea;
    Rect previousArea;
    AFPlayerView view;
    /**
     * Set by a double tap in centerArea so that the next onDown does not step pages; that onDown
     * clears it.
     */
    boolean skipNextTap = false;
    /**
     * True from onTwoPointerDown until onGestureEnd; while set, onScroll and onFling do not pan,
     * and onScale and onGestureEnd act only when it is set.
     */
    private boolean scaling = false;
    /**
     * Set by a free-navigation down or by a drag that enters free navigation, and required by
     * onScroll and onFling; cleared when a pinch starts, so finishing a pinch cannot pan until the
     * next down.
     */
    private boolean panning = false;

    public GestureHandler(AFPlayerView view) {
        this.view = view;
        this.gestureState = GestureState.IDLE;
    }

    /**
     * Int constants for gestureState; the protected constructor keeps instances from being made by
     * unrelated classes.
     */
    public static final class GestureState {
        public static final int IDLE = 1;
        public static final int PINCH_START = 2;
        public static final int PINCH_SCALE = 3;
        public static final int PINCH_END = 4;
        public static final int DOWN = 5;
        public static final int FLING = 6;
        public static final int TAP_WAIT = 7;
        public static final int SCROLL = 8;
        public static final int SETTLED = 9;
        public static final int GUIDED = 10;
        public static final int DOUBLE_TAP_ZOOM = 11;
        public static final int DRAG = 12;
        public static final int LONG_PRESS = 13;

        protected GestureState() {
        }
    }

    @Override // com.ralvavan.playerscreen.screenview.MultiTouchHandler.Listener
    public final void onTwoPointerDown(Point first, Point second) {
        AFPlayerView view = this.view;
        // Two fingers start a pinch only when the view is idle and it is either already in free
        // navigation or neither finger lies in a side area, so two-finger touches on the page-turn
        // zones do not zoom.
        if (view.isIdle() && (view.freeNavigation || (!this.nextArea.contains(first.x, first.y) && !this.previousArea.contains(first.x, first.y) && !this.nextArea.contains(second.x, second.y) && !this.previousArea.contains(second.x, second.y)))) {
            // Page-change animations are identified by their tag instance
            if (view.animationTag != "Animation Forward Page Changing" && view.animationTag != "Animation Back Page Changing") {
                // Outside a page change, any running animation is ended and scrollPoint is
                // cleared, so the first onScale re-anchors the zoom before free navigation is
                // entered.
                view.endAnimation(true);
                view.scrollPoint = null;
                view.enterFreeNavigation();
            }
            hideActionBar();
            this.scaling = true;
            // Panning is switched off so that movement during the pinch is not also treated as a
            // one-finger drag or fling.
            this.panning = false;
            this.gestureState = GestureState.PINCH_START;
        }
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public final boolean onDown(MotionEvent motionEvent) {
        if (this.view.isIdle()) {
            // In free navigation, or on the down that follows a double tap, a touch never changes
            // pages.
            if (this.view.freeNavigation || this.skipNextTap) {
                if (this.skipNextTap) {
                    this.skipNextTap = false;
                }
                if (this.view.freeNavigation) {
                    this.panning = true;
                    // A new touch stops a running animation, such as a fling, so the drag
                    // continues from where the page currently is.
                    if (this.view.animating) {
                        this.view.endAnimation(true);
                    }
                }
            } else {
                // In guided mode, pages step on the touch-down itself rather than after the tap is
                // confirmed.
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();
                if (this.nextArea.contains(x, y)) {
                    this.view.getComicNavigationController().stepForward();
                } else if (this.previousArea.contains(x, y)) {
                    this.view.getComicNavigationController().stepBack();
                }
            }
            this.gestureState = GestureState.DOWN;
        }
        // Always returns false, so the down is not reported as consumed.
        return false;
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (this.view.isIdle() && this.view.freeNavigation && !this.scaling && this.panning) {
            AFPlayerView view = this.view;
            view.endAnimation(true);
            // Velocity is scaled so 2400 px/s counts as 1.0. A fling faster than 0.1 in any
            // direction is animated.
            float speedX = velocityX / 2400.0f;
            float speedY = velocityY / 2400.0f;
            if (Math.abs(speedX) > 0.1d || Math.abs(speedY) > 0.1d) {
                view.toTransform.translateX = view.pageImage.translateX + (speedX * 300.0f);
                view.toTransform.translateY = view.pageImage.translateY + (speedY * 300.0f);
                // Example: velocityX 1200 gives speedX 0.5, so the target moves by 150 px and the
                // duration is (0.5 * 0.66 + 0.33) * 1500 = 990.
                view.animationDuration = (int) (((Math.max(Math.abs(speedX), Math.abs(speedY)) * 0.66d) + 0.33d) * 1500.0d);
                view.constrainTransform(view.animTransform.translateX, view.animTransform.translateY, view.animTransform.scale, 0.0f, 0.0f, false);
                view.transitionType = BDTransitionEasing.AFAveEasingOutExpo;
                view.startAnimation("Animation Other");
                view.invalidate();
            }
            // Returns true even when both speeds are at or below 0.1, so slow flings are consumed
            // without any motion.
            this.gestureState = GestureState.FLING;
            return true;
        }
        return false;
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public final void onLongPress(MotionEvent motionEvent) {
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (this.view.isIdle()) {
            // getPointerCount needs API level 5 (ECLAIR), so scrolls on older devices are ignored
            // entirely; only single-pointer drags pan here, and two-finger moves are left to
            // onScale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR ? e2.getPointerCount() : 1) == 1) {
                // The start point e1, not the current point, decides whether the drag began in
                // centerArea. Such a drag in guided mode enters free navigation and pans within
                // the same event.
                int x = (int) e1.getX();
                int y = (int) e1.getY();
                if (this.centerArea.contains(x, y) && !this.view.freeNavigation) {
                    hideActionBar();
                    this.view.enterFreeNavigation();
                    this.panning = true;
                }
                if (this.view.freeNavigation && !this.scaling && this.panning) {
                    AFPlayerView view = this.view;
                    // distanceX is the previous position minus the current one, so subtracting it
                    // makes the page follow the finger; a 10 px move to the right gives distanceX
                    // -10 and translateX +10.
                    view.toTransform.translateX = view.pageImage.translateX - distanceX;
                    view.toTransform.translateY = view.pageImage.translateY - distanceY;
                    view.constrainTransform(view.animTransform.translateX, view.animTransform.translateY, view.animTransform.scale, distanceX, distanceY, true);
                    view.invalidate();
                    this.gestureState = GestureState.SCROLL;
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public final void onShowPress(MotionEvent motionEvent) {
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public final boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override // com.ralvavan.playerscreen.screenview.MultiTouchHandler.Listener
    public final void onScale(float scale, float focusX, float focusY) {
        AFPlayerView view = this.view;
        if (view.isIdle() && view.freeNavigation && this.scaling) {
            // scrollPoint is null only on the first scale event after the pinch starts or after
            // onGestureEnd. That event anchors the pinch by storing the focus, the translation at
            // the start in touchStartX/Y, and zero pan.
            if (view.scrollPoint == null) {
                PageImage pageImage = view.pageImage;
                Point focus = new Point((int) focusX, (int) focusY);
                Point pagePoint = new Point();
                pagePoint.x = (int) (pageImage.translateX + PageImage.pageDelta(pageImage.translateX, focus.x));
                pagePoint.y = (int) (pageImage.translateY + PageImage.pageDelta(pageImage.translateY, focus.y));
                StringBuilder sb = new StringBuilder("xy : ");
                sb.append(pageImage.translateX).append(",").append(pageImage.translateY);
                // Clamps the mapped point one pixel inside the scaled page bounds. The result
                // pagePoint is used only for diagnostics.
                if (pagePoint.x <= pageImage.translateX) {
                    pagePoint.x = ((int) pageImage.translateX) + 1;
                }
                if (pagePoint.x >= pageImage.translateX + (pageImage.width * pageImage.baseScale)) {
                    pagePoint.x = (int) ((pageImage.translateX + (pageImage.width * pageImage.baseScale)) - 1.0f);
                }
                if (pagePoint.y <= pageImage.translateY) {
                    pagePoint.y = ((int) pageImage.translateY) + 1;
                }
                if (pagePoint.y >= pageImage.translateY + (pageImage.height * pageImage.baseScale)) {
                    pagePoint.y = ((int) (pageImage.translateY + (pageImage.height * pageImage.baseScale))) - 1;
                }
                new StringBuilder("convertPointScreenToPage : ").append(pagePoint.x).append(",").append(pagePoint.y);
                view.scrollPoint = focus;
                view.touchStartX = view.pageImage.translateX;
                view.touchStartY = view.pageImage.translateY;
                view.panX = 0.0f;
                view.panY = 0.0f;
                new StringBuilder("reelCenter:").append(focusX).append(",").append(focusY);
                new StringBuilder("centerScale:").append(view.scrollPoint.x).append(",").append(view.scrollPoint.y);
            }
            // scale is the scale factor of this step; scale - 1 is added to the current zoom, for
            // example 1.1 raises zoom by 0.1.
            float zoomStep = scale - 1.0f;
            Point center = view.scrollPoint;
            // Example: baseScale 0.5, zoom 1.0 and scale 1.1 give zoomStep 0.1 and newScale 0.55.
            float newScale = view.pageImage.baseScale * (view.pageImage.zoom + zoomStep);
            Rect boundsScreen = view.getBoundsScreen();
            int threshold = view.swipeThreshold;
            // Zooming in is always allowed by this test. Zooming out continues only while at least
            // one page dimension at newScale would still be at least the screen size minus
            // swipeThreshold.
            if (((view.pageImage.width * newScale < ((float) (boundsScreen.width() - threshold)) && newScale * view.pageImage.height < ((float) (boundsScreen.height() - threshold))) ? 0 : 1) != 0 || zoomStep > 0.0f) {
                // The total scale baseScale * zoom must stay below 3; with baseScale 1.5, zoom can
                // never reach 2.
                if (view.pageImage.baseScale * (view.pageImage.zoom + zoomStep) < 3.0f) {
                    PageImage pageImage = view.pageImage;
                    pageImage.zoom = zoomStep + pageImage.zoom;
                    view.pageImage.zoomCenter = center;
                    // panX = cx(1 - zoom) / zoom keeps the focus point fixed; cx 400 and zoom 1.25
                    // give (400 - 500) / 1.25 = -80.
                    view.panX = (center.x - (center.x * view.pageImage.zoom)) * 1.0f / view.pageImage.zoom;
                    view.panY = (center.y - (center.y * view.pageImage.zoom)) * 1.0f / view.pageImage.zoom;
                    StringBuilder sb = new StringBuilder("Offset ");
                    sb.append(view.panX).append(":").append(view.panY);
                    view.toTransform.translateX = view.touchStartX + view.panX;
                    view.toTransform.translateY = view.touchStartY + view.panY;
                }
            }
            // Redraws even when a step was rejected, and the pinch stays in PINCH_SCALE.
            view.invalidate();
            this.gestureState = GestureState.PINCH_SCALE;
        }
    }

    @Override // com.ralvavan.playerscreen.screenview.MultiTouchHandler.Listener
    public final void onGestureEnd() {
        AFPlayerView view = this.view;
        if (view.isIdle() && view.freeNavigation && this.scaling) {
            // Folds the temporary zoom into a real transform: zoom goes back to 1 and the scale is
            // moved into toTransform.scale, then limited and animated.
            if (view.scrollPoint != null) {
                view.scrollPoint = null;
                float zoom = view.pageImage.zoom;
                view.pageImage.zoom = 1.0f;
                view.pageImage.zoomCenter = new Point(0, 0);
                // This simplifies to zoom * (touchStartX + panX); for example, touchStartX 100,
                // panX -80 and zoom 1.25 give 25.
                view.toTransform.translateX = view.touchStartX + (view.panX * zoom) - (view.touchStartX - (view.touchStartX * zoom));
                view.toTransform.translateY = view.touchStartY + (view.panY * zoom) - (view.touchStartY - (view.touchStartY * zoom));
                // The pinch zoom becomes part of the transform scale while pageImage.zoom goes
                // back to 1, so the drawn size is unchanged before constrainTransform limits it.
                view.toTransform.scale = zoom * view.pageImage.baseScale;
                view.constrainTransform(view.toTransform.translateX, view.toTransform.translateY, view.toTransform.scale, 0.0f, 0.0f, false);
                view.startAnimation("Animation Other");
                view.invalidate();
            }
            // Scaling is cleared even when no scale event arrived, but panning stays off until the
            // next down or center drag.
            this.scaling = false;
            this.gestureState = GestureState.PINCH_END;
        }
    }

    @SuppressLint({"NewApi"})
    private void hideActionBar() {
        ActionBar actionBar;
        // The ActionBar API exists only from HONEYCOMB on, and the view's context is cast to
        // Activity, so the view must be hosted directly in an Activity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || (actionBar = ((Activity) this.view.getContext()).getActionBar()) == null) {
            return;
        }
        actionBar.hide();
    }

    @Override // android.view.GestureDetector.OnDoubleTapListener
    public final boolean onDoubleTap(MotionEvent motionEvent) {
        // Double taps act only in guided mode, and not while gestureState is GUIDED.
        if (this.view.isIdle() && !this.view.freeNavigation && this.gestureState != GestureState.GUIDED) {
            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();
            if (this.centerArea.contains(x, y)) {
                hideActionBar();
                AFPlayerView view = this.view;
                // A double tap in the center only hides the action bar and reports the current
                // page id to viewerPageListener, if one is set; it does not change the transform.
                String pageId = this.view.getComicNavigationController().currentPage.pageId;
                this.view.getComicNavigationController();
                if (view.viewerPageListener != null) {
                    view.viewerPageListener.onPageSelected(pageId);
                }
                // GestureDetector delivers onDown for the second tap after onDoubleTap, so this
                // flag stops that down from stepping pages.
                this.skipNextTap = true;
                this.gestureState = GestureState.DOUBLE_TAP_ZOOM;
                return true;
            }
            return false;
        }
        return false;
    }

    @Override // android.view.GestureDetector.OnDoubleTapListener
    public final boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return false;
    }

    @Override // android.view.GestureDetector.OnDoubleTapListener
    public final boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        boolean consumed = false;
        if (this.view.isIdle()) {
            if (this.view.freeNavigation) {
                AFPlayerView view = this.view;
                if (view.freeNavigation) {
                    view.endAnimation(true);
                    view.freeNavigation = false;
                    // Leaving free navigation resets zoomScale to the page's base scale before
                    // layoutPage lays the page out again.
                    view.zoomScale = view.pageImage.baseScale;
                    Rect boundsScreen = view.getBoundsScreen();
                    // All four masks become zero-thickness strips along the screen edges, so no
                    // area is masked: top at y 0, bottom at the full height, left at x 0, right at
                    // the full width.
                    view.topMask.left = 0;
                    view.topMask.top = 0;
                    view.topMask.right = boundsScreen.width();
                    view.topMask.bottom = 0;
                    view.bottomMask.left = 0;
                    view.bottomMask.top = boundsScreen.height();
                    view.bottomMask.right = boundsScreen.width();
                    view.bottomMask.bottom = boundsScreen.height();
                    view.leftMask.left = 0;
                    view.leftMask.top = 0;
                    view.leftMask.right = 0;
                    view.leftMask.bottom = boundsScreen.height();
                    view.rightMask.left = boundsScreen.width();
                    view.rightMask.top = 0;
                    view.rightMask.right = boundsScreen.width();
                    view.rightMask.bottom = boundsScreen.height();
                    view.guidedOverlay.setText(LocalizedStrings.getInstance().getString("mode_guided_navigation"));
                    view.guidedOverlay.show();
                    view.layoutPage(true);
                    view.invalidate();
                }
                this.gestureState = GestureState.GUIDED;
                return true;
            } else if (this.centerArea.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                // Center taps are consumed even when there is no action bar to toggle.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    return true;
                }
                ActionBar actionBar = ((Activity) this.view.getContext()).getActionBar();
                if (actionBar == null) {
                    return true;
                }
                if (actionBar.isShowing()) {
                    actionBar.hide();
                } else {
                    actionBar.show();
                }
                return true;
            } else {
                return false;
            }
        }
        // Stays false when the view is not idle, so the tap is not consumed.
        return consumed;
    }
}
