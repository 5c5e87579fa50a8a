/*
 * Activity base class that makes itself the process-wide default uncaught exception handler while
 * it is alive. On a crash it finishes itself and passes the exception to the handler it replaced.
 * Activities chain through their saved previous handlers. When one is destroyed it hands the
 * default back, skipping predecessors that were themselves destroyed.
 */
package com.ralvavan.AFDebugTools;

import java.lang.Thread.UncaughtExceptionHandler;

import android.app.Activity;
import android.os.Bundle;

public class ReportableActivity extends Activity implements UncaughtExceptionHandler
{
	private UncaughtExceptionHandler _previousUncaughtExceptionHandler;
	
	/**
	 * Set in onDestroy so that later activities, when restoring the default, can skip this one in
	 * the chain.
	 */
	private boolean _destroyed;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		// Set exception handler 
	    _previousUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	@Override
    public void onDestroy()
    {
		super.onDestroy();
        // *** REMOVE EXCEPTION CATCHER ***
		_destroyed = true;
		UncaughtExceptionHandler previous = _previousUncaughtExceptionHandler;
		// Example: A saved the original handler, and B saved A; A is destroyed first, then B walks
		// past A and restores the original.
		while (previous instanceof ReportableActivity && ((ReportableActivity) previous)._destroyed)
		{
			previous = ((ReportableActivity) previous)._previousUncaughtExceptionHandler;
		}
		// Only restores when still the current default, so a handler installed later by another
		// activity is not replaced.
		if (Thread.getDefaultUncaughtExceptionHandler() == this)
		{
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
    }

	
	//*****************************************************************************
	//	EXCEPTION HANDLING METHODS
	//*****************************************************************************
	@Override
	public void uncaughtException(Thread thread, Throwable ex) 
	{
		new StringBuilder("Exciting on uncaught exception in thread ")
			.append(thread.getId())
			.append(" : ")
			.append(ex.getMessage())
			.append(", the associated activity will be closed");
		finish(); // force activity finish
        // The saved handler may be another activity or the default that was in place before this
        // one.
        _previousUncaughtExceptionHandler.uncaughtException(thread, ex);
	}
}
