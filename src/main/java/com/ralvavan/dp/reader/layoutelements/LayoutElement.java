package com.ralvavan.dp.reader.layoutelements;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.ReaderConfig;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.AnimationDescription;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Status.LoadState;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionSetTapActions;
import com.ralvavan.dp.reader.model.layoutelements.states.LayoutElementState;
import com.ralvavan.dp.reader.layoutelements.listeners.LayoutElementListener;
import com.ralvavan.dp.reader.layoutelements.listeners.MediaListener;
import com.ralvavan.dp.reader.layoutelements.listeners.SubLayoutListener;
import com.ralvavan.easing.Easing;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.ColorUtils;
import com.ralvavan.utils.SafeHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is the base class for all Layout Element It provides some basic
 * layout capacities This class is abstract, and its abstract methods are
 * typically implemented by the derived classes
 *
 * @param <T> The Layout Element description.
 */
@SuppressLint("NewApi")
public abstract class LayoutElement<T extends LayoutElementDescription> extends FrameLayout implements Animation.AnimationListener {

    // Basic members *************************************************
    /**
     * A handler for delayed start of events
     */
    public Handler handler = SafeHandler.getInstance().createHandler();
    /**
     * The description of the Layout Element
     */
    public T layoutElementDescription;
    /**
     * A previous reference to the layout view (to allow call to requestLayout for example)
     */
    public LayoutContainer layoutContainerParent;
    /**
     * Clip rect (in view parent coordinate system)
     */
    public Constants.Rect clipRect;
    /**
     * Viewport rect (in view parent coordinate system)
     */
    public Constants.Rect viewportRect;
    /**
     * Null when the description has no animation; every use checks for null first.
     */
    protected AnimationMultiple animationMultiple;
    /**
     * Parent Scale
     */
    public double parentScale;
    /**
     * ScreenFit Scale
     */
    public double screenFitScale;
    /**
     * Whether the content is currently loaded
     */
    public boolean loading;
    // setter & getter **************************************************************************
    /**
     * The listener for actions.
     */
    protected ActionListener onActionListener;
    // Comodity members
    private List<AveActionDescription> tapActions = new ArrayList<AveActionDescription>();
    /**
     * Stays 0 until setTapActions receives an AveActionSetTapActions.
     */
    int numberOfExecutions = 0;
    public boolean inFullscreen = false;
    // Animation
    Runnable startAnimationRunnable = new Runnable() {

        // Posted through the handler with the description's delay; see scheduleAutoPlay and
        // cancelAutoPlay.
        public final void run() {
            animationMultiple.startAnimation();
        }
    };
    public Constants.Rect roundedBounds = new Constants.Rect();
    private Animation fadeInAnimation;
    @SuppressLint("NewApi")
    Runnable showRunnable = new Runnable() {

        public final void run() {
            // Fades back to full opacity over 300 ms; it is posted after hideRunnable, so the
            // element reappears after onLoad.
            LayoutElement.this.animate().alpha(1.f).setDuration(300);
        }
    };
    Runnable hideRunnable = new Runnable() {

        public final void run() {
            // Hides the element at once so that showRunnable can fade it in after loading.
            setAlpha(0.0f);
        }
    };
    private Animation fadeOutAnimation;
    private Constants.Rect rectInScreen = new Constants.Rect();
    // Elements ******************************************************
    private int[] screenLocation = new int[2];
    public Constants.Rect bounds = new Constants.Rect();
    public PointF offset = new PointF();
    // Debug
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public boolean blockGesture;
    public boolean animationEnabled;
    public boolean visibilityAnimating;

    // Animation *****************************
    /**
     * Constructor
     */
    public LayoutElement(Context context) {
        // The animations are built here, so the fade calls can be used before any description is
        // set.
        super(context);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2f);
        // The border colour is random for each instance, so each element can be told apart when
        // borders are drawn.
        borderPaint.setColor(ColorUtils.getRandomColor());

        blockGesture = false;
        animationEnabled = true;
        visibilityAnimating = false;

