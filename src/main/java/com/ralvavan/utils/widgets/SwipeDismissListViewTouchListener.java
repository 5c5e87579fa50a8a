/*
 * Turns sideways drags on ListView rows into dismissals. ACTION_DOWN finds the touched row and, if
 * the callbacks allow it, starts a velocity tracker; ACTION_MOVE marks the gesture as a swipe once
 * it passes the slop mostly sideways, then moves and fades the row; ACTION_UP either slides the
 * row out or snaps it back. A finished slide calls performDismiss, which collapses the row's
 * height. A count of running dismiss animations makes onDismiss fire once for all rows pending at
 * that moment. The per-gesture fields are cleared by reset after every up or cancel.
 */
package com.ralvavan.utils.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lets the rows of a ListView be dismissed by swiping them sideways: a row swiped far or fast enough slides out, its
 * height shrinks, then the callbacks are told the positions dismissed (highest first).
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    /**
     * Told which rows may be dismissed and which were
     */
    public interface DismissCallbacks {

        boolean canDismiss(int position);

        /**
         * @param reverseSortedPositions
         *            positions dismissed, highest first
         */
        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    /**
     * Distance in pixels the finger must travel sideways before a drag counts as a swipe.
     */
    private final int _slop;

    /**
     * Sixteen times the platform minimum, in pixels per second to match
     * computeCurrentVelocity(1000), so only a fast flick counts as a fling.
     */
    private final int _minFlingVelocity;

    private final int _maxFlingVelocity;

    private final long _animationTime;

    private final ListView _listView;

    private final DismissCallbacks _callbacks;

    /**
     * Starts at 1 so the first touch reads the real width; any value under 2 means the list had no
     * width yet and is read again on the next event.
     */
    private int _viewWidth = 1;

    /**
     * Rows whose collapse has started but has not been reported; emptied when the last running
     * dismiss ends.
     */
    private final List<PendingDismiss> _pendingDismisses = new ArrayList<PendingDismiss>();

    /**
     * Raised when a slide-out starts and lowered when its collapse ends; onDismiss fires only when
     * it returns to zero.
     */
    private int _dismissAnimationRefCount = 0;

    private float _downX;

    private float _downY;

    private boolean _swiping;

    private VelocityTracker _velocityTracker;

    private int _downPosition;

    private View _downView;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        ViewConfiguration configuration = ViewConfiguration.get(listView.getContext());
        _slop = configuration.getScaledTouchSlop();
        _minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
        _maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        _animationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        _listView = listView;
        _callbacks = callbacks;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (_viewWidth < 2) {
            _viewWidth = _listView.getWidth();
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // find the row touched
                Rect rect = new Rect();
                int[] listViewCoords = new int[2];
                _listView.getLocationOnScreen(listViewCoords);
                // Raw coordinates minus the list's screen location give a point in the list's
                // frame, the same frame as the children's hit rects.
                int x = (int) motionEvent.getRawX() - listViewCoords[0];
                int y = (int) motionEvent.getRawY() - listViewCoords[1];
                _downView = null;
                for (int i = 0; i < _listView.getChildCount(); i++) {
                    View child = _listView.getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains(x, y)) {
                        _downView = child;
                        break;
                    }
                }

                if (_downView != null) {
                    _downX = motionEvent.getRawX();
                    _downY = motionEvent.getRawY();
                    // Asks the list for the adapter position, because the child index only counts
                    // visible rows.
                    _downPosition = _listView.getPositionForView(_downView);
                    if (_callbacks.canDismiss(_downPosition)) {
                        // A tracker is created only for dismissable rows; whether it is null is
                        // what MOVE, UP and CANCEL check before doing anything.
                        _velocityTracker = VelocityTracker.obtain();
                        _velocityTracker.addMovement(motionEvent);
                    }
                    else {
                        _downView = null;
                    }
                }
                // Returns false so the list still gets the down event and can scroll or click
                // normally.
                return false;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (_velocityTracker == null) {
                    break;
                }
                if (_downView != null && _swiping) {
                    // cancel
                    _downView.animate().translationX(0).alpha(1).setDuration(_animationTime).setListener(null);
                }
                reset();
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (_velocityTracker == null) {
                    break;
                }

                float deltaX = motionEvent.getRawX() - _downX;
                _velocityTracker.addMovement(motionEvent);
                _velocityTracker.computeCurrentVelocity(1000);
                float velocityX = _velocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(_velocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // Distance rule: with a width of 400, a drag of more than 200 pixels dismisses,
                // towards the side it moved.
                if (Math.abs(deltaX) > _viewWidth / 2 && _swiping) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                }
                else if (_minFlingVelocity <= absVelocityX && absVelocityX <= _maxFlingVelocity && absVelocityY < absVelocityX && _swiping) {
                    // a fling dismisses only in the direction of the swipe
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    dismissRight = velocityX > 0;
                }
                if (dismiss && _downPosition != ListView.INVALID_POSITION) {
                    // Copied into finals because reset() below clears the fields before the
                    // animation ends.
                    final View downView = _downView;
                    final int downPosition = _downPosition;
                    // Counted before the slide starts, so a collapse that ends while this row is
                    // still sliding cannot report too early.
                    ++_dismissAnimationRefCount;
                    _downView.animate().translationX(dismissRight ? _viewWidth : -_viewWidth).alpha(0).setDuration(_animationTime)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                performDismiss(downView, downPosition);
                            }
                        });
                }
                else if (_swiping) {
                    // cancel
                    _downView.animate().translationX(0).alpha(1).setDuration(_animationTime).setListener(null);
                }
                // The started animations keep their own references to the row, so the gesture
                // state can be cleared at once.
                reset();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (_velocityTracker == null) {
                    break;
                }

                _velocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - _downX;
                float deltaY = motionEvent.getRawY() - _downY;
                // With a slop of 16 and a drag of 30, a vertical move of 10 starts a swipe but a
                // vertical move of 20 does not.
                if (Math.abs(deltaX) > _slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    _swiping = true;
                    // Keeps parent views from taking over the gesture once it is a swipe.
                    _listView.requestDisallowInterceptTouchEvent(true);

                    // cancel the touch of the list (scroll, click)
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    _listView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }

                if (_swiping) {
                    _downView.setTranslationX(deltaX);
                    // Alpha is 1 - 2|dx|/width, clamped: with a width of 400, dx 100 gives 0.5 and
                    // dx of 200 or more gives 0.
                    _downView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / _viewWidth)));
                    // Consuming the move keeps the list from scrolling while the row follows the
                    // finger.
                    return true;
                }
                break;
            }
        }
        return false;
    }

    private void reset() {
        if (_velocityTracker != null) {
            _velocityTracker.recycle();
        }
        _velocityTracker = null;
        _downX = 0;
        _downY = 0;
        _downView = null;
        _downPosition = ListView.INVALID_POSITION;
        _swiping = false;
    }

    /**
     * Pairs a dismissed position with its row view so the view can be restored after the callback.
     */
    private static class PendingDismiss implements Comparable<PendingDismiss> {
        final int position;

        final View view;

        PendingDismiss(int position, View view) {
            this.position = position;
            this.view = view;
        }

        @Override
        public int compareTo(PendingDismiss other) {
            // highest position first
            return other.position - position;
        }
    }

    /**
     * Shrinks the row dismissed; once every running dismiss is done, the callbacks are told all of them.
     */
    private void performDismiss(final View dismissView, final int dismissPosition) {
        final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
        // Height read before the collapse; it is written back to the rows after onDismiss.
        final int originalHeight = dismissView.getHeight();

        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(_animationTime);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                --_dismissAnimationRefCount;
                if (_dismissAnimationRefCount == 0) {
                    // Highest first, so a caller that removes items in order does not shift the
                    // positions still waiting to be removed.
                    Collections.sort(_pendingDismisses);

                    int[] dismissPositions = new int[_pendingDismisses.size()];
                    for (int i = 0; i < _pendingDismisses.size(); i++) {
                        dismissPositions[i] = _pendingDismisses.get(i).position;
                    }
                    // Called while the rows are still collapsed, before they are restored below.
                    _callbacks.onDismiss(_listView, dismissPositions);

                    // the rows are recycled: put them back as they were
                    for (PendingDismiss pendingDismiss : _pendingDismisses) {
                        pendingDismiss.view.setAlpha(1f);
                        pendingDismiss.view.setTranslationX(0);
                        ViewGroup.LayoutParams params = pendingDismiss.view.getLayoutParams();
                        params.height = originalHeight;
                        pendingDismiss.view.setLayoutParams(params);
                    }
                    _pendingDismisses.clear();
                }
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                lp.height = (Integer) valueAnimator.getAnimatedValue();
                dismissView.setLayoutParams(lp);
            }
        });

        // Added before start so the entry is already listed when this collapse's own end handler
        // runs.
        _pendingDismisses.add(new PendingDismiss(dismissPosition, dismissView));
        animator.start();
    }
}
