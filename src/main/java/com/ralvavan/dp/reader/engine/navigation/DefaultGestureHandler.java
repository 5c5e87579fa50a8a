/*
 * Turns detected touch gestures into actions on one LayoutContainer: pinch zoom, scrolling, tap
 * dispatch, double-tap zoom, and either a fling or a snap to a page. The gesture engine calls
 * handleGesture when a gesture starts and canHandleGesture when it ends. The first opens an
 * interaction on the container and the second closes it, finishes scrolls and pulls an
 * overshooting zoom back to the maximum. Each caught begin and each end is reported through the
 * container's catch notifications. The hit-test and scroll methods answer with GestureState values
 * that tell the engine whether this container captures a touch or passes it on.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.engine.GestureListener.GestureState;
import com.ralvavan.dp.reader.engine.GestureListener.GestureType;
import com.ralvavan.dp.reader.engine.GestureListener.SwipeDirection;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.easing.Easing;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.DeviceUtils;

public class DefaultGestureHandler implements GestureListener
{
	/**
	 * Set when a scale gesture begins and cleared on TouchUp; while it is set, long presses are
	 * not dispatched.
	 */
	private boolean sScaling;
	/**
	 * Every query and action is routed to this container, and subclasses read it directly.
	 */
	protected LayoutContainer layoutContainer;

	public DefaultGestureHandler(LayoutContainer layoutContainer)
	{
		this.layoutContainer = layoutContainer;
	}

	public final LayoutContainer getLayoutContainer()
	{

		return layoutContainer;
	}

	@Override
	public final boolean onGestureDetected(GestureType gestureType, SwipeDirection swipeDirection)
	{
		// Only asks whether the container can scroll toward the swipe; the gesture type plays no
		// part.
		return layoutContainer.canScrollInDirection(swipeDirection);
	}

	@Override
	public final boolean isPointValid(Constants.Point point) {
		return layoutContainer.getParentBoundsInScreenUpdate().contains(point);
	}

	@Override
	public boolean handleGesture(GestureType gestureType, SwipeDirection swipeDirection, Constants.Point point) {
		boolean handled = false;
		boolean results = false;
		final Constants.Rect parentBoundsInScreenUpdate = layoutContainer.getParentBoundsInScreenUpdate();
		// A gesture that starts outside the container's on-screen parent bounds takes no branch
		// and falls through to endInteraction below, unless it is OnDown.
		handled = parentBoundsInScreenUpdate.contains(point);
		if (handled) {
			// Zoom starts only if the container allows it; otherwise a Scale matches no branch and
			// results stays false.
			if (gestureType == GestureType.Scale && layoutContainer.isZoomEnabled()) {
				//Zoom
				results = true;
				sScaling = true;
				layoutContainer.beginInteraction();
			}
			else if (gestureType == GestureType.ScrollHorizontal) {
				// A scroll is taken only when the container can move toward the swipe, so at an
				// edge the gesture is let go.
				results = onGestureDetected(gestureType, swipeDirection);
				if (results) {
					layoutContainer.beginInteraction();
				}
			}
			else if (gestureType == GestureType.ScrollVertical) {
				results = onGestureDetected(gestureType, swipeDirection);
				if (results) {
					layoutContainer.beginInteraction();
				}
			}
			else if (gestureType == GestureType.SingleTapUpConfirmed) {
				results = true;
				final ReadingMotion readingMotion = layoutContainer.getReadingMotionAt(point);
				if (readingMotion != null) {
					layoutContainer.getReflowDetector().dispatchTap(layoutContainer, readingMotion, point, gestureType);
				}
			}
			else if (gestureType == GestureType.LongPress) {
				results = true;
				final ReadingMotion readingModion = layoutContainer.getReadingMotionAt(point);
				// Long presses that arrive during a pinch are ignored until TouchUp clears
				// sScaling.
				if (readingModion != null && !sScaling) {
					layoutContainer.getReflowDetector().dispatchTap(layoutContainer, readingModion, point, gestureType);
				}
			}
			else if (gestureType == GestureType.TouchUp) {
				results = true;
				sScaling = false;
			}

			else if (gestureType == GestureType.DoubleTap) {
				final ReadingMotion readingModion = layoutContainer.getReadingMotionAt(point);
				if (readingModion != null) {
					layoutContainer.getReflowDetector().dispatchTap(layoutContainer, readingModion, point, gestureType);
				}
				// Tap-zoom runs only when no reading motion was hit and no animation is running,
				// yet DoubleTap is still reported as handled below.
				if (readingModion == null && !layoutContainer.getAnimationsManager().isAnimating()) {

					double currentZoom = layoutContainer.getScale();
					// At scale 1 or below the tap zooms in to the maximum; above 1 it zooms out
					// toward 0.5.
					boolean isZoomIn = !(currentZoom > 1);
					// Calculate the new zoom scale.
					float targetZoom = isZoomIn ? (float) layoutContainer.getZoomMax() : 0.5f;
					// The new scale is the current scale times the clamped ratio. At scale 1 with
					// a maximum of 3, an unclamped ratio of 3 gives 3; at scale 2 zooming out, an
					// unclamped ratio of 0.25 gives 0.5.
					float newScale = (float) (currentZoom * layoutContainer.clampScaleFactor((double) targetZoom / currentZoom));
					Point screenSize = DeviceUtils.getDisplaySize(layoutContainer.getContext());
					double screenWidth = (double) screenSize.x / 2;
					double screenHeight = (double) screenSize.y / 2;

					final Constants.Rect boundsRect = layoutContainer.getBounds();
					RectF boundsRectF = boundsRect.toRectF();

					// Zooming out of a PDF frames the current page instead of scaling around the
					// tap.
					if (!isZoomIn && layoutContainer.pageModel.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf) {
						Constants.Rect relativeCurrentPageBoundsInSpread = layoutContainer.getRelativeCurrentPageBoundsInSpread();
						layoutContainer.prepareZoomToPage();
						layoutContainer.getAnimationsManager().zoomToRect(relativeCurrentPageBoundsInSpread, newScale);
					}
					else {

						// Moves the bounds so the tapped point lands on the screen center, then
						// scales them about that center, so the tapped content ends up centered.
						// On a 1080x1920 display a tap at (300, 500) shifts the bounds by (240,
						// 460), then a scale from 1 to 3 triples their offsets from (540, 960).
						Matrix matrix = new Matrix();
						// Translation vector from tap point to screen center:
						float translationX = (float) -(point.x - screenWidth);
						float translationY = (float) -(point.y - screenHeight);

						matrix.postTranslate(translationX, translationY);

						matrix.mapRect(boundsRectF);

						matrix.reset();

						matrix.postScale((float) (newScale / layoutContainer.getScale()), (float) (newScale / layoutContainer.getScale()), (float) screenWidth, (float) screenHeight);

						matrix.mapRect(boundsRectF);

						// The mapped top-left corner becomes the scroll target of the animated
						// zoom.
						layoutContainer.getAnimationsManager().animateScrollAndZoom(boundsRectF.left, boundsRectF.top, newScale, false);
					}
				}
				results = true;
			}

			else if (gestureType == GestureType.OnDown) {
				// A new touch halts every running animation so the finger takes over from the
				// current position.
				layoutContainer.getAnimationsManager().stopBounceAnimation();
				layoutContainer.getAnimationsManager().stopFling();
				layoutContainer.getAnimationsManager().stopPageAnimation();
				layoutContainer.getAnimationsManager().stopZoomToRectAnimation();
				layoutContainer.beginInteraction();
				layoutContainer.refreshState();
			}

			// OnDown never sets results, so it is not reported as a caught gesture.
			if (results) {
				layoutContainer.notifyCatchBeginGesture(gestureType, swipeDirection, point);
			}
		}

		// Unhandled gestures close the interaction; OnDown is left out so the interaction it
		// opened stays open for the gestures that follow.
		if (!results && gestureType != GestureType.OnDown) {
			layoutContainer.endInteraction();
		}

		return results;
	}

	@Override
	public boolean canHandleGesture(GestureType gestureType, SwipeDirection swipeDirection) {

		// endInteraction is skipped while an animation is running.
		if (gestureType == GestureType.Scale || gestureType == GestureType.ScrollHorizontal || gestureType == GestureType.ScrollVertical) {
			if (!layoutContainer.getAnimationsManager().isAnimating()) {
				layoutContainer.endInteraction();
			}
		}

		if (gestureType == GestureType.Scale) {
			LayoutContainer con = layoutContainer;
			
			
			double maxZoom = con.getZoomMax();
			double currentZoom = con.getScale();
			// Overshoot beyond the maximum zoom starts a 500 ms cubic ease back to it. The null
			// check keeps a pull-back that is already set up from being restarted, and events on
			// the context's EventWellLayout are switched off before it starts.
			if (currentZoom > maxZoom && con.zoomBackAnimation == null) {
				EventWellLayout asd = EventWellLayout.getForContext(con.getContext());
				asd.eventsEnabled = false;
				con.zoomBackAnimation = new AnimationMultiple();
				con.zoomBackAnimation.setAnimationEasing(Easing.CUBIC_OUT);
				// Sizes saved on the container are passed to the listener of the animation.
				final double previousWidth = con.previousWidth;
				final double previousHeight = con.previousHeight;
                con.zoomBackAnimation.addAnimationMultipleListener(new LayoutContainer.AnimationMultipleListener(con, previousWidth, previousHeight));
				con.zoomBackAnimation.startAnimation((float) con.getScale(), (float) maxZoom, 500);
			}
		}

		if (gestureType == GestureType.ScrollHorizontal || gestureType == GestureType.ScrollVertical || gestureType == GestureType.Fling) {
			layoutContainer.finishScroll(swipeDirection);
		}

		layoutContainer.onGestureFinished(gestureType);
		layoutContainer.notifyCatchEndGesture(gestureType, swipeDirection);
		// The end of every gesture type is reported as handled.
		return true;
	}

	@Override
	public final int hitTestZone(float boundSize, float x, float y) {
		// A SubLayoutContainer passes touches on by default while other containers use DEFAULT;
		// the zoom area overrides both with CAPTURE.
		int result = layoutContainer instanceof SubLayoutContainer ? GestureState.PASS : GestureState.DEFAULT;
		if (layoutContainer.isZoomEnabled()) {
			if (layoutContainer.getPageModel().getReaderSettings().canZoom() && layoutContainer.isInZoomArea(boundSize, x, y, true)) {
				result = GestureState.CAPTURE;
			}
		}
		return result;
	}

	@Override
	public int handleHorizontalScroll(MotionEvent event, float boundSize) {

		// The lock-zone test is taken before refreshState, so it reflects the state from before
		// the refresh; inside the zone the container captures the scroll.
		boolean isContainedInLock = layoutContainer.isInLockZone(boundSize);

		layoutContainer.refreshState();

		if (isContainedInLock) {
			return GestureState.CAPTURE;
		}
		else {
			return GestureState.PASS;
		}
	}

	@Override
	public int handleVerticalScroll(MotionEvent event, float boundSize) {
		// Same as the horizontal case, with the top zone deciding capture.
		boolean intop = layoutContainer.isInTopZone(boundSize);

		layoutContainer.refreshState();

		if (intop) {
			return GestureState.CAPTURE;
		}
		else {
			return GestureState.PASS;
		}
	}

	@Override
	public final boolean isInRange(float vx, float vy) {
		boolean doBounce = false;
		// With paging off the velocity drives a free fling; with paging on the container snaps to
		// a page instead. Both paths return false.
		if (!layoutContainer.isPagingEnabled()) {
			PageAnimator animator = layoutContainer.getAnimationsManager();
			// Stop any existing fling animation
			animator.stopFling();
			// Calculate decay parameters
			final float flingVelocity = (float) Math.sqrt(vx * vx + vy * vy);
			final double flingDecay = PageAnimator.FLING_DECAY;
			// Duration and travel distance both come from the log of the scaled speed, through
			// exponential-decay formulas that use PageAnimator's constants.
			final double flingLog = Math.log(PageAnimator.EDGE_RATIO * flingVelocity / PageAnimator.MAX_FLING_DURATION);
			// Calculate maximum fling duration based on velocity
			int duration = (int) (1000.0 * Math.exp(flingLog / (flingDecay - 1.0)));
			// Fling velocity direction (unit vector)
			float dx = flingVelocity == 0 ? 1.0f : vx / flingVelocity;
			float dy = flingVelocity == 0 ? 1.0f : vy / flingVelocity;
			// Calculate maximum travel distance based on fling direction and initial velocity
			final int distance = (int) (Math.exp(flingLog * (flingDecay / (flingDecay - 1.0))) * PageAnimator.MAX_FLING_DURATION);
			final Constants.Rect bounds = animator.container.getBounds();
			// The target is the current origin moved along the unit direction by the computed
			// distance.
			int x = (int) (bounds.origin.x + Math.round(dx * distance));
			int y = (int) (bounds.origin.y + Math.round(dy * distance));
			Page pageModel = animator.container.getPageModel();
			// In page-by-page mode, when not zooming, inside a Spread that has pages, the fling is
			// held within the current page.
			if (pageModel instanceof Spread && !((Spread) pageModel).getPages().isEmpty() && !animator.container.isZooming() && animator.container.isPageByPage()) {
				// Clip fling animation to the current page bounds
				final int pageIndex = animator.container.getCurrentPageIndexInSpread();
				final Page page = ((Spread) pageModel).getPages().get(pageIndex);
				final double scaleFactor = animator.container.getScreenFitScale();
				final double pageWidth = page.getSize().width * scaleFactor * animator.container.getScale();
				final double pageX = ((Spread) pageModel).getXPositionForPage(pageIndex);
				final Constants.Rect parentBounds = animator.container.getParentBounds();
				final double spreadX = pageX * (scaleFactor * animator.container.getScale());
				// Origin x is kept between -spreadX, where the page's left edge meets the view's
				// left, and the position that puts the page's right edge at the parent's right.
				// With spreadX 1000, pageWidth 800 and a parent width of 600 the range is -1199 to
				// -1000.
				final int clampedX = Math.max(Math.min(x, (int) -spreadX), (int) -Math.round(spreadX + pageWidth - parentBounds.size.width - 1.0));
				// Scale the duration to the clamped distance, at least 200ms
				duration = Math.max((int) (duration * Math.abs(bounds.origin.x - clampedX) / Math.abs(bounds.origin.x - x)), 200);
				x = clampedX;
			}
			// Animates from the current origin to the target on both axes over the computed
			// duration.
			animator.flingAnimation.startAnimation((float) bounds.origin.x, x, (float) bounds.origin.y, y, duration);
			doBounce = false;
		}
		else {
			layoutContainer.getAnimationsManager().snapToPage(vx, vy, null);
		}
		return doBounce;
	}
}
