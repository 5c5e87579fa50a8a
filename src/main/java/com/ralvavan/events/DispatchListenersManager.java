/*
 * Keeps one shared registry that maps a listener type to the listener objects registered under it,
 * and dispatches events to them. Callers register with addListener and a Class key. Each perform
 * overload asks the event for its key class and calls the event's dispatch once per registered
 * listener, passing the extra arguments along. The registry lives in a lazily created singleton
 * that releaseInstance empties and replaces.
 */
package com.ralvavan.events;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DispatchListenersManager {

	/**
	 * Each list holds only listeners registered under its key type, which the unchecked casts rely
	 * on; lists stay in the map once created, even when emptied.
	 */
	private HashMap<Class<?>, CopyOnWriteArrayList<?>> _map = new HashMap<Class<?>, CopyOnWriteArrayList<?>>();
	
	private DispatchListenersManager()
	{
		
	}
	
	private static class DispatchListenersManagerHolder {
		
		private static DispatchListenersManager sInstance = new DispatchListenersManager();
	}
	
	public static DispatchListenersManager getInstance()
	{
		return DispatchListenersManagerHolder.sInstance;
	}
	
	@SuppressWarnings("unchecked")
	public <T> void perform(DispatchEvent<T> event)
	{
		// An event whose key class was never registered dispatches nothing. The loop walks a
		// CopyOnWriteArrayList snapshot, so listeners added or removed inside dispatch only affect
		// later calls.
		Class<T> key = event.getGenericClass();
		if (_map.containsKey(key))
		{
			CopyOnWriteArrayList<T> listeners = (CopyOnWriteArrayList<T>) _map.get(key);
			if (listeners != null && listeners.size() > 0)
			{
				for (T listener : listeners)
				{
					event.dispatch(listener);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	public <T, Param1> void perform(DispatchEvent1<T, Param1> event, Param1 param)
	{
		// Same lookup and loop as the single-event overload, with the parameter forwarded
		// unchanged to each listener.
		Class<T> key = event.getGenericClass();
		if (_map.containsKey(key))
		{
			CopyOnWriteArrayList<T> listeners = (CopyOnWriteArrayList<T>) _map.get(key);
			if (listeners != null && listeners.size() > 0)
			{
				for (T listener : listeners)
				{
					event.dispatch(listener, param);
				}
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public <T, Param1, Param2> void perform(DispatchEvent2<T, Param1, Param2> event, Param1 param1, Param2 param2)
	{
		Class<T> key = event.getGenericClass();
		if (_map.containsKey(key))
		{
			CopyOnWriteArrayList<T> listeners = (CopyOnWriteArrayList<T>) _map.get(key);
			if (listeners != null && listeners.size() > 0)
			{
				for (T listener : listeners)
				{
					event.dispatch(listener, param1, param2);
				}
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public <T, Param1, Param2, Param3> void perform(DispatchEvent3<T, Param1, Param2, Param3> event, Param1 param1, Param2 param2, Param3 param3)
	{
		Class<T> key = event.getGenericClass();
		if (_map.containsKey(key))
		{
			CopyOnWriteArrayList<T> listeners = (CopyOnWriteArrayList<T>) _map.get(key);
			if (listeners != null && listeners.size() > 0)
			{
				for (T listener : listeners)
				{
					event.dispatch(listener, param1, param2, param3);
				}
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public <T, Param1, Param2, Param3, Param4> void perform(DispatchEvent4<T, Param1, Param2, Param3, Param4> event, Param1 param1, Param2 param2, Param3 param3, Param4 param4)
	{
		Class<T> key = event.getGenericClass();
		if (_map.containsKey(key))
		{
			CopyOnWriteArrayList<T> listeners = (CopyOnWriteArrayList<T>) _map.get(key);
			if (listeners != null && listeners.size() > 0)
			{
				for (T listener : listeners)
				{
					event.dispatch(listener, param1, param2, param3, param4);
				}
			}
		}
	}
	
	/**
	 * Reads the first type argument of the event class's direct generic superclass, so a class
	 * extending SomeBase<Foo> yields Foo; returns null when that superclass has no type arguments.
	 */
	public <T> Class<?> getGenericClass(DispatchEvent<T> event)
	{
		Type type = event.getClass().getGenericSuperclass();
		if (type instanceof ParameterizedType)
		{
			ParameterizedType paramType = (ParameterizedType) type;
			return (Class<?>) paramType.getActualTypeArguments()[0];
		}
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public <T> void addListener(Class<T> clazzType, T clazzInstance)
	{
		// The list is created on the first registration of a type; an instance already present (by
		// equals) is not added again.
		if (!_map.containsKey(clazzType))
			_map.put(clazzType, new CopyOnWriteArrayList<T>());
		CopyOnWriteArrayList<T> listeners = (CopyOnWriteArrayList<T>) _map.get(clazzType);
		if (!listeners.contains(clazzInstance))
			listeners.add(clazzInstance);
	}
	
	@SuppressWarnings("unchecked")
	public <T> void removeListener(Class<?> clazzType, T clazzInstance)
	{
		if (_map.containsKey(clazzType))
		{
			CopyOnWriteArrayList<T> listeners = (CopyOnWriteArrayList<T>) _map.get(clazzType);
			listeners.remove(clazzInstance);
		}
	}
	
	/**
	 * Clears the current registry before replacing it, so code still holding the old instance sees
	 * no listeners.
	 */
	public static void releaseInstance()
	{
		if (DispatchListenersManagerHolder.sInstance != null)
		{
			DispatchListenersManagerHolder.sInstance._map.clear();
		}
		DispatchListenersManagerHolder.sInstance = new DispatchListenersManager();
	}
}
