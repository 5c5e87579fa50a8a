package com.ralvavan.dp.kioskwidgets.initialize;

import android.content.Context;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitTitlesListener;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitInitializedListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskController;

import java.util.List;

/**
 * Default controller to synchronize {@link KioskKitController} and a view implementing {@link KioskKitInitializedListener}.
 */
public class KioskKitInitializedController extends KioskController
{
	
	/*
	 * Controller instance
	 */
	protected static KioskKitInitializedController _instance;

    /*
	 * Creates the instance of {@link KioskKitInitializedController}
	 */
	public static KioskKitInitializedController getInstance(Context context)
	{

		// A new instance is made when the old one has lost its context, which drops its listeners
		// and state.
		if (_instance == null || !_instance.hasContext() )
        {
			_instance = new KioskKitInitializedController(context);
		}
		return _instance;
	}

	/*
	 * {@link KioskKitInitializedListener} to synchronize with item. Should be implemented by item.
	 */
	protected KioskKitInitializedListener _kioskKitInitializedListener;

	/*
	 * Indicates if KioskKit is reached from KioskController.
	 * See {@link #kioskKitInitialized}, {@link #initKioskKitListeners} and {@link #initConnection}
	 */
	protected boolean _isInitialized;

	/*
	 * Indicates if issues / titles have been reached from KioskKitController.
	 * See {@link #initConnection}
	 */
	protected boolean _isReady;

	/*
	 * {@link KioskKitControllerListener} to listen {@link KioskKitController} default events
	 */
	protected KioskKitControllerListener _kioskKitControllerListener = null;

	/*
	 * {@link KioskKitTitlesListener} to listen {@link KioskKitController} titles events
	 */
	protected KioskKitTitlesListener _kioskKitTitlesListener = null;

	/**
	 * @see {@link KioskController#KioskController}
	 */
	protected KioskKitInitializedController(Context context)
	{
		super(context);
	}
	
	@Override
	public void onStart()
	{
		
	}
	
	/**
	 * Listeners are added before the check so updates that arrive during it are not missed.
	 */
	@Override
	public void onResume()
	{
		initKioskKitListeners();
		kioskKitInitialized();
	}
	
	@Override
	public void onPause()
	{
		// Listeners are removed on pause so no view callbacks arrive while the screen is hidden.
		removeKioskKitListeners();		
	}
	
	@Override
	public void onStop()
	{
		
	}
		
	/**
	 * Indicates when the {@link KioskKitController} is initialized, ready.
	 */
	public void kioskKitInitialized()
	{
		// Stays false until the isInitialized callback sets it in setInitialized.
		_isInitialized = false;

		// Condition to define if KioskKitController is ready
		if (KioskKitController.UPDATED_ONLY_TITLES)
		{
			if (_kkController.getTitles().size() != 0)
			{
				_isReady = true;
			}
			else
			{
				_isReady = false;
			}
		}
		else if (_kkController.getAllIssues().size() != 0)
		{
			_isReady = true;
		}
		else
		{
			_isReady = false;
		}

		// Define default KioskKitControllerListener and KioskKitTitlesListener
		initKioskKitListeners();

		// Check if KioskKitController is inited.
		_kkController.isInitialized(new OnKioskKitInitializedListener()
		{
			@Override
			public void onKioskKitInitialized(boolean result)
			{
				setInitialized(result);
			}
		});
	}

	/**
	 * Add {@link KioskKitController} listeners and define default events :
	 * <ul>
	 * <li>{@link #_kioskKitControllerListener}</li>
	 * <li>{@link #_kioskKitTitlesListener}</li>
	 * </ul>
	 */
	public void initKioskKitListeners()
	{
		// KioskKitControllerListener
		if (_kioskKitControllerListener == null)
		{
			_kioskKitControllerListener = new KioskKitControllerListener()
			{
				@Override
				public void onLoginCompleted(KioskKitController controller)
				{
					// UNUSED
				}

				@Override
				public void onLoginFailed(KioskKitController controller, ConnectionError error)
				{
					notifyError(error);
				}

				@Override
				public void canRemoveDataForIssue(List<Issue> canRemoveIssue)
				{
					// UNUSED
				}

				@Override
				public void onError(KioskKitController controller, ConnectionError error)
				{
					// A user cancel arrives as an error type but is not reported to the view.
					if (error.getType() != ConnectionError.ConnectionErrorType.UserCancelNoError)
						notifyError(error);
				}

				@Override
				public void onIssueContentUpdated(KioskKitController controller, Issue issue)
				{
					// UNUSED
				}

				@Override
				public void onIssueListUpdated(KioskKitController controller)
				{
					performUpdateSucceed();
				}
			};
		}
		_kkController.addKioskKitControllerListener(_kioskKitControllerListener);

		// KioskKitTitlesListener
		if (KioskKitController.UPDATED_ONLY_TITLES)
		{
			if (_kioskKitTitlesListener == null)
			{
				_kioskKitTitlesListener = new KioskKitTitlesListener()
				{
					@Override
					public void onTitlesUpdated(KioskKitController controller)
					{
						performUpdateSucceed();
					}
				};
			}
			_kkController.addKioskKitTitlesListener(_kioskKitTitlesListener);
		}
	}

