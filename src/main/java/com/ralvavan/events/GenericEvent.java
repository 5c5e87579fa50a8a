package com.ralvavan.events;

/**
 * Listener receiving one typed value wrapped in an {@link EventArgs}.
 */
public abstract class GenericEvent<T> implements java.util.EventListener {

	/**
	 * sender is the raising object, and arg wraps the single value.
	 */
	public abstract void performed(Object sender, EventArgs<T> arg);
}
