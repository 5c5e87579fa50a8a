/*
 * Hosts the layout elements of one bound Page as child views and keeps one bounds rect that the
 * geometry methods read and write. Gestures from DefaultGestureHandler and animations from
 * PageAnimator change the scale or the bounds origin, clampBounds keeps the page inside the view,
 * and onBoundsChanged pushes the result to the view scroll, the PDF elements and any bound
 * container. bindPage, loadElements, resumeElements, stopElements and releaseElements step
 * componentState through its values, and creation and loading are reported both to the direct
 * listener and through DispatchListenersManager. Drawing adds an optional dimming mask and a debug
 * outline.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.engine.GestureListener.GestureType;
import com.ralvavan.dp.reader.engine.GestureListener.SwipeDirection;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactoryRegistry;
import com.ralvavan.dp.reader.layoutelements.marker.LEMarker;
import com.ralvavan.dp.reader.layoutelements.pdf.AbsLEPDF;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.motion.MotionEventDispatcher;
import com.ralvavan.dp.reader.motion.ZoneTapDispatcher;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.AnimationMultiple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Zoomable view of one page or spread: it holds the layout elements of the page, places them at
 * the current scale and scrolls them inside its bounds.
 * <p>
 * The scale is relative to the screen fit scale, so a scale of 1 shows the whole page. The origin
 * of {@link #getBounds()} is the offset of the page in this view (negative when scrolled right or
 * down) and its size the size of the page at the current scale.
 */
public class LayoutContainer extends FrameLayout
{
	/**
	 * States of the container, read through {@link #getComponentStateType()}.
	 */
	public static final int STATE_INITIAL = 0, STATE_BOUND = 1, STATE_LOADED = 2, STATE_STARTED = 3, STATE_STOPPED = 4, STATE_RELEASED = 5;

	/**
	 * Both callbacks receive a copy of the element list taken at the time of the call, so a
	 * listener may keep it after the container clears its elements.
	 */
	public interface OnFinishedLoadingElementsListener
	{
		public void onFinishedLECreated(LayoutContainer container, List<LayoutElement<? extends LayoutElementDescription>> createdLayoutElements);

		public void onFinishedLELoading(LayoutContainer container, List<LayoutElement<? extends LayoutElementDescription>> loadedLayoutElements);
	}

	/**
	 * Adds nothing to its parent; it is the type taken by setLayoutContainerListener for the one
	 * direct listener, while other OnFinishedLoadingElementsListener instances are reached through
	 * DispatchListenersManager.
	 */
	public interface LayoutContainerListener extends OnFinishedLoadingElementsListener
	{
	}

	/**
	 * Spring-back of the zoom to the maximum scale, around the last focus point.
	 */
	public static final class AnimationMultipleListener implements AnimationMultiple.AnimationMultipleListener
	{
		final LayoutContainer container;
		final double focusX;
		final double focusY;

		public AnimationMultipleListener(LayoutContainer layoutContainer, double x, double y)
		{
			container = layoutContainer;
			focusX = x;
			focusY = y;
		}

		@Override
		public final void onAnimationMultipleChanged(Object source, float values[])
		{
			// The animated value is an absolute scale, convert it to a factor relative to the current scale
			float factor = (float) (values[0] / container.getScale());
			// Example: with the scale at 2.5 and an animated value of 2.8, the factor is 1.12 and
			// scaleBy multiplies 2.5 by it to land on 2.8; refresh is true, so element layouts
			// follow every frame.
			container.scaleBy(factor, focusX, focusY, true);
		}

		@Override
		public final void onAnimationMultipleEnded(Object source)
		{
			// Touch events are turned back on only when the animation ends or is stopped; until then
			// the event well stays disabled.
			EventWellLayout.getForContext(container.getContext()).eventsEnabled = true;
			// finishZoomBack drops the zoomBackAnimation reference and clamps again, which is what
			// lets refreshState act afterwards.
			container.finishZoomBack();
		}

		@Override
		public final void onAnimationMultipleStarted(Object source)
		{
		}

		@Override
		public final void onAnimationMultipleStopped(Object source)
		{
			// A stopped animation turns events back on but skips the completion call made in
			// onAnimationMultipleEnded.
			EventWellLayout.getForContext(container.getContext()).eventsEnabled = true;
		}
	}

	/**
	 * Taps on the reading zones go to the reflow detector; one reader is shown at a time, so it is
	 * shared by every container.
	 */
	public static final ZoneTapDispatcher reflowDetector = new ZoneTapDispatcher();

	/**
	 * Null before the first bindPage and after releaseElements; the getters then fall back to
	 * defaults such as a 0 by 0 size and a zoom max of 1.
	 */
	public Page pageModel;
	/**
	 * True from loadElements until clearElements; resumeElements and stopElements change
	 * componentState only while it is set.
	 */
	public boolean loaded;
	/**
	 * False while a gesture or animation is running; refreshState does nothing until it is true
	 * again.
	 */
	public boolean idle = true;
	/**
	 * Non-null while a spring-back zoom runs; refreshState skips clamping during that time.
	 */
	public AnimationMultiple zoomBackAnimation;
	/**
	 * Together with previousHeight, the x and y of the last pinch focus relative to this view,
	 * written by isInZoomArea.
	 */
	public double previousWidth;
	public double previousHeight;
	/**
	 * The page at zoom scale 1, that is page size times fit scale, with its origin at zero;
	 * rebuilt by refreshLayout and used by getScrollLimit to size the margins.
	 */
	public Constants.Rect referenceBounds = new Constants.Rect();
	public boolean horizontalPaddingAdjusted;
	public boolean verticalPaddingAdjusted;
	public boolean useSecondaryVerticalOffset;
	public double secondaryVerticalOffset;
	public double verticalOffset;

