package com.ralvavan.utils.widgets.galleryview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.Scroller;
import android.widget.SpinnerAdapter;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the {@link android.widget.Gallery} widget
 * 
 */
public class GalleryAbsSpinner extends AbstractGalleryAbsSpinner
    implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, OnGalleryScrollChangeListener
{
    private static final String TAG = GalleryAbsSpinner.class.getSimpleName();

    /**
     * Log or not log
     */
    private static final boolean LOCAL_LOGV = false;

    /**
     * Duration in milliseconds from the start of a scroll during which we're unsure whether the
     * user is scrolling or flinging.
     */
    private static final int SCROLL_TO_FLING_UNCERTAINTY_TIMEOUT = 250;

    /**
     * 
     * True if the center item is the selected one, false otherwise
     * 
     */
    private static boolean centerItemSelected = true;

    /**
     * True until the first scroll event of the current gesture has been handled
     */
    private boolean _isFirstScroll;

    /**
     * Native _gestureDetector
     */
    private final GestureDetector _gestureDetector;

    /**
     * Position of the child touched
     */
    private int _downTouchPosition;

    /**
     * Child touched
     */
    private View _downTouchView;

    /**
     * Runnable fling
     */
    private final FlingRunnable _flingRunnable = new FlingRunnable();

    /**
     * Runnable to disable SuppressSelectionChanged
     */
    private final Runnable _disableSuppressSelectionChangedRunnable = new Runnable() {
        @Override
        public void run() {
            // Re-enabling here sends the change held back since the first scroll if no fling
            // cancelled this runnable.
            _suppressSelectionChanged = false;
            GalleryAbsSpinner.this.selectionChanged();
        }
    };

    /**
     * Height for each item
     */
    private float _imageHeight;

    /**
     * Width for each item
     */
    private float _imageWidth;

    /**
     * Reflection height
     */
    private float _reflectionGap;

    /**
     * true to activate reflection, false otherwise
     */
    private boolean _withReflection;

    /**
     * Reflection's opacity ratio
     */
    private float _imageReflectionRatio;

    /**
     * Max view from center
     */
    private static final int MAX_DISTANCE_FROM_CENTER = 1000;

    /**
     * MAX ZOOM in percent. Negative value
     */
    private static int mMaxZoom = -120;

    /**
     * Maximum rotation for the coverflow
     */
    private static float _maxRotationAngle = 60;

    /**
     * Coefficient for unselected item alpha
     */
    private float _unselectedAlpha;

    /**
     * Selected view in the gallery
     */
    private View _selectedChild;

    /**
     * Show the content like coverflow gallery, Jelly Bean/ics gallery
     */
    public static OrderGalleryType COVER_FLOW = OrderGalleryType.COVER_FLOW;

    /**
     * Just scroll the view
     */
    public static OrderGalleryType GALLERY = OrderGalleryType.GALLERY;

    /**
     * Will zoom every item except center
     */
    public static OrderGalleryType ZOOMED_ITEM = OrderGalleryType.ZOOMED_ITEM;

    /**
     * Get item immediately next to center
     */
    public static OrderGalleryType HORIZONTAL_LIST_VIEW = OrderGalleryType.HORIZONTAL_LIST_VIEW;

    /**
     * Tell the kind of animation you want to use
     */
    public enum OrderGalleryType {
        /**
         * Show the content like coverflow gallery, Jelly Bean/ics gallery
         */
        COVER_FLOW,
        /**
         * Just scroll the view
         */
        GALLERY,
        /**
         * Will zoom every item except center
         */
        ZOOMED_ITEM,
        /**
         * Just scroll the view but with horizontal list view
         */
        HORIZONTAL_LIST_VIEW
    }

    /**
     * Left and right edges of where views have been placed
     */
    private int _leftMost;

    private int _rightMost;

    private int _gravity;

    /**
     * Previously selected view
     */
    private View oldSelectedView;

    /**
     * Whether the current fling should stop
     */
    private boolean _shouldStopFling;

    /**
     * Whether this scroll show suppress the selection changed
     */
    private boolean _suppressSelectionChanged;

    /**
     * Whether the disptach touch event is already done
     */
    private boolean _touchIsDispatched = false;

    /**
     * Menu information
     */
    private AbstractGalleryAdapterView.AdapterContextMenuInfo _contextMenuInfo;

    /**
     * Custom animation class used for the items other than the center one
     */
    private Class<?> _classAnimation = null;

    /**
     * Whether to callback when an item that is not selected is clicked
     */
    private boolean _shouldCallbackOnUnselectedItemClick = true;

    /**
     * Whether the scroll was requested by a linked gallery
     */
    protected boolean startScrollFromGallery = false;

    /**
     * Whether this gallery handles the touch events itself
     */
    private boolean _isTouchFirst = true;

    /**
     * Whether a center or enter key down has been received
     */
    private boolean _receivedInvokeKeyDown;

    /**
     * To take in account double tap gesture
     */
    private boolean _waitConfirmation = true;

    /**
     * Distance between two element
     */
    private int _spacing = 0;

    /**
     * Animation duration
     */
    private int _animationDuration = 1000;

    /**
     * Distance to scroll once the blocked layout is done
     */
    private int _distance;

    private int _blockTime = 0;

    /**
     * Potential listeners;
     */
    private List<OnGalleryScrollChangeListener> _viewsToDispatchScroll;

    /**
     * If the view is touchable
     */
    private boolean _isTouchEnable = true;

    /**
     * If intercept touch event is enable
     */
    private boolean _enableDispatchInterceptTouch;

    /**
     * Callback during scrolling
     */
    private boolean _shouldCallbackDuringFling = true;

    /**
     * Velocity deceleration parameter (<=1.0f)
     */
    private float _velocityDecelerationCoeficiant = 1.0f;

    private GalleryAbsSpinner.OrderGalleryType _galleryType = GALLERY;

    private List<OnItemSelectedChangeListener> _viewsItemChangeListener;

    private boolean isAutoScrollActivate = true;

    boolean isScroll = false;

    private boolean blockLayoutCall = false;

    int doubleTapCaptured = 0;

    public GalleryAbsSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseAttributes(context, attrs);

        _viewsToDispatchScroll = new ArrayList<OnGalleryScrollChangeListener>();
        this._viewsItemChangeListener = new ArrayList<GalleryAbsSpinner.OnItemSelectedChangeListener>();

