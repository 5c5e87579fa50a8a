package com.ralvavan.binder;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * <p>This class is a simple wrapper for {@link Binder} which can be generic to fit with any implementation of Service.<br/></p>
 * 
 * <p>
 * <code>
 * ...
 * <br />
 * private LocalBinder<MyLocalService> _myBinder;
 * <br />
 * 
 * @Override <br />
 * public void onCreate() <br />
 * { <br />
 * 		super.onCreate();
 * <br />
 * <br />
 * 		_myBinder = new LocalBinder<MyLocalService>(this); <br />
 * } <br />
 * <br />
 * <br />
 * @Override <br />
 * public IBinder onBind(Intent arg0) <br />
 * { <br />
 * 		return _myBinder; <br />
 * } <br />
 * </code>
 * </p>
 *
 * @param <S> the type of the bound service.
 */
public final class LocalBinder<S> extends Binder {
	
	/**
	 * Weak so a binder held by a client does not keep the service from being collected.
	 */
	private WeakReference<S> _serviceRef;
	
	/**
	 * Fixed label; no member shown reads or changes it.
	 */
	private String _label = "LocalBinder";
	
	/**
	 * Constructor
	 * 
	 * @param service The service to bind, kept through a {@link WeakReference}.
	 */
	public LocalBinder(final S service) {
		// The service is not strongly held here; a dereference may later return null.
		_serviceRef = new WeakReference<S>(service);
	}
	
	/**
	 * Gives the bound service.
	 * 
	 * @return The bound service, or null if it has been collected.
	 */
	public S getService() {
		return _serviceRef.get();
	}
}
