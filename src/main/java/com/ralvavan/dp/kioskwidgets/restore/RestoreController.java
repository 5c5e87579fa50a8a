/*
 * Connects restore screens to RestoreManager inside the kiosk controller framework. Registering a
 * RestoreControllerListener also registers this controller as that listener's action target. When
 * the user triggers a restore, touches are locked and the restore runs without a confirmation
 * dialog. On completion touches are unlocked, the user library is requested through _kkController,
 * and each registered listener is told all transactions are finished.
 */
package com.ralvavan.dp.kioskwidgets.restore;

import android.app.Activity;
import android.content.Context;

import com.ralvavan.dp.kioskwidgets.kiosk.KioskController;
import com.ralvavan.dp.kioskwidgets.utils.TouchLocker;

import java.util.concurrent.CopyOnWriteArrayList;

public class RestoreController extends KioskController implements RestoreActionListener {
	
	/**
	 * Copy-on-write, so listeners may add or remove themselves while onRestoreFinished is
	 * iterating over them.
	 */
	protected CopyOnWriteArrayList<RestoreControllerListener> _restoreControllerListener;

	public RestoreController(Context context) {
		super(context);
		_restoreControllerListener = new CopyOnWriteArrayList<RestoreControllerListener>();
	}
	
	/**
	 * The back-registration runs on every call, even for a listener already held; the contains
	 * check only keeps this list free of duplicates.
	 */
	public void addRestoreControllerListener(RestoreControllerListener restoreControllerListener){
		restoreControllerListener.addRestoreActionListener(this);
		if (!_restoreControllerListener.contains(restoreControllerListener))
			_restoreControllerListener.add(restoreControllerListener);
	}
	
	public void removeRestoreControllerListener(RestoreControllerListener restoreControllerListener){
		restoreControllerListener.removeRestoreActionListener(this);
		if (_restoreControllerListener.contains(restoreControllerListener))
			_restoreControllerListener.remove(restoreControllerListener);
	}
	

	@Override
	public void onStart() {
		
	}

	@Override
	public void onStop() {
		
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onRestoreActionHappened() {
		TouchLocker.getInstance().lock();
		// The stored context is cast to Activity, so this controller must have been created with
		// an Activity or the cast throws.
		RestoreManager.getInstance(_context).startRestoreWithoutQuestion((Activity) _context, new RestoreManager.RestoreListener() {
			
			@Override
			public void onRestoreFinished() {
				TouchLocker.getInstance().unlock();
				_kkController.requestUserLibrary();
				for (RestoreControllerListener restoreControllerListener : _restoreControllerListener){
					restoreControllerListener.onAllTransactionsFinished();
				}
			}
			
		});
	}

	/**
	 * Layout offering the restore: it hands the user action to the controller and is told when
	 * every transaction is restored.
	 */
	public interface RestoreControllerListener {
		void addRestoreActionListener(RestoreActionListener listener);

		void removeRestoreActionListener(RestoreActionListener listener);

		void onAllTransactionsFinished();
	}
}