        this._gestureDetector = new GestureDetector(getContext(), this);
        this._gestureDetector.setIsLongpressEnabled(true);
    }

    public boolean addViewToDispatchScroll(OnGalleryScrollChangeListener viewToDispatchScroll) {
        return _viewsToDispatchScroll.add(viewToDispatchScroll);
    }

    public boolean removeViewToDispatchScroll(OnGalleryScrollChangeListener viewToDispatchScroll) {
        return _viewsToDispatchScroll.remove(viewToDispatchScroll);
    }

    public boolean addItemSelectedListener(OnItemSelectedChangeListener listener) {
        return _viewsItemChangeListener.add(listener);
    }

    public float getImageHeight() {
        return _imageHeight;
    }

    public void setImageHeight(float imageHeight) {
        this._imageHeight = imageHeight;
    }

    public float getImageWidth() {
        return _imageWidth;
    }

    public void setImageWidth(float imageWidth) {
        this._imageWidth = imageWidth;
    }

    public float getReflectionGap() {
        return _reflectionGap;
    }

    public void setReflectionGap(float gap) {
        _reflectionGap = gap;
    }

    public boolean isWithReflection() {
        return _withReflection;
    }

    public void setWithReflection(boolean withReflection) {
        this._withReflection = withReflection;
    }

    public void setImageReflectionRatio(float ratio) {
        _imageReflectionRatio = ratio;
    }

    public float getImageReflectionRatio() {
        return _imageReflectionRatio;
    }

    public GalleryAbsSpinner(Context context) {
        this(context, null);
        // These lists are created again after the chained constructor, which discards any
        // listeners registered during it.
        _viewsToDispatchScroll = new ArrayList<OnGalleryScrollChangeListener>();
        this._viewsItemChangeListener = new ArrayList<GalleryAbsSpinner.OnItemSelectedChangeListener>();
    }

    public GalleryAbsSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.galleryStyle);
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // Always true for any non-null argument, so a null adapter throws instead.
        if (adapter instanceof SpinnerAdapter) {
            super.setAdapter(adapter);
        }
        else {
            throw new IllegalArgumentException("The adapter should derive from " + SpinnerAdapter.class.getName());
        }

        requestLayout();
    }

    /**
     * By using this method, you will ask the {@link GalleryAbsSpinner} to listen for double tap events. May cause a bug when
     * integrated as an item.
     * 
     * @param isEnabled
     *            whether it should listen for double tap events.
     */
    public void setDoubleTapListenerEnable(boolean isEnabled) {
        this._gestureDetector.setOnDoubleTapListener(isEnabled ? this : null);
    }

    /**
     * Set whether the Gallery should report selection changes during the fling.
     * 
     * @param callbackDuringFling
     */
    public void setCallbackDuringFling(boolean callbackDuringFling) {
        this._shouldCallbackDuringFling = callbackDuringFling;
    }

    /**
     * Set whether the Gallery should perform an item click when an item that is not selected is clicked.
     * 
     * @param callbackOnUnselectedItemClick
     *            Whether the click should be passed along to itemClicked
     */
    public void setCallbackOnUnselectedItemClick(boolean callbackOnUnselectedItemClick) {
        this._shouldCallbackOnUnselectedItemClick = callbackOnUnselectedItemClick;
    }

    /**
     * Set the duration or the animation (autoscrollTo, onFling, scrollUsingDistance, setSelection, ...)
     * 
     * @param animationDuration
     */
    public void setAnimationDuration(int animationDuration) {
        this._animationDuration = animationDuration;
    }

    public final void setSpacing(int spacing) {
        this._spacing = spacing;
    }

    /**
     * Each element selected will look as the selected element. this is the alpha value.
     * <code><=0.5f</code> for a best result
     * 
     * @param unselectedAlpha
     */
    public void setUnselectedAlpha(float unselectedAlpha) {
        _unselectedAlpha = unselectedAlpha;
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        t.clear();
        // Every child other than the selected one is drawn with the unselected alpha.
        t.setAlpha(child == _selectedChild ? 1.0f : _unselectedAlpha);
        return true;
    }

    @Override
    protected int computeHorizontalScrollExtent() {
        // Only 1 item is considered to be selected
        return 1;
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        // Current scroll position is the same as the selected position
        return getSelectedItemPosition();
    }

    @Override
    protected int computeHorizontalScrollRange() {
        // Scroll range is the same as the item count
        return getCount();
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        /*
         * Views given to the Gallery should use Gallery.LayoutParams to know how to position
         * themselves within the gallery.
         */
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        setmInLayout(true);
        this.layout(0, false);
        setmInLayout(false);
    }

    @Override
    int getChildHeight(View child) {
        return child.getMeasuredHeight();
    }

    /**
     * Scrolls the gallery by the given distance, splitting large distances into several steps.
     * 
     * @param distance
     *            Change in X to apply.
     */
    public synchronized void scrollByPixel(float distance) {
        // Large distances are split into ten equal steps plus a remainder, so no single step skips
        // past children before detach and fill run. For -123: ten steps of -12, then -123 % 10 =
        // -3, giving -123 in all.
        if (Math.abs(distance) > 50) {
            // We have to split the distance
            for (int index = 0; index < 10; ++index) {
                trackMotionScroll((int) (distance / 10));
            }
            // The cast binds before %, so the remainder is taken from the truncated integer
            // distance.
            trackMotionScroll((int) distance % 10);
        }
        else {
            trackMotionScroll((int) distance);
        }
    }

    /**
     * Tracks a motion scroll. In reality, this is used to do just about any movement to items
     * (touch scroll, arrow-key scroll, set an item as selected).
     * 
     * @param deltaX
     *            Change in X from the previous event.
     */
    synchronized void trackMotionScroll(int deltaX) {

        if (getChildCount() == 0) {
            return;
        }

        boolean toRight = deltaX < 0;

        // Movement is limited so the first or last item cannot travel past the gallery center (or
        // past the right edge for the last item in HORIZONTAL_LIST_VIEW).
        int limitedDeltaX = getLimitedMotionScrollAmount(toRight, deltaX);
        if (limitedDeltaX != deltaX) {
            // The above call returned a limited amount, so stop any scrolls/flings
            _flingRunnable.endFling(false);
            onFinishedMovement();
        }

        offsetChildrenLeftAndRight(limitedDeltaX);

        // Detaching must follow the offset, since it tests the new child bounds. Filling must
        // follow detaching so that mFirstPosition is already updated.
        detachOffScreenChildren(toRight);

        if (toRight) {
            // If moved left, there will be empty space on the right
            fillToGalleryRight();
        }
        else {
            // Similarly, empty space on the left when we move right
            fillToGalleryLeft();
        }

        // Clear unused views
        getRecycler().clear();

        setSelectionToCenterChild();

        invalidate();
    }

    int getLimitedMotionScrollAmount(boolean motionToLeft, int deltaX) {
        // Moving left checks the last item and moving right checks the first. If that item is not
        // currently a child, getChildAt returns null and the delta passes through unlimited.
        int extremeItemPosition = motionToLeft ? getmItemCount() - 1 : 0;
        View extremeChild = getChildAt(extremeItemPosition - getmFirstPosition());

        if (extremeChild == null) {
            return deltaX;
        }

        int extremeChildCenter;
        int galleryCenter;
        if (extremeItemPosition > 0 && _galleryType.equals(HORIZONTAL_LIST_VIEW)
            && extremeItemPosition == getmItemCount() - 1) {
            extremeChildCenter = extremeChild.getRight();
            galleryCenter = getWidth();
        }
        else {
            extremeChildCenter = getCenterOfView(extremeChild);
            galleryCenter = getCenterOfGallery();
        }
        // When the extreme child has not yet reached the center, the delta is clamped to the
        // remaining gap. Otherwise the movement in that direction is zero.
        if (motionToLeft ? extremeChildCenter > galleryCenter : extremeChildCenter < galleryCenter) {
            int centerDif = galleryCenter - extremeChildCenter;
            // For motion to the left both values are negative, so max picks the smaller movement.
            // Example: gap -30 and delta -50 gives -30.
            return motionToLeft ? Math.max(centerDif, deltaX) : Math.min(centerDif, deltaX);
        }
        // The extreme child is already at its limit
        return 0;
    }

    /**
     * Offset the horizontal location of all children of this view by the specified number of pixels
     * 
     * @param offset
     *            the number of pixels to offset
     */
    private void offsetChildrenLeftAndRight(int offset) {
        // The float count is cast back to int for the index, so the loop visits every child from
        // last to first.
        float count = getChildCount();
        float centerOfGallery = getCenterOfGallery();

        for (int i = (int) (count - 1); i >= 0; i--) {
            View child = getChildAt(i);
            child.offsetLeftAndRight(offset);
            float childCenter = getCenterOfView(child);
            float childWidth = child.getWidth();
            float ratio;
            if (childCenter == centerOfGallery) {
                ratio = 0;
                transformImageBitmap(child, 0, false, ratio);
            }
            else {
                // In the centered modes the ratio is measured in child widths from the center; a
                // child one width right of center gives -1. In HORIZONTAL_LIST_VIEW it is the
                // child's left edge in pixels, since both centers reduce to 0 and left.
                ratio = !_galleryType.equals(HORIZONTAL_LIST_VIEW) ? (getCenterOfGallery() - childCenter)
                    / childWidth : childCenter - getCenterOfGallery();
                transformImageBitmap(child, 0, false, ratio);
            }
        }
    }

    /**
     * HORIZONTAL_LIST_VIEW aligns on the left edge, so its center is 0 and a view's center is its
     * left. Every center-based calculation then works on left edges in that mode.
     */
    private int getCenterOfGallery() {
        return !_galleryType.equals(HORIZONTAL_LIST_VIEW)
            ? (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft() : 0;
    }

    private int getCenterOfView(View view) {
        return !_galleryType.equals(HORIZONTAL_LIST_VIEW) ? view.getLeft() + view.getWidth() / 2 : view.getLeft();
    }

    /**
     * Detaches all views off the screen that are beyond the screen bounds
     * 
     * @param toLeft
     *            whether to be aligning the child to the left or right edge
     */
    private void detachOffScreenChildren(boolean toLeft) {
        int numChildren = getChildCount();
        int firstPosition = getmFirstPosition();
        int start = 0;
        int count = 0;

        if (toLeft) {
            final int galleryLeft = getPaddingLeft();
            for (int i = 0; i < numChildren; i++) {
                final View child = getChildAt(i);
                // Scanning stops at the first child still reaching the padding edge, so only a
                // leading run of children is recycled. Recycler keys are adapter positions
                // (mFirstPosition + index).
                if (child.getRight() >= galleryLeft) {
                    break;
                }
                else {
                    getRecycler().put(firstPosition + i, child);
                    count++;
                }
            }
        }
        else {
            final int galleryRight = getWidth() - getPaddingRight();
            for (int i = numChildren - 1; i >= 0; i--) {
                final View child = getChildAt(i);
                if (child.getLeft() <= galleryRight) {
                    break;
                }
                else {
                    getRecycler().put(firstPosition + i, child);
                    // start ends at the lowest index of the trailing off-screen run, so one detach
                    // call removes that contiguous block.
                    start = i;
                    count++;
                }
            }
        }

        detachViewsFromParent(start, count);
        // Only removal from the front shifts the first adapter position; removal from the end
        // leaves it unchanged.
        if (toLeft) {
            setmFirstPosition(getmFirstPosition() + count);
        }
    }

    /**
     * Scroll the children to make sure they are in their correct places
     */
    private void scrollIntoSlots() {

        // With no selected child there is no target, and onFinishedMovement is not called, so a
        // suppressed selection change stays pending.
        if (getChildCount() == 0 || _selectedChild == null) {
            return;
        }

        // Smoothly scroll to the selected view
        int scrollAmount = isCenterItemSelected() ? getCenterOfGallery() - getCenterOfView(_selectedChild) : 0;
        if (scrollAmount == 0) {
            onFinishedMovement();
        }
        else {
            this.startScroll(scrollAmount);
        }

        // Listeners are notified on every call that passes the early return, whether a scroll
        // starts or not.
        for (OnItemSelectedChangeListener viewItemChange : this._viewsItemChangeListener) {
            viewItemChange.onItemValidated(this.getSelectedItemPosition());
        }
    }

    /**
     * Called when a scroll or fling movement has finished.
     */
    private void onFinishedMovement() {
        // Selection changes held back during the fling are delivered once, here, after the motion
        // ends.
        if (_suppressSelectionChanged) {
            _suppressSelectionChanged = false;

            // We haven't been callbacking during the fling, so do it now
            super.selectionChanged();
        }
        invalidate();
    }

    @Override
    void selectionChanged() {
        if (!_suppressSelectionChanged) {
            super.selectionChanged();
        }
    }

    /**
     * Looks for the child that is closest to the center and sets it as the selected child.
     */
    private void setSelectionToCenterChild() {

        View selView = _selectedChild;
        if (_selectedChild == null) {
            return;
        }

        int galleryCenter = getCenterOfGallery();

        // Common case where the current selected position is correct
        if (selView.getLeft() <= galleryCenter && selView.getRight() >= galleryCenter) {
            return;
        }

        int closestEdgeDistance = Integer.MAX_VALUE;
        int newSelectedChildIndex = 0;
        for (int i = getChildCount() - 1; i >= 0; i--) {

            View child = getChildAt(i);

            if (child.getLeft() <= galleryCenter && child.getRight() >= galleryCenter) {
                // This child is in the center
                newSelectedChildIndex = i;
                break;
            }

            // If no child covers the center, the child whose nearer edge is closest wins. On ties
            // the higher index is kept, because the loop runs backwards and uses a strict
            // less-than.
            int childClosestEdgeDistance = Math.min(Math.abs(child.getLeft() - galleryCenter),
                Math.abs(child.getRight() - galleryCenter));
            if (childClosestEdgeDistance < closestEdgeDistance) {
                closestEdgeDistance = childClosestEdgeDistance;
                newSelectedChildIndex = i;
            }
        }

        int newPos = getmFirstPosition() + newSelectedChildIndex;

        if (newPos != getmSelectedPosition()) {
            setSelectedPositionInt(newPos);
            setNextSelectedPositionInt(newPos);
            checkSelectionChanged();
        }
    }

    /**
     * Indicate if the gallery get an auto scroll when the container comes. Need to be set before the adapter
     * 
     * @return true if the auto scroll is active
     */
    public boolean isAutoScrollActivate() {
        return isAutoScrollActivate;
    }

    /**
     * Indicate if the gallery get an auto scroll when the container comes. Need to be set before the adapter
     * 
     * @param isAutoScrollActivate
     */
    public void setAutoScrollActivate(boolean isAutoScrollActivate) {
        this.isAutoScrollActivate = isAutoScrollActivate;
    }

    @Override
    void layout(int delta, boolean animate) {
        int childrenLeft = getSpinnerPadding().left;
        int childrenWidth = getRight() - getLeft() - getSpinnerPadding().left - getSpinnerPadding().right;

        // A blocked setSelection delays its scroll until a layout pass after the one it requested.
        // _blockTime is raised at the end of a normal pass, and the next call then starts the
        // stored scroll instead of laying out again.
        if (blockLayoutCall && _blockTime != 0) {
            if (_blockTime > 0 && blockLayoutCall) {
                blockLayoutCall = false;
                _blockTime = 0;
                _flingRunnable.startUsingDistance(_distance, 0);
                _distance = 0;
            }
        }
        else {

            int idBefore = 0;

            int childCount = getChildCount();

            // Data changes are handled before the count check, so an adapter that became empty
            // resets the list.
            if (ismDataChanged()) {
                handleDataChanged();
            }

            // Handle an empty gallery by removing all views.
            if (getmItemCount() == 0) {
                resetList();
                return;
            }
            else if (getmNextSelectedPosition() >= 0) {
                setSelectedPositionInt(getmNextSelectedPosition());
            }

            // idBefore is how many items were removed since the old count. It is negative when
            // items were added.
            idBefore = getmOldItemCount() - getCount();

            // Recycle everything, then view the first child.
            recycleAllViews();
            detachAllViewsFromParent();

            _rightMost = 0;
            _leftMost = 0;
            setmFirstPosition(getmSelectedPosition());

            // Always position the first child the same, centered in the gallery.
            View selectedView;
            View newSel = null;
            boolean newSelIn = false;
            if (_galleryType.equals(HORIZONTAL_LIST_VIEW) && this.ismDataChanged()) {
                int firstPosition = 0;

                // Near the end of the data, the layout is rebuilt from count - idBefore, which is
                // the old item count, so the left edge of the previously shown view is kept.
                if ((getmSelectedPosition() + childCount - 1) >= getCount()
                    && (getmSelectedPosition() - (childCount - 1)) >= 0) {
                    firstPosition = (getCount() - idBefore);
                    newSel = getRecycler().get(getCount());
                }
                else {
                    newSel = getRecycler().get(getmSelectedPosition());
                    firstPosition = getmSelectedPosition();
                }

                if (newSel != null) {
                    // This repeats the isInLayout test. If the reused view was visible, the layout
                    // keeps its left edge and skips the recentering below.
                    newSelIn = (newSel.getLeft() >= 0 && newSel.getLeft() <= this.getWidth())
                        || (newSel.getRight() <= getWidth() && newSel.getRight() >= 0)
                        || (newSel.getRight() >= getWidth() && newSel.getLeft() <= 0);

                    setmFirstPosition(firstPosition);
                    selectedView = makeAndAddView(firstPosition, 0, newSel.getLeft(), true);
                }
                else {
                    selectedView = makeAndAddView(getmSelectedPosition(), 0, 0, true);
                }
            }
            else {
                selectedView = makeAndAddView(getmSelectedPosition(), 0, 0, true);
            }

            boolean firstOrFinalLayout = false;
            int childrenDelta = 0;
            if (!newSelIn) {
                if (_galleryType.equals(HORIZONTAL_LIST_VIEW)) {
                    // Layout relies on the adapter count
                    if (((this.getmSelectedPosition() == 1 && getmAdapter().getCount() < 3)
                        || this.getmSelectedPosition() > getmAdapter().getCount() / 2)) {
                        childrenDelta = this.getWidth() - selectedView.getWidth();
                        firstOrFinalLayout = true;
                    }
                }
                else {
                    // Other modes center the selected child in the padded width.
                    childrenDelta = childrenLeft + (childrenWidth / 2) - (selectedView.getWidth() / 2);
                }
            }
            selectedView.offsetLeftAndRight(childrenDelta);

            // Filling right first means the left fill then starts from the first child that is
            // placed.
            fillToGalleryRight();
            fillToGalleryLeft();

            if (!firstOrFinalLayout && isAutoScrollActivate) {
                View lastChild = getChildAt(getChildCount() - 1);
                // While there is a gap after the last child and earlier items exist, the layout is
                // rebuilt from one position earlier, so trailing space is pulled shut. Each step
                // tells listeners the new first position.
                while (lastChild != null && lastChild.getRight() + this._spacing < this.getWidth()
                    && this.getmFirstPosition() != 0) {
                    recycleAllViews();
                    detachAllViewsFromParent();
                    setmFirstPosition(this.getmFirstPosition() - 1);

                    View child = makeAndAddView(this.getmFirstPosition(), 0, 0, true);
                    child.offsetLeftAndRight(0);

                    fillToGalleryRight();
                    fillToGalleryLeft();

                    for (OnItemSelectedChangeListener viewItemChange : this._viewsItemChangeListener) {
                        viewItemChange.onItemSelectedChangeInLayout(getmFirstPosition());
                    }
                }
            }

            // Clear out old views
            getRecycler().clear();

            invalidate();
            checkSelectionChanged();

            setmDataChanged(false);
            setmNeedSync(false);
            // Next selection is synced to the current one, so later layouts keep this selection
            // until setSelection changes it.
            setNextSelectedPositionInt(getmSelectedPosition());

            updateSelectedItemMetadata();

            if (firstOrFinalLayout) {
                setmSelectedPosition(getmFirstPosition());
            }

            // Counting layouts while blocked lets the next layout call run the stored distance
            // scroll.
            if (this.blockLayoutCall) {
                this._blockTime++;
            }
        }
    }

    /**
     * Check if the view is on the selected position.
     * <ul>
     * <li>Left of the view is between the left and right of the gallery.</li>
     * <li>Or, Right of the view is between the left and right of the gallery.</li>
     * <li>Or, View is bigger or equals to the gallery.</li>
     * </ul>
     * 
     * @param view
     *            View
     * @return True if it is in the layout
     */
    private boolean isInLayout(View view) {
        return (view.getLeft() >= 0 && view.getLeft() <= getWidth())
            || (view.getRight() <= getWidth() && view.getRight() >= 0)
            || (view.getRight() >= getWidth() && view.getLeft() <= 0);
    }

    public int viewsSizeRight(int selectedPosition) {
        getCount();
        return 0;
    }

    public int viewsSizeLeft(int selectedPosition) {
        return 0;
    }

    @Override
    public void setmSelectedPosition(int selectedPosition) {
        super.setmSelectedPosition(selectedPosition);
        for (OnItemSelectedChangeListener viewItemChange : this._viewsItemChangeListener) {
            viewItemChange.onItemSelectedChange(selectedPosition);
        }
    }

    /**
     * Pulls another child from the adapter to the left.
     */
    private void fillToGalleryLeft() {
        int itemSpacing = _spacing;
        int galleryLeft = getPaddingLeft();

        // Set state for initial iteration
        View prevIterationView = getChildAt(0);
        int curPosition;
        int curRight;

        if (prevIterationView == null) {
            curPosition = 0;
            // With no children, the left fill builds from the right edge starting at position 0
            // and flags the fling to stop.
            curRight = getRight() - getLeft() - getPaddingRight();
            _shouldStopFling = true;
        }
        else {
            curPosition = getmFirstPosition() - 1;
            curRight = prevIterationView.getLeft() - itemSpacing;
        }

        while (curRight > galleryLeft && curPosition >= 0) {
            // The offset is the distance in items from the selection. Only offset 0 is marked
            // selected in setUpChild.
            prevIterationView = makeAndAddView(curPosition, curPosition - getmSelectedPosition(), curRight, false);

            setmFirstPosition(curPosition);

            // Set state for next iteration
            curPosition = curPosition - 1;
            curRight = prevIterationView.getLeft() - itemSpacing;
        }
    }

    /**
     * Pulls another child from the adapter to the right.
     */
    private void fillToGalleryRight() {
        int itemSpacing = _spacing;
        int galleryRight = getRight() - getLeft() - getPaddingRight();
        int numChildren = getChildCount();
        int numItems = getmItemCount();

        // Set state for initial iteration
        View prevIterationView = getChildAt(numChildren - 1);
        int curPosition;
        int curLeft;

        if (prevIterationView == null) {
            // With no children, the right fill restarts from the last item at the left padding and
            // flags the fling to stop.
            curPosition = getmItemCount() - 1;
            setmFirstPosition(curPosition);
            curLeft = getPaddingLeft();
            _shouldStopFling = true;
        }
        else {
            // The next adapter position comes right after the last child, so positions stay
            // contiguous with mFirstPosition.
            curPosition = getmFirstPosition() + numChildren;
            curLeft = prevIterationView.getRight() + itemSpacing;
        }

        while (curLeft < galleryRight && curPosition < numItems) {

            prevIterationView = makeAndAddView(curPosition, curPosition - getmSelectedPosition(), curLeft, true);

            // Set state for next iteration
            curPosition = curPosition + 1;
            curLeft = prevIterationView.getRight() + itemSpacing;
        }
    }

    /**
     * Transform the image on the fly for the coverflow
     * 
     * @param child
     *            View to transform
     * @param position
     *            Position of the transformed item, negative if before the selected item, positif otherwise
     * @param directional
     *            True to do the trasformation, false otherwise
     * @param ratio
     *            Ratio between the dragged view and the start position (first view up and down, second left and right)
     */
    private void transformImageBitmap(View child, int position, boolean directional, float ratio) {
        // GALLERY and HORIZONTAL_LIST_VIEW apply no transform unless a custom animation class is
        // set. COVER_FLOW and ZOOMED_ITEM always do.
        if (_galleryType.compareTo(GALLERY) == 0 || _galleryType.compareTo(HORIZONTAL_LIST_VIEW) == 0) {
            if (_classAnimation == null) {
                return;
            }
        }

        // Child animations are assumed to be AbsGalleryAnimation; any other animation on a child
        // throws here.
        AbsGalleryAnimation animation = (AbsGalleryAnimation) child.getAnimation();

        if (directional) {
            if (position < 0) {
                if (animation == null) {
                    animation = createAnimation(child, ratio);
                }
                else {
                    animation.setDistanceFromCenter(ratio);
                }
            }
            else if (position > 0) {
                if (animation == null) {
                    animation = createAnimation(child, ratio);
                }
                else {
                    animation.setDistanceFromCenter(ratio);
                }
            }
            else {
                if (animation == null) {
                    animation = createAnimation(child, 0);
                }
                else {
                    animation.setDistanceFromCenter(0);
                }
            }
        }
        else {
            // During plain offsets only the call with position 0 updates the animation.
            // offsetChildrenLeftAndRight always passes 0, so every child is updated.
            if (position == 0) {
                if (animation == null) {
                    animation = createAnimation(child, ratio);
                }
                else {
                    animation.setDistanceFromCenter(ratio);
                }
            }
        }

        if (animation != null) {
            // A new animation is attached only once, with zero duration and fill-after, so it acts
            // as a static transform that later calls adjust in place.
            if (child.getAnimation() == null) {

                animation.setDuration(0);
                animation.setFillAfter(true);
                animation.setInterpolator(new AccelerateInterpolator());
                child.setAnimation(animation);
            }
        }
    }

    public OrderGalleryType getGalleryType() {
        return _galleryType;
    }

    public void setGalleryType(OrderGalleryType galleryType) {
        this._galleryType = galleryType;
    }

    private AbsGalleryAnimation createAnimation(View childView, float ratio) {
        AbsGalleryAnimation animation = null;
        // The pivot comes from the measured size of the child.
        float childHeight = childView.getMeasuredHeight();
        float childWidth = childView.getMeasuredWidth();

        switch (_galleryType) {
            case COVER_FLOW:
                animation = new RotateGalleryAnimation(ratio, childWidth / 2, childHeight / 2);
                break;
            case ZOOMED_ITEM:
                animation = new ZoomGalleryAnimation(ratio, childWidth / 2, childHeight / 2);
                break;
            default:
                if (_classAnimation != null) {
                    try {
                        // A custom class needs a public constructor taking a View. Any failure is
                        // swallowed and leaves the child unanimated.
                        Constructor<?> constructor = _classAnimation.getConstructor(new Class[] { View.class });
                        animation = (AbsGalleryAnimation) constructor.newInstance(new Object[] { childView });
                        animation.setDistanceFromCenter(ratio);
                    }
                    catch (Exception e) {
                    }
                }
                break;
        }
        return animation;
    }

    /**
     * Obtain a view, either by pulling an existing view from the recycler or by getting a new one from the adapter. If
     * we are animating, make sure there is enough information in the view's layout parameters to animate from the old
     * to new positions.
     * 
     * @param position
     *            Position in the gallery for the view to obtain
     * @param offset
     *            Offset from the selected position
     * @param x
     *            X-coordinate indicating where this view should be placed. This will either be the left or right edge of
     *            the view, depending on the fromLeft paramter
     * @param fromLeft
     *            Are we postioning views based on the left edge? (i.e., building from left to right)?
     * @return A view that has been added to the gallery
     */
    private View makeAndAddView(int position, int offset, int x, boolean fromLeft) {

        View child;

        // After a data change, recycled views are ignored, so every child is rebuilt from the
        // adapter.
        if (!ismDataChanged()) {
            child = getRecycler().get(position);
            if (child != null) {
                // Can reuse an existing view
                int childLeft = child.getLeft();

                // Remember left and right edges of where views have been placed
                _rightMost = Math.max(_rightMost, childLeft + child.getMeasuredWidth());
                _leftMost = Math.min(_leftMost, childLeft);

                // Position the view
                setUpChild(child, offset, x, fromLeft);

                int centerOfView = getCenterOfView(child);
                int childWidth = child.getWidth();
                float ratio;
                if (!_galleryType.equals(HORIZONTAL_LIST_VIEW)) {
                    // The ratio is measured in child widths from the center: 150 / 100 gives 1.5.
                    // A zero-width child gives 0.
                    ratio = childWidth != 0 ? (float) (getCenterOfGallery() - centerOfView) / childWidth : 0;
                }
                else {
                    ratio = child.getLeft();
                }
                transformImageBitmap(child, offset, true, ratio);
                return child;
            }
        }

        // Nothing found in the recycler -- ask the adapter for a view
        child = getmAdapter().getView(position, null, this);

        // Position the view
        setUpChild(child, offset, x, fromLeft);

        int centerOfView = getCenterOfView(child);
        int childWidth = child.getWidth();

        float ratio;
        if (!_galleryType.equals(HORIZONTAL_LIST_VIEW)) {
            // This is the same ratio as above, measured in child widths, and 0 for a zero width.
            ratio = childWidth != 0 ? (float) (getCenterOfGallery() - centerOfView) / childWidth : 0;
        }
        else {
            ratio = child.getLeft();
        }
        transformImageBitmap(child, offset, true, ratio);

        return child;
    }

    /**
     * Helper for makeAndAddView to set the position of a view and fill out its layout paramters.
     * 
     * @param child
     *            The view to position
     * @param offset
     *            Offset from the selected position
     * @param x
     *            X-coordintate indicating where this view should be placed. This will either be the left or right edge
     *            of the view, depending on the fromLeft paramter
     * @param fromLeft
     *            Are we posiioning views based on the left edge? (i.e., building from left to right)?
     */
    private void setUpChild(View child, int offset, int x, boolean fromLeft) {
        // Respect layout params that are already in the view. Otherwise
        // make some up...
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            // Default params are always Gallery LayoutParams, which makes the cast valid.
            lp = (LayoutParams) generateDefaultLayoutParams();
        }

        // An index of -1 appends when building rightwards, and 0 prepends when building leftwards,
        // so child order follows adapter order.
        addViewInLayout(child, fromLeft ? -1 : 0, lp);

        child.setSelected(offset == 0);

        // Get measure specs
        int childHeightSpec = ViewGroup.getChildMeasureSpec(getHeightMeasureSpec(), getSpinnerPadding().top
            + getSpinnerPadding().bottom, lp.height);
        int childWidthSpec = ViewGroup.getChildMeasureSpec(getWidthMeasureSpec(), getSpinnerPadding().left
            + getSpinnerPadding().right, lp.width);

        // Measure child
        child.measure(childWidthSpec, childHeightSpec);
        int childLeft;
        int childRight;

        // Position vertically based on gravity setting
        int childTop = calculateTop(child, true);
        int childBottom = childTop + child.getMeasuredHeight();

        int width = child.getMeasuredWidth();
        if (fromLeft) {
            childLeft = x;
            childRight = childLeft + width;
        }
        else {
            childLeft = x - width;
            childRight = x;
        }

        child.layout(childLeft, childTop, childRight, childBottom);
    }

    /**
     * Figure out vertical placement based on mGravity
     * 
     * @param child
     *            Child to place
     * @return Where the top of the child should be
     */
    private int calculateTop(View child, boolean duringLayout) {
        int myHeight = duringLayout ? getMeasuredHeight() : getHeight();
        int childHeight = duringLayout ? child.getMeasuredHeight() : child.getHeight();

        int childTop = 0;

        // Gravity values other than these four leave the child at top 0, ignoring padding.
        switch (_gravity) {
            case Gravity.TOP:
                childTop = getSpinnerPadding().top;
                break;
            case Gravity.CENTER_VERTICAL:
                int availableSpace = myHeight - getSpinnerPadding().bottom - getSpinnerPadding().top - childHeight;
                childTop = getSpinnerPadding().top + (availableSpace / 2);
                break;
            case Gravity.CENTER:
                final int spacePadding = myHeight - getSpinnerPadding().bottom - getSpinnerPadding().top - childHeight;
                childTop = getSpinnerPadding().top + (spacePadding / 2);
                break;
            case Gravity.BOTTOM:
                childTop = myHeight - getSpinnerPadding().bottom - childHeight;
                break;
        }
        return childTop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean retValue = false;
        if (this._isTouchFirst && this._isTouchEnable) {
            int action = event.getAction();
            // On down, this gallery becomes the lead and linked galleries stop forwarding their
            // own touches. Events are then mirrored to them.
            if (this._isTouchFirst && action == MotionEvent.ACTION_DOWN) {
                this.isTouchFirst(true);

                for (OnGalleryScrollChangeListener viewToDispatch : this._viewsToDispatchScroll) {
                    viewToDispatch.isTouchFirst(false);
                }

            }

            for (OnGalleryScrollChangeListener viewToDispatch : this._viewsToDispatchScroll) {
                viewToDispatch.dispatchTouchEventFromGallery(event);
            }

            retValue = _gestureDetector.onTouchEvent(event);

            // On up, the lead role is given back to all linked galleries so any of them can lead
            // the next gesture.
            if (this._isTouchFirst && action == MotionEvent.ACTION_UP) {
                onUp();
                this.isTouchFirst(true);

                for (OnGalleryScrollChangeListener viewToDispatch : this._viewsToDispatchScroll) {
                    viewToDispatch.isTouchFirst(true);
                }
            }
            else if (action == MotionEvent.ACTION_UP) {
                onUp();
            }
            else if (action == MotionEvent.ACTION_CANCEL) {
                onCancel();
            }
        }
        return retValue;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean dispatchTouchEventFromGallery(MotionEvent event) {
        return _gestureDetector.onTouchEvent(event);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean retValue = false;
        if (this._isTouchFirst && this._isTouchEnable) {
            for (OnGalleryScrollChangeListener viewToDispatch : this._viewsToDispatchScroll) {
                viewToDispatch.dispatchTouchEventFromGallery(event);
            }
            retValue = _gestureDetector.onTouchEvent(event);
        }

        // Gestures are still processed here, but the event is intercepted from children only when
        // interception has been enabled.
        return this._enableDispatchInterceptTouch && retValue;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        boolean success = false;

        // Without confirmation, taps act at once on tap-up. With it, they wait for the double-tap
        // timeout; exactly one of the two paths handles the tap.
        if (!_waitConfirmation) {
            success = handleTapUp();
        }

        return success;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        boolean success = false;

        if (_waitConfirmation) {
            success = handleTapUp();
        }

        return success;
    }

    /**
     * @return true if we found the spinner item corresponding to the tap gesture
     *         Helper method for onSingleTapUp() and onSingleTapConfirmed().
     */
    private boolean handleTapUp() {
        boolean success = false;

        if (_downTouchPosition >= 0) {
            scrollToChild(_downTouchPosition - getmFirstPosition());

            // The click goes only to the item at the touch position, and to an unselected item
            // only if that is allowed.
            if (_shouldCallbackOnUnselectedItemClick || _downTouchPosition == getmSelectedPosition()) {
                performItemClick(_downTouchView, _downTouchPosition, getmAdapter().getItemId(_downTouchPosition));
            }
            success = true;
        }
        return success;
    }

    /**
     * Set true if you want to wait to make sure it is not a double tap before calling the
     * onSingleTapUp.
     * 
     * @param waitForConfirmation
     */
    public void setWaitForConfirmation(boolean waitForConfirmation) {
        this._waitConfirmation = waitForConfirmation;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        if (!_shouldCallbackDuringFling) {
            // We want to suppress selection changes

            // Remove any future code to set mSuppressSelectionChanged = false
            removeCallbacks(_disableSuppressSelectionChangedRunnable);

            // This will get reset once we scroll into slots
            if (!_suppressSelectionChanged)
                _suppressSelectionChanged = true;
        }

        // Fling the gallery!
        _flingRunnable.startUsingVelocity((int) (-velocityX * _velocityDecelerationCoeficiant));

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        // After a drag starts, ancestors must not steal the gesture.
        getParent().requestDisallowInterceptTouchEvent(true);

        if (_shouldCallbackDuringFling) {
            // Selection changes are reported during the drag
            if (_suppressSelectionChanged) {
                _suppressSelectionChanged = false;
            }

        }
        else {
            // Suppress selection changes until the scroll is confirmed
            if (_isFirstScroll) {
                if (!_suppressSelectionChanged)
                    _suppressSelectionChanged = true;
                // Suppression lasts only 250 ms after the first scroll. If no fling follows,
                // selection changes are reported again.
                postDelayed(_disableSuppressSelectionChangedRunnable, SCROLL_TO_FLING_UNCERTAINTY_TIMEOUT);
            }
        }

        // The scroll distance is the finger's travel reversed, which matches trackMotionScroll's
        // delta sign.
        trackMotionScroll(((int) distanceX) * -1);

        _isFirstScroll = false;
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onDown(MotionEvent e) {

        // Kill any existing fling/scroll
        _flingRunnable.stop(false);

        // Get the item's view that was touched
        _downTouchPosition = pointToPosition((int) e.getX(), (int) e.getY());

        if (_downTouchPosition >= 0) {
            _downTouchView = getChildAt(_downTouchPosition - getmFirstPosition());
            // Assumes the touched position maps to an attached child.
            _downTouchView.setPressed(true);
        }

        // Reset the multiple-scroll tracking state
        _isFirstScroll = true;

        // Must return true to get matching events for this down event.
        return true;
    }

    /**
     * Called when a touch event's action is MotionEvent.ACTION_UP.
     */
    void onUp() {

        // While a fling is running, its end snaps instead of the up event.
        if (_flingRunnable.mScroller.isFinished()) {
            scrollIntoSlots();
        }

        dispatchUnpress();
    }

    /**
     * Called when a touch event's action is MotionEvent.ACTION_CANCEL.
     */
    void onCancel() {
        onUp();
    }

    @Override
    public void onLongPress(MotionEvent e) {

        if (_downTouchPosition >= 0) {

            long id = getItemIdAtPosition(_downTouchPosition);
            dispatchLongPress(_downTouchView, _downTouchPosition, id);
        }
    }

    // Unused methods from GestureDetector.OnGestureListener below

    /**
     * {@inheritDoc}
     */
    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * Indicates that we want the item at a position to be pressed and held
     * until the button is released, for instance, for this is an item of a
     * list, the background of an item selected.
     *
     * @param child The child view of the item that will be pressed
     */
    private void dispatchPress(View child) {
        if (child != null) {
            child.setPressed(true);
        }

        setPressed(true);
    }

    /**
     * Clears any pressed state for this view and its children.
     *
     * @see #dispatchPress(android.view.View)
     */
    private void dispatchUnpress() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            getChildAt(i).setPressed(false);
        }
        setPressed(false);
    }

    @Override
    public void dispatchSetSelected(boolean selected) {
        /*
         * We don't want to pass the selected state given from its parent to its children since this
         * widget itself has a selected state to give to its children.
         */
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {

        // Show the pressed state on the selected child
        if (_selectedChild != null) {
            _selectedChild.setPressed(pressed);
        }
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return _contextMenuInfo;
    }

    @Override
    public boolean showContextMenuForChild(View originalView) {

        final int longPressPosition = getPositionForView(originalView);
        if (longPressPosition < 0) {
            return false;
        }

        final long longPressId = getmAdapter().getItemId(longPressPosition);
        return dispatchLongPress(originalView, longPressPosition, longPressId);
    }

    @Override
    public boolean showContextMenu() {

        if (isPressed() && getmSelectedPosition() >= 0) {
            int index = getmSelectedPosition() - getmFirstPosition();
            View v = getChildAt(index);
            return dispatchLongPress(v, getmSelectedPosition(), getmSelectedRowId());
        }

        return false;
    }

    private boolean dispatchLongPress(View view, int position, long id) {
        boolean handled = false;

        if (getmOnItemLongClickListener() != null) {
            // The listener receives the touch-down view and position, not the view and position
            // passed in.
            handled = getmOnItemLongClickListener().onItemLongClick(this, _downTouchView, _downTouchPosition, id);
        }

        if (!handled) {
            _contextMenuInfo = new AbstractGalleryAdapterView.AdapterContextMenuInfo(view, position, id);
            // The menu info is stored before the request, because the menu framework reads it back
            // through getContextMenuInfo.
            handled = super.showContextMenuForChild(this);
        }

        return handled;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // dispatch to the keyevent's callback methods (onKeyDown,
        // onKeyUp...)
        return event.dispatch(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retValue = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (movePrevious()) {
                    playSoundEffect(SoundEffectConstants.NAVIGATION_LEFT);
                }
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (moveNext()) {
                    playSoundEffect(SoundEffectConstants.NAVIGATION_RIGHT);
                }
                break;

            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                _receivedInvokeKeyDown = true;
                // fallthrough to default handling

            default:
                retValue = super.onKeyDown(keyCode, event);
        }

        return retValue;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean retValue = true;

        switch (keyCode) {

            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER: {
                if (_receivedInvokeKeyDown) {
                    if (getmItemCount() > 0) {

                        // The press is shown briefly and cleared after the platform's
                        // pressed-state duration.
                        dispatchPress(_selectedChild);
                        postDelayed(new Runnable() {
                            public void run() {
                                dispatchUnpress();
                            }
                        }, ViewConfiguration.getPressedStateDuration());

                        int selectedIndex = getmSelectedPosition() - getmFirstPosition();
                        performItemClick(getChildAt(selectedIndex), getmSelectedPosition(), getmAdapter()
                            .getItemId(getmSelectedPosition()));
                    }
                }

                // Clear the flag
                _receivedInvokeKeyDown = false;
                retValue = true;
                break;
            }
            default:
                retValue = super.onKeyUp(keyCode, event);
        }
        return retValue;
    }

    boolean movePrevious() {
        if (getmItemCount() > 0 && getmSelectedPosition() > 0) {
            // The target is a child index, not an adapter position. If the previous item is not
            // attached, nothing scrolls, yet true is still returned.
            scrollToChild(getmSelectedPosition() - getmFirstPosition() - 1);
            return true;
        }
        else {
            return false;
        }
    }

    boolean moveNext() {
        if (getmItemCount() > 0 && getmSelectedPosition() < getmItemCount() - 1) {
            scrollToChild(getmSelectedPosition() - getmFirstPosition() + 1);
            return true;
        }
        else {
            return false;
        }
    }

    private boolean scrollToChild(int childPosition) {
        View child = getChildAt(childPosition);
        boolean scrolled = false;
        if (child != null && _galleryType.compareTo(HORIZONTAL_LIST_VIEW) != 0) {
            int distance = getCenterOfGallery() - getCenterOfView(child);
            this.startScroll(distance);
            scrolled = true;
        }
        else if (child != null && _galleryType.compareTo(HORIZONTAL_LIST_VIEW) == 0
            && (0 > (child.getLeft()) || getWidth() < child.getRight())) {
            int distance = 0;
            // In HORIZONTAL_LIST_VIEW the child is scrolled just enough to bring its
            // nearer-overflowing edge inside, and only when it is partly outside.
            if (Math.abs(child.getLeft()) > Math.abs(getWidth() - child.getRight())) {
                distance = (this.getWidth() - child.getRight());
            }
            else {
                distance = (0 - child.getLeft());
            }

            this.startScroll(distance);
            scrolled = true;
        }
        return scrolled;
    }

    @Override
    void setSelectedPositionInt(int position) {
        super.setSelectedPositionInt(position);

        // item changed
        updateSelectedItemMetadata();
    }

    public View getItemSelected() {
        return getChildAt(getmSelectedPosition() - getmFirstPosition());
    }

    private void updateSelectedItemMetadata() {
        View oldSelectedChild = this._selectedChild;

        // _selectedChild is always reassigned, even to null when the selected position is not
        // attached.
        View child = _selectedChild = getChildAt(getmSelectedPosition() - getmFirstPosition());
        if (child == null) {
            return;
        }

        child.setSelected(true);
        child.setFocusable(true);

        if (hasFocus()) {
            child.requestFocus();
        }

        // Deselect the previously selected child if the view changes
        if (oldSelectedChild != null && oldSelectedChild != child) {
            oldSelectedChild.setSelected(false);
            oldSelectedChild.setFocusable(false);
        }
    }

    /**
     * Describes how the child views are positioned. Defaults to GRAVITY_CENTER_VERTICAL.
     * 
     * @param gravity
     *            See {@link android.view.Gravity}
     */
    public void setGravity(int gravity) {
        if (_gravity != gravity) {
            _gravity = gravity;
            requestLayout();
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {

        int selectedIndex = getmSelectedPosition() - getmFirstPosition();

        // Just to be safe
        if (selectedIndex < 0)
            return i;

        // The selected child is drawn last so that it overlaps its neighbours; the others shift
        // down by one to fill its slot.
        if (i == childCount - 1) {
            // Draw the selected child last
            return selectedIndex;
        }
        else if (i >= selectedIndex) {
            // Move the children to the right of the selected child earlier one
            return i + 1;
        }
        else {
            // Keep the children to the left of the selected child the same
            return i;
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        /**
         * The enture gallery view is either selected or not selected. The gallery handles its own
         * selection. However, the subviews should get drawn as if the gallery was focused.
         */
        if (gainFocus && _selectedChild != null) {
            _selectedChild.requestFocus(direction);
        }

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public void setSelection(int position) {
        setNextSelectedPositionInt(position);
        requestLayout();
        invalidate();
    }

    /**
     * Select the given position and scroll by the given distance, possibly once the next layout is done.
     * 
     * @param position
     * @param distance
     * @param blockLayoutCall
     *            true to wait for the layout before scrolling
     */
    public void setSelection(int position, int distance, boolean blockLayoutCall) {
        // The distance is stored negated and handed to startUsingDistance, which negates it again,
        // so children move by +distance.
        _distance = -distance;
        setNextSelectedPositionInt(position);
        requestLayout();
        invalidate();
        // The flag is set after requestLayout, which only schedules a layout, so the next layout
        // pass sees it.
        this.blockLayoutCall = blockLayoutCall;
        if (!this.blockLayoutCall) {
            _flingRunnable.startUsingDistance(-distance, 0);
        }
    }

    public boolean isCenterItemSelected() {
        return centerItemSelected;
    }

    public void setCenterItemSelected(boolean centerItemSelected) {
        // The setting is static, so it changes every instance in the process.
        GalleryAbsSpinner.centerItemSelected = centerItemSelected;
    }

    /**
     * Responsible for fling behavior. use {@link #startUsingVelocity(int)} to initiate a fling.
     * Each frame of the fling is handled in {@link #run()}. A FlingRunnable will keep re-posting itself until the fling
     * is done.
     */
    private class FlingRunnable implements Runnable {
        /**
         * Tracks the decay of a fling scroll
         */
        private final Scroller mScroller;

        /**
         * X value reported by mScroller on the previous touch event.
         */
        private int mLastFlingX;

        public FlingRunnable() {
            mScroller = new Scroller(getContext());
        }

        private void startCommon() {
            // Remove any pending flings
            removeCallbacks(this);
        }

        public void startUsingVelocity(int initialVelocity) {

            if (initialVelocity != 0) {
                startCommon();

                int initialX = initialVelocity < 0 ? Integer.MAX_VALUE : 0;
                mLastFlingX = initialX;
                // Fling starts at Integer.MAX_VALUE for negative velocity and at 0 otherwise, so
                // the scroller always has room to decay in its direction within the
                // 0..Integer.MAX_VALUE bounds given here.
                mScroller.fling(initialX, 0, initialVelocity, 0, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
                post(this);
            }
        }

        public void startUsingDistance(int distance) {

            if (distance != 0) {
                startCommon();

                mLastFlingX = 0;
                // Duration grows with distance: the base _animationDuration plus 2 ms per pixel.
                // With the default 1000 ms, a 150 px scroll lasts 1300 ms.
                mScroller.startScroll(0, 0, -distance, 0, _animationDuration + (Math.abs(distance) * 2));
                post(this);
            }
        }

        public synchronized void startUsingDistance(int distance, int duration) {

            if (distance != 0) {
                startCommon();

                mLastFlingX = 0;
                // The scroller runs toward -distance, and run() flips the sign again, so children
                // end up offset by +distance.
                mScroller.startScroll(0, 0, -distance, 0, duration);
                post(this);
            }
        }

        public void stop(boolean scrollIntoSlots) {
            removeCallbacks(this);
            endFling(scrollIntoSlots);
        }

        private void endFling(boolean scrollIntoSlots) {

            /*
             * Force the scroller's status to finished (without setting its position to the end)
             */
            mScroller.forceFinished(true);

            if (scrollIntoSlots) {
                // Intelligently position the selection
                scrollIntoSlots();
            }
        }

        @Override
        public void run() {

            // With no items there is nothing left to scroll, so the fling ends and snaps instead
            // of posting another frame.
            if (getmItemCount() == 0) {
                // All of the views have been recycled before the next animation frame
                endFling(true);
                return;
            }

            _shouldStopFling = false;

            final Scroller scroller = mScroller;
            boolean more = scroller.computeScrollOffset();
            final int x = scroller.getCurrX();

            // Flip sign to convert finger direction to list items direction
            int delta = mLastFlingX - x;

            // Pretend that each frame of a fling scroll is a touch scroll
            if (delta > 0) {
                // Moving towards the left. Use first view as mDownTouchPosition
                _downTouchPosition = getmFirstPosition();

                // Don't fling more than 1 screen
                delta = Math.min(getWidth() - getPaddingLeft() - getPaddingRight() - 1, delta);
            }
            else {
                // Moving towards the right. Use last view as
                // mDownTouchPosition
                int offsetToLast = getChildCount() - 1;
                _downTouchPosition = offsetToLast + getmFirstPosition();

                // Don't fling more than 1 screen
                delta = Math.max(-(getWidth() - getPaddingRight() - getPaddingLeft() - 1), delta);
            }

            trackMotionScroll(delta);

            // The fill methods set _shouldStopFling when they find no children. That ends the
            // fling even if the scroller still reports more frames.
            if (more && !_shouldStopFling) {
                mLastFlingX = x;
                post(this);
            }
            else {
                endFling(true);
            }
        }
    }

    /**
     * Set animation class to animate View other than the center one
     */
    public void setAnimationClass(Class<?> animationClass) {
        this._classAnimation = animationClass;
    }

    /**
     * Retrieve the deceleration coeficiant where <code>coefficient <=1.0f </code>
     * 
     * @return Deceleration coefficiant
     */
    public float getVelocityDecelerationCoeficiant() {
        return _velocityDecelerationCoeficiant;
    }

    /**
     * Set the decelaration coeficiant.
     * 
     * @param velocityDecelerationCoeficiant
     *            Coeficiant where <code>coefficient<=1.0f</code>
     */
    public void setVelocityDecelerationCoeficiant(float velocityDecelerationCoeficiant) {
        this._velocityDecelerationCoeficiant = velocityDecelerationCoeficiant;
    }

    @Override
    public void isTouchFirst(boolean isTouchFirst) {
        _isTouchFirst = isTouchFirst;
    }

    /**
     * Get es touch enable boolean value. Can the gallery be scrolled at the moment.
     * 
     * @return the _isTouchEnable
     */
    public boolean isTouchEnable() {
        return _isTouchEnable;
    }

    /**
     * Set es touch enable boolean value. Can the gallery be scrolled at the moment.
     * 
     * @param isTouchEnable
     *            the _isTouchEnable to set
     */
    public void setTouchEnable(boolean isTouchEnable) {
        this._isTouchEnable = isTouchEnable;
    }

    public boolean isEnableDispatchInterceptTouch() {
        return _enableDispatchInterceptTouch;
    }

    public void setEnableDispatchInterceptTouch(boolean enableDispatchInterceptTouch) {
        this._enableDispatchInterceptTouch = enableDispatchInterceptTouch;
    }

    public interface OnItemSelectedChangeListener {

        /**
         * Called when a new item is selected
         * 
         * @param position
         */
        void onItemSelectedChange(int position);

        /**
         * @param position
         */
        void onItemSelectedChangeInLayout(int position);

        /**
         * @param position
         */
        void onItemValidated(int position);
    }

    /**
     * Layout parameters for the children of the Gallery.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        /**
         * {@inheritDoc}
         */
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        /**
         * {@inheritDoc}
         */
        public LayoutParams(int w, int h) {
            super(w, h);
        }

        /**
         * {@inheritDoc}
         */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    @Override
    public boolean onDoubleTap(final MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(final MotionEvent e) {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startScrollFromGallery(final int distance) {
        this.startScrollFromGallery = true;
        this.startScroll(distance);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startScrollFromGallery(final int distance, final int duration) {
        this.startScrollFromGallery = true;
        this.startScroll(distance, duration);
    }

    /**
     * In order to avoid multiple slide
     * 
     * @param distance
     * @param duration
     */
    public void startScroll(final int distance, final int duration) {
        // With linked galleries, the lead gallery forwards the scroll instead of running it. Each
        // linked gallery then scrolls itself, since the from-gallery flag makes startScroll run
        // locally and then clears it.
        if (this._viewsToDispatchScroll.size() > 0 && !this.startScrollFromGallery && this._isTouchFirst) {
            for (OnGalleryScrollChangeListener viewToDispatch : this._viewsToDispatchScroll) {
                viewToDispatch.startScrollFromGallery(distance, duration);
            }
        }
        else {
            this.startScrollFromGallery = false;
            this._flingRunnable.startUsingDistance(distance, duration);
        }
    }

    /**
     * In order to avoid multiple slide
     * 
     * @param distance
     */
    public void startScroll(final int distance) {
        // The same forwarding applies as in the overload with a duration. Without one, the length
        // comes from the distance.
        if (this._viewsToDispatchScroll.size() > 0 && !this.startScrollFromGallery && this._isTouchFirst) {
            for (OnGalleryScrollChangeListener viewToDispatch : this._viewsToDispatchScroll) {
                viewToDispatch.startScrollFromGallery(distance);
            }
        }
        else {
            this.startScrollFromGallery = false;
            this._flingRunnable.startUsingDistance(distance);
        }
    }

}
