package com.ralvavan.events;

/**
 * Listener without payload: performed receives only the object that raised the event.
 */
public abstract class SimpleEvent implements java.util.EventListener {

	/**
	 * Only the sender is passed, and no value comes with it.
	 */
	public abstract void performed(Object sender);
}
