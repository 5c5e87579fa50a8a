/*
 * Extracts zip archives one after another on a background thread and sends start, progress, end
 * and cancel events to static listeners. onStartCommand queues each request's extras with its
 * start id, and starts the worker thread if that thread has not been started. The worker takes
 * jobs in arrival order, calls unzip, turns the return value or exception into an error and output
 * pair, notifies listeners, and calls stopSelfResult with the job's start id. A static cancelled
 * flag, set by cancel(), stops the current extraction, deletes its output and reports each queued
 * job as cancelled. The listener list is copied under the class lock before each notification.
 */
package com.ralvavan.zip;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.ralvavan.utils.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Unzip Service
 * Can run multiple unzip async tasks
 * use UnzipListener to get event listener
 */
public class UnzipService extends Service 
{
	/**
	 * The worker compares unzip's return value against CANCELLED and the close-stream text to tell
	 * a failure from an output path. The other strings are placed straight into the error slot.
	 */
	public static final String ERROR_MSG_CANCELLED = "CANCELLED";
	public static final String ERROR_MSG_ZIP_ERROR = "Close Stream Error.";
	public static final String ERROR_MSG_NO_SPACE_LEFT = "Not enough space on device.";
	public static final String ERROR_MSG_IO_ERROR = "I/O Error.";
	public static final String ERROR_MSG_FILE_NOT_FOUND = "File Not Found Error.";
	private ArrayList<Bundle> _toRun;
	private UnzipPool _myPool;
	/**
	 * Entry count of the archive being extracted, read through ZipFile before streaming begins;
	 * progress fractions divide by it.
	 */
	private int _nOfFileToExtract = 0;
	private static UnzipService _instance;
	/**
	 * Last reported fraction of entries done; -1 means nothing has been reported yet for the
	 * current job.
	 */
	float lastPercent = -1;
	private static final String EXTRA_SERVICE_START_ID = "startID";
	private static boolean DEBUG = true;
	
	public static final String EXTRA_TO_UNZIP_FILE_PATH = "toUnzipPath";
	public static final String EXTRA_TARGET_PATH = "targetPath";
	
	// listeners
	private static ArrayList<UnzipListener> _listeners = new ArrayList<UnzipService.UnzipListener>();
	/**
	 * Static, so cancel() works without a bound instance; only onCreate resets it to false.
	 */
	private static boolean cancelled = false;
	private static boolean isRunning = false;

	public static UnzipService getInstance()
	{
		return _instance;
	}
	
	@Override
	public void onCreate() 
	{
		_toRun = new ArrayList<Bundle>();
		_myPool = new UnzipPool();
		_myPool.setPriority(Thread.NORM_PRIORITY -1);
		cancelled = false;
		_instance = this;
	}
	
	public static void cancel()
	{
		cancelled = true;
	}
	
	
	@Override
	public void onDestroy() 
	{
		synchronized (UnzipService.class) { _listeners.clear(); }
		super.onDestroy();
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		isRunning = true;
		// A START_STICKY restart can deliver a null intent, hence the null checks; such a call
		// queues nothing.
		String toUnzip = (intent != null && intent.getExtras() != null) ? intent.getExtras().getString(EXTRA_TO_UNZIP_FILE_PATH) : null;
		if(toUnzip != null)
		{
			// The start id travels with the queued extras so the worker can pass it to
			// stopSelfResult when that job ends.
			intent.putExtra(EXTRA_SERVICE_START_ID, startId);
			synchronized(_toRun)
			{
				_toRun.add(intent.getExtras());
				// The pool thread exits when the queue is empty and leaves a new, unstarted pool in
				// its place, which the next job starts.
				if(_myPool.getState() == Thread.State.NEW)
					_myPool.start();
			}
		}

		return Service.START_STICKY;
	}
	
	
	protected void onProgressUpdate(int progress, String pathToFile) 
	{	
		if (!_listeners.isEmpty()) 
		{	    
			if(progress == 0)
			{
				for (Iterator<UnzipListener> iterator = listenersSnapshot().iterator(); iterator.hasNext();) 
				{
					UnzipListener listener = iterator.next();
					listener.onExtractionStart(pathToFile, _nOfFileToExtract);
				}
					
			}
			else if(lastPercent <= 0 || ((progress*1.0f / _nOfFileToExtract) > (lastPercent + 0.05)))
			{
				for (Iterator<UnzipListener> iterator = listenersSnapshot().iterator(); iterator.hasNext();) 
				{
					UnzipListener listener = iterator.next();
					listener.onExtractionProgress(pathToFile, progress, _nOfFileToExtract);
				}
				lastPercent =progress*1.0f / _nOfFileToExtract;
			}
		}
	}
	
