package com.ralvavan.events;

/**
 * Listener receiving two typed values wrapped in an {@link EventArgs2}.
 */
public abstract class GenericEvent2<V1, V2> implements java.util.EventListener {

	/**
	 * sender is the raising object, and args wraps both values.
	 */
	public abstract void performed(Object sender, EventArgs2<V1, V2> args);
}
