/*
 * Holds an object weakly; getRef returns null once the garbage collector clears it.
 */
package com.ralvavan.events;

import java.lang.ref.WeakReference;

public class WeakEvent<T> implements java.util.EventListener {
	
	WeakReference<T> ref;
	
	public T getRef()
	{
		return ref.get();
	}
	
	public WeakEvent(T ref)
	{
		this.ref = new WeakReference<T>(ref);
	}
}