	/**
	 * Container that follows the scroll of this one (a sublayout bound to another).
	 */
	public LayoutContainer boundLayoutContainer;

	/**
	 * Exposed directly by getLayoutElements; background elements come first, then the page's own,
	 * in the same order as the child views.
	 */
	private final List<LayoutElement<? extends LayoutElementDescription>> layoutElements = new ArrayList<LayoutElement<? extends LayoutElementDescription>>();
	private final PageAnimator animationsManager;
	private final DefaultGestureHandler gestureHandler;
	/**
	 * A separate detector for each container, while reflowDetector is one shared instance.
	 */
	private final MotionEventDispatcher readingMotionDetector = new MotionEventDispatcher();
	private LayoutContainerListener layoutContainerListener;

	/**
	 * Area the page is fitted into; where its width or height is zero, computeScreenFitScale uses
	 * the view's own width or height instead.
	 */
	private Constants.Rect displayRect = new Constants.Rect();
	/**
	 * Changed in place and returned by getBounds, so a bound container's bounds are updated
	 * through this same object rather than a copy.
	 */
	private final Constants.Rect bounds = new Constants.Rect();
	/**
	 * This rect and parentBoundsInScreen are refilled on every call of their getters, so a caller
	 * that keeps the returned rect sees it change on the next call.
	 */
	private final Constants.Rect parentBounds = new Constants.Rect();
	private final Constants.Rect parentBoundsInScreen = new Constants.Rect();
	private Constants.Rect zoomRect;
	/**
	 * isInZoomArea lets a pinch drive it as low as 0.5; onGestureFinished then animates anything
	 * below 1 back to 1.
	 */
	private double scale = 1.0;
	private double screenFitScale = 1.0;
	/**
	 * Pixels reserved at the bottom of the view; the fit scale, centring and scroll limits all
	 * treat the view as this much shorter.
	 */
	private int bottomOffset;
	private int componentState = STATE_INITIAL;

	private Constants.Rect debugReadingMotion;
	private List<Constants.Rect> highlightRects;
	/**
	 * An alpha from 0 to 255 as taken by Color.argb; 0 turns the dimming mask off.
	 */
	private int sceneAlphaHighlight;
	/**
	 * One Paint shared by both drawings; each sets its own color and style before drawing.
	 */
	private final Paint highlightPaint = new Paint();

	public LayoutContainer(Context context)
	{
		super(context);
		setWillNotDraw(false);
		setClipChildren(true);
		animationsManager = new PageAnimator(this);
		gestureHandler = new DefaultGestureHandler(this);
	}

	public void setLayoutContainerListener(LayoutContainerListener listener)
	{
		this.layoutContainerListener = listener;
	}

	public GestureListener getEventWellListener()
	{
		return gestureHandler;
	}

	public PageAnimator getAnimationsManager()
	{
		return animationsManager;
	}

	public ZoneTapDispatcher getReflowDetector()
	{
		return reflowDetector;
	}

	public MotionEventDispatcher getReadingMotionDetector()
	{
		return readingMotionDetector;
	}

	public Page getPageModel()
	{
		return pageModel;
	}

	public List<LayoutElement<? extends LayoutElementDescription>> getLayoutElements()
	{
		return layoutElements;
	}

	/**
	 * Elements of the page by the id of their description.
	 */
	public HashMap<String, LayoutElement<?>> getChildrenCollection()
	{
		// Built fresh on each call; elements without a description or id are left out, and when
		// two share an id the later one in list order wins.
		HashMap<String, LayoutElement<?>> children = new HashMap<String, LayoutElement<?>>();
		for (LayoutElement<? extends LayoutElementDescription> element : layoutElements)
		{
			if (element.getLayoutElementDescription() != null && element.getLayoutElementDescription().getID() != null)
			{
				children.put(element.getLayoutElementDescription().getID(), element);
			}
		}
		return children;
	}

	public int getComponentStateType()
	{
		return componentState;
	}

	//region Page binding and element life cycle

	public void bindPage(Page page)
	{
		// Rebinding releases the old elements first, which sets componentState to STATE_RELEASED;
		// binding null returns with that state and no elements.
		if (pageModel != null)
		{
			releaseElements();
		}
		pageModel = page;
		loaded = false;
		if (page == null)
		{
			return;
		}
		componentState = STATE_BOUND;

		// Background descriptions go first, so their views are added first and drawn beneath the
		// page's own elements.
		List<LayoutElementDescription> descriptions = new ArrayList<LayoutElementDescription>();
		if (page.getBackgroundElements() != null)
		{
			descriptions.addAll(page.getBackgroundElements());
		}
		if (page.getLayoutElements() != null)
		{
			descriptions.addAll(page.getLayoutElements());
		}
		for (LayoutElementDescription description : descriptions)
		{
			LayoutElement<? extends LayoutElementDescription> element = LayoutElementFactoryRegistry.createElement(description, getContext());
			// A null from the factory registry skips that description.
			if (element != null)
			{
				element.setLayoutContainerParent(this);
				layoutElements.add(element);
				addView(element);
			}
		}
		// Only a laid-out view with no display rect yet gives its size to the display rect; before
		// the first layout the size is zero and the fit scale falls back to 1.
		if (getWidth() > 0 && getHeight() > 0 && displayRect.isEmpty())
		{
			displayRect = new Constants.Rect(0.0, 0.0, getWidth(), getHeight());
		}
		// Forced, so scale, bounds and element layouts are computed for the new page even when its
		// fit scale equals the previous page's.
		refreshLayout(true);

		final List<LayoutElement<? extends LayoutElementDescription>> created = new ArrayList<LayoutElement<? extends LayoutElementDescription>>(layoutElements);
		if (layoutContainerListener != null)
		{
			layoutContainerListener.onFinishedLECreated(this, created);
		}
		// Listeners registered with DispatchListenersManager get the same copy of the list after
		// the direct listener.
		DispatchListenersManager.getInstance().perform(new DispatchEvent<OnFinishedLoadingElementsListener>(OnFinishedLoadingElementsListener.class)
		{
			@Override
			public void dispatch(OnFinishedLoadingElementsListener listener)
			{
				listener.onFinishedLECreated(LayoutContainer.this, created);
			}
		});

		// loadElements reports loading as soon as startLoading has returned for every element.
		loadElements();
	}

