/*
 * Callback interface: onNotify receives the sender and a message of type M.
 */
package com.ralvavan.events;

/**
 * Listener of an {@link Event}.
 */
public interface EventListener<M> {

	void onNotify(Object sender, M message);
}
