package com.ralvavan.events;

/**
 * Event sent by {@link DispatchListenersManager} to every listener registered under the class
 * given to the constructor.
 */
public abstract class DispatchEvent<T> {

	/**
	 * Key under which the listeners to call are registered. It is fixed at construction.
	 */
	private final Class<T> _clazz;

	public DispatchEvent(Class<T> clazz)
	{
		_clazz = clazz;
	}

	public Class<T> getGenericClass()
	{
		return _clazz;
	}

	public abstract void dispatch(T listener);
}