	private void loadElements()
	{
		for (LayoutElement<? extends LayoutElementDescription> element : layoutElements)
		{
			element.startLoading();
		}
		loaded = true;
		componentState = STATE_LOADED;

		final List<LayoutElement<? extends LayoutElementDescription>> loadedElements = new ArrayList<LayoutElement<? extends LayoutElementDescription>>(layoutElements);
		if (layoutContainerListener != null)
		{
			layoutContainerListener.onFinishedLELoading(this, loadedElements);
		}
		DispatchListenersManager.getInstance().perform(new DispatchEvent<OnFinishedLoadingElementsListener>(OnFinishedLoadingElementsListener.class)
		{
			@Override
			public void dispatch(OnFinishedLoadingElementsListener listener)
			{
				listener.onFinishedLELoading(LayoutContainer.this, loadedElements);
			}
		});
	}

	public void activate()
	{
		if (pageModel != null)
		{
			// The page is marked current in its status, then its elements are started before their
			// gesture listeners enter the event well.
			pageModel.getStatus().setCurrentPage(true);
		}
		resumeElements();
		attachElements();
	}

	/**
	 * Puts the gesture listeners of the elements at the front of the event well, so that a gesture
	 * is offered to the elements before the page and the pagers.
	 */
	public void attachElements()
	{
		EventWellLayout eventWell = EventWellLayout.getForContext(getContext());
		for (LayoutElement<? extends LayoutElementDescription> element : layoutElements)
		{
			// Removing first keeps a listener from being registered twice when attachElements runs
			// again.
			eventWell.removeEventReceiver(element.getEventWellListener());
			eventWell.addEventReceiver(element.getEventWellListener());
		}
	}

	public void deactivate(Direction direction)
	{
		if (pageModel != null)
		{
			pageModel.getStatus().setCurrentPage(false);
		}
		// Reading motion state is cleared and its listeners told before the element gesture
		// listeners leave the event well.
		resetReadingMotion();
		for (LayoutElement<? extends LayoutElementDescription> element : layoutElements)
		{
			EventWellLayout.getForContext(getContext()).removeEventReceiver(element.getEventWellListener());
		}
	}

	public void prepareAppear(Direction direction)
	{
		animationsManager.stopFling();
		setVisibility(View.VISIBLE);
	}

	public void prepareDisappear()
	{
		animationsManager.stopFling();
		animationsManager.stopBounceAnimation();
		animationsManager.stopZoomToRectAnimation();
	}

	public void prepareForTransition()
	{
		// Unlike prepareDisappear, this also stops the page animation but leaves a zoom-to-rect
		// animation running.
		animationsManager.stopFling();
		animationsManager.stopPageAnimation();
		animationsManager.stopBounceAnimation();
	}

	public void resumeElements()
	{
		for (LayoutElement<? extends LayoutElementDescription> element : layoutElements)
		{
			element.onStart();
		}
		// Elements are started even before loading; componentState moves to STATE_STARTED only
		// once loaded is set.
		if (loaded)
		{
			componentState = STATE_STARTED;
		}
	}

	public void pauseElements()
	{
		for (LayoutElement<? extends LayoutElementDescription> element : layoutElements)
		{
			element.pause();
		}
	}

	public void stopElements()
	{
		for (LayoutElement<? extends LayoutElementDescription> element : layoutElements)
		{
			element.onStop();
		}
		if (loaded)
		{
			componentState = STATE_STOPPED;
		}
	}

	public void clearElements()
	{
		// Each element is recycled, detached and removed from the event well; componentState is
		// left as it was, and releaseElements is what sets it.
		for (LayoutElement<? extends LayoutElementDescription> element : layoutElements)
		{
			element.recycle();
			removeView(element);
			EventWellLayout.getForContext(getContext()).removeEventReceiver(element.getEventWellListener());
		}
		layoutElements.clear();
		loaded = false;
	}

	public void releaseElements()
	{
		clearElements();
		pageModel = null;
		componentState = STATE_RELEASED;
	}

	//endregion

	//region Geometry

	public void setDisplayRect(Constants.Rect rect)
	{
		displayRect = new Constants.Rect(rect);
	}

	public Constants.Size getOriginalSize()
	{
		// A page without a size gives 0 by 0, which makes computeScreenFitScale return 1 and the
		// content size 0.
		return pageModel != null && pageModel.getSize() != null ? pageModel.getSize() : new Constants.Size(0, 0);
	}

	public Constants.PageDisplay getPageDisplayMode()
	{
		return pageModel != null ? pageModel.getReaderSettings().getPageDisplay() : Constants.PageDisplay.PageDisplayDefault;
	}

