/*
 * Wraps another pager gesture handler and adds scroll handling on top of it. Questions about the
 * container, navigation mode, point validity, hit zones and range go straight to the wrapped
 * handler. A gesture is offered to the wrapped handler first and falls back to the inherited base
 * logic only when that handler declines. Scroll moves go to the base class while this handler's
 * own horizontalScrolling or verticalScrolling flag is set, and to the wrapped handler otherwise.
 * With timed gestures on, markStartTime opens a window in which a fallback gesture arriving 700 to
 * 2000 ms later is rejected.
 */
package com.ralvavan.dp.reader.widget.pager.navigation;

import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.utils.SafeHandler;

public abstract class DelegatingGestureHandler extends PagerGestureHandler {
	/**
	 * Receives every delegated call; its layout is also handed to the base constructor, so both
	 * handlers work on the same PagerLayout.
	 */
	private PagerGestureHandler wrapped;

	/**
	 * Last direction the wrapped handler accepted; a change of direction closes any open timing
	 * window.
	 */
	protected SwipeDirection direction = SwipeDirection.None;
	protected Handler handler = SafeHandler.getInstance().createHandler();

	/**
	 * -1 means no timing window is open; handleGesture only checks timing while this is above 0.
	 */
	protected long startTime = -1;
	protected boolean timedGesturesEnabled;

	/**
	 * Only this overload turns timed gestures on, whatever byte is passed.
	 */
	public DelegatingGestureHandler(PagerGestureHandler wrapped, byte timed) {
		super(wrapped.getLayout());
		this.timedGesturesEnabled = true;
		this.wrapped = wrapped;
	}

	public DelegatingGestureHandler(PagerGestureHandler wrapped) {
		super(wrapped.getLayout());
		this.wrapped = wrapped;
	}

	@Override
	public final ViewGroup getContainer() {
		return wrapped.getContainer();
	}

	@Override
	public final AVEDocument.NavigationModeType getNavigationMode() {
		return wrapped.getNavigationMode();
	}

	@Override
	public final boolean isPointValid(Constants.Point point) {
		return wrapped.isPointValid(point);
	}

	@Override
	public boolean handleGesture(GestureType type, SwipeDirection direction,
			Constants.Point point) {
		boolean doit = wrapped.handleGesture(type, direction, point);

		// When the wrapped handler accepts a gesture in a new direction, the pending window is
		// dropped, so it cannot reject a later gesture.
		if (doit && this.direction != direction) {
			this.direction = direction;
			this.startTime = -1;
		}

		if (!doit) {
			doit = super.handleGesture(type, direction, point);
			// Example: markStartTime at 10000 ms, then a gesture at 10900 gives 900, which is
			// rejected and clears both flags; at 10500 it passes and the window stays open; at
			// 12500 it passes and the window closes.
			if (doit && timedGesturesEnabled && startTime > 0) {
				long duration = SystemClock.elapsedRealtime() - startTime;
				if (duration > 2000) {
					// Past 2000 ms: reset the start time
					startTime = -1;
				} else if (duration > 700) {
					// Between 700 and 2000 ms: reject the gesture and stop scrolling
					horizontalScrolling = false;
					verticalScrolling = false;
					startTime = -1;
					doit = false;
				}
			}
		}

		return doit;
	}

	@Override
	public boolean canHandleGesture(GestureType type, SwipeDirection direction) {
		// Ending a scroll this handler started runs the base logic (edge release, flags cleared);
		// any other end goes to the wrapped handler.
		if ((horizontalScrolling && type == GestureType.ScrollHorizontal)
				|| (verticalScrolling && type == GestureType.ScrollVertical)) {
			return super.canHandleGesture(type, direction);
		}

		return wrapped.canHandleGesture(type, direction);
	}

	@Override
	public final int hitTestZone(float x, float y, float width) {
		return wrapped.hitTestZone(x, y, width);
	}

	@Override
	public final int handleHorizontalScroll(MotionEvent event, float distance) {
		if (horizontalScrolling) {
			return super.handleHorizontalScroll(event, distance);
		}

		return wrapped.handleHorizontalScroll(event, distance);
	}

	@Override
	public final int handleVerticalScroll(MotionEvent event, float distance) {
		if (verticalScrolling) {
			return super.handleVerticalScroll(event, distance);
		}

		return wrapped.handleVerticalScroll(event, distance);
	}

	@Override
	public boolean isInRange(float x, float y) {
		return wrapped.isInRange(x, y);
	}

	/**
	 * Opens the timing window that handleGesture reads; subclasses call it after starting an
	 * animation.
	 */
	protected void markStartTime() {
		this.startTime = SystemClock.elapsedRealtime();
	}

	/**
	 * Integer-backed enumeration; values start at 1.
	 */
	public static final class Ordinal {
		public static final int FIRST;
		public static final int SECOND;
		public static final int THIRD;
		/**
		 * Holds the three constants in ascending order, 1 to 3.
		 */
		private static final int[] VALUES;

		static {
			FIRST = 1;
			SECOND = 2;
			THIRD = 3;
			VALUES = new int[]{FIRST, SECOND, THIRD};
		}

		protected Ordinal() {
		}
	}

}
