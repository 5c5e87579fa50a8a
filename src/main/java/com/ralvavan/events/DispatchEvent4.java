package com.ralvavan.events;

/**
 * Event sent by {@link DispatchListenersManager} with four parameters to every listener registered
 * under the class given to the constructor.
 */
public abstract class DispatchEvent4<T, Param1, Param2, Param3, Param4> {

	/**
	 * Key under which the listeners to call are registered. It is fixed at construction, as in the
	 * other DispatchEvent classes.
	 */
	private final Class<T> _clazz;

	public DispatchEvent4(Class<T> clazz)
	{
		_clazz = clazz;
	}

	public Class<T> getGenericClass()
	{
		return _clazz;
	}

	public abstract void dispatch(T listener, Param1 param1, Param2 param2, Param3 param3, Param4 param4);
}