	/**
	 * Scale that shows the page in the display rect: the whole page for the fit modes, the width of
	 * the page for the fill mode.
	 */
	private double computeScreenFitScale()
	{
		Constants.Size size = getOriginalSize();
		double width = displayRect.size.width > 0 ? displayRect.size.width : getWidth();
		double height = (displayRect.size.height > 0 ? displayRect.size.height : getHeight()) - bottomOffset;
		// Any zero or negative size falls back to 1 instead of dividing by zero.
		if (size.width <= 0 || size.height <= 0 || width <= 0 || height <= 0)
		{
			return 1.0;
		}
		// Example: a 1000 by 1400 page in a 1080 by 1920 display with no bottom offset gives 1.08
		// and about 1.371; the fit modes take 1.08 so the whole page shows, fill takes 1.371 so
		// the page covers the display and overflows it in width.
		double fitWidth = width / size.width;
		double fitHeight = height / size.height;
		if (getPageDisplayMode() == Constants.PageDisplay.PageDisplayFill)
		{
			return Math.max(fitWidth, fitHeight);
		}
		return Math.min(fitWidth, fitHeight);
	}

	public double getScreenFitScale()
	{
		return screenFitScale;
	}

	public double getScale()
	{
		return scale;
	}

	public double getZoomMax()
	{
		return pageModel != null ? pageModel.getReaderSettings().getZoomMax() : 1.0;
	}

	public boolean isZoomEnabled()
	{
		return pageModel != null && pageModel.getReaderSettings().canZoom();
	}

	public boolean isZooming()
	{
		// True only above the fit scale; a pinch below 1 does not count as zooming.
		return scale > 1.0;
	}

	public double clampScaleFactor(double factor)
	{
		// Example: at scale 2 with a zoom max of 3, a factor of 2 targets 4, is cut to 3 and
		// returns 1.5; a factor of 0.25 targets 0.5, is raised to 1 and returns 0.5. A zoom max
		// below 1 counts as 1.
		double target = scale * factor;
		double max = Math.max(getZoomMax(), 1.0);
		target = Math.max(1.0, Math.min(max, target));
		return target / scale;
	}

	public double getContentWidth()
	{
		// Example: a 1000-wide page at fit 1.08 and scale 2 is 2160 pixels wide.
		return getOriginalSize().width * screenFitScale * scale;
	}

	public double getContentHeight()
	{
		return getOriginalSize().height * screenFitScale * scale;
	}

	public Constants.Rect getBounds()
	{
		return bounds;
	}

	public Constants.Rect getParentBounds()
	{
		parentBounds.origin.x = 0;
		parentBounds.origin.y = 0;
		parentBounds.size.width = getWidth();
		parentBounds.size.height = getHeight();
		return parentBounds;
	}

	public Constants.Rect getBoundsWithoutPadding()
	{
		// The part of the bounds inside the view: bounds at x -200 and 2160 wide in a 1080 view
		// give x 0 and width 1080, while bounds at x 100 and 880 wide keep both values.
		Constants.Rect rect = new Constants.Rect(bounds);
		rect.origin.x = Math.max(0.0, bounds.origin.x);
		rect.origin.y = Math.max(0.0, bounds.origin.y);
		rect.size.width = Math.min(bounds.origin.x + bounds.size.width, getWidth()) - rect.origin.x;
		rect.size.height = Math.min(bounds.origin.y + bounds.size.height, getHeight()) - rect.origin.y;
		return rect;
	}

	/**
	 * Bounds of this view in screen coordinates.
	 */
	public Constants.Rect getParentBoundsInScreenUpdate()
	{
		int[] location = new int[2];
		getLocationOnScreen(location);
		parentBoundsInScreen.origin.x = location[0];
		parentBoundsInScreen.origin.y = location[1];
		parentBoundsInScreen.size.width = getWidth();
		parentBoundsInScreen.size.height = getHeight();
		return parentBoundsInScreen;
	}

	/**
	 * The page at 100% zoom, at the current scale: the origin is the margin between the edge of
	 * the view and the page, the size the size of the page.
	 */
	public Constants.Rect getScrollLimit()
	{
		// Example: a 1080 by 1920 view with reference bounds 1080 by 1512 and no bottom offset
		// gives margins 0 and 204, which at scale 2 become 0 and 408; the size is the current
		// bounds size, already scaled.
		double marginX = Math.max(0.0, getWidth() - referenceBounds.size.width) / 2.0;
		double marginY = Math.max(0.0, getHeight() - bottomOffset - referenceBounds.size.height) / 2.0;
		return new Constants.Rect(marginX * scale, marginY * scale, bounds.size.width, bounds.size.height);
	}

	/**
	 * Margin around the page inside its bounds, at 100% zoom: none, the bounds are the page's own.
	 */
	public double getPageHorizontalPadding()
	{
		return 0.0;
	}

	public double getPageVerticalPadding()
	{
		return 0.0;
	}

	public double getHorizontalPaddingAdjustment(double scale)
	{
		return 0.0;
	}

	public void setBottomOffset(int offset)
	{
		// A forced relayout follows, because the fit scale and the centring both depend on the
		// offset.
		bottomOffset = offset;
		refreshLayout(true);
	}

	public int getBottomOffset()
	{
		return bottomOffset;
	}

	public void refreshLayout(boolean force)
	{
		double newFitScale = computeScreenFitScale();
		// Without force nothing happens unless the fit scale moved, so repeated pager layout
		// passes at the same size change nothing.
		if (!force && newFitScale == screenFitScale)
		{
			return;
		}
		screenFitScale = newFitScale;
		// The zoom scale is kept; only the fit part changes, so a zoomed page stays zoomed after
		// the view is resized.
		bounds.size.width = getContentWidth();
		bounds.size.height = getContentHeight();
		referenceBounds = new Constants.Rect(0, 0, getOriginalSize().width * screenFitScale, getOriginalSize().height * screenFitScale);
		for (LayoutElement<? extends LayoutElementDescription> element : layoutElements)
		{
			// Elements are laid out before the bounds are clamped and applied, so they already
			// have their new size when scrolled.
			element.updateLayout();
		}
		clampBounds();
		onBoundsChanged();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// A zero size, as before the view is measured, is ignored and the previous layout kept.
		if (w > 0 && h > 0)
		{
			refreshLayout(true);
		}
	}

