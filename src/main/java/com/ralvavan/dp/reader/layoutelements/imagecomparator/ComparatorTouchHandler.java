/*
 * Routes gestures on the image comparator to one of two places. A press in the bottom selector
 * strip becomes a synthetic MotionEvent for the before or after gallery. Any other gesture becomes
 * a swipe, a cursor move, selector toggling or fullscreen on the element itself. handleGesture
 * records which gallery received a DOWN in beforeDown or afterDown. handleHorizontalScroll uses
 * those flags to forward MOVE events to the same gallery until a TouchUp, vertical scroll or scale
 * ends the press.
 */
package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.engine.GestureListener.GestureType;
import com.ralvavan.dp.reader.engine.GestureListener.SwipeDirection;
import com.ralvavan.dp.reader.layoutelements.LayoutElementTouchListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinnerNoInteraction;

/**
 * A touch handler that dispatches touch events to either part of the image comparator view.
 */
public final class ComparatorTouchHandler extends LayoutElementTouchListener<LEImageComparator> {

	/**
	 * Touch position converted by updateTouchPoint from screen coordinates to coordinates relative
	 * to a stored screen offset.
	 */
	private Constants.Point touchPoint = new Constants.Point();
	/**
	 * Scratch buffer for getLocationOnScreen. handleGesture fills it with the element's location
	 * and dispatchTouch fills it with a gallery's, so it holds whichever was written last.
	 */
	private int[] windowOffset = new int[2];
    private Rect displayFrame = new Rect();
    /**
     * Start time of the current synthetic press, reused for every later event so the gallery sees
     * a single gesture.
     */
    private long downTime = 0;
    private boolean beforeDown = false, afterDown = false;
	
