package com.ralvavan.utils;

import java.lang.reflect.Array;

/**
 * List of listeners stored by type, as pairs of (listener class, listener) in one array.
 * The array is replaced on each change, so firing can iterate a snapshot without locking.
 */
public class EventListenerList {

	/**
	 * One shared empty array, reused whenever the list becomes empty.
	 */
	private static final Object[] NULL_ARRAY = new Object[0];

	/**
	 * volatile lets readers see the latest array without locking. Only the synchronized add and
	 * remove replace it.
	 */
	private volatile Object[] _listenerList = NULL_ARRAY;

	/**
	 * Returns the listeners of the given type, in the order they were added.
	 */
	@SuppressWarnings("unchecked")
	public <T> T[] getListeners(Class<T> t)
	{
		// The array is read once so the count and the copy use the same snapshot, even if an add
		// happens meanwhile.
		Object[] list = _listenerList;
		int n = getListenerCount(list, t);
		T[] result = (T[]) Array.newInstance(t, n);
		int j = 0;
		for (int i = 0; i < list.length; i += 2)
		{
			// Types are matched by class identity, so listeners stored under a subtype or
			// supertype are not returned.
			if (list[i] == t)
				result[j++] = (T) list[i + 1];
		}
		return result;
	}

	public int getListenerCount()
	{
		// Each listener takes two slots, its class and itself.
		return _listenerList.length / 2;
	}

	public int getListenerCount(Class<?> t)
	{
		return getListenerCount(_listenerList, t);
	}

	private int getListenerCount(Object[] list, Class<?> t)
	{
		int count = 0;
		for (int i = 0; i < list.length; i += 2)
		{
			if (t == (Class<?>) list[i])
				count++;
		}
		return count;
	}

	public synchronized <T> void add(Class<T> t, T l)
	{
		// A null listener is ignored without error.
		if (l == null)
			return;
		// Checked here so that the cast in getListeners cannot fail.
		if (!t.isInstance(l))
			throw new IllegalArgumentException("Listener " + l + " is not of type " + t);
		int i = _listenerList.length;
		Object[] tmp = new Object[i + 2];
		System.arraycopy(_listenerList, 0, tmp, 0, i);
		tmp[i] = t;
		tmp[i + 1] = l;
		_listenerList = tmp;
	}

	/**
	 * Removes the last added occurrence of the listener under the given type.
	 */
	public synchronized <T> void remove(Class<T> t, T l)
	{
		if (l == null)
			return;
		int index = -1;
		// Searching from the end removes the last added match. Listeners are compared with equals,
		// not identity.
		for (int i = _listenerList.length - 2; i >= 0; i -= 2)
		{
			if ((_listenerList[i] == t) && (_listenerList[i + 1].equals(l)))
			{
				index = i;
				break;
			}
		}
		if (index != -1)
		{
			Object[] tmp = new Object[_listenerList.length - 2];
			System.arraycopy(_listenerList, 0, tmp, 0, index);
			// When the removed pair was the last one, nothing follows it to copy.
			if (index < tmp.length)
				System.arraycopy(_listenerList, index + 2, tmp, index, tmp.length - index);
			_listenerList = (tmp.length == 0) ? NULL_ARRAY : tmp;
		}
	}
}