	public void onPagerLayout(Pager pager, int index, int left, int top, int right, int bottom, int width, int height)
	{
		// Only the page's size in the pager becomes the display rect, its position is not used,
		// and a relayout runs only if that size changes the fit scale.
		if (right - left > 0 && bottom - top > 0)
		{
			setDisplayRect(new Constants.Rect(0, 0, right - left, bottom - top));
			refreshLayout(false);
		}
	}

	/**
	 * Centres the page along an axis where it is smaller than the view, and keeps it inside the
	 * view along the others.
	 */
	private void clampBounds()
	{
		// Example: an 880-wide page in a 1080 view is centred at x 100; a 2160-wide page may sit
		// anywhere from x -1080 to 0, so an origin of 50 becomes 0 and -1500 becomes -1080.
		if (bounds.size.width <= getWidth())
		{
			bounds.origin.x = (getWidth() - bounds.size.width) / 2.0;
		}
		else
		{
			bounds.origin.x = Math.max(getWidth() - bounds.size.width, Math.min(0.0, bounds.origin.x));
		}
		// The same rule applies vertically to the height above bottomOffset, so the page centres
		// in, and scrolls within, the part of the view not reserved at the bottom.
		if (bounds.size.height <= getHeight() - bottomOffset)
		{
			bounds.origin.y = (getHeight() - bottomOffset - bounds.size.height) / 2.0;
		}
		else
		{
			bounds.origin.y = Math.max(getHeight() - bottomOffset - bounds.size.height, Math.min(0.0, bounds.origin.y));
		}
	}

	/**
	 * Moves the elements to the origin of the bounds.
	 */
	public void onBoundsChanged()
	{
		// The view scroll is the negated origin, rounded to whole pixels: an origin of -300
		// scrolls to 300, so the page's left edge sits 300 pixels past the left side of the view.
		scrollTo((int) Math.round(-bounds.origin.x), (int) Math.round(-bounds.origin.y));
		invalidate();
		// the PDF pages render the tiles of the part of the page now shown
		for (LayoutElement<? extends LayoutElementDescription> element : layoutElements)
		{
			if (element instanceof AbsLEPDF)
			{
				((AbsLEPDF<?>) element).onRectChanged(null, bounds);
			}
		}
		// The bound container takes this origin and then updates itself; the equality check stops
		// two containers bound to each other from calling each other without end.
		if (boundLayoutContainer != null && boundLayoutContainer != this)
		{
			Constants.Rect bound = boundLayoutContainer.getBounds();
			if (bound.origin.x != bounds.origin.x || bound.origin.y != bounds.origin.y)
			{
				bound.origin.x = bounds.origin.x;
				bound.origin.y = bounds.origin.y;
				boundLayoutContainer.onBoundsChanged();
			}
		}
	}

	/**
	 * Brings the page back inside its scroll limits.
	 */
	public void refreshState()
	{
		// Skipped while a zoom-back runs or idle is false; endInteraction and finishZoomBack call
		// it again once those end.
		if (zoomBackAnimation == null && idle)
		{
			clampBounds();
			onBoundsChanged();
		}
	}

	public void refreshAfterAnimation()
	{
		// Clamps and applies even when not idle, unlike refreshState, which it then also calls.
		clampBounds();
		onBoundsChanged();
		refreshState();
	}

	//endregion

	//region Zoom

	public void setScale(float newScale)
	{
		// The focus is the view centre, so the middle of what is visible stays in place.
		setScale(newScale, getWidth() / 2f, getHeight() / 2f);
	}

	/**
	 * Sets the scale keeping the point of the view at (focusX, focusY) in place.
	 */
	public void setScale(float newScale, float focusX, float focusY)
	{
		// No clamp is applied, so the page may end up partly outside the view until a later clamp
		// runs.
		double factor = newScale / scale;
		applyScale(factor, focusX, focusY, true, false);
	}

	/**
	 * Sets the scale keeping the origin of the bounds where an animation put it, inside the view.
	 */
	public void setScaleFromOrigin(float newScale)
	{
		// The scale is set directly with no check against the zoom limits, and element layouts are
		// always refreshed.
		scale = newScale;
		bounds.size.width = getContentWidth();
		bounds.size.height = getContentHeight();
		for (LayoutElement<? extends LayoutElementDescription> element : layoutElements)
		{
			element.updateLayout();
		}
		clampBounds();
		onBoundsChanged();
	}

	public void scaleBy(float factor, double focusX, double focusY, boolean refresh)
	{
		applyScale(factor, focusX, focusY, refresh, false);
	}

	/**
	 * Multiplies the scale by factor around the focus point; with clamp, the page is then kept
	 * inside the view.
	 */
	public void applyScale(double factor, double focusX, double focusY, boolean refresh, boolean clamp)
	{
		// A zero or negative factor is ignored, which also keeps the scale from reaching zero, a
		// value other methods divide by.
		if (factor <= 0)
		{
			return;
		}
		double oldScale = scale;
		scale = scale * factor;
		double ratio = scale / oldScale;
		// Keeps the focus point fixed: with the origin at -100, a focus at 500 and the scale
		// doubling, the focus lies 600 pixels into the page, which becomes 1200, so the new origin
		// is 500 - 1200 = -700.
		bounds.origin.x = focusX - (focusX - bounds.origin.x) * ratio;
		bounds.origin.y = focusY - (focusY - bounds.origin.y) * ratio;
		bounds.size.width = getContentWidth();
		bounds.size.height = getContentHeight();
		// Without refresh the elements keep their previous layout; only the bounds and the scroll
		// change.
		if (refresh)
		{
			for (LayoutElement<? extends LayoutElementDescription> element : layoutElements)
			{
				element.updateLayout();
			}
		}
		if (clamp)
		{
			clampBounds();
		}
		onBoundsChanged();
	}

