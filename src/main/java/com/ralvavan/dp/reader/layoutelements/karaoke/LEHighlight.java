/*
 * Draws translucent, rounded, gradient-filled highlight zones over a page and fades one group of
 * them in at a time. onLoad turns each highlight entry of the description into a group of
 * HighlightView children, one per zone. attachHighlightViews adds them hidden and scaled.
 * setItemAtVisible fades the previous group out and fades the chosen group in; when a zone lies
 * outside the visible part of the container, it starts a bounce animation to bring the zone into
 * view. Each view keeps its unscaled zone and recomputes its pixel frame whenever the screen-fit
 * scale, parent scale or margin changes, and clearHighlights detaches every view so a later attach
 * starts again from hidden views.
 */
package com.ralvavan.dp.reader.layoutelements.karaoke;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.navigation.PageAnimator;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEHighlightDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEKaraokeDescription;

import java.util.ArrayList;
import java.util.List;

public class LEHighlight extends LayoutElement<LEHighlightDescription>
{
    /**
     * One list per highlight entry, in description order. The index of a list is the position that
     * setItemAtVisible takes, and the same index LEKaraoke uses for its highlight times.
     */
    List<List<HighlightView>> highlightGroups;

    /**
     * Group currently shown. It is null before the first setItemAtVisible and after
     * clearHighlights, so the next setItemAtVisible for any valid position is never treated as a
     * repeat.
     */
    private List<HighlightView> currentGroup;

    public LEHighlight(Context context)
    {
        super(context);

        highlightGroups = new ArrayList<>();
    }

    @Override
    public final void onLoad()
    {
        List<LEHighlightDescription.HighlightEntry> highlights = layoutElementDescription.getHighlights();

        for(LEHighlightDescription.HighlightEntry highlight : highlights)
        {
            // Each zone of an entry gets its own view, so one highlight can cover several separate
            // rectangles that fade together.
            List<HighlightView> group = new ArrayList<>();
            for(Constants.Rect rect : highlight.getZones())
            {
                HighlightView highlightView = new HighlightView(getContext(), rect);
                highlightView.setHighlightDetails(this.layoutElementDescription.getHighlightDetails());
                group.add(highlightView);
            }

            highlightGroups.add(group);
        }

        // Runs the setFactorScale override below, so every view just built takes getParentScale()
        // as its scale.
        setFactorScale(1d);
    }

    /**
     * One zone drawn as a rounded rectangle filled with a two-colour linear gradient and placed
     * inside its parent by top/left margins. Its alpha is driven only by the two AlphaAnimations,
     * which keep their end value, so a shown zone stays at maxAlpha and a faded one stays at 0.
     */
    public class HighlightView extends View implements Animation.AnimationListener
    {
        /**
         * Zone in unscaled units. relativeBounds holds the same zone multiplied by
         * screenFitScale*scale, in the pixel units the layout uses.
         */
        private Constants.Rect bounds;
        private Constants.Rect relativeBounds;
        private double screenFitScale;
        private double scale;
        private RectF rectF;
        private Paint paint;
        private Shader shader;

        private FrameLayout.LayoutParams layoutParams;

        private Interpolator fadeInterpolator;
        private Interpolator apparitionInterpolator;

        private int margin;
        private int cornerRadius;
        private int mainColor;
        private int secondColor;

        /**
         * Peak opacity of a shown zone; both fades run between 0 and this value.
         */
        private float maxAlpha = 0.40f;

        /**
         * Read only when setItemAtVisible starts a fade and copies it onto the animation, so the
         * setters take effect at the next fade rather than the running one.
         */
        int apparitionDuration = 500;
        int fadeDuration = 500;

        Animation fadeOutAnimation;
        Animation fadeInAnimation;

        /**
         * True from the start of a fade until onAnimationEnd. setItemAtVisible combines it with
         * getAnimation() to tell a view that is fading out from an idle one.
         */
        boolean animating;

        private LEKaraokeDescription.HighlightDetails highlightDetails;

        public HighlightView(Context context, Constants.Rect bounds)
        {
            super(context);

            this.bounds = bounds;
            this.relativeBounds = new Constants.Rect(this.bounds);

            this.rectF = new RectF();
            this.screenFitScale = 1d;
            this.scale = 1d;

            this.paint = new Paint();
            this.paint.setColor(Color.WHITE);

            fadeInterpolator = new DecelerateInterpolator();
            apparitionInterpolator = new LinearInterpolator();

            // Needs the enclosing element's description already set, since updateLayoutParams
            // rebuilds the gradient from its highlight details.
            updateLayoutParams();

            fadeOutAnimation = new AlphaAnimation(maxAlpha, 0.0f);
            fadeOutAnimation.setDuration(fadeDuration);
            fadeOutAnimation.setInterpolator(fadeInterpolator);
            // fillAfter keeps the alpha at 0 once the fade-out ends; onAnimationEnd then also sets
            // the view INVISIBLE.
            fadeOutAnimation.setFillAfter(true);
            fadeOutAnimation.setAnimationListener(this);

            fadeInAnimation = new AlphaAnimation(0.0f, maxAlpha);
            fadeInAnimation.setDuration(apparitionDuration);
            fadeInAnimation.setInterpolator(apparitionInterpolator);
            fadeInAnimation.setFillAfter(true);
            fadeInAnimation.setAnimationListener(this);
        }

