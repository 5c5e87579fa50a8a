/*
 * Keeps a lazily created list of listeners for one event and calls onNotify on each with the
 * sender and message; add allows duplicates.
 */
package com.ralvavan.events;

import android.annotation.SuppressLint;

import java.util.concurrent.CopyOnWriteArrayList;

public class Event<M> {
	private CopyOnWriteArrayList<EventListener<M>> listeners;

	@SuppressLint("NewApi")
	public void add(EventListener<M> listener) {		
		if (listeners == null) {
			listeners = new CopyOnWriteArrayList<EventListener<M>>();
		}
		listeners.add(listener);
	}
	
	public void dispatch(Object sender, M message) {
		// Reading the field once makes the null check and the loop use the same list.
		CopyOnWriteArrayList<EventListener<M>> listeners = this.listeners;
		if (listeners != null) {
			for (EventListener<M> listener : listeners) {
				listener.onNotify(sender, message);
			}
		}
	}
	
	public void remove(EventListener<?> listener){
		if (listeners != null) {
			listeners.remove(listener);
		}
	}
}