	public void resetZoom()
	{
		animationsManager.stopZoomToRectAnimation();
		scale = 1.0;
		zoomRect = null;
		// The forced relayout recomputes the bounds size at scale 1 and clamps the kept origin, so
		// a page that fits the view ends up centred.
		refreshLayout(true);
	}

	public void resetScroll()
	{
		// Origin 0, then clamp: a page larger than the view shows its top-left corner, a smaller
		// one is centred.
		bounds.origin.x = 0;
		bounds.origin.y = 0;
		clampBounds();
		onBoundsChanged();
	}

	public void setZoomRect(Constants.Rect rect)
	{
		zoomRect = rect;
	}

	/**
	 * Rect (in fractions of the page) at the given scale, in the coordinates of the bounds.
	 */
	public Constants.Rect computeZoomRect(Constants.Rect rect, double atScale)
	{
		Constants.Size size = getOriginalSize();
		// Example: a rect starting at 0.5 and half as wide on a 1000-wide page, at fit 1.08 and
		// scale 1, gives x 540 and width 540.
		double factor = screenFitScale * atScale;
		return new Constants.Rect(rect.origin.x * size.width * factor, rect.origin.y * size.height * factor, rect.size.width * size.width * factor, rect.size.height * size.height * factor);
	}

	public void prepareZoomToPage()
	{
		animationsManager.stopFling();
		animationsManager.stopBounceAnimation();
	}

	public void prepareZoomAnimation()
	{
		// idle stays false so refreshState leaves the bounds alone while the zoom runs;
		// onAnimationFinished or endInteraction set it back.
		idle = false;
		animationsManager.stopFling();
	}

	public void onZoomAnimationStart(double fromX, double fromY, double toX, double toY, double fromScale, double toScale)
	{
		EventWellLayout.getForContext(getContext()).eventsEnabled = true;
	}

	private void finishZoomBack()
	{
		// Clearing the reference first is what lets refreshState act; it still also needs idle to
		// be true.
		zoomBackAnimation = null;
		clampBounds();
		onBoundsChanged();
		refreshState();
	}

	/**
	 * Scale gesture from the event well: scales by factor around the focus point (in screen
	 * coordinates). Returns true when the gesture is taken.
	 */
	public boolean isInZoomArea(float factor, float focusX, float focusY, boolean clamp)
	{
		if (!isZoomEnabled())
		{
			return false;
		}
		Constants.Rect screen = getParentBoundsInScreenUpdate();
		// Subtracting the view's position on screen turns the focus into view coordinates, the
		// frame applyScale works in.
		double x = focusX - screen.origin.x;
		double y = focusY - screen.origin.y;
		// focus of the last pinch, around which the zoom springs back to its maximum
		previousWidth = x;
		previousHeight = y;
		// the pinch may go below the fit scale; the end of the gesture brings it back
		double newScale = scale * factor;
		// Example: at scale 0.6 a factor of 0.5 would reach 0.3, so the factor becomes 0.5 / 0.6,
		// about 0.833, and the scale stops at 0.5.
		if (newScale < 0.5)
		{
			factor = (float) (0.5 / scale);
		}
		// No clamp here, so the page can leave the view during the pinch.
		applyScale(factor, x, y, true, false);
		return true;
	}

	//endregion

	//region Scroll

	/**
	 * Horizontal scroll gesture by distance (pixels, positive to the right); returns true when the
	 * page moved, false when it is at its limit and the pager may take the drag.
	 */
	public boolean isInLockZone(float distance)
	{
		return scrollBoundsBy(distance, 0f);
	}

	/**
	 * Vertical scroll gesture by distance; returns true when the page moved.
	 */
	public boolean isInTopZone(float distance)
	{
		return scrollBoundsBy(0f, distance);
	}

	private boolean scrollBoundsBy(float dx, float dy)
	{
		// The distance is subtracted from the origin and the result clamped; the move counts only
		// if the origin changed by more than half a pixel. Example: a wide page at origin 0 given
		// -40 moves to 40, which clamps back to 0, so false is returned.
		double oldX = bounds.origin.x;
		double oldY = bounds.origin.y;
		bounds.origin.x -= dx;
		bounds.origin.y -= dy;
		clampBounds();
		onBoundsChanged();
		return Math.abs(bounds.origin.x - oldX) > 0.5 || Math.abs(bounds.origin.y - oldY) > 0.5;
	}

	public boolean canScrollInDirection(SwipeDirection direction)
	{
		if (direction == null)
		{
			return false;
		}
		// Left asks whether the origin is above its lowest allowed value, Right whether it is
		// below 0, both with half a pixel of slack. Example: a 2160-wide page in a 1080 view at x
		// -1080 cannot go Left but can go Right; a page narrower than the view can go neither way.
		switch (direction)
		{
			case Left:
				return Math.min(0.0, bounds.origin.x) > Math.min(0.0, getWidth() - bounds.size.width) + 0.5;
			case Right:
				return bounds.origin.x < -0.5;
			case Top:
				// Top and Bottom apply the same test vertically, against the height above
				// bottomOffset.
				return Math.min(0.0, bounds.origin.y) > Math.min(0.0, getHeight() - bottomOffset - bounds.size.height) + 0.5;
			case Bottom:
				return bounds.origin.y < -0.5;
			default:
				return false;
		}
	}

