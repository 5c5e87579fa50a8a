package com.ralvavan.dp.kioskwidgets.utils;

/**
 * The {@link TouchLocker} class is used to lock the user's ability to touch the screen.
 * 
 * Example: <code>
 * TouchLocker.getInstance().lock();
 * 	ViewGroup.LayoutParams param = myView.getLayoutParams();
 * 	param.height = param.height + 100;
 * 	myView.setLayoutParams(param);
 * TouchLocker.getInstance().unlock();
 * </code>
 */
public class TouchLocker {

	/**
	 * The {@link TouchLocker} instance.
	 */
	private static TouchLocker instance;

	/**
	 * True when the touches are locked.
	 */
	private boolean locked = false;

	/**
	 * The {@link TouchLockListener} attached to this locker.
	 */
	private TouchLockListener listener;

	/**
	 * Gets the {@link TouchLocker} instance.
	 * 
	 * @return the {@link TouchLocker} instance.
	 */
	public static TouchLocker getInstance() {
		// Lazy creation with no synchronization, so the same instance is shared only when this is
		// called from a single thread.
		if (instance == null) {
			instance = new TouchLocker();
		}
		return instance;
	}

	/**
	 * Disallows creation of the {@link TouchLocker} instance.
	 */
	private TouchLocker() {

	}

	/**
	 * Locks the UI to block all touch events.
	 * 
	 * {@link TouchLockListener#onTouchLockStateChanged(boolean)} will be called
	 * with a value of true if the locker was not locked yet.
	 * 
	 * @return true if the state has changed.
	 */
	public boolean lock() {
		// Not a counter: repeated lock calls collapse into one locked state, and one unlock
		// releases it.
		boolean stateChanged = false;
		// Lock
		if (!locked) {
			// The listener is told before the locked flag changes, so isLocked still returns false
			// during the callback.
			if (listener != null) {
				listener.onTouchLockStateChanged(true);
			}
			stateChanged = true;
		}

		// Handle state
		locked = true;

		return stateChanged;
	}

	/**
	 * Unlocks the UI to allow all touches.
	 * 
	 * {@link TouchLockListener#onTouchLockStateChanged(boolean)} will be called
	 * with a value of false if the locker was locked.
	 * 
	 * @return true if the state has changed.
	 */
	public boolean unlock() {
		boolean stateChanged = false;
		// Unlock if currently locked
		if (locked) {
			stateChanged = true;
			// The listener fires while locked is still true, and only on a real transition.
			if (listener != null) {
				listener.onTouchLockStateChanged(false);
			}
		}

		// Handle state
		locked = false;

		return stateChanged;
	}

	/**
	 * Checks if the touches are locked.
	 * 
	 * @return true if the touches are locked, false otherwise.
	 */
	public boolean isLocked() {
		return locked;
	}

	/**
	 * Resets the lock state to unlocked.
	 * 
	 * {@link TouchLockListener#onTouchLockStateChanged(boolean)} will be called
	 * with a value of false, only if the previous state was locked.
	 */
	public void resetLockCount() {

		// Fire listener
		if (locked && listener != null) {
			listener.onTouchLockStateChanged(false);
		}

		// Handle state
		locked = false;
	}

	/**
	 * Sets the {@link TouchLockListener} attached to this
	 * 
	 * @param listener
	 *            the {@link TouchLockListener} attached to this
	 */
	public void setListener(TouchLockListener listener) {
		// Only one listener is held, and setting a new one replaces the old one. Null is allowed
		// and turns notifications off.
		this.listener = listener;
	}

	/**
	 * @return the {@link TouchLockListener} attached to this
	 */
	public TouchLockListener getListener() {
		return listener;
	}

	/**
	 * The {@link TouchLockListener} is called by the {@link TouchLocker} when
	 * state is changed.
	 */
	public interface TouchLockListener {
		/**
		 * Called when the touch lock state is changed.
		 * 
		 * @param lock
		 *            true if the touches were locked, false otherwise.
		 */
		public void onTouchLockStateChanged(boolean lock);
	}
}