        private void updateLayoutParams()
        {
            // The same params object is reused and only its fields change; it is set again at the
            // end so the view is laid out anew.
            if ( layoutParams == null )
            {
                layoutParams = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
            }

            // Scaled frame. For example, a zone at x=100 with width 200, screenFitScale 2 and
            // scale 1.5 lands at x=300 with width 600.
            relativeBounds.origin.x = screenFitScale*scale*bounds.origin.x;
            relativeBounds.origin.y = screenFitScale*scale*bounds.origin.y;

            relativeBounds.size.width = screenFitScale*scale*bounds.size.width;
            relativeBounds.size.height = screenFitScale*scale*bounds.size.height;

            // The int casts truncate, so fractional pixel sizes and offsets are dropped.
            layoutParams.width = (int)relativeBounds.size.width;
            layoutParams.height = (int)relativeBounds.size.height;

            layoutParams.setMargins((int)relativeBounds.origin.x, (int)relativeBounds.origin.y, 0, 0);
            layoutParams.gravity = Gravity.NO_GRAVITY;

            // rectF keeps left and top at 0, so drawing covers the view's own box starting from
            // its corner.
            rectF.bottom = layoutParams.height;
            rectF.right = layoutParams.width;

            updateGradient();

            setLayoutParams( layoutParams );
        }

        private void updateGradient()
        {
            // Each side of gradientDirection multiplies the matching edge of rectF and so picks
            // the gradient's start and end points; since left and top are 0, the start is always
            // (0,0). For example, a 200x50 zone with direction (0,0,1,0) gets a horizontal
            // gradient from (0,0) to (200,0). The colours come from the description's highlight
            // details, not from this view's mainColor and secondColor fields.
            final Rect gradientDirection = layoutElementDescription.getHighlightDetails().getGradientDirection();

            shader = new LinearGradient(rectF.left * gradientDirection.left, rectF.top * gradientDirection.top,
                    rectF.right * gradientDirection.right, rectF.bottom * gradientDirection.bottom,
                    new int[]{layoutElementDescription.getHighlightDetails().getMainColor(),
                    layoutElementDescription.getHighlightDetails().getSecondColor()},
                    null, Shader.TileMode.CLAMP);
            this.paint.setShader(shader);
        }

        /**
         * Parent scale, set from setFactorScale and from attachHighlightViews; changing it
         * recomputes the frame and the gradient.
         */
        public final void setScale(double scale)
        {
            this.scale = scale;
            updateLayoutParams();
        }

        public double getScreenFitScale()
        {
            return screenFitScale;
        }

        public void setScreenFitScale(double screenFitScale)
        {
            this.screenFitScale = screenFitScale;
            updateLayoutParams();
        }

        public int getApparitionDuration()
        {
            return apparitionDuration;
        }

        public void setApparitionDuration(int apparitionDuration)
        {
            this.apparitionDuration = apparitionDuration;
        }

        public int getFadeDuration()
        {
            return fadeDuration;
        }

        public void setFadeDuration(int fadeDuration)
        {
            this.fadeDuration = fadeDuration;
        }

        public void setCornerRadius(int cornerRadius)
        {
            this.cornerRadius = cornerRadius;
        }

        /**
         * Replaces bounds with the result of addMargin, so the margin becomes part of the stored
         * zone and is scaled with it.
         */
        public void setMargin(int margin)
        {
            this.margin = margin;
            this.bounds = this.bounds.addMargin(this.margin);
            updateLayoutParams();
        }

        public void setMainColor(int mainColor)
        {
            this.mainColor = mainColor;
            this.paint.setColor(this.mainColor);
        }

        public void setSecondeColor(int secondeColor)
        {
            this.secondColor = secondeColor;
            updateGradient();
        }

        public int getSecondeColor()
        {
            return secondColor;
        }

        public LEKaraokeDescription.HighlightDetails getHighlightDetails()
        {
            return highlightDetails;
        }

        public Interpolator getFadeInterpolator()
        {
            return fadeInterpolator;
        }

        public void setFadeInterpolator(Interpolator fadeInterpolator)
        {
            this.fadeInterpolator = fadeInterpolator;
            this.fadeOutAnimation.setInterpolator(this.fadeInterpolator);
        }