	public void finishScroll(SwipeDirection direction)
	{
		clampBounds();
		onBoundsChanged();
	}

	public boolean isPagingEnabled()
	{
		// Paging between the pages of a spread is offered only at scale 1 or below, on a Spread,
		// with snapping on.
		return !isZooming() && pageModel instanceof Spread && isPageByPage();
	}

	/**
	 * A spread is read page by page when snapping is on.
	 */
	public boolean isPageByPage()
	{
		return pageModel != null && pageModel.getReaderSettings().isSnapActivated();
	}

	public void beginInteraction()
	{
		idle = false;
	}

	public void endInteraction()
	{
		idle = true;
		// Clamps once the interaction ends, so a page left outside the view by a pinch or drag is
		// brought back.
		refreshState();
	}

	public void onAnimationStarted()
	{
		idle = false;
	}

	public void onAnimationFinished()
	{
		// Only sets idle; unlike endInteraction it does not call refreshState.
		idle = true;
	}

	public void onGestureFinished(GestureType type)
	{
		// After a pinch leaves the page below the fit scale, it is animated back to 1 from the
		// current origin, unless a zoom-back is already running.
		if (type == GestureType.Scale && zoomBackAnimation == null && scale < 1.0)
		{
			animationsManager.animateScrollAndZoom(bounds.origin.x, bounds.origin.y, 1.0, false);
		}
	}

	public void notifyGesture(GestureType type)
	{
		refreshState();
	}

	/**
	 * Tells the {@link GestureCatchListener}s that this container took a gesture.
	 */
	public void notifyCatchBeginGesture(final GestureType type, final SwipeDirection direction, final Constants.Point point)
	{
		// The bounds are settled before any listener hears of the gesture.
		refreshState();
		// a long press or double tap on a reading zone goes to the reading motion detector (a tap
		// goes to the guided reading itself)
		ReadingMotion motion = type == GestureType.LongPress || type == GestureType.DoubleTap ? getReadingMotionAt(point) : null;
		if (motion != null)
		{
			// pageModel is non-null here, since getReadingMotionAt returns null without a page;
			// the motion is sent with its index and the number of motions on the page.
			readingMotionDetector.dispatchEvent(this, point, pageModel.getReadingMotions().indexOf(motion), pageModel.getReadingMotions().size(), motion, false);
		}
		DispatchListenersManager.getInstance().perform(new DispatchEvent<GestureCatchListener>(GestureCatchListener.class)
		{
			@Override
			public void dispatch(GestureCatchListener listener)
			{
				listener.onCatchBeginGesture(LayoutContainer.this, type, direction, point);
			}
		});
	}

	public void notifyCatchEndGesture(final GestureType type, final SwipeDirection direction)
	{
		refreshState();
		DispatchListenersManager.getInstance().perform(new DispatchEvent<GestureCatchListener>(GestureCatchListener.class)
		{
			@Override
			public void dispatch(GestureCatchListener listener)
			{
				listener.onCatchEndGesture(LayoutContainer.this, type, direction);
			}
		});
	}

	//endregion

	//region Pages of a spread

	public int getCurrentPageIndexInSpread()
	{
		if (!(pageModel instanceof Spread) || ((Spread) pageModel).getPages().isEmpty())
		{
			return 0;
		}
		Spread spread = (Spread) pageModel;
		double factor = screenFitScale * scale;
		// The view centre is turned into unscaled page units, with a zero factor replaced by 1;
		// the last page starting at or before it is current. Example: fit 1.08, scale 1, origin 0
		// and a 1080 view give 500, which with pages starting at 0 and 450 picks page 1.
		double center = (getWidth() / 2.0 - bounds.origin.x) / (factor > 0 ? factor : 1.0);
		for (int i = spread.getPages().size() - 1; i >= 0; i--)
		{
			if (center >= spread.getXPositionForPage(i))
			{
				return i;
			}
		}
		return 0;
	}

	/**
	 * Rect of a page of the spread in fractions of the spread.
	 */
	public Constants.Rect getPageRect(int index)
	{
		// Example: a 2000 by 1400 spread whose second page starts at 1000 and is 1000 by 1400
		// gives x 0.5, width 0.5 and height 1; out-of-range indexes and non-spreads give the whole
		// page.
		if (pageModel instanceof Spread && index >= 0 && index < ((Spread) pageModel).getPages().size())
		{
			Spread spread = (Spread) pageModel;
			Constants.Size size = spread.getPages().get(index).getSize();
			Constants.Size spreadSize = getOriginalSize();
			return new Constants.Rect(spread.getXPositionForPage(index) / spreadSize.width, 0, size.width / spreadSize.width, size.height / spreadSize.height);
		}
		return new Constants.Rect(0, 0, 1, 1);
	}

	public Constants.Rect getRelativeCurrentPageBoundsInSpread()
	{
		return getPageRect(getCurrentPageIndexInSpread());
	}

	public void goToPageInSpread(int index, AnimationMultiple.AnimationMultipleListener listener, boolean animated)
	{
		scrollToPage(index, listener, animated);
	}

	public void scrollToPage(int index, AnimationMultiple.AnimationMultipleListener listener, boolean animated)
	{
		// Only the horizontal origin moves: a page as wide as the view or wider goes to the left
		// edge, a narrower one is centred. Example: a page at x 1080 in a 1080 view gives -1080
		// when it is 1080 wide, and -(1080 - 100) = -980 when it is 880 wide.
		Constants.Rect pageRect = computeZoomRect(getPageRect(index), scale);
		double x = -(pageRect.origin.x - Math.max(0.0, (getWidth() - pageRect.size.width) / 2.0));
		if (animated)
		{
			animationsManager.setExternalListener(listener);
			// The animated path keeps the current scale and vertical origin, and the listener is
			// handed to the animator instead of being called here.
			animationsManager.animateScrollAndZoom(x, bounds.origin.y, scale, false);
		}
		else
		{
			bounds.origin.x = x;
			clampBounds();
			onBoundsChanged();
			if (listener != null)
			{
				// Without animation the listener still gets its end callback at once, so callers
				// can treat both paths alike.
				listener.onAnimationMultipleEnded(this);
			}
		}
	}

