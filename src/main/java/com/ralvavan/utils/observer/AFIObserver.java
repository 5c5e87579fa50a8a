package com.ralvavan.utils.observer;

/**
 * Observer of an {@link AFIObservable}, given the observed model on each change.
 */
public interface AFIObserver<T> {

	/**
	 * Called on each change of the observed model, with that model.
	 */
	void updateModel(T model);
}