        initAnimations();
    }

    /**
     * This method init animations
     */
    public void initAnimations() {
        // FadeOut
        this.fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        this.fadeOutAnimation.setDuration(500);
        // Fill-after keeps the final alpha once the animation ends; onAnimationEnd then sets the
        // real visibility.
        this.fadeOutAnimation.setFillAfter(true);
        // This element listens to both fades, so onAnimationEnd can clear visibilityAnimating.
        this.fadeOutAnimation.setAnimationListener(LayoutElement.this);

        // FadeIn
        this.fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        this.fadeInAnimation.setDuration(500);
        this.fadeInAnimation.setFillAfter(true);
        this.fadeInAnimation.setAnimationListener(LayoutElement.this);
    }

    /**
     * Gets the description of the Layout Element
     *
     * @return The description
     */
    public T getLayoutElementDescription() {
        return layoutElementDescription;
    }

    /**
     * Sets the layoutElement parent (used for calling requestLayout in
     * priority)
     *
     * @param layoutContainerParent The layoutContainer parent owns this layoutElement.
     */
    public void setLayoutContainerParent(LayoutContainer layoutContainerParent) {
        this.layoutContainerParent = layoutContainerParent;
        // Lays out straight away only if no bounds were set yet; bounds that already exist are
        // kept.
        if (this.bounds.isEmpty()) {
            // This needs a non-null parent, because updateLayout reads its scales.
            updateLayout();
        }
    }

    /**
     * Getter for the layoutContainer parent
     *
     * @return The layout container parent owns to the layoutElement.
     */
    public LayoutContainer getLayoutContainerParent() {
        return this.layoutContainerParent;
    }

    /**
     * This method return the layoutElement bounds.
     *
     * @return The bounds current.
     */
    public Constants.Rect getBounds() {
        return bounds;
    }

    /**
     * This method set the bounds of the layoutElement
     *
     * @param bounds A new bounds for layoutElement.
     */
    public void setBounds(Constants.Rect bounds) {
        // The values are copied into the field's own Rect, so later changes to the argument do not
        // move the element.
        this.bounds.origin.x = bounds.origin.x;
        this.bounds.origin.y = bounds.origin.y;
        this.bounds.size.width = bounds.size.width;
        this.bounds.size.height = bounds.size.height;

        applyBoundsToLayout();
    }

    /**
     * Sets the layout element description
     *
     * @param layoutElementDescription The description of the Layout Element
     */
    @SuppressWarnings("unchecked")
    public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription) {
        // The cast is unchecked; a description of the wrong type fails only when a subclass uses
        // it as T.
        this.layoutElementDescription = (T) layoutElementDescription;
        // This needs the description set just above, because setLoadContentState writes to its
        // status.
        this.setLoadContentState(LoadState.None);

        this.parentScale = 1.0;
        this.screenFitScale = 1.0;

        // Sets params
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0, 0);
        params.setMargins(0, 0, 0, 0);
        // Zero-size params are set here so that applyBoundsToLayout always finds FrameLayout
        // params to cast and change.
        this.setLayoutParams(params);

        // Animations
        AnimationDescription animationDescription = this.layoutElementDescription.getAnimationDescription();
        if (animationDescription != null) {
            // Turns off the load fade for animated elements, so the hide and show runnables do not
            // change alpha during the animation.
            this.animationEnabled = false;

            // Initializes the animation
            final T capturedDescreption = this.layoutElementDescription;
            // Progress runs from 0 to 1; values[0] in onAnimationMultipleChanged is that progress.
            this.animationMultiple = new AnimationMultiple(0, 1, animationDescription.getDuration());
            this.animationMultiple.setLoop(animationDescription.isLooped());
            this.animationMultiple.setReversed(animationDescription.isReversed());
            this.animationMultiple.addAnimationMultipleListener(new AnimationMultiple.AnimationMultipleListener() {

                private AnimationDescription animDesc;
                private PathMeasure pathMeasure;
                private Matrix matrix = new Matrix();
                private RectF sourceRect = new RectF();
                private RectF mappedRect = new RectF();
                private float[] position = new float[2];
                private int alphaAnimType = 0;
                private boolean prepared = false;

                {
                    // Runs at construction time; the prepared flag makes the later call on start
                    // do nothing.
                    prepare();
                }

                /**
                 * This method prepare the matrix with a specific object animation
                 */
                private void prepare() {
                    if (!this.prepared) {
                        this.animDesc = capturedDescreption.getAnimationDescription();
                        this.alphaAnimType = this.animDesc.getAlphaAnimType();

                        // The frame is computed at scale 1.0; the parent scales are applied to the
                        // matrix on each step instead.
                        Constants.Rect frame = computeFrame(capturedDescreption, 1.0);
                        this.sourceRect.set((float) frame.origin.x, (float) frame.origin.y, (float) (frame.origin.x + frame.size.width),
                                (float) (frame.origin.y + frame.size.height));
                        if (this.animDesc.getPath() != null) {
                            this.pathMeasure = new PathMeasure(this.animDesc.getPath(), false);
                        }

                        this.prepared = true;
                    }
                }

                @Override
                public final void onAnimationMultipleStarted(Object sender) {

                    this.prepare();
                }

                @Override
                public final void onAnimationMultipleEnded(Object sender) {
                }

                @Override
                public final void onAnimationMultipleChanged(Object sender, float[] values) {
                    float scaleX, scaleY;
                    float progress = values[0];

                    AnimationDescription animDesc = this.animDesc;

                    try {
                        if (animDesc != null) {

                            // Evaluate animation values
                            // Position
                            this.matrix.reset();
                            if (this.pathMeasure != null) {
                                // Moves along the path in proportion to progress; for example, a
                                // 200 px path at progress 0.25 gives the point at 50 px.
                                this.pathMeasure.getPosTan(this.pathMeasure.getLength() * progress, this.position, null);
                                this.matrix.postTranslate(this.position[0], this.position[1]);
                            }

                            // Scale
                            scaleX = 1.0f + (this.animDesc.getScaleX() - 1.0f) * progress;
                            scaleY = 1.0f + (this.animDesc.getScaleY() - 1.0f) * progress;
                            float scaledWidth = this.sourceRect.width() * scaleX;
                            float scaledHeight = this.sourceRect.height() * scaleY;

                            // offsetX and offsetY are worked out here but never used after this
                            // block.
                            float offsetX = -scaledWidth * this.animDesc.getOffsetX();
                            float offsetY = -scaledHeight * this.animDesc.getOffsetY();

                            offsetX += (scaledWidth - this.sourceRect.width()) / 2f;
                            offsetY += (scaledHeight - this.sourceRect.height()) / 2f;
                            offsetX += this.sourceRect.left;
                            offsetY += this.sourceRect.top;

                            // The pivot is the relative offset of the view size; an offset of 0.5
                            // scales around the centre.
                            setPivotX(getWidth() * this.animDesc.getOffsetX());
                            setPivotY(getHeight() * this.animDesc.getOffsetY());
                            setScaleX(scaleX);
                            setScaleY(scaleY);

                            // Apply parentScale
                            matrix.postScale((float) (screenFitScale * parentScale), (float) (screenFitScale * parentScale));
                            matrix.mapRect(mappedRect, sourceRect);

                            // This writes straight into the element's bounds, so each frame
                            // overwrites what setBounds stored.
                            Constants.Rect bounds = LayoutElement.this.bounds;
                            bounds.origin.x = mappedRect.left;
                            bounds.origin.y = mappedRect.top;
                            bounds.size.width = mappedRect.width();
                            bounds.size.height = mappedRect.height();

                            applyBoundsToLayout();

                            // Alpha is applied only on API levels above Honeycomb.
                            if (Build.VERSION.SDK_INT>Build.VERSION_CODES.HONEYCOMB)
                            {
                                // Evaluate alpha animation (0: none, 1: fade in, 2: fade out)
                                if (this.alphaAnimType != 0) {
                                    float alpha = 1.0f;
                                    if (this.alphaAnimType == 1) {
                                        // Fade in: alpha equals progress. Fade out, below: alpha
                                        // equals 1 minus progress.
                                        alpha = 1.0f * progress;
                                    } else if (this.alphaAnimType == 2) {
                                        alpha = 1.0f + -1.0f * progress;
                                    }

                                    setAlpha(alpha);

                                    // Makes a hidden element visible as soon as its fade gives it
                                    // some opacity.
                                    if (alpha > 0 && getVisibility() != View.VISIBLE) {
                                        setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    } catch (Exception error) {
                        // Errors during an animation step are ignored
                    }
                }

                @Override
                public final void onAnimationMultipleStopped(Object sender) {

                }
            });

            // Sets easing
            Easing easing = Easing.LINEAR;
            // Easing codes: 1 is quadratic in, 2 is quadratic out, 3 is quadratic in-out, and any
            // other value is linear.
            if (animationDescription.getEasing() == 1) {
                easing = Easing.QUADRATIC_IN;
            } else if (animationDescription.getEasing() == 2) {
                easing = Easing.QUADRATIC_OUT;
            } else if (animationDescription.getEasing() == 3) {
                easing = Easing.QUADRATIC_IN_OUT;
            }

            if (easing != null) {
                this.animationMultiple.setAnimationEasing(easing);
            }

        } else {
            this.animationMultiple = null;
        }
    }

    /**
     * Changes a frame relative to the page into absolute units. For example, x of 0.1 on a
     * 1000-wide page at scale 2 gives 200. Returns an empty rect when the description, its frame
     * or its page size is null.
     */
    private static Constants.Rect computeFrame(LayoutElementDescription description, double scale) {
        Constants.Rect frame = new Constants.Rect();

        if (description != null) {
            Constants.Rect relativeRect = description.getRelativeFrame();
            Constants.Size originalPageSize = description.getOriginalPageSize();

            if (relativeRect != null && originalPageSize != null) {
                frame.origin.x = relativeRect.origin.x * originalPageSize.width * scale;
                frame.origin.y = relativeRect.origin.y * originalPageSize.height * scale;

                frame.size.width = relativeRect.size.width * originalPageSize.width * scale;
                frame.size.height = relativeRect.size.height * originalPageSize.height * scale;
            }
        }

        return frame;
    }

    /**
     * Schedules the start of the animation after its configured delay.
     */
    public final void scheduleAutoPlay() {
        // Both checks test the same field; the second one has no effect.
        if (this.animationMultiple != null && this.animationMultiple != null) {
            AnimationDescription animationDescription = this.layoutElementDescription.getAnimationDescription();
            if (animationDescription != null) {
                // Removes a pending start first, so calling this again restarts the delay instead
                // of queuing two starts.
                this.handler.removeCallbacks(this.startAnimationRunnable);
                this.handler.postDelayed(this.startAnimationRunnable, animationDescription.getDelay());
            }
        }
    }

    /**
     * Cancels a scheduled start and stops the animation, going back to its start.
     */
    public final void cancelAutoPlay() {
        if (this.animationMultiple != null) {
            this.handler.removeCallbacks(this.startAnimationRunnable);
            // Stops and rewinds only if the animation has moved past its start.
            if (this.animationMultiple.getSeek() > 0) {
                this.animationMultiple.stopAnimation();
                this.animationMultiple.seekToStart();
            }
        }
    }

    /**
     * Called by the parent view to update the layout Element
     */
    public void updateLayout() {
        // Needs layoutContainerParent to be set; a null parent throws here.
        this.parentScale = this.layoutContainerParent.getScale();
        this.screenFitScale = this.layoutContainerParent.getScreenFitScale();

        // Compute frame
        Constants.Rect frame = computeFrame(this.layoutElementDescription, this.parentScale * this.screenFitScale);

        // Only a non-empty frame is applied
        if (!frame.isEmpty()) {
            this.setBounds(frame);
        }

        // Update rounded frame
        this.computeRoundedBounds();

        // call onLayoutChanged method
        this.onLayoutChanged();

        // Go back to the animation start if autoplay is set in this layout description
        if (this.animationMultiple != null) {
            AnimationDescription animationDescription = this.layoutElementDescription.getAnimationDescription();
            if (animationDescription != null && animationDescription.isAutoPlay()) {
                // Rewinds autoplay animations to frame 0 so that their first frame matches the new
                // layout.
                this.animationMultiple.seekTo(0);
            }
        }
    }

    /**
     * Method called when the layout has changed
     */
    public void onLayoutChanged() {
        // Nothing
    }

    /**
     * Sets a scale to the layout
     *
     * @param scale The scale for set in layout Element.
     */
    public void setFactorScale(double scale) {
        // Only parentScale is refreshed; screenFitScale stays as it was. The bounds are multiplied
        // in place, so calling this twice applies the scale twice.
        this.parentScale = this.layoutContainerParent != null ? this.layoutContainerParent.getScale() : 1.0f;

        this.bounds.origin.x *= scale;
        this.bounds.origin.y *= scale;
        this.bounds.size.width *= scale;
        this.bounds.size.height *= scale;

        this.applyBoundsToLayout();
    }

    /**
     * This method return the scale of parent's layoutContainer
     *
     * @return The scale value.
     */
    public double getParentScale() {
        return this.parentScale;
    }

    /**
     * This method to compute rounded bounds
     */
    private void computeRoundedBounds() {
        // The right and bottom edges are rounded, and the size is derived from them, so
        // neighbouring elements do not leave gaps. For example, x 10.4 with width 10.4 gives x 10,
        // right edge 21, width 11.
        this.roundedBounds.origin.x = (double) Math.round((float) this.bounds.origin.x);
        this.roundedBounds.origin.y = (double) Math.round((float) this.bounds.origin.y);
        this.roundedBounds.size.width = (double) Math.round((float) (this.bounds.size.width + this.bounds.origin.x)) - this.roundedBounds.origin.x;
        this.roundedBounds.size.height = (double) Math.round((float) (this.bounds.size.height + this.bounds.origin.y)) - this.roundedBounds.origin.y;
    }

    /**
     * Applies bounds to the layout param
     */
    public void applyBoundsToLayout() {
        this.computeRoundedBounds();

        // Sets new size and margin
        int leftMargin = (int) this.roundedBounds.origin.x + (int) (this.offset.x + 0.5f);
        int topMargin = (int) this.roundedBounds.origin.y + (int) (this.offset.y + 0.5f);
        // Assumes FrameLayout params, which setLayoutParams in setLayoutElementDescription
        // guarantees.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
        params.width = (int) this.roundedBounds.size.width;
        params.height = (int) this.roundedBounds.size.height;
        params.setMargins(leftMargin, topMargin, 0, 0);

        this.requestLayout();
    }

    /**
     * Sets the clip Rects (the frame of layout Element is included in the clipRect) The clip rect is in the coordinate system of the parent view The
     * viewport rect is in the coordinate system of the device scren
     */
    public void setClipRects(Constants.Rect clipRect, Constants.Rect viewportRect) {
        this.clipRect = clipRect;
        this.viewportRect = viewportRect;
    }

    /**
     * Origin comes from the on-screen location and size from the bounds, clipped by the parent's
     * screen bounds when there is a parent. The same Rect instance is returned each time.
     */
    public Constants.Rect getRectInScreenPhone() {
        this.getLocationOnScreen(this.screenLocation);
        this.rectInScreen.origin.x = this.screenLocation[0];
        this.rectInScreen.origin.y = this.screenLocation[1];
        this.rectInScreen.size.width = this.bounds.size.width;
        this.rectInScreen.size.height = this.bounds.size.height;

        if (this.layoutContainerParent != null) {
            // The intersect result is not kept; whether rectInScreen changes depends on the
            // intersect call.
            this.layoutContainerParent.getParentBoundsInScreenUpdate().intersect(this.rectInScreen);
        }
        return this.rectInScreen;
    }

    /**
     * Getter for the visibility of layoutElement.
     *
     * @return Whether the layoutElement is visible.
     */
    public boolean getDPVisibility() {
        this.getContext();
        LayoutElementStore store = LayoutElementStore.getInstance();

        String elementID = this.layoutElementDescription.getID();
        boolean defaultHiddenStatus = this.layoutElementDescription.isHidden();
        List<String> path = new ArrayList<String>();
        path.add(elementID);
        // The element's own stored hidden flag, keyed by its ID, falls back to the description's
        // isHidden.
        boolean hidden = store.getValue("AFLayoutElementID_", path, "hidden", defaultHiddenStatus);

        // The groups decide, with the element's own hidden state as default
        this.getContext();
        // The value is negated, because the store keeps "hidden" and this method returns
        // visibility.
        return !LayoutElementStore.getInstance().getGroupBoolean(this.layoutElementDescription.getGroupsIDs(), "hidden", hidden);
    }

    /**
     * Defines the listener for actions where the layout element notifies of the gather action params. NB: this override the super call: the base
     * class will still receive the calls to onActionListener.
     *
     * @param actionListener the actionListener to define
     */
    public void setOnActionListener(ActionListener actionListener) {
        this.onActionListener = actionListener;
    }

    /**
     * return the Action Listener
     *
     * @return The ActionListener.
     */
    public Object getAveActionListener() {
        return this.onActionListener;
    }

    /**
     * Dispatches an action to the registered actionListerner.
     */
    public final void dispatchAction(AveActionDescription description) {
        if (this.onActionListener != null) {
            this.onActionListener.onAction(this, description);
        }
    }

    /**
     * Dispatches an action to the registered actionListerner.
     */
    public final void dispatchActions(List<AveActionDescription> descriptions) {
        if (this.onActionListener != null) {
            onActionListener.onActions(this, descriptions);
        }
    }

    /**
     * Persist hidden state if this layout element description is configured to be persistent
     *
     * @return whether this layout element description persist or not.
     */
    protected boolean persistHiddenState() {
        boolean persistent = this.layoutElementDescription.isPersistent();

        if (persistent) {
            // GONE and INVISIBLE are both saved as hidden.
            boolean hidden = !(this.getVisibility() == View.VISIBLE);
            this.getContext();
            LayoutElementStore.getInstance().setLayoutElementValue(this.layoutElementDescription.getID(), "hidden", hidden);
        }

        return persistent;
    }

    /**
     * Update DPVisibility
     */
    protected void applyVisibility() {
        // INVISIBLE is used instead of GONE, so the element keeps its place in the layout.
        this.setVisibility(this.getDPVisibility() ? View.VISIBLE : View.INVISIBLE);

        AnimationDescription animationDescription = this.layoutElementDescription.getAnimationDescription();

        if (this.animationMultiple != null && animationDescription != null && animationDescription.isAutoPlay()) {
            this.animationMultiple.seekTo(0);
        }
    }

    /**
     * Runs the load steps in order: doLoad(), beginLoad(), then finishLoad().
     */
    public void startLoading() {
        // The order matters: doLoad sets visibility and runs onLoad, beginLoad prepares content
        // and restores state, and finishLoad starts the content and autoplay.
        this.doLoad();
        this.beginLoad();
        this.finishLoad();
    }

    /**
     * Called when load content is beginning.
     * <p>
     * This method may be called when the view is visible.
     */
    public void onBeforeLoad() {

    }

    /**
     * Called when load content is done.
     */
    public void onAfterLoad() {

    }

    private boolean canAnimateElement() {
        // Needs API level above 14 and no description animation, which turns animationEnabled off.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH && animationEnabled;
    }

    /**
     * Marks the content as loading, applies the visibility and calls onLoad().
     */
    public void doLoad() {
        if (canAnimateElement()) {
            // hideRunnable and showRunnable are posted together, so both run after onLoad
            // finishes, in order.
            this.handler.post(this.hideRunnable);
        }
        // loading is set false here and true in beginLoad.
        this.loading = false;

        this.setLoadContentState(LoadState.Loading);
        this.applyVisibility();
        this.onLoad();

        if (this.canAnimateElement()) {
            this.handler.post(this.showRunnable);
        }
    }

    /**
     * Starts the content and schedules the animation if it plays automatically.
     */
    public final void finishLoad() {
        this.onStartContent();

        if (this.layoutElementDescription != null) {
            AnimationDescription animDesc = this.layoutElementDescription.getAnimationDescription();
            if (animDesc != null && animDesc.isAutoPlay()) {
                this.scheduleAutoPlay();
            }
        }
    }

    /**
     * Pauses the running animation and calls onPause().
     */
    public final void pause() {
        if (this.animationMultiple != null && this.animationMultiple.isAnimationRunning()) {
            this.animationMultiple.pauseAnimation();
        }
        this.onPause();
    }

    /**
     * Marks the content as loaded, prepares it and restores an injected state if any.
     */
    public final void beginLoad() {
        this.loading = true;

        this.applyVisibility();
        this.prepareContent();

        // restore injected state when known
        if (this.layoutElementDescription.getInjectedState() != null) {
            // Restores the state on a later message, after prepareContent, and then clears it so
            // it is applied only once.
            this.handler.post(new Runnable() {

                public final void run() {

                    LayoutElement.this.restoreState(LayoutElement.this.layoutElementDescription.getInjectedState());
                    LayoutElement.this.layoutElementDescription.injectState(null);
                }
            });
        }
    }

    /**
     * Frees any loaded and ressource
     */
    public void recycle() {
        this.loading = false;

        // Saves the hidden state before the animations are cancelled, while the visibility still
        // shows what the user saw.
        this.persistHiddenState();
        this.cancelAutoPlay();
        this.clearAnimation();
        onRelease();
    }

    /**
     * Reset any loaded content
     */
    public void reset() {
        this.loading = false;

        this.setLoadContentState(LoadState.None);
        // Only the pending fade-in is dropped; a pending hideRunnable may still run.
        this.handler.removeCallbacks(showRunnable);
        onReset();
    }

    public int getContentIndex() {
        return -1;
    }

    public void onContentIndexSet(int index) {
        // Does nothing
    }

    /**
     * The content of this view is just about to be loaded. It should initialize what is necessary to load it.
     * <p>
     * This method may be called when the view is visible.
     */
    public abstract void prepareContent();

    // Content management *****************************************************
    /**
     * The views content load step
     * <p>
     * This method may be called when the view is visible.
     */
    public abstract void onLoad();

    /**
     * All content are loaded start it.
     * <p>
     * This method may be called when the view is visible.
     */
    public abstract void onStartContent();

    /**
     * This method is called when layout element is destroyed.
     */
    public abstract void onRelease();

    /**
     * This method is called on element pause.
     */
    public abstract void onPause();

    /**
     * This method is called on element start.
     */
    public void onStart() {

    }

    /**
     * This method is called on element stop.
     */
    public void onStop() {

    }

    /**
     * The content of this view is just about to be reset. It should release content and it resources.
     */
    public abstract void onReset();

    /**
     * This method will be called to launch the fullscreen mangement when clicked (if needed).
     * <p>
     * An override to this method allows to launch the apporpriate activity doing whatever need to be shown in full
     * screen
     * <p>
     * If not implemetend, nothing will be performed.
     */
    public void launchFullscreen() {
        // The builder is thrown away, so this does nothing.
        new StringBuilder("launchFullScrenActivity not implemented for : ").append(this.getClass().getName());
    }

    /**
     * Marks the element as in fullsreen
     */
    public void setInFullscreen(boolean inFullscreen) {
        this.inFullscreen = inFullscreen;
    }

    /**
     * Returns the listener handling the touch events of this layout element.
     */
    public abstract LayoutElementTouchListener<?> getEventWellListener();

    // Layout Control ********************************************************************************

    /**
     * Show animation
     */
    public void setVisibilityWithAnimation(int visibility) {
        // Ignored while a fade is running; onAnimationEnd or resetVisibilityAnimation clears the
        // flag.
        if (!this.visibilityAnimating) {
            if (visibility == View.VISIBLE && (getVisibility() == View.GONE || getVisibility() == View.INVISIBLE)) {
                this.fadeInAnimation.setDuration(500);
                this.visibilityAnimating = true;
                // Must be visible before the fade-in starts, or the animation cannot be seen.
                this.setVisibility(View.VISIBLE);
                this.startAnimation(this.fadeInAnimation);
            } else if ((visibility == View.GONE || visibility == View.INVISIBLE) && getVisibility() == View.VISIBLE) {
                this.fadeOutAnimation.setDuration(500);
                this.visibilityAnimating = true;
                // The fade-out leaves visibility as VISIBLE until onAnimationEnd sets INVISIBLE.
                this.startAnimation(this.fadeOutAnimation);
            }
        }
    }

    /**
     * Show animation
     */
    public void setVisibilityWithAnimation(int visibility, long duration) {
        if (!this.visibilityAnimating) {
            if (visibility == View.VISIBLE && (getVisibility() == View.GONE || getVisibility() == View.INVISIBLE)) {
                this.fadeInAnimation.setDuration(duration);
                this.visibilityAnimating = true;
                this.setVisibility(View.VISIBLE);
                this.startAnimation(this.fadeInAnimation);
            } else if ((visibility == View.GONE || visibility == View.INVISIBLE) && getVisibility() == View.VISIBLE) {
                this.fadeOutAnimation.setDuration(duration);
                this.visibilityAnimating = true;
                this.startAnimation(this.fadeOutAnimation);
            }
        }
    }

    /**
     * Techno : Applies rotation with Animations (only if view is visible).
     */
    public void setRotationWithAnimation(float oldRotation, float rotation) {
        if (!this.visibilityAnimating) {
            // Zero-length rotations around the centre, with negated angles. They run only while
            // the view is shown and no fade is playing.
            if (oldRotation != rotation && isShown()) {
                RotateAnimation rotateAnimation = new RotateAnimation(-oldRotation, -rotation, getWidth() / 2, getHeight() / 2);
                rotateAnimation.setDuration(0);
                this.startAnimation(rotateAnimation);
                // Fill-after is set after startAnimation, before the first frame is drawn.
                rotateAnimation.setFillAfter(true);
            } else if (oldRotation == rotation && isShown() && rotation != 0) {
                RotateAnimation rotateAnimation = new RotateAnimation(-oldRotation, -rotation, getWidth() / 2, getHeight() / 2);
                rotateAnimation.setDuration(0);
                this.startAnimation(rotateAnimation);
                rotateAnimation.setFillAfter(true);
            }
        }
    }

    public final void resetVisibilityAnimation() {
        // Clearing the animation does not call onAnimationEnd, so the flag is reset here by hand.
        this.clearAnimation();
        this.visibilityAnimating = false;
    }

    /**
     * A callback on animations
     */
    public void onAnimationStart(Animation animation) {
        // nothing
    }

    /**
     * A callback on animations
     */
    public void onAnimationEnd(Animation animation) {
        if (animation == this.fadeOutAnimation) {
            this.setVisibility(View.INVISIBLE);
        }

        this.visibilityAnimating = false;
    }

    /**
     * A callback on animations
     */
    public void onAnimationRepeat(Animation animation) {
        // nothing
    }

    /**
     * Receives an event dispatched to this layout element.
     */
    public void onEvent(LayoutElementListener event) {
        // Nothing
    }

    /**
     * Hands this element to the listener when it is a media element.
     */
    public void addMediaListener(MediaListener listener) {
        onEvent(listener);
    }

    /**
     * Hands this element to the listener when it is a sub layout.
     */
    public void addSubLayoutListener(SubLayoutListener listener) {
        onEvent(listener);
    }

    /**
     * State to the parent view
     */
    public synchronized void setLoadContentState(LoadState loadContentState) {
        if (loadContentState == LoadState.Loaded) {
            // On load end, the memory is computed
            this.updateMemorySize();
        } else if (loadContentState == LoadState.None) {
            // Resetting to None also clears the recorded memory size.
            this.layoutElementDescription.getStatus().setMemorySize(0);
        }
        this.layoutElementDescription.getStatus().setState(loadContentState);
    }

    /**
     * <p>
     * - Use {@link #computeMemorySize()} method
     */
    protected synchronized void updateMemorySize() {
        // Memory size is measured only when ReaderConfig.memoryStatusEnabled is set.
        if (!ReaderConfig.memoryStatusEnabled) {
            return;
        }

        long currentMemoryUsed = this.computeMemorySize();
        this.layoutElementDescription.getStatus().setMemorySize(currentMemoryUsed);
    }

    /**
     * Computes the memory used by the loaded content. Returns 0 unless overridden.
     */
    protected long computeMemorySize() {
        return 0;
    }

    /**
     * Sets blocking filter on gesture.
     */
    public void setBlockGesture(boolean blocking) {
        this.blockGesture = blocking;
    }

    /**
     * Creates a object in order to take a screenshot of the layout element state.
     */
    public LayoutElementState createElementState() {
        return null;
    }

    /**
     * Restore the state of the layout element.
     */
    public void restoreState(LayoutElementState state) {

    }

    /**
     * Draw the element into a bitmap and recycle the given one.
     */
    public final Bitmap renderToBitmap(Bitmap recycle, int maxSize) {
        if (recycle == null || recycle.isRecycled()) {
            // A new bitmap is capped at maxSize on each side, and each side is capped separately,
            // so the aspect ratio can change. A zero view width or height makes createBitmap
            // throw.
            recycle = Bitmap.createBitmap(
                    Math.min(maxSize, this.getWidth()),
                    Math.min(maxSize, this.getHeight()),
                    Bitmap.Config.ARGB_8888);
        } else {
            // clean
            recycle.eraseColor(Color.TRANSPARENT);
        }

        Canvas canvas = new Canvas(recycle);
        // Scales the drawing so that the whole view fits into the bitmap; for example, a 1024-wide
        // view into 512 gives a factor of 0.5.
        canvas.scale(
                (float) recycle.getWidth() / (float) this.getWidth(),
                (float) recycle.getHeight() / (float) this.getHeight());
        // Drawing is turned on for this capture only, then set back to willNotDraw.
        this.setWillNotDraw(false);
        this.draw(canvas);
        this.setWillNotDraw(true);

        return recycle;
    }

    /**
     * Draw the element into a bitmap.
     */
    public final Bitmap renderToBitmap(Bitmap recycle) {
        return this.renderToBitmap(recycle, 512);
    }

    /**
     * Handles the touch actions of this Layout Element.
     */
    public void setTapActions(AveActionDescription tapActionsDescription) {
        if (tapActionsDescription instanceof AveActionSetTapActions) {
            AveActionSetTapActions action = (AveActionSetTapActions) tapActionsDescription;
            // Other action types are ignored and keep the earlier list and count.
            this.tapActions = action.getTapActions();
            this.numberOfExecutions = action.getNumberOfExecutions();
        }
    }

    /**
     * Gets the Actions.
     *
     * @return The current AveAction list.
     */
    public List<AveActionDescription> getOnTapActions() {
        return this.tapActions;
    }

    /**
     * Gets the number of OnTap action schduled execution.
     *
     * @return The number of OnTap Action can be executed again.
     */
    public int getNumberOfTimesOnTapActionsShouldBeExecuted() {
        return this.numberOfExecutions;
    }
}
