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

/**
 * Routes single-finger gestures from GestureDetector and two-finger pinches from MultiTouchHandler
 * into page navigation, panning and zoom on the player view, recording the last recognised gesture
 * in gestureState.
 */
public final class GestureHandler implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, MultiTouchHandler.Listener {
    Rect centerArea;
    int gestureState;
    Rect nextArea;
    Rect previousArea;
    AFPlayerView view;
    /**
     * Set by a consumed double tap so the following down event is swallowed instead of being read
     * as a page-turn tap.
     */
    boolean skipNextTap = false;
    /**
     * True from a two-pointer down until onGestureEnd; while set, fling and scroll never pan the
     * page.
     */
    private boolean scaling = false;
    private boolean panning = false;

    public GestureHandler(AFPlayerView view) {
        this.view = view;
        this.gestureState = GestureState.IDLE;
    }

    /**
     * Integer constants for gestureState; onDoubleTap checks only for GUIDED.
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
    public final void onTwoPointerDown(Point point, Point point2) {
        AFPlayerView view = this.view;
        // Outside free navigation a pinch starts only if neither finger lies in a page-turn zone,
        // so a two-finger touch at an edge is left alone.
        if (view.isIdle() && (view.freeNavigation || (!this.nextArea.contains(point.x, point.y) && !this.previousArea.contains(point.x, point.y) && !this.nextArea.contains(point2.x, point2.y) && !this.previousArea.contains(point2.x, point2.y)))) {
            AFPlayerView view2 = this.view;
            // Page-change animations are identified by their tag instance
            if (view2.animationTag != "Animation Forward Page Changing" && view2.animationTag != "Animation Back Page Changing") {
                view2.endAnimation(true);
                view2.scrollPoint = null;
                view2.enterFreeNavigation();
            }
            // This runs even when a page turn is under way, so the action bar hides and the pinch
            // state is set without entering free navigation.
            hideActionBar();
            this.scaling = true;
            this.panning = false;
            this.gestureState = GestureState.PINCH_START;
        }
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public final boolean onDown(MotionEvent motionEvent) {
        if (this.view.isIdle()) {
            // In free navigation a down prepares a pan and stops any running animation, so the
            // content is not carried on by an earlier fling.
            if (this.view.freeNavigation || this.skipNextTap) {
                if (this.skipNextTap) {
                    this.skipNextTap = false;
                }
                if (this.view.freeNavigation) {
                    this.panning = true;
                    if (this.view.animating) {
                        this.view.endAnimation(true);
                    }
                }
            } else {
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();
                // In guided mode the page turns as soon as the finger goes down in an edge zone,
                // before any tap is confirmed.
                if (this.nextArea.contains(x, y)) {
                    this.view.getComicNavigationController().stepForward();
                } else if (this.previousArea.contains(x, y)) {
                    this.view.getComicNavigationController().stepBack();
                }
            }
            this.gestureState = GestureState.DOWN;
        }
        // Returning false leaves the event for other handlers.
        return false;
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public final boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
        if (this.view.isIdle() && this.view.freeNavigation && !this.scaling && this.panning) {
            AFPlayerView view = this.view;
            view.endAnimation(true);
            // Velocity is scaled so 2400 px/s counts as 1.0. A fling faster than 0.1 in any
            // direction is animated.
            float f3 = f / 2400.0f;
            float f4 = f2 / 2400.0f;
            if (Math.abs(f3) > 0.1d || Math.abs(f4) > 0.1d) {
                view.toTransform.translateX = view.pageImage.translateX + (f3 * 300.0f);
                view.toTransform.translateY = view.pageImage.translateY + (f4 * 300.0f);
                // Duration in ms grows with speed: 1.0 gives (0.66 + 0.33) * 1500 = 1485 ms, and
                // the 0.1 threshold gives about 594 ms.
                view.animationDuration = (int) (((Math.max(Math.abs(f3), Math.abs(f4)) * 0.66d) + 0.33d) * 1500.0d);
                view.constrainTransform(view.animTransform.translateX, view.animTransform.translateY, view.animTransform.scale, 0.0f, 0.0f, false);
                view.transitionType = 4;
                view.startAnimation("Animation Other");
                view.invalidate();
            }
            this.gestureState = GestureState.FLING;
            return true;
        }
        return false;
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public final void onLongPress(MotionEvent motionEvent) {
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public final boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
        if (this.view.isIdle()) {
            // Only a one-pointer scroll pans, so it cannot compete with a pinch.
            if (Build.VERSION.SDK_INT >= 5 && (Build.VERSION.SDK_INT >= 5 ? motionEvent2.getPointerCount() : 1) == 1) {
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();
                // Dragging from the centre zone switches guided reading into free navigation
                // without a double tap.
                if (this.centerArea.contains(x, y) && !this.view.freeNavigation) {
                    hideActionBar();
                    this.view.enterFreeNavigation();
                    this.panning = true;
                }
                if (this.view.freeNavigation && !this.scaling && this.panning) {
                    AFPlayerView view = this.view;
                    // Scroll distances count from the new position back to the old one, so they
                    // are subtracted to move the page with the finger.
                    view.toTransform.translateX = view.pageImage.translateX - f;
                    view.toTransform.translateY = view.pageImage.translateY - f2;
                    view.constrainTransform(view.animTransform.translateX, view.animTransform.translateY, view.animTransform.scale, f, f2, true);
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
    public final void onScale(float f, float f2, float f3) {
        AFPlayerView view = this.view;
        if (view.isIdle() && view.freeNavigation && this.scaling) {
            AFPlayerView view2 = this.view;
            // scrollPoint is null only at the first scale step of a pinch. The pinch centre and
            // the start offsets are captured once and later steps work from them.
            if (view2.scrollPoint == null) {
                PageImage pageImage = view2.pageImage;
                Point point = new Point((int) f2, (int) f3);
                Point point2 = new Point();
                point2.x = (int) (pageImage.translateX + PageImage.pageDelta(pageImage.translateX, point.x));
                point2.y = (int) (pageImage.translateY + PageImage.pageDelta(pageImage.translateY, point.y));
                StringBuilder sb = new StringBuilder("xy : ");
                sb.append(pageImage.translateX).append(",").append(pageImage.translateY);
                // Clamps the mapped point one pixel inside the scaled page bounds. The result
                // point2 is used only for diagnostics.
                if (point2.x <= pageImage.translateX) {
                    point2.x = ((int) pageImage.translateX) + 1;
                }
                if (point2.x >= pageImage.translateX + (pageImage.width * pageImage.baseScale)) {
                    point2.x = (int) ((pageImage.translateX + (pageImage.width * pageImage.baseScale)) - 1.0f);
                }
                if (point2.y <= pageImage.translateY) {
                    point2.y = ((int) pageImage.translateY) + 1;
                }
                if (point2.y >= pageImage.translateY + (pageImage.height * pageImage.baseScale)) {
                    point2.y = ((int) (pageImage.translateY + (pageImage.height * pageImage.baseScale))) - 1;
                }
                new StringBuilder("convertPointScreenToPage : ").append(point2.x).append(",").append(point2.y);
                view2.scrollPoint = point;
                view2.touchStartX = view2.pageImage.translateX;
                view2.touchStartY = view2.pageImage.translateY;
                view2.panX = 0.0f;
                view2.panY = 0.0f;
                new StringBuilder("reelCenter:").append(f2).append(",").append(f3);
                new StringBuilder("centerScale:").append(view2.scrollPoint.x).append(",").append(view2.scrollPoint.y);
            }
            // f is the scale factor of this step; f - 1 is added to the current zoom, for example
            // 1.1 raises zoom by 0.1.
            float f4 = f - 1.0f;
            Point point3 = view2.scrollPoint;
            float f5 = view2.pageImage.baseScale * (view2.pageImage.zoom + f4);
            Rect boundsScreen = view2.getBoundsScreen();
            int i = view2.swipeThreshold;
            // Zooming out is allowed only while the page at the new scale still fills the screen
            // less swipeThreshold in at least one dimension. Zooming in is always checked against
            // the cap below.
            if (((view2.pageImage.width * f5 < ((float) (boundsScreen.width() - i)) && f5 * view2.pageImage.height < ((float) (boundsScreen.height() - i))) ? 0 : 1) != 0 || f4 > 0.0f) {
                // Total scale stays below 3.0; any step that would reach it is dropped.
                if (view2.pageImage.baseScale * (view2.pageImage.zoom + f4) < 3.0f) {
                    PageImage pageImage2 = view2.pageImage;
                    pageImage2.zoom = f4 + pageImage2.zoom;
                    view2.pageImage.zoomCenter = point3;
                    // Pan keeps the pinch centre in place. For x = 100 and zoom = 2, panX = (100 -
                    // 200) / 2 = -50.
                    view2.panX = (point3.x - (point3.x * view2.pageImage.zoom)) * 1.0f / view2.pageImage.zoom;
                    view2.panY = (point3.y - (point3.y * view2.pageImage.zoom)) * 1.0f / view2.pageImage.zoom;
                    StringBuilder sb2 = new StringBuilder("Offset ");
                    sb2.append(view2.panX).append(":").append(view2.panY);
                    view2.toTransform.translateX = view2.touchStartX + view2.panX;
                    view2.toTransform.translateY = view2.touchStartY + view2.panY;
                }
            }
            view2.invalidate();
            this.gestureState = GestureState.PINCH_SCALE;
        }
    }

    @Override // com.ralvavan.playerscreen.screenview.MultiTouchHandler.Listener
    public final void onGestureEnd() {
        AFPlayerView view = this.view;
        if (view.isIdle() && view.freeNavigation && this.scaling) {
            AFPlayerView view2 = this.view;
            // Folds the temporary zoom into a real transform: zoom goes back to 1 and the scale is
            // moved into toTransform.scale, then limited and animated.
            if (view2.scrollPoint != null) {
                view2.scrollPoint = null;
                float f = view2.pageImage.zoom;
                view2.pageImage.zoom = 1.0f;
                view2.pageImage.zoomCenter = new Point(0, 0);
                view2.toTransform.translateX = view2.touchStartX + (view2.panX * f) - (view2.touchStartX - (view2.touchStartX * f));
                view2.toTransform.translateY = view2.touchStartY + (view2.panY * f) - (view2.touchStartY - (view2.touchStartY * f));
                view2.toTransform.scale = f * view2.pageImage.baseScale;
                view2.constrainTransform(view2.toTransform.translateX, view2.toTransform.translateY, view2.toTransform.scale, 0.0f, 0.0f, false);
                view2.startAnimation("Animation Other");
                view2.invalidate();
            }
            // Cleared even when no scale step ran, so later scrolls and flings can pan again.
            this.scaling = false;
            this.gestureState = GestureState.PINCH_END;
        }
    }

    /**
     * ActionBar exists only from API 11. The cast assumes the view's context is an Activity.
     */
    @SuppressLint({"NewApi"})
    private void hideActionBar() {
        ActionBar actionBar;
        if (Build.VERSION.SDK_INT < 11 || (actionBar = ((Activity) this.view.getContext()).getActionBar()) == null) {
            return;
        }
        actionBar.hide();
    }