	public ComparatorTouchHandler(LEImageComparator layoutElement) {
		super(layoutElement);
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public final boolean handleGesture(GestureType type, SwipeDirection direction, Constants.Point p) {
		boolean response = super.handleGesture(type, direction, p);

		// TouchUp is forwarded before the early return on a rejected gesture, so a gallery that
		// got a DOWN is still released.
		if (type == GestureType.TouchUp && beforeDown) {
			/* Convert remaining UP gesture to touch event on the before Gallery */
			dispatchTouch(layoutElement.getBeforeGallery(), MotionEvent.ACTION_UP, (float) p.x, (float) p.y);
			beforeDown = false;
		}
		if (type == GestureType.TouchUp && afterDown) {
			/* Convert remaining UP gesture to touch event on the after Gallery */
			dispatchTouch(layoutElement.getAfterGallery(), MotionEvent.ACTION_UP, (float) p.x, (float) p.y);
			afterDown = false;
		}
		
		if (!response) {
			return false;
		}
		
		layoutElement.getLocationOnScreen(windowOffset);
		updateTouchPoint(p.x, p.y);
		
		/* Input dispatching for the "before image" side */
		boolean beforeSelectHit = false;
		if (layoutElement.hasMultipleImages() && layoutElement.areSelectorsVisible()) {
			int left = -1;
			// The before box is the left half of a bottom strip as tall as the selectors
			// container, widened by one pixel on each side because the tests are strict. With
			// width 800, height 600 and a 100-pixel container, it accepts x 0..400 and y 500..600.
			int top = layoutElement.getHeight() - layoutElement.getSelectorsContainer().getHeight() - 1;
			int right = (layoutElement.getWidth() / 2) + 1;
			int bottom = layoutElement.getHeight() + 1;
			beforeSelectHit = touchPoint.x > left && touchPoint.y > top && touchPoint.x < right && touchPoint.y < bottom;
		}
		if (beforeSelectHit && layoutElement.areSelectorsVisible()) {
			// Only the first OnDown of a press opens a gallery press. Horizontal scrolls and
			// confirmed taps are swallowed because the gallery follows the finger through
			// handleHorizontalScroll.
			if (type == GestureType.OnDown && !beforeDown) {
				downTime = SystemClock.uptimeMillis();
				dispatchTouch(layoutElement.getBeforeGallery(), MotionEvent.ACTION_DOWN, (float) p.x, (float) p.y);
				beforeDown = true;
			} else if (type == GestureType.ScrollHorizontal || type == GestureType.SingleTapUpConfirmed) {
				/* Consumed without dispatching */
			} else if (type == GestureType.ScrollVertical || type == GestureType.Scale) {
				// A vertical scroll or scale cancels the gallery press and returns false, leaving
				// the gesture unconsumed.
				dispatchTouch(layoutElement.getBeforeGallery(), MotionEvent.ACTION_CANCEL, (float) p.x, (float) p.y);
				beforeDown = false;
				response = false;
			} else {
				response = false;
			}
			return response;
		}
	
		/* Input dispatching for the "after image" side */
		boolean afterSelectHit = false;
		if (layoutElement.hasMultipleImages() && layoutElement.areSelectorsVisible()) {
			// The after box starts one pixel left of the middle, so x = 400 in the example above
			// also fits here. The before side is tested first and wins.
			int left = (layoutElement.getWidth() / 2) - 1;
			int top = layoutElement.getHeight() - layoutElement.getSelectorsContainer().getHeight() - 1;
			int right = layoutElement.getWidth() + 1;
			int bottom = layoutElement.getHeight() + 1;
			afterSelectHit = touchPoint.x > left && touchPoint.y > top && touchPoint.x < right && touchPoint.y < bottom;
		}
		if (afterSelectHit && layoutElement.areSelectorsVisible()) {
			if (type == GestureType.OnDown && !afterDown) {
				downTime = SystemClock.uptimeMillis();
				dispatchTouch(layoutElement.getAfterGallery(), MotionEvent.ACTION_DOWN, (float) p.x, (float) p.y);
				afterDown = true;
			} else if (type == GestureType.ScrollHorizontal || type == GestureType.SingleTapUpConfirmed) {
				/* Consumed without dispatching */
			} else if (type == GestureType.ScrollVertical || type == GestureType.Scale) {
				dispatchTouch(layoutElement.getAfterGallery(), MotionEvent.ACTION_CANCEL, (float) p.x, (float) p.y);
				afterDown = false;
				response = false;
			} else {
				response = false;
			}
			return response;
		}

		if (layoutElement.hasMissingBitmaps()) {
			/* When at least one image is missing, discard the gesture touch input. */
			return false;
		}
		
		/* Other generic input */
		if (type == GestureType.ScrollHorizontal) {
			/* Discard the gesture touch event if the event hits on either edge of the screen, and the image comparator
			 * layout is wider than the display area */
            response = true;
			layoutElement.getWindowVisibleDisplayFrame(displayFrame);
            final int dispW = displayFrame.right - displayFrame.left;
            if (layoutElement.getWidth() > dispW) {
                // The edge zones are 15% of the visible display width, checked only when the
                // element is wider than the display. For a 1000-pixel display, a swipe at x 1..149
                // or 851..999 is rejected.
                final int leftEdge = (int) (0.15 * dispW);
                if (p.x > 0 && p.x < leftEdge) {
                    response = false;
                } else {
                    final int rightEdge = dispW - leftEdge;
                    if (p.x > rightEdge && p.x < dispW) {
                        response = false;
                    }
                }
            }
            if (response) {
                layoutElement.hideSelectorsSoon();
                layoutElement.fadeOutCaptions();
            }
		} else if (type == GestureType.SingleTapUpConfirmed) {
			boolean selectHit = false;
			if (layoutElement.hasMultipleImages()) {
				int left = 0;
				// A tap in the bottom quarter, for example y above 450 with a 600-pixel height,
				// opens the selectors. Any other tap moves the comparison cursor to the touch
				// point.
				int top = (int) (layoutElement.getHeight() * 0.75);
				int right = layoutElement.getWidth();
				int bottom = layoutElement.getHeight();
				selectHit = touchPoint.x > left && touchPoint.y > top && touchPoint.x < right && touchPoint.y < bottom;
			}
			if (selectHit) {
				layoutElement.showSelectors();
			} else {
				layoutElement.hideSelectorsSoon();
				layoutElement.fadeOutCaptions();
				layoutElement.setCursorFromPoint(touchPoint);
			}
		} else if (type == GestureType.DoubleTap){
            // A double tap is consumed only when the element can go fullscreen.
            if (layoutElement.isFullScreenable()){
                layoutElement.launchFullscreen();
            } else {
    			response = false;
    		}
		} else {
			response = false;
		}
		
		return response;
	}
	
    /**
     * {@inheritDoc}
     */
	@Override
	public final boolean onGestureDetected(GestureType gestureType, SwipeDirection swipeDirection) {
		// Always returns false, so nothing is consumed through this path.
		return false;
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public final int handleHorizontalScroll(MotionEvent event, float padding) {
        int pointerIndex = GestureListener.GestureState.NOT_HANDLED;
		// Multi-touch scrolls are left unhandled. A single-pointer move goes to the gallery
		// holding a press, or otherwise drags the comparison cursor.
		if (event.getPointerCount() == 1) {
			updateTouchPoint(event.getX(), event.getY());
		} else {
			return GestureListener.GestureState.NOT_HANDLED;
		}
		
		if (beforeDown) {
			boolean success = dispatchTouch(layoutElement.getBeforeGallery(), MotionEvent.ACTION_MOVE, event.getX(), event.getY());
			pointerIndex = success ? GestureListener.GestureState.HANDLED : GestureListener.GestureState.NOT_HANDLED;
		} else if (afterDown) {
			boolean success = dispatchTouch(layoutElement.getAfterGallery(), MotionEvent.ACTION_MOVE, event.getX(), event.getY());
			pointerIndex = success ? GestureListener.GestureState.HANDLED : GestureListener.GestureState.NOT_HANDLED;
		} else {
			layoutElement.setCursorFromPoint(touchPoint);
			pointerIndex = GestureListener.GestureState.HANDLED;
		}
		
		return pointerIndex;
	}

	private void updateTouchPoint(double x, double y) {
		// Subtracts the latest offset in windowOffset. Inside handleGesture that offset is the
		// element's screen location.
		touchPoint.x = (int) (x - windowOffset[0]);
		touchPoint.y = (int) (y - windowOffset[1]);
	}
	
	private boolean dispatchTouch(GalleryAbsSpinnerNoInteraction gallery,
									int action, float x, float y) {
		gallery.getLocationOnScreen(windowOffset);
		// Coordinates are shifted into the gallery's own space using its screen location. The
		// event is recycled right after dispatch, so it must not be kept.
		MotionEvent ev = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(),
				action, x - windowOffset[0], y - windowOffset[1], 0);
		boolean response = gallery.simulateTouchEvent(ev);
		ev.recycle();

		return response;
	}
}
