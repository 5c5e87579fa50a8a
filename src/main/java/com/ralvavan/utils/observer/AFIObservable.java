package com.ralvavan.utils.observer;

/**
 * Model telling its {@link AFIObserver}s of its changes.
 */
public interface AFIObservable {

	void addObserver(AFIObserver<?> observer);

	void removeObserver(AFIObserver<?> observer);

	/**
	 * Each registered observer is to receive this model through updateModel.
	 */
	void notifyObservers();
}