	public void goToMarker(LEMarker marker)
	{
		// The same centring rule as scrollToPage, applied on both axes to the marker's bounds,
		// with no animation.
		Constants.Rect markerBounds = marker.getBounds();
		bounds.origin.x = -(markerBounds.origin.x - Math.max(0.0, (getWidth() - markerBounds.size.width) / 2.0));
		bounds.origin.y = -(markerBounds.origin.y - Math.max(0.0, (getHeight() - markerBounds.size.height) / 2.0));
		clampBounds();
		onBoundsChanged();
	}

	//endregion

	//region Reading motions

	/**
	 * Reading motion whose zones (fractions of the page) hold the point (in screen coordinates),
	 * or null.
	 */
	public ReadingMotion getReadingMotionAt(Constants.Point point)
	{
		if (pageModel == null || pageModel.getReadingMotions() == null)
		{
			return null;
		}
		Constants.Rect screen = getParentBoundsInScreenUpdate();
		if (bounds.size.width <= 0 || bounds.size.height <= 0)
		{
			return null;
		}
		// The screen point becomes a fraction of the page: with the view at screen x 0, origin
		// -200 and a 2160-wide page, a tap at x 340 gives (340 + 200) / 2160 = 0.25.
		Constants.Point pagePoint = new Constants.Point((point.x - screen.origin.x - bounds.origin.x) / bounds.size.width, (point.y - screen.origin.y - bounds.origin.y) / bounds.size.height);
		// Motions are tried in list order and the first with a zone containing the point is
		// returned, even if a later one also matches.
		for (ReadingMotion motion : pageModel.getReadingMotions())
		{
			if (motion.getReadingZones() == null)
			{
				continue;
			}
			for (ReadingZone zone : motion.getReadingZones())
			{
				if (zone.getZone() != null && zone.getZone().contains(pagePoint))
				{
					return motion;
				}
			}
		}
		return null;
	}

	public void resetReadingMotion()
	{
		debugReadingMotion = null;
		// Every motion listener of this container's detector is told to reset, then the view is
		// redrawn so the debug outline disappears.
		for (com.ralvavan.dp.reader.motion.MotionListener listener : readingMotionDetector.listeners)
		{
			listener.onMotionReset();
		}
		invalidate();
	}

	public void setDebugReadingMotion(Constants.Rect zone)
	{
		debugReadingMotion = zone;
		invalidate();
	}

	public void onGuidedNavBarClosed()
	{
		resetReadingMotion();
		// Giving the bottom space back forces a relayout, so the fit scale is recomputed for the
		// full height.
		setBottomOffset(0);
	}

	public void onGuidedNavigationCleared()
	{
		resetReadingMotion();
		setBottomOffset(0);
		highlightRects = null;
		invalidate();
	}

	/**
	 * Rects of a scene (relative to the page) to highlight; the rest of the page is dimmed with
	 * the alpha set by {@link #setSceneAlphaHighlight(int)}.
	 */
	public void setRelativeHighlightRects(List<Constants.Rect> rects)
	{
		highlightRects = rects;
		invalidate();
	}

	public void setSceneAlphaHighlight(int alpha)
	{
		sceneAlphaHighlight = alpha;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		// Runs after the children are drawn, so the mask and outline sit on top of the elements;
		// page fractions become pixels through page size times fit scale times zoom, and the
		// canvas already carries the view scroll.
		double factor = screenFitScale * scale;
		if (highlightRects != null && sceneAlphaHighlight > 0)
		{
			// Example: an alpha of 128 paints the dimmed area black at about half opacity.
			highlightPaint.setColor(Color.argb(sceneAlphaHighlight, 0, 0, 0));
			highlightPaint.setStyle(Paint.Style.FILL);
			// clipOutRect removes each highlighted rect from the clip, so the fill below covers
			// everything but the scene; restore then drops that clip for later drawing.
			canvas.save();
			for (Constants.Rect rect : highlightRects)
			{
				Constants.Size size = getOriginalSize();
				float left = (float) (rect.origin.x * size.width * factor);
				float top = (float) (rect.origin.y * size.height * factor);
				canvas.clipOutRect(left, top, left + (float) (rect.size.width * size.width * factor), top + (float) (rect.size.height * size.height * factor));
			}
			// The fill covers the page area from its top-left corner, not the whole view.
			canvas.drawRect(0, 0, (float) bounds.size.width, (float) bounds.size.height, highlightPaint);
			canvas.restore();
		}
		// Drawn independently of the mask, as a red outline of the zone given to
		// setDebugReadingMotion.
		if (debugReadingMotion != null)
		{
			highlightPaint.setColor(Color.RED);
			highlightPaint.setStyle(Paint.Style.STROKE);
			Constants.Size size = getOriginalSize();
			canvas.drawRect((float) (debugReadingMotion.origin.x * size.width * factor), (float) (debugReadingMotion.origin.y * size.height * factor),
					(float) ((debugReadingMotion.origin.x + debugReadingMotion.size.width) * size.width * factor),
					(float) ((debugReadingMotion.origin.y + debugReadingMotion.size.height) * size.height * factor), highlightPaint);
		}
	}

	//endregion
}
