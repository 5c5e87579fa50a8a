package com.ralvavan.events;

import com.ralvavan.utils.EventListenerList;

/**
 * Helpers for lists of {@link WeakEvent}s stored in an {@link EventListenerList} under the
 * WeakEvent class.
 */
public class WeakEventUtils {

	public static <E> WeakEvent<E> create(E event)
	{
		return new WeakEvent<E>(event);
	}

	public static <E, A> void fireWeakEvent(Object sender, EventListenerList list, FireListener<E, A> listener)
	{
		// Same as the overload below with a null argument.
		fireWeakEvent(sender, list, listener, null);
	}

	/**
	 * Calls the fire listener for each target still alive; entries whose target has been
	 * garbage-collected are removed from the list.
	 */
	@SuppressWarnings("unchecked")
	public static <E, A> void fireWeakEvent(Object sender, EventListenerList list, FireListener<E, A> listener, A arg)
	{
		WeakEvent<?>[] events = list.getListeners(WeakEvent.class);
		for (WeakEvent<?> weakEvent : events)
		{
			Object ref = weakEvent.getRef();
			// A collected target is dropped from the list and its process call is skipped.
			if (ref == null)
				list.remove(WeakEvent.class, weakEvent);
			else
				listener.process(sender, (E) ref, arg);
		}
	}

	/**
	 * Removes the entries holding the given target, and those whose target is gone.
	 */
	public static <E> void removeWeakEvent(EventListenerList list, E event)
	{
		WeakEvent<?>[] events = list.getListeners(WeakEvent.class);
		for (WeakEvent<?> weakEvent : events)
		{
			Object ref = weakEvent.getRef();
			// Compared by identity, not equals. One call removes every entry of the same target.
			if (ref == null || ref == event)
				list.remove(WeakEvent.class, weakEvent);
		}
	}

	public static void clearWeakEvents(EventListenerList list)
	{
		// Removes every WeakEvent entry, alive or not. Other listener types in the list stay.
		WeakEvent<?>[] events = list.getListeners(WeakEvent.class);
		for (WeakEvent<?> weakEvent : events)
		{
			list.remove(WeakEvent.class, weakEvent);
		}
	}
}
