package com.ralvavan.events;

/**
 * Event sent by {@link DispatchListenersManager} with one parameter to every listener registered
 * under the class given to the constructor.
 */
public abstract class DispatchEvent1<T, Param1> {

	/**
	 * Key under which the listeners to call are registered. It is fixed at construction.
	 */
	private final Class<T> _clazz;

	public DispatchEvent1(Class<T> clazz)
	{
		_clazz = clazz;
	}

	public Class<T> getGenericClass()
	{
		return _clazz;
	}

	public abstract void dispatch(T listener, Param1 param1);
}
