/*
 * Animates tree rows sliding in on expand and out on collapse, on top of the plain tree list. An
 * expand changes the row structure at once and then marks the new child rows for a slide-in. A
 * collapse marks the child rows for a slide-out and holds back the structure change until every
 * started slide-out ends or a timeout fires. Marks live in _scheduledAnimations, keyed by flat
 * list position. The wrapping adapter's getView turns each mark into a started animation tracked
 * in _runningAnimations, and the listeners and the timeout read both maps to finish the step.
 */
package com.ralvavan.utils.widgets.treelistview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.AbsListView;

import java.util.HashMap;
import java.util.Map;

public class AnimatedTreeListView extends TreeListView
{
    private static void log(String msg)
    {
    }

    /**
     * Shared wrap-content parameters that CollapseAnimation applies briefly so it can measure a
     * row at its natural height.
     */
    static final AbsListView.LayoutParams sDefaultLP = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    static final Interpolator sAccelerate = new AccelerateInterpolator();
    static final Interpolator sDecelerate = new DecelerateInterpolator();
    /**
     * Duration of each slide in milliseconds; the timeout waits this plus 50 ms, 300 ms in all.
     */
    static final int ANIM_TIME = 250;

    /*
     * This sets the maximum number of pending animations we allow at any moment.
     */
    @SuppressWarnings("WeakerAccess")
    public static final int MAX_ANIM_PENDING = 25;

    /**
     * Flat position of the group last toggled; checkForPendingCollapse passes it to the base
     * collapse while _hasDispatchedCollapse is false.
     */
    protected int _collapsingGroup;

    /*
     * When starting an expand instead of a collapse, we always dispatch right away.
     */
    protected boolean _hasDispatchedCollapse = true;
    protected boolean _needsTransientClean = false;
    /**
     * Rows awaiting their animation, keyed by flat position, with true for slide-out and false for
     * slide-in; getView consumes each entry the first time it builds that row.
     */
    protected SparseArray<Boolean> _scheduledAnimations = new SparseArray<Boolean>();
    /**
     * Started animations mapped to their row views, so a finished slide-out can hide the right
     * view and the last one to end can finish the step.
     */
    protected Map<Animation, View> _runningAnimations = new HashMap<Animation, View>();

    public AnimatedTreeListView(Context context)
    {
        super(context);
    }

    /**
     * Same as the base setter, but wraps the tree adapter in the animating glue adapter, whose
     * getView starts the marked animations.
     */
    @Override
    public void setTreeAdapter(ITreeAdapter adapter)
    {
        super._treeAdapter = adapter;
        super._glueAdapter = adapter != null ? new AnimatedTreeGlueAdapter(adapter) : null;
        super.setAdapter(_glueAdapter);
    }

    @Override
    protected void dispatchGroupExpanded(int id)
    {
        /*
         * A collapse may still be waiting for its animations; dispatch it first.
         */
        checkForPendingCollapse();
        _collapsingGroup = id;
        // The base call inserts the child rows first, so the children node looked up next already
        // has its final range to mark for slide-in.
        super.dispatchGroupExpanded(id);
        TreeGlueAdapter.Node n = _glueAdapter.getChildrenNode(id);
        if (n != null)
            scheduleCollapsedAnimation(false, n._left, n._right);
    }

    /**
     * Runs the deferred base collapse at most once per collapse, because the flag is set right
     * after it; toggles call this first so the earlier structure change lands before the new one.
     */
    private void checkForPendingCollapse()
    {
        if (_hasDispatchedCollapse == false)
        {
            super.dispatchGroupCollapsed(_collapsingGroup);
            _hasDispatchedCollapse = true;
        }
    }

    @Override
    protected void dispatchGroupCollapsed(int id)
    {
        /*
         * The actual collapse is dispatched once the collapse animations have ended
         * (or when the animation timeout fires).
         */
        checkForPendingCollapse();
        _collapsingGroup = id;
        // Marks the collapse as owed; until it is dispatched, the child rows stay in the structure
        // so their slide-out can be shown.
        _hasDispatchedCollapse = false;
        TreeGlueAdapter.Node n = _glueAdapter.getChildrenNode(id);
        if (n != null)
            scheduleCollapsedAnimation(true, n._left, n._right);
    }

    @SuppressLint("NewApi")
    private void scheduleCollapsedAnimation(boolean collapse, int left, int right)
    {
        _scheduledAnimations.clear();
        _runningAnimations.clear();
        for (int i = left; i <= right; i++)
        {
            // Caps the marks: for children at rows 3 to 40, only rows 3 to 27 are marked and the
            // rest appear or disappear without animation.
            if (_scheduledAnimations.size() >= MAX_ANIM_PENDING)
                break;

            log("Scheduling animation for " + (getFirstVisiblePosition() + i));
            _scheduledAnimations.put(i, collapse);
        }
        ((AnimatedTreeGlueAdapter) getAdapter()).notifyDataSetChanged();

        // Restarts the 300 ms timeout, so a collapse whose marked rows are never built still gets
        // dispatched.
        this.removeCallbacks(_animationTimeOut);
        this.postDelayed(_animationTimeOut, (ANIM_TIME + 50));
    }

