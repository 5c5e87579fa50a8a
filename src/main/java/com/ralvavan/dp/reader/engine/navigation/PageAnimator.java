/*
 * Drives the reader's page motion: fling, page snap, bounce, scale, scale-origin, bottom-offset
 * and zoom-to-rect animations, each an AnimationMultiple whose frames are written into the shared
 * LayoutContainer's bounds, scale or bottom offset. All but zoom-to-rect report through
 * flingListener, while zoom-to-rect reports to this class, whose callbacks reuse flingListener for
 * start and end handling. snapToPage picks a target page from velocity or swipe direction and
 * animates the x origin toward it. zoomToRect and animateScrollAndZoom clamp the destination with
 * computeClampedOffset, then animate x, y and scale together. Every frame, start and normal end is
 * also forwarded to an optional external listener.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.easing.Easing;
import com.ralvavan.utils.AnimationMultiple;

public final class PageAnimator implements AnimationMultiple.AnimationMultipleListener {
    static float FLING_DECAY = (float) (Math.log(0.75) / Math.log(0.9));
    static float MAX_FLING_DURATION = 800.0F;
    static float EDGE_RATIO = 0.4F;

    AnimationMultiple pageAnimation;

    public AnimationMultiple bounceAnimation;

    public LayoutContainer container;

    AnimationMultiple scaleAnimation;

    AnimationMultiple scaleOriginAnimation;

    public AnimationMultiple bottomOffsetAnimation;

    /**
     * Set for the whole of a zoom animation; while set, position frames from the fling, page and
     * bounce animations skip onBoundsChanged. It is cleared in finishFling when any animation
     * other than page or fling ends or stops.
     */
    boolean ignoreBoundsUpdate;

    AnimationMultiple zoomToRectAnimation;

    /**
     * Start, end and per-frame buffers for the zoom animation, holding x origin, y origin and
     * scale in that order; animateScrollAndZoom refills them on every call.
     */
    float[] startValues;

    float[] endValues;

    float[] currentValues;

    /**
     * Shared by the fling, page, bounce, scale, scale-origin and bottom-offset animations, which
     * it tells apart by the identity of the anim argument.
     */
    private AnimationMultiple.AnimationMultipleListener flingListener = new AnimationMultiple.AnimationMultipleListener() {
        @Override
        public final void onAnimationMultipleStarted(Object anim) {
            PageAnimator.this.container.onAnimationStarted();
            PageAnimator.this.notifyStarted(PageAnimator.this);
        }

        // Runs on both end and stop: it marks the container idle and reports a Fling gesture. Only
        // animations other than page and fling also trigger refreshAfterAnimation and clear
        // ignoreBoundsUpdate.
        private void finishFling(Object anim) {
            PageAnimator.this.container.onAnimationFinished();
            PageAnimator.this.container.idle = true;
            if ((anim != PageAnimator.this.pageAnimation) && (anim != PageAnimator.this.flingAnimation)) {
                PageAnimator.this.container.refreshAfterAnimation();
                PageAnimator.this.ignoreBoundsUpdate = false;
            }
            PageAnimator.this.container.notifyGesture(com.ralvavan.dp.reader.engine.GestureListener.GestureType.Fling);
        }

        @Override
        public final void onAnimationMultipleEnded(Object anim) {
            finishFling(anim);
            // Only a normal end reaches the external listener; a stop finishes the same way but
            // forwards nothing.
            PageAnimator.this.notifyEnded(PageAnimator.this);
        }

        @Override
        public final void onAnimationMultipleChanged(Object anim, float[] value) {
            // Position animations carry x in value[0] and y in value[1], matching the four-value
            // startAnimation call in snapToPage.
            if ((anim == PageAnimator.this.flingAnimation) || (anim == PageAnimator.this.bounceAnimation) || (anim == PageAnimator.this.pageAnimation)) {
                PageAnimator.this.container.getBounds().origin.x = value[0];
                PageAnimator.this.container.getBounds().origin.y = value[1];
                if (!PageAnimator.this.ignoreBoundsUpdate)
                    PageAnimator.this.container.onBoundsChanged();
            } else if (anim == PageAnimator.this.scaleAnimation) {
                PageAnimator.this.container.setScale(value[0]);
            } else if (anim == PageAnimator.this.scaleOriginAnimation) {
                PageAnimator.this.container.setScale(value[0], value[1], value[2]);
            } else if (anim == PageAnimator.this.bottomOffsetAnimation) {
                // The offset is truncated toward zero to whole pixels, so 12.9 becomes 12.
                PageAnimator.this.container.setBottomOffset((int) value[0]);
            }
            PageAnimator.this.notifyChanged(PageAnimator.this, value);
        }

        @Override
        public final void onAnimationMultipleStopped(Object anim) {
            finishFling(anim);
        }
    };

  /**
   * Not attached to any animation in this class; when an animation it does listen to ends, event
   * delivery is switched back on for the container's context.
   */
  public AnimationMultiple.AnimationMultipleListener idleListener = new AnimationMultiple.AnimationMultipleListener()
  {
    public final void onAnimationMultipleChanged(Object animation, float[] values)
    {
    }

    public final void onAnimationMultipleEnded(Object animation)
    {
      EventWellLayout.getForContext(PageAnimator.this.container.getContext()).eventsEnabled = true;
    }

    public final void onAnimationMultipleStarted(Object animation)
    {
    }

    public final void onAnimationMultipleStopped(Object animation)
    {
    }
  };

    AnimationMultiple flingAnimation;

    /**
     * Optional observer of every animation; null means nothing is forwarded. It is read and
     * written only under this object's monitor.
     */
    private AnimationMultiple.AnimationMultipleListener externalListener;

    /**
     * Each animation gets its own easing and a listener here. zoomToRectAnimation alone reports to
     * this class rather than to flingListener, since its frames carry x, y and scale together.
     */
    public PageAnimator(LayoutContainer container) {
        this.container = container;
        this.externalListener = null;
        this.ignoreBoundsUpdate = false;
        this.flingAnimation = new AnimationMultiple();
        this.flingAnimation.setAnimationEasing(Easing.QUADRATIC_OUT);
        this.flingAnimation.addAnimationMultipleListener(this.flingListener);
        this.pageAnimation = new AnimationMultiple();
        this.pageAnimation.setAnimationEasing(Easing.CUBIC_OUT);
        this.pageAnimation.addAnimationMultipleListener(this.flingListener);
        this.bounceAnimation = new AnimationMultiple();
        this.bounceAnimation.setAnimationEasing(Easing.CUBIC_OUT);
        this.bounceAnimation.addAnimationMultipleListener(this.flingListener);
        this.scaleAnimation = new AnimationMultiple();
        this.scaleAnimation.setAnimationEasing(Easing.CUBIC_OUT);
        this.scaleAnimation.addAnimationMultipleListener(this.flingListener);
        this.scaleOriginAnimation = new AnimationMultiple();
        this.scaleOriginAnimation.setAnimationEasing(Easing.CUBIC_OUT);
        this.scaleOriginAnimation.addAnimationMultipleListener(this.flingListener);
        bottomOffsetAnimation = new AnimationMultiple();
        bottomOffsetAnimation.setAnimationEasing(Easing.CUBIC_OUT);
        bottomOffsetAnimation.addAnimationMultipleListener(this.flingListener);
        this.zoomToRectAnimation = new AnimationMultiple();
        this.zoomToRectAnimation.addAnimationMultipleListener(this);
        this.zoomToRectAnimation.setAnimationEasing(Easing.CUBIC_OUT);
        startValues = new float[3];
        endValues = new float[3];
        currentValues = new float[3];
    }

    /**
     * True while any of the fling, page, bounce, scale, bottom-offset or zoom-to-rect animations
     * runs.
     */
    public final boolean isAnimating() {
        return (this.flingAnimation.isAnimationRunning())
                || (this.pageAnimation.isAnimationRunning())
                || (this.bounceAnimation.isAnimationRunning())
                || (this.scaleAnimation.isAnimationRunning())
                || (this.bottomOffsetAnimation.isAnimationRunning())
                || (this.zoomToRectAnimation.isAnimationRunning());
    }

    public final void stopFling() {
        if (this.flingAnimation.isAnimationRunning())
            this.flingAnimation.stopAnimation();
    }

    /**
     * Chooses the page to settle on and animates only the x origin toward it, keeping y fixed.
     * While a page animation is already running the call does nothing, so repeated gestures cannot
     * restart it mid-flight.
     */
    public final void snapToPage(float velocityX, float velocityY, GestureListener.SwipeDirection direction) {
        if (this.pageAnimation.isAnimationRunning())
            return;
        int currentPage = this.container.getCurrentPageIndexInSpread();
        Spread spread = (Spread) this.container.getPageModel();
        double fitScale = this.container.getScreenFitScale();
        Constants.Rect bounds = this.container.getBounds();
        Constants.Rect parentBounds = this.container.getParentBounds();
        // Non nul : aligner le bord droit de la page cible
        int alignRight = 0;
        int newPage;
        // With any velocity, a horizontal speed above 700 moves back one page and aligns its right
        // edge, a speed below -700 moves forward, and anything slower stays put; the swipe
        // direction is then ignored.
        if ((velocityX != 0.0F) || (velocityY != 0.0F)) {
            if (velocityX > 700.0F) {
                alignRight = 1;
                newPage = currentPage - 1;
            }
            else {
                if (velocityX < -700.0F) {
                    newPage = currentPage + 1;
                }
                else {
                    newPage = currentPage;
                }
            }
        } else {
            // Without velocity the swipe direction proposes a page, which the checks below may
            // veto or turn into a right alignment based on the current scroll position.
            if (direction == GestureListener.SwipeDirection.Left) {
                newPage = currentPage + 1;
            } else if (direction == GestureListener.SwipeDirection.Right) {
                alignRight = 1;
                newPage = currentPage - 1;
            } else {
                newPage = currentPage;
            }
            // Clamped to valid indices so the width and position lookups cannot go out of range;
            // proposing page 5 of a three-page spread checks page 2.
            int candidatePage = Math.max(Math.min(newPage,
                    spread.getPages().size() - 1), 0);
            double pageWidth = spread.getPages().get(candidatePage).getSize().width;
            double pageX = spread.getXPositionForPage(candidatePage);
            double scale = this.container.getScale();
            double scaledPageWidth = pageWidth * fitScale * scale;
            pageX = fitScale * pageX;
            // A page wider than the view keeps the current page while the offset origin.x + pageX
            // is within half a view width of zero.
            if ((scaledPageWidth > parentBounds.size.width)
                    && ((Math.abs(bounds.origin.x + pageX) < parentBounds.size.width / 2.0D))) {
                newPage = currentPage;
                alignRight = 0;
            } else if (scaledPageWidth < parentBounds.size.width) {
                if ((alignRight != 0) && (Math.abs(bounds.origin.x + pageX) > scaledPageWidth / 2.0D)) {
                    newPage = currentPage;
                    alignRight = 0;
                }
                else if ((alignRight == 0) && (parentBounds.size.width
                        - Math.abs(pageX + bounds.origin.x) < scaledPageWidth / 2.0D)) {
                    alignRight = 1;
                    newPage = currentPage;
                }
            }
            else {
                // A page exactly as wide as the view always stays on the current page.
                newPage = currentPage;
            }
        }
        // The final index is clamped again because the velocity branch never passes through the
        // clamp above.
        int targetPage = Math.max(Math.min(newPage, spread.getPages().size() - 1), 0);
        double targetX = fitScale * spread.getXPositionForPage(targetPage); /*Position de la page*/
        // Right alignment only changes targetX for pages wider than the view, scrolling by the
        // overflow so the page's right edge meets the view's right edge.
        if (alignRight != 0) {
            double targetWidth = fitScale * spread.getPages().get(targetPage).getSize().width;
            if (targetWidth > parentBounds.size.width)
                targetX = targetX + targetWidth - parentBounds.size.width;
        }
        Constants.PageDisplay pageDisplay = this.container.getPageDisplayMode();
        // The left padding is added in the smart-fit modes when the current page, not the target,
        // is the last one.
        if (((pageDisplay == Constants.PageDisplay.PageDisplaySmartFit) || (pageDisplay == Constants.PageDisplay.PageDisplaySmartFitCenter))
                && (spread.getPages().size() - 1 == currentPage))
            targetX += this.container.getPaddingLeft();
        // Duration grows with distance at one bounds width per second: with origin.x -500, targetX
        // 1000 and bounds width 2000, the distance is 500 and the animation lasts 250 ms.
        int duration = (int)(1000.0D * (Math.abs(-targetX - bounds.origin.x) / bounds.size.width));
        this.pageAnimation.startAnimation((float)bounds.origin.x, (float)-targetX, (float)bounds.origin.y, (float)bounds.origin.y, duration);
    }

    public final void stopPageAnimation() {
        if (this.pageAnimation.isAnimationRunning())
            this.pageAnimation.stopAnimation();
    }

    public final void stopBounceAnimation() {
        if (this.bounceAnimation.isAnimationRunning())
            this.bounceAnimation.stopAnimation();
    }

    /*Recentre l'image dans la view et met une échelle*/
    public final void zoomToRect(Constants.Rect rect, double oldScale) {
        // The computed rect is stored as the zoom rect and stays set until the zoom animation ends
        // normally, when onAnimationMultipleEnded clears it.
        Constants.Rect bounds = this.container.computeZoomRect(rect, oldScale);

        Constants.Rect parentBounds = this.container.getParentBounds();

        double newScale;
        // The target scale is clamped into [1, getZoomMax]; 0.6 becomes 1, and anything above the
        // maximum becomes the maximum.
        if (oldScale > this.container.getZoomMax())
            newScale = this.container.getZoomMax();
        else if (oldScale < 1.0D)
            newScale = 1.0D;
        else {
            newScale = oldScale;
        }

        this.container.setZoomRect(bounds);

        // Offsets that centre the rect in the view: with rect x 500, width 400 and view width
        // 1000, the side margin is 300 and x becomes -200.
        double x = -(bounds.origin.x - (parentBounds.size.width - bounds.size.width) / 2.0D);
        double y = -(bounds.origin.y - (parentBounds.size.height - bounds.size.height) / 2.0D);

        // Passing true means computeClampedOffset never multiplies x and y by the scale here.
        animateScrollAndZoom(x, y, newScale, true);
    }

    /**
     * Animates origin and scale together over 750 ms, from the current values to a clamped
     * destination. The destination is computed before any running zoom is stopped, so it uses the
     * container's scale as it is at call time.
     */
    public final void animateScrollAndZoom(double x, double y, double scale, boolean ignoreXScale) {
        this.container.idle = false;

        Constants.Point res = this.computeClampedOffset(x, y, scale, ignoreXScale);
        this.stopZoomToRectAnimation();

        this.container.prepareZoomAnimation();

        Constants.Rect bounds = this.container.getBounds();
        double oldScale = this.container.getScale();
        this.startValues[0] = (float) bounds.origin.x;
        this.startValues[1] = (float) bounds.origin.y;

        this.startValues[2] = (float) oldScale;

        this.endValues[0] = (float) res.x;
        this.endValues[1] = (float) res.y;

        this.endValues[2] = (float) scale;

        // Zoom frames never call onBoundsChanged themselves; this flag also silences the other
        // position animations until finishFling clears it when this zoom ends or stops.
        this.ignoreBoundsUpdate = true;

        this.container.onZoomAnimationStart(bounds.origin.x, bounds.origin.y, res.x, res.y, oldScale, scale);

        this.zoomToRectAnimation.startAnimation(this.startValues, this.endValues, this.currentValues, 750);
    }

    /**
     * Point d'origine <=> marge entre le bord gauche de la fenetre et la page Taille <=> taille la view pour 100% de
     * zoom (pas de zoom out)
     *
     * @param x Décalage horizontal de la page dans la view après scroll
     * @param y Décalage vertical de la page dans la view après scroll
     * @param scale Facteur de zoom
     * @return Le décalage ajusté
     */
    public final Constants.Point computeClampedOffset(double x, double y, double scale, boolean doesNotNeedRotation) {
        // Marge en hauteur et en largeur
        float dPaddingY;
        float dPaddingX;

        // Facteur d'échelle après mise à l'échelle / facteur d'échelle avant mise à l'échelle
        double ratio;

        // Origine du futur document après scrolling(mais pas encore zoomé)
        float contentOriginY;
        float contentOriginX;

        RectF contentRect; // Document future zoom
        RectF scrollLimitRect; // Limite scrolling Future zoom

        new Constants.Point();

        // Rectangle de la Surfaceview converti en RectF
        RectF parent = this.container.getParentBounds().toRectF();

        // Taille de la SurfaceView
        Constants.Size containerSize = this.container.getParentBounds().size;

        // Facteur d'échelle après mise à l'échelle / facteur d'échelle avant mise à l'échelle
        ratio = scale / this.container.getScale();

        // Si le nouveau facteur d'échelle est inférieur au facteur d'échelle actuel
        if ((scale < this.container.getScale()) && (!doesNotNeedRotation)) {
            // Only when zooming out with doesNotNeedRotation false are the requested offsets
            // multiplied by the new scale. Here ratio is the new scale over the current one, so
            // zooming from 2 to 1 gives 0.5.
            x *= scale;
            y *= scale;
        }

        // Marge en haut et gauche de la page // La marge dépend du ratio entre les 2 zoom
        contentOriginY = (float) (this.container.getScrollLimit().origin.y * ratio);
        contentOriginX = (float) (this.container.getScrollLimit().origin.x * ratio);

        // Rectangle autour du document (x et y = scrollOffset Point d'origine) (pas encore zoomé)
        contentRect = new RectF((float) x, (float) y, (float) (this.container.getScrollLimit().size.width * ratio + x),
                (float) (this.container.getScrollLimit().size.height * ratio + y) + this.container.getBottomOffset());

        double zoomedScrollLimitCenterX = this.container.getParentBounds().getCenter().x;
        double zoomedScrollLimitCenterY = this.container.getParentBounds().getCenter().y;

        // The scroll limit is resized by ratio and then scaled by the target scale about the view
        // centre. Only its left or top edge is used when the content fits, and its height decides
        // the vertical branch.
        scrollLimitRect = new RectF(contentOriginX, contentOriginY, (float) (contentOriginX + this.container
                .getScrollLimit().size.width
                * ratio), (float) (ratio * this.container.getScrollLimit().size.height + contentOriginY));

        Matrix m = new Matrix();
        m.postScale((float) scale, (float) scale, (float) zoomedScrollLimitCenterX, (float) zoomedScrollLimitCenterY);
        m.mapRect(scrollLimitRect);

        Constants.Point desiredOffSet = new Constants.Point(contentRect.left, contentRect.top);

        // Content no wider than the view snaps to the mapped scroll limit's left edge; wider
        // content is clamped against the view edges, allowing for the scaled horizontal padding.
        if (contentRect.width() <= containerSize.width) {
            desiredOffSet.x = scrollLimitRect.left;
        }
        else {
            dPaddingX = (float) (this.container.getPageHorizontalPadding() * scale);
            if (this.container.horizontalPaddingAdjusted) {
                dPaddingX -= this.container.getHorizontalPaddingAdjustment(scale);
            }
            // Left-edge check: with the view spanning 0 to 1000, content width 1200, padding 50
            // and x 100, 150 exceeds 0, so x becomes -50. The trimmed width 1100 is not below
            // 1000, so no centring is added.
            if (contentRect.left + dPaddingX > parent.left) {
                desiredOffSet.x = -dPaddingX;
                if (contentRect.width() - 2 * dPaddingX < parent.width()) {
                    desiredOffSet.x += (parent.width() - (contentRect.width() - 2 * dPaddingX)) / 2;
                }
            }
            // Right-edge check, run after the left one and so overriding it: with x -400 the right
            // edge is 800, and 750 is below 1000, so x becomes 1000 - 1200 + 50 = -150.
            if (contentRect.right - dPaddingX < parent.right) {
                desiredOffSet.x = parent.right - contentRect.width() + dPaddingX;
                if (contentRect.width() - 2 * dPaddingX < parent.width()) {
                    desiredOffSet.x -= (parent.width() - (contentRect.width() - 2 * dPaddingX)) / 2;
                }
            }
            if (desiredOffSet.x > contentOriginX) {
                desiredOffSet.x += contentOriginX;
            }
        }

        // Vertical clamping mirrors the horizontal case, but its fit test uses the matrix-mapped
        // scroll limit height, so the bottom offset added to contentRect does not count here.
        if (scrollLimitRect.height() <= containerSize.height) {
            desiredOffSet.y = scrollLimitRect.top;
        }
        else {
            dPaddingY = (float) (this.container.getPageVerticalPadding() * scale);
            if (this.container.verticalPaddingAdjusted) {
                // The vertical padding shrinks by the chosen vertical offset plus the height the
                // reference bounds lose at this scale, floored at zero; height 1000, scale 1.5 and
                // offset 600 give 600 - 500 = 100.
                double dDocHeightScaled = this.container.referenceBounds.size.height - this.container.referenceBounds.size.height * scale;
                dPaddingY -= this.container.useSecondaryVerticalOffset ? Math.max(this.container.secondaryVerticalOffset + dDocHeightScaled, 0.0)
                        : Math.max(this.container.verticalOffset + dDocHeightScaled, 0.0);
            }
            if (contentRect.top + dPaddingY > parent.top) {
                desiredOffSet.y = -dPaddingY;
                if (contentRect.height() - 2 * dPaddingY < parent.height()) {
                    desiredOffSet.y += (parent.height() - (contentRect.height() - 2 * dPaddingY)) / 2;
                }
            }
            if (contentRect.bottom - dPaddingY < parent.bottom) {
                desiredOffSet.y = parent.bottom - contentRect.height() + dPaddingY;
                if (contentRect.height() - 2 * dPaddingY < parent.height()) {
                    desiredOffSet.y -= (parent.height() - (contentRect.height() - 2 * dPaddingY)) / 2;
                }
            }
            if (desiredOffSet.y > contentOriginY) {
                desiredOffSet.y += contentOriginY;
            }
        }
        return desiredOffSet;
    }

    public final void stopZoomToRectAnimation() {
        if (this.zoomToRectAnimation.isAnimationRunning())
            this.zoomToRectAnimation.stopAnimation();
    }

    /**
     * Zoom start reuses flingListener's start handling, which notifies the container and the
     * external listener, then marks the container busy.
     */
    public final void onAnimationMultipleStarted(Object object) {
        this.flingListener.onAnimationMultipleStarted(object);
        this.container.idle = false;
    }

    /**
     * Zoom frames set the origin directly and the scale through setScaleFromOrigin, without
     * calling onBoundsChanged.
     */
    public final void onAnimationMultipleChanged(Object object, float[] val) {
        this.container.getBounds().origin.x = val[0];
        this.container.getBounds().origin.y = val[1];
        this.container.setScaleFromOrigin(val[2]);
        this.notifyChanged(object, val);
    }

    /**
     * After the shared end handling the container is idle and the zoom rect set by zoomToRect is
     * cleared.
     */
    public final void onAnimationMultipleEnded(Object object) {
        this.flingListener.onAnimationMultipleEnded(object);
        this.container.idle = true;
        this.container.setZoomRect(null);
    }

    public final synchronized void setExternalListener(AnimationMultiple.AnimationMultipleListener listener) {
        this.externalListener = listener;
    }

    /**
     * Each notify method shares the monitor with setExternalListener, so the listener cannot be
     * swapped between the null check and the call.
     */
    public final synchronized void notifyStarted(Object object) {
        if (this.externalListener != null)
            this.externalListener.onAnimationMultipleStarted(object);
    }

    public final synchronized void notifyChanged(Object object, float[] values) {
        if (this.externalListener != null)
            this.externalListener.onAnimationMultipleChanged(object, values);
    }

    public final synchronized void notifyEnded(Object object) {
        if (this.externalListener != null)
            this.externalListener.onAnimationMultipleEnded(object);
    }

    @Override
    public final void onAnimationMultipleStopped(Object object) {
        // A stopped zoom is reported as ended, so the external listener still hears
        // onAnimationMultipleEnded, but the zoom rect is left in place.
        this.flingListener.onAnimationMultipleEnded(object);
        this.container.idle = true;
    }
}