    @Override // android.view.GestureDetector.OnDoubleTapListener
    public final boolean onDoubleTap(MotionEvent motionEvent) {
        // Double tap toggles zoom only in guided mode, and not right after a single tap has
        // returned to guided mode.
        if (this.view.isIdle() && !this.view.freeNavigation && this.gestureState != GestureState.GUIDED) {
            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();
            if (this.centerArea.contains(x, y)) {
                hideActionBar();
                AFPlayerView aFPlayerView = this.view;
                String str = this.view.getComicNavigationController().currentPage.pageId;
                this.view.getComicNavigationController();
                if (aFPlayerView.viewerPageListener != null) {
                    aFPlayerView.viewerPageListener.onPageSelected(str);
                }
                // Double-tap handling also raises onDown for the second touch; this flag stops it
                // from being read as a page turn.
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
        // Stays false, so a tap while the view is busy is not consumed.
        boolean z = false;
        if (this.view.isIdle()) {
            // In free navigation a single tap leaves it: free navigation is switched off, the zoom
            // is reset to the base scale and the masks collapse to zero-size strips at the screen
            // edges.
            if (this.view.freeNavigation) {
                AFPlayerView aFPlayerView = this.view;
                if (aFPlayerView.freeNavigation) {
                    aFPlayerView.endAnimation(true);
                    aFPlayerView.freeNavigation = false;
                    aFPlayerView.zoomScale = aFPlayerView.pageImage.baseScale;
                    Rect boundsScreen = aFPlayerView.getBoundsScreen();
                    aFPlayerView.topMask.left = 0;
                    aFPlayerView.topMask.top = 0;
                    aFPlayerView.topMask.right = boundsScreen.width();
                    aFPlayerView.topMask.bottom = 0;
                    aFPlayerView.bottomMask.left = 0;
                    aFPlayerView.bottomMask.top = boundsScreen.height();
                    aFPlayerView.bottomMask.right = boundsScreen.width();
                    aFPlayerView.bottomMask.bottom = boundsScreen.height();
                    aFPlayerView.leftMask.left = 0;
                    aFPlayerView.leftMask.top = 0;
                    aFPlayerView.leftMask.right = 0;
                    aFPlayerView.leftMask.bottom = boundsScreen.height();
                    aFPlayerView.rightMask.left = boundsScreen.width();
                    aFPlayerView.rightMask.top = 0;
                    aFPlayerView.rightMask.right = boundsScreen.width();
                    aFPlayerView.rightMask.bottom = boundsScreen.height();
                    aFPlayerView.guidedOverlay.setText(LocalizedStrings.getInstance().getString("mode_guided_navigation"));
                    aFPlayerView.guidedOverlay.show();
                    aFPlayerView.layoutPage(true);
                    aFPlayerView.invalidate();
                }
                this.gestureState = GestureState.GUIDED;
                return true;
            } else if (this.centerArea.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                if (Build.VERSION.SDK_INT < 11) {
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
        return z;
    }
}
