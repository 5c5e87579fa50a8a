package com.ralvavan.events;

/**
 * Knows how to call one kind of listener: process is given the sender, the listener found in the
 * list and the argument passed to the fire call.
 */
public interface FireListener<E, A> {

	/**
	 * arg is null when fired through the overload without an argument.
	 */
	void process(Object sender, E event, A arg);
}