	protected void onCancelled(String[] result) 
	{
		for (Iterator<UnzipListener> iterator = listenersSnapshot().iterator(); iterator.hasNext();) 
		{
			UnzipListener listener = iterator.next();
			// Index 1 holds the path and index 0 the error, the same layout the worker uses for
			// its result array.
			listener.onExtractionCancelled(result[1], result[0]);
		}
	}
	
	public String unzip(String inPath, String outPath, boolean deleteSrc) throws FileNotFoundException, IOException
	{
		_nOfFileToExtract = 0;
		// ZipFile is opened only to count the entries; the extraction itself streams through
		// ZipInputStream.
		ZipFile zipFile = new ZipFile(inPath);
		_nOfFileToExtract = zipFile.size();
		zipFile.close();
		
		ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(inPath));
		// The output directory is derived from the source path: "/sdcard/a.zip" gives "/sdcard/a",
		// and a path with no dot, such as "/sdcard/archive", gives "/sdcard/archive_extr".
		if(outPath == null)
		{
			if(inPath.lastIndexOf(".") != -1)
				outPath = inPath.substring(0, inPath.lastIndexOf("."));
			else
				outPath = inPath + "_extr";
		}
		
		File parentFile = new File(outPath);
		if(!parentFile.exists())
		{
			parentFile.mkdir();
		}
		
		// An empty .nomedia file keeps the Android media scanner out of the output directory; a
		// failure to create it is ignored.
		File filenomedia = new File(parentFile.getAbsolutePath(), ".nomedia");
		try
		{
			filenomedia.createNewFile();
		}
		catch (IOException e)
		{
		}
		
		ZipEntry zipEntry = null;
		onProgressUpdate(0, inPath);
		int count = 0;
		// cancelled is checked before each entry, so a cancel takes effect between entries, never
		// partway through one.
		while (!cancelled && (zipEntry = zipInputStream.getNextEntry()) != null) 
		{
	        File newFile = new File(parentFile.getAbsolutePath(), zipEntry.getName());
	        // entries resolving outside the target directory are skipped
	        if (newFile.getCanonicalPath().startsWith(parentFile.getCanonicalPath() + File.separator))
	        {
	        // Parent directories are created for every entry, since an archive can list files
	        // without separate directory entries.
	        newFile.getParentFile().mkdirs();
	        
	        
	        if (zipEntry.isDirectory()) 
	        {
	            newFile.mkdirs();
	        }
	        else
	        {
	        	// Files that already exist are not written.
	        	if(newFile.createNewFile())
				{
					FileOutputStream fos = new FileOutputStream(newFile, true);
				    byte[] buffer = new byte[16384];
					BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fos, 16384);
				    
					int read;
					// read returns -1 at the end of the current entry, not the end of the archive,
					// so this loop copies exactly one entry.
					while ((read = zipInputStream.read(buffer, 0, 16384)) != -1)
					{
						bufferedOutputStream.write(buffer, 0, read);
					}
					
					bufferedOutputStream.flush();
					bufferedOutputStream.close();
				}
	        }
	        }

	        // count is still 0 after the first entry, so that call goes to onExtractionStart
	        // again; later entries report through the throttled progress branch.
	        onProgressUpdate(count, inPath);
	    