    private Animation.AnimationListener _collapseAnimationListener = new Animation.AnimationListener()
    {
        @Override
        public void onAnimationStart(Animation animation)
        {
            log("Collapse start (pending: " + _scheduledAnimations.size() + ", running: " + _runningAnimations.size() + ")");
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {

        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            log("Collapse end (pending: " + _scheduledAnimations.size() + ", running: " + _runningAnimations.size() + ") " + animation.hashCode());
            // Hides the row that slid out, keeping it off screen until the deferred collapse
            // removes it from the list.
            View v = _runningAnimations.get(animation);
            if (v != null)
                v.setVisibility(View.GONE);
            _runningAnimations.remove(animation);
            if (_runningAnimations.isEmpty())
            {
                log("No animation running, dispatching collapse");
                // Goes through the pending check, which calls the base dispatch, because the
                // overridden one would defer the collapse again.
                checkForPendingCollapse();
            }
        }
    };

    private Animation.AnimationListener _expandAnimationListener = new Animation.AnimationListener()
    {
        @Override
        public void onAnimationStart(Animation animation)
        {
            log("Expand start (pending: " + _scheduledAnimations.size() + ", running: " + _runningAnimations.size() + ")");
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {

        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            log("Expand end (pending: " + _scheduledAnimations.size() + ", running: " + _runningAnimations.size() + ")");
            _runningAnimations.remove(animation);
            // Once the last slide-in ends, the rows are rebuilt without marks, and marks for rows
            // not yet built are dropped so later scrolling does not animate them.
            if (_runningAnimations.isEmpty())
            {
                log("Expanding done.");
                ((AnimatedTreeGlueAdapter) getAdapter()).notifyDataSetChanged();
                _scheduledAnimations.clear();
            }
        }
    };

    /**
     * Fallback 300 ms after scheduling: dispatches any owed collapse and forgets all marks and
     * running animations, whether or not the animations ended.
     */
    private Runnable _animationTimeOut = new Runnable()
    {
        @Override
        public void run()
        {
            checkForPendingCollapse();
            _scheduledAnimations.clear();
            _runningAnimations.clear();
        }
    };

    private class AnimatedTreeGlueAdapter extends TreeGlueAdapter
    {
        public AnimatedTreeGlueAdapter(ITreeAdapter root)
        {
            super(root);
        }

        @Override
        public View getView(int idx, View v, ViewGroup parent)
        {
            log("Getting view " + idx);
            View convertView = super.getView(idx, v, parent);
            // A mark turns this row into an animated one; the entry is removed after starting so
            // rebinding the same row does not restart the animation.
            Boolean collapse = _scheduledAnimations.get(idx, null);
            if (collapse != null)
            {
                TreeGlueAdapter.Node n = _glueAdapter.getNodeForPosition(idx);
                int positionInNode = _glueAdapter.getPositionInNode(n, idx);
                // The hook may size the row for the animation before CollapseAnimation measures
                // it.
                convertView.setLayoutParams(createLayoutParams(convertView, collapse, idx, positionInNode));
                Animation anim = createAnimation(convertView, collapse, idx, positionInNode);
                anim.setAnimationListener(collapse ? _collapseAnimationListener : _expandAnimationListener);
                convertView.startAnimation(anim);

                _scheduledAnimations.remove(idx);
                _runningAnimations.put(anim, convertView);

                log("Scheduled animation for view " + idx + " is now live, it will " + (collapse ? "collapse" : "expand") + " and starts at " + convertView.getLayoutParams().height + " " + anim.hashCode());
            }
            else
            {
                // Unmarked rows get plain parameters and lose any old animation, since recycled
                // views may carry both from an animated row.
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                convertView.clearAnimation();
            }
            // Undoes the GONE set when a slide-out ended, which a recycled view may still carry.
            convertView.setVisibility(View.VISIBLE);
            return convertView;
        }
    }

    /**
     * Hook for subclasses; a null direction counts as slide-in.
     */
    protected Animation createAnimation(View v, Boolean collapse, int position, int positionInNode)
    {
        return new CollapseAnimation(v, collapse != null ? collapse : false, positionInNode);
    }

    /**
     * Hook for subclasses; this version ignores its arguments and returns match-parent width with
     * wrap-content height.
     */
    protected AbsListView.LayoutParams createLayoutParams(View convertView, Boolean collapse, int idx, int positionInNode)
    {
        return new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Slides a row sideways over ANIM_TIME: a slide-out accelerates away to the right, and a
     * slide-in decelerates back from the right edge.
     */
    private class CollapseAnimation extends Animation
    {
        View _target;
        boolean _collapse;
        int _base;

        CollapseAnimation(View target, boolean collapse, int positionInNode)
        {
            _target = target;
            _collapse = collapse;
            ViewGroup.LayoutParams lp = _target.getLayoutParams();
            _target.setLayoutParams(sDefaultLP);
            // Measures at the list's width and unbounded height using the default parameters, then
            // restores the row's own ones; the natural height lands in _base.
            _target.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            _target.setLayoutParams(lp);
            _base = target.getMeasuredHeight();
            log("Created animation " + this.hashCode() + " for view " + _target + " with a base of " + _base);
            setDuration(ANIM_TIME);
            setInterpolator(collapse ? sAccelerate : sDecelerate);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t)
        {
            Matrix matrix = t.getMatrix();
            // Flips the progress for slide-in, so its offset runs from one full row width down to
            // 0 while a slide-out runs from 0 up to full width; for a 400-pixel row, interpolated
            // time 0.25 gives 100 pixels sliding out and 300 sliding in.
            interpolatedTime = !_collapse ? 1 - interpolatedTime : interpolatedTime;
            matrix.setTranslate(interpolatedTime * _target.getMeasuredWidth(), 0);
        }

        @Override
        public boolean willChangeTransformationMatrix()
        {
            return true;
        }

        @Override
        public boolean willChangeBounds()
        {
            return true;
        }
    }
}