	/**
	 * Remove all listener from {@link #initKioskKitListeners()}.
	 */
	public void removeKioskKitListeners()
	{
		// Removes the same instances initKioskKitListeners created, so those fields must not be
		// replaced while registered.
		_kkController.removeKioskKitControllerListener(_kioskKitControllerListener);
		if (KioskKitController.UPDATED_ONLY_TITLES)
		{
			_kkController.removeKioskKitTitlesListener(_kioskKitTitlesListener);
		}
	}

	/**
	 * Returns boolean value defining if KioskKitController has data to display
	 * 
	 * @return
	 * 			{@link #_isReady}
	 */
	public boolean isReady()
	{
		return _isReady;
	}

	/**
	 * Sets default view listener.
	 * Used to synchronise view and controller.
	 * 
	 * @param listener
     */
	public void setKioskKitInitializedListener(KioskKitInitializedListener listener)
	{
		this._kioskKitInitializedListener = listener;
	}
	
	/**
	 * Set if KioskKit is initialized or not and notify KioskKitInitializedListener.
	 * 
	 * @param isInit
	 * 			returns boolean if KioskKit is initialized {@link #kioskKitInitialized()}
	 */
	protected void setInitialized(boolean isInit)
	{
		// Start connection
		initConnection();
		_isInitialized = true;

		// Propagation
		if(_kioskKitInitializedListener != null)
			_kioskKitInitializedListener.onKioskKitInitialized(isInit);
	}
	
	/**
	 * <ul>
	 * <li>Connect to KioskKitController server.</li>
	 * <li>Otherwise checks if KioskKitController has issues / titles to display : isReady.</li>
	 * <li>Notify error if KioskKitController is not ready with data issues / titles.</li>
	 * </ul>
	 */
	public void initConnection()
	{
	    // When a controller exists this only connects; readiness is then set from the listener
	    // callbacks and kioskKitInitialized.
	    if (_kkController != null)
	    {
	    	_kkController.connect();
	    }
	    else
	    {
			if (!KioskKitController.UPDATED_ONLY_TITLES)
			{
				// Reports NoIssuesError when there are no issues to show.
				if (_kkController.getAllIssues().size() == 0)
				{
					_isReady = false;
					notifyError(ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.NoIssuesError));
				}
				else
				{
					_isReady = true;
				}
			}
			else
			{
				// Reports NoTitlesError when there are no titles to show.
				if (_kkController.getTitles().size() == 0)
				{
					_isReady = false;
					notifyError(ConnectionErrorFactory.getInstance(_context).getError(ConnectionError.ConnectionErrorType.NoTitlesError));
				}
				else
				{
					_isReady = true;
				}
			}
	    }
	}
	
	/**
	 * Notify {@link #_kioskKitInitializedListener.onErrorKioskKitInitializedHappened(ConnectionError)}.
	 * 
	 * @param error
	 * 			{@link ConnectionError}
     */
	private void notifyError(ConnectionError error)
	{
		// Notify observers error
		if (_kioskKitInitializedListener != null)
		{
			_kioskKitInitializedListener.onErrorKioskKitInitializedHappened(error);
		}
	}
	
	/**
	 * Notify {@link #_kioskKitInitializedListener.onUpdateSucceed()}.
	 */
	protected void performUpdateSucceed()
	{
		if (_kioskKitInitializedListener != null)
		{
			_kioskKitInitializedListener.onUpdateSucceed();
		}
	}
}