			count ++;
		}
		
		try
		{
			zipInputStream.close();
		}
		catch (Exception e)
		{
			return ERROR_MSG_ZIP_ERROR;
		}
		
		// On cancel the whole output directory is deleted and the CANCELLED string is returned in
		// place of the path.
		if(cancelled)
		{
			_nOfFileToExtract = 0;
			FileUtils.deleteDirectory(outPath);
			outPath = ERROR_MSG_CANCELLED;
		}
		else if(deleteSrc)
		{
			File file = new File(inPath);
			file.delete();
		}

		// Normally fires only if the last reported fraction is at least 5% short of 1.0. After a
		// cancel the total is 0, so this call reaches onExtractionStart with a count of 0.
		onProgressUpdate(_nOfFileToExtract, inPath);
		
		return outPath;
		
	}
	
	public static interface UnzipListener
	{
		public void onExtractionStartPrepare(String zip);
		public void onExtractionStart(String zip,int nOfFileToExtract);
		public void onExtractionProgress(String zip,int progress,int nOfFileToExtract);
		public void onExtractionEnd(String toUnzipPath, String output);
		public void onExtractionCancelled(String toUnzipPath, String error);
	}

	
	/**
	 * Callbacks iterate over this copy, so the class lock is held only while copying, and
	 * listeners added during a callback do not disturb the loop.
	 */
	private static synchronized ArrayList<UnzipListener> listenersSnapshot()
	{
		return new ArrayList<UnzipListener>(_listeners);
	}

	public static synchronized void addListener(UnzipListener listener)
	{
		if(_listeners == null)
			_listeners = new ArrayList<UnzipService.UnzipListener>();
		// Duplicates are ignored, so a listener registered twice is called once.
		if (!_listeners.contains(listener)) 
		{
			_listeners.add(listener);
		}
	}


	@Override
	public IBinder onBind(Intent intent) 
	{
		return binder;
	};
	/**
	 * Binder to the Service.
	 */
	public class UnzipServiceBinder extends Binder
	{
		UnzipService getService()
		{
			return UnzipService.this;
		}
	}
	// Binder given to clients
	private final IBinder binder = new UnzipServiceBinder();
	
	private class UnzipPool extends Thread
	{
		@Override
		public void run() 
		{
			super.run();
			
			// Jobs run one at a time in arrival order; _toRun is shared with onStartCommand and
			// guarded by its own lock.
			while(true)
			{
				
				Bundle extras;
				synchronized(_toRun)
				{
					// On exit a new, unstarted pool takes this one's place for later jobs.
					if(cancelled || _toRun.isEmpty())
					{
						_myPool = new UnzipPool();
						_myPool.setPriority(Thread.NORM_PRIORITY -1);
						break;
					}
					extras = _toRun.remove(0);
				}
				String path = extras.getString(EXTRA_TO_UNZIP_FILE_PATH);
				String targetPath = extras.getString(EXTRA_TARGET_PATH);
				String[] result = new String[2];
				if(targetPath != null)
					result[1] = targetPath;
				try 
				{
					// deleteSrc is false, so the source archive is kept. A null targetPath lets
					// unzip derive the output directory from the zip path.
					String unzipResult = unzip(path, targetPath, false);
					if(unzipResult.contentEquals(ERROR_MSG_CANCELLED) || unzipResult.contentEquals(ERROR_MSG_ZIP_ERROR))
						result[0] = unzipResult;
					else
						result[1] = unzipResult;
				}
                catch (FileNotFoundException e)
				{
					result[0] = ERROR_MSG_FILE_NOT_FOUND;
				} 
                catch (IOException e) 
				{
					// Running out of space is recognized only from the exception's text.
					if (e.toString().toLowerCase().contains("no space left on device"))
					{
						result[0] = ERROR_MSG_NO_SPACE_LEFT;
					}
					else
					{
						result[0] = ERROR_MSG_IO_ERROR;
					}
				}

				// Checked after unzip returns, so a cancel that arrives during the last entry
				// still reports the job as cancelled.
				if(cancelled)
				{
					result[0]= ERROR_MSG_CANCELLED;
					for (Iterator<UnzipListener> iterator = listenersSnapshot().iterator(); iterator.hasNext();)
					{
						UnzipListener listener = iterator.next();
						listener.onExtractionCancelled(path, result[0]);
					}
				}
				else
				{
					for (Iterator<UnzipListener> iterator = listenersSnapshot().iterator(); iterator.hasNext();)
					{
						UnzipListener listener = iterator.next();
						listener.onExtractionEnd(result[1], result[0]);
					}
				}
				// stopSelfResult returns true only when this job's start id is the latest the
				// service received. In that case the listeners are cleared and the instance is
				// dropped. Otherwise more requests have arrived, and the progress marker is reset
				// for the next job.
				if(stopSelfResult(extras.getInt(EXTRA_SERVICE_START_ID)))
				{
					synchronized (UnzipService.class) { _listeners.clear(); }
					isRunning = false;
					_instance = null;
				}
				else
				{
					lastPercent = -1;
					if(DEBUG)
						new StringBuilder(" service task done, ").append(_toRun.size()).append(" left.");
				}
			}
			
			synchronized(_toRun)
			{
			// Jobs left in the queue by a cancel are each announced as cancelled to every
			// listener, then dropped before the service stops itself.
			if(cancelled && !_toRun.isEmpty())
			{
				for (Iterator<Bundle> iterator = _toRun.iterator(); iterator.hasNext();) 
				{
					Bundle bundle = iterator.next();
					for (Iterator<UnzipListener> iterator2 = listenersSnapshot().iterator(); iterator2.hasNext();)
					{
						UnzipListener listener = iterator2.next();
						listener.onExtractionCancelled(bundle.getString(EXTRA_TO_UNZIP_FILE_PATH), ERROR_MSG_CANCELLED);
					}
					
				}
				_toRun.clear();
				stopSelf();
			}
			}
		}
			
	}


	/**
	 * Returns false as soon as cancel() has been called, even while the worker is still finishing.
	 */
	public static boolean isRunning() 
	{
		return isRunning && !cancelled;
	}
}
