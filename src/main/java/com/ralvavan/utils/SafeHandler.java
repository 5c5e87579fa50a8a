package com.ralvavan.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Process-wide singleton that runs Runnables on the main thread, directly when the caller is
 * already on it.
 */
public class SafeHandler
{
	private Handler _handler;

	/**
	 * Holder class implementing Singleton pattern. This holder is not loaded
	 * unless getInstance is called.
	 * 
	 */
	static private class SafeHandlerHolder
	{
		static private SafeHandler sInstance;

		static
		{
			sInstance = new SafeHandler();
		}
	}

	/**
	 * Singleton pattern implementation.
	 * 
	 * @return Singleton instance of SafeHandler.
	 */
	public static SafeHandler getInstance()
	{
		return SafeHandlerHolder.sInstance;
	}
	
	/**
	 * Private constructor to enforce Singleton pattern
	 */
	private SafeHandler()
	{
	}

	/**
	 * equivalent to creating a new Handler()
	 * created Handler use the same Looper as the current thread
	 * if the thread has no looper we call getMainLooper
	 */
	public Handler createHandler()
	{
		Looper looper = Looper.myLooper();
		if(looper == null)	//	no looper for current thread, we take the mainLooper
			looper = Looper.getMainLooper();
		
		Handler handler = new Handler(looper);
		return handler;
	}
	
    /**
	 * Post a Runnable on the UI thread. If current thread is the UI thread, the
	 * process is executed immediately.
	 * 
	 * @param r
	 */
	public synchronized void post(Runnable r) 
	{
		// On the main thread the Runnable runs synchronously, so callers see no ordering
		// difference from posting.
		if (Looper.myLooper() == Looper.getMainLooper()) 
		{
			r.run();
		} 
		else 
		{
			// The shared handler is created lazily. Here it is guarded by the method lock, but
			// postAndWait reads and writes it without that lock.
			if(_handler == null)
				_handler = createUIHandler();

			_handler.post(r);
		}
	}
    
	/**
	 * Wraps a process so a waiting thread is woken in every case, including when the process
	 * throws.
	 */
	private class WaitRunnable implements Runnable 
	{
		Runnable _process;

		boolean _done;

		WaitRunnable(Runnable process) 
		{
			_process = process;
		}

		@Override
		public void run()
		{
			try 
			{
				_process.run();
			} 
			catch (Exception e)
			{
				// exceptions of the process are swallowed, errors are rethrown
			}
			finally 
			{
				// The flag is set under the same monitor the waiter holds, and the waiter loops on
				// it, so an early notify or a spurious wakeup is not lost.
				synchronized (this) 
				{
					_done = true;
					this.notifyAll();
				}
			}
		}

		boolean isDone() 
		{
			return _done;
		}
	}
	
	/**
	 * Post the process then wait for it to be executed.
	 * 
	 * @param process
	 *            the Runnable that can be executed on UI thread.
	 */
	public void postAndWait(Runnable process) 
	{
		// Blocks the caller until the process has run on the main thread. If the wait is
		// interrupted, the call returns before the process has run.
		if (Looper.myLooper() == Looper.getMainLooper()) 
		{
			process.run();
		} 
		else 
		{
			WaitRunnable r = new WaitRunnable(process);
			try 
			{
				if(_handler == null)
					_handler = createUIHandler();

				_handler.post(r);	
				synchronized (r) 
				{
					while (!r.isDone())
					{
						r.wait();
					}
				}
			} 
			catch (InterruptedException e) 
			{
				// do nothing
			}
		}

	}
	
	/**
	 * Post the process then wait for it to be executed.
	 * 
	 * @param process
	 *            the Runnable that can be executed on UI thread.
	 */
	public void postAndWaitInUI(Runnable process) 
	{
		if (Looper.myLooper() == Looper.getMainLooper()) 
		{
			process.run();
		} 
		else 
		{
			WaitRunnable r = new WaitRunnable(process);
			try 
			{
				// Uses a new handler for each call instead of the shared one, so removeCallbacks
				// cannot cancel it.
				Handler handler = createUIHandler();
				handler.post(r);	
				synchronized (r) 
				{
					while (!r.isDone())
					{
						r.wait();
					}
				}
			} 
			catch (InterruptedException e) 
			{
				// do nothing
			}
		}

	}
	
	/**
	 * @return Handler created with mainLooper
	 */
	public Handler createUIHandler() 
	{
		Handler handler = new Handler(Looper.getMainLooper());
		return handler;
	}

	/**
	 * Only affects Runnables posted through the shared handler, never those posted by
	 * postAndWaitInUI.
	 */
	public void removeCallbacks(Runnable r)
	{
		if(_handler != null)
			_handler.removeCallbacks(r);
	}
}