        public Interpolator getApparitionInterpolator()
        {
            return apparitionInterpolator;
        }

        public void setApparitionInterpolator(Interpolator apparitionInterpolator)
        {
            this.apparitionInterpolator = apparitionInterpolator;
            this.fadeInAnimation.setInterpolator(this.apparitionInterpolator);
        }

        /**
         * Stores the given details, but the durations, margin and corner radius are read from the
         * enclosing element's description. setMargin has already recomputed the layout before the
         * final updateLayoutParams call.
         */
        public void setHighlightDetails(LEKaraokeDescription.HighlightDetails highlightDetails)
        {
            this.highlightDetails = highlightDetails;

            setFadeDuration(layoutElementDescription.getHighlightDetails().getFadeDuration());
            setMargin(layoutElementDescription.getHighlightDetails().getMargin());
            setCornerRadius(layoutElementDescription.getHighlightDetails().getCornerRadius());
            setApparitionDuration(layoutElementDescription.getHighlightDetails().getApparitionDuration());

            updateLayoutParams();
        }

        public Constants.Rect getRelativeBounds()
        {
            return relativeBounds;
        }

        @Override
        public void onAnimationStart(Animation animation)
        {
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            // Only a finished fade-out hides the view. Both fades clear animating, so the next
            // setItemAtVisible treats the view as idle.
            if (animation == fadeOutAnimation)
            {
                setVisibility(INVISIBLE);
            }
            animating = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);
            // The corner radius is scaled by screenFitScale and by the enclosing element's
            // parentScale, so the corners grow with the zone; the paint carries the gradient
            // shader.
            canvas.drawRoundRect(rectF, (float)(cornerRadius * screenFitScale * parentScale),
                    (float)(cornerRadius * screenFitScale * parentScale), paint);
        }
    }

    @Override
    public final void prepareContent()
    {
        // Adding the views here means they exist, hidden, before any group is shown.
        attachHighlightViews();
    }

    @Override
    public final void onStartContent()
    {

    }

    @Override
    public final void onPause()
    {

    }

    @Override
    public final void onRelease()
    {
        // Detaches all views; they stay in highlightGroups and are attached again by
        // prepareContent.
        clearHighlights();
    }

    @Override
    public final void onReset()
    {

    }

    @Override
    public LayoutElementTouchListener<?> getEventWellListener()
    {
        // Returns no touch listener; LEKaraoke.handleTap hit-tests these views' frames itself.
        return null;
    }

    @Override
    public void setFactorScale(double factorScale)
    {
        super.setFactorScale(factorScale);

        for(List<HighlightView> highlightGroup : highlightGroups)
        {
            for(HighlightView highlight : highlightGroup)
            {
                // Each view gets the parent scale, not factorScale, so the zones follow the
                // parent's zoom.
                highlight.setScale(getParentScale());
            }
        }
    }

    public void setItemAtVisible(int position)
    {
        // Out-of-range positions and the group already current are ignored. The old group fades
        // out first; then, for each view of the new group, the container may be scrolled to it and
        // the view fades in.
        if (position >= 0 && position < highlightGroups.size() && currentGroup != highlightGroups.get(position))
        {
            if(currentGroup != null)
            {
                //BEGIN Fade Out Current Animation
                for(HighlightView highlightView : currentGroup)
                {
                    // Both branches act the same: any visible view restarts its fade-out, even one
                    // in the middle of a fade-in, and an invisible view is left as it is.
                    if(!highlightView.animating)
                    {
                        if(highlightView.getVisibility() == View.VISIBLE)
                        {
                            highlightView.fadeOutAnimation.setDuration(highlightView.fadeDuration);
                            highlightView.animating = true;
                            highlightView.startAnimation(highlightView.fadeOutAnimation);
                        }
                    }
                    else
                    {
                        if(highlightView.getVisibility() == View.VISIBLE)
                        {
                            highlightView.fadeOutAnimation.setDuration(highlightView.fadeDuration);
                            highlightView.animating = true;
                            highlightView.startAnimation(highlightView.fadeOutAnimation);
                        }
                    }
                }
                //END Fade Out Current Animation
            }

            currentGroup = highlightGroups.get(position);

            for(HighlightView highlightView : highlightGroups.get(position))
            {
                // Test if relativeBounds is in parent bounds, we must start a animation which re-position
                // to the best
                PageAnimator containerAnimationManager = getLayoutContainerParent().getAnimationsManager();

                Constants.Rect intersectionBounds = highlightView.getRelativeBounds();
                Constants.Rect mainContainerFrame = containerAnimationManager.container.getBounds();
                Constants.Rect superContainerFrame = containerAnimationManager.container.getParentBounds();
                // Visible window: the container's current origin, which the checks below use by
                // absolute value, combined with the parent's size, in the same pixel units as
                // relativeBounds.
                superContainerFrame = new Constants.Rect(mainContainerFrame.origin.x, mainContainerFrame.origin.y, superContainerFrame.size.width, superContainerFrame.size.height);

                Constants.Rect snappedRect = new Constants.Rect(superContainerFrame);
                boolean needSnap = false;

                // The zone starts before the window's left edge, so the target moves the container
                // until the zone's left edge sits at the window's left.
                if (Math.abs(intersectionBounds.origin.x) < Math.abs(superContainerFrame.origin.x))
                {
                    snappedRect.origin.x = -Math.abs(intersectionBounds.origin.x);
                    needSnap = true;
                }

                if (Math.abs(intersectionBounds.origin.y) < Math.abs(superContainerFrame.origin.y))
                {
                    snappedRect.origin.y = -Math.abs(intersectionBounds.origin.y);
                    needSnap = true;
                }

                // The zone ends past the window's right edge, so the target shifts further left by
                // the overflow. For example, with container x=-300, window width 800, zone x=1000
                // and width 200, the zone ends at 1200 against 1100, and the target x becomes
                // -400.
                if ((Math.abs(intersectionBounds.origin.x) + intersectionBounds.size.width) > (Math.abs(superContainerFrame.origin.x) + superContainerFrame.size.width))
                {
                    snappedRect.origin.x -= ((Math.abs(intersectionBounds.origin.x) + intersectionBounds.size.width) - (Math.abs(superContainerFrame.origin.x) + superContainerFrame.size.width));
                    needSnap = true;
                }

                if ((Math.abs(intersectionBounds.origin.y) + intersectionBounds.size.height) > (Math.abs(superContainerFrame.origin.y) + superContainerFrame.size.height))
                {
                    snappedRect.origin.y -= ((Math.abs(intersectionBounds.origin.y) + intersectionBounds.size.height) - (Math.abs(superContainerFrame.origin.y) + superContainerFrame.size.height));
                    needSnap = true;
                }


                // Skipped while the container is already animating, so a running pan or zoom is
                // not interrupted. Otherwise the idle listener becomes the external listener and
                // events are disabled before the bounce starts.
                if (needSnap && !containerAnimationManager.isAnimating())
                {
                    containerAnimationManager.setExternalListener(containerAnimationManager.idleListener);
                    EventWellLayout.getForContext(containerAnimationManager.container.getContext()).eventsEnabled = false;

                    float toX = (float) snappedRect.origin.x;
                    float toY = (float) snappedRect.origin.y;

                    containerAnimationManager.stopBounceAnimation();
                    containerAnimationManager.stopZoomToRectAnimation();

                    Constants.Rect bounds = containerAnimationManager.container.getBounds();
                    // Bounces from the current origin to the snapped one, with a duration argument
                    // of 300.
                    containerAnimationManager.bounceAnimation.startAnimation((float) bounds.origin.x, toX, (float) bounds.origin.y, toY, 300);
                }

                // A fade-in starts on a hidden view that is not animating or on a view still fading
                // out, so a group that is already shown does not flicker.
                if((!highlightView.animating
                    && (highlightView.getVisibility() == View.GONE
                        || highlightView.getVisibility() == View.INVISIBLE))
                    || (highlightView.animating && highlightView.getAnimation() == highlightView.fadeOutAnimation))
                {
                    highlightView.fadeInAnimation.setDuration(highlightView.apparitionDuration);
                    highlightView.animating = true;
                    highlightView.setVisibility(VISIBLE);
                    highlightView.startAnimation(highlightView.fadeInAnimation);
                }
                requestLayout();
                invalidate();
            }
        }
    }

    public final void clearHighlights()
    {
        // Detaches every view and forgets the current group. attachHighlightViews can add the
        // views again because their parent is now null.
        removeAllViews();
        requestLayout();
        invalidate();

        currentGroup = null;
    }

    public final void attachHighlightViews()
    {
        // Skips the work when the child count equals the number of groups. Otherwise only views
        // with no parent are added, so no view is added twice.
        if (getChildCount() != highlightGroups.size())
        {
            double screenFitScale = this.getLayoutContainerParent().getScreenFitScale();
            for(List<HighlightView> highlightGroup : highlightGroups)
            {
                for(HighlightView highlight : highlightGroup)
                {
                    if(highlight.getParent() == null)
                    {
                        // Drops any leftover fill-after alpha and starts the view hidden, so it
                        // appears only through a fade-in.
                        highlight.clearAnimation();
                        highlight.setVisibility( INVISIBLE );
                        highlight.setScreenFitScale(screenFitScale);
                        highlight.setScale(getParentScale());
                        this.addView(highlight);
                    }
                }
            }

            requestLayout();
            invalidate();
        }
    }
}
