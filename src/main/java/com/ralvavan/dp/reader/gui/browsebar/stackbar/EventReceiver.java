package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import com.ralvavan.dp.reader.model.Constants.Point;

/**
 * View that takes the gestures routed by the stack bar's EventWellLayout. handleEvent answers
 * whether the receiver takes the gesture; the scroll callbacks whether it takes the delta.
 */
public interface EventReceiver
{
	/**
	 * The gesture kinds an event well routes; a scroll kind is sent once with its start point and
	 * again, without one, when it ends.
	 */
	public enum EventType
	{
		TOUCH_DOWN, TOUCH_END, SINGLE_TAP_UP, SINGLE_TAP_CONFIRMED, DOUBLE_TAP, HORIZONTAL_SCROLL, VERTICAL_SCROLL, SCALE
	}

	/**
	 * Direction of a scroll: LEFT and RIGHT for horizontal scrolls, UP and DOWN for vertical ones.
	 */
	public static final class EventDirection
	{
		/**
		 * Plain int constants rather than an enum; NONE is 0, so an unset int field reads as no
		 * direction.
		 */
		public static final int NONE = 0, LEFT = 1, RIGHT = 2, UP = 3, DOWN = 4;

		private EventDirection()
		{
		}
	}

	/**
	 * The end of a gesture the receiver holds, with no point.
	 */
	public boolean handleEvent(EventType type);

	public boolean handleEvent(EventType type, Point point);

	public boolean onHorizontalScroll(float distance);

	public boolean onVerticalScroll(float distance);

	/**
	 * Both axes are passed; the receiver uses the one that fits it.
	 */
	public boolean onFling(float velocityX, float velocityY);
}
