package com.ralvavan.dp.reader.layoutelements.image.tile;

import com.ralvavan.utils.Debug;

import java.util.ArrayList;

/**
 * Process-wide singleton that owns the tile decoding threads and their queues.
 */
public final class TileLoader 
{
	public static TileLoader instance ;
	private static int roundRobinIndex = 0;
	
	// Amount of thread that is going to be loading tiles .
	private final static int LOADER_SIZE = 1;
	
	// This is used for logging
	private String logTag = "AFTileLoad";
	// This is where the thread will load tiles
	public LoaderThread[] loaders;
	
	
	private TileLoader() 
	{
		super();
		loaders = new LoaderThread[LOADER_SIZE];
	}
	
	/**
	 * Creation is not synchronized, so the first call is expected from a single thread.
	 */
	public static TileLoader getInstance() 
	{
		if (instance == null) 
		{
			instance = new TileLoader();
			for (int i = 0; i < LOADER_SIZE; i++) 
			{
				LoaderThread lt = instance.new LoaderThread();
				// Runs just below normal priority so decoding does not compete with the UI thread.
				lt.setPriority(Thread.NORM_PRIORITY - 1);
				lt.start();
				instance.loaders[i] = lt;
			}
		}
		return instance;
	}
	
	public final class LoaderThread extends Thread 
	{
		ArrayList<ImageTile> queue;
		public ImageTile current;

		public LoaderThread() 
		{
			super();
			queue = new ArrayList<ImageTile>();
		}
		
		@Override
		public final void run() 
		{
			//loop as long as the loader instance exists.
			while (instance != null) 
			{
				//set the current ImageTile and remove it from the queue.
				synchronized (queue ) 
				{
					if (!queue.isEmpty()) 
					{
						current = queue.remove(0);
					} 
				}
				
				//if we have a current ImageTile.
				if (current != null) 
				{
					//and isPending is false, it means that that the tile is not to be canceled
					if (!current.isPending()) 
					{
						try 
						{
							//We proceed to load the bitmap
							boolean loaded = current.load();
							if (!loaded)
							{
								//if loading failed we cancel the ImageTile
								current.cancel();
							}
						} 
						catch (Exception e) 
						{
							new StringBuilder("error while loading tile : ").append(e.toString());
							//if loading failed we cancel the ImageTile
							current.cancel();
						}
						if (Debug.LOGENABLED) 
						{
							new StringBuilder(" loading end. still need to load : ").append(queue.size());
						}
					}
				}
				// onLoadFinished runs even for skipped or failed tiles, so a pending tile gets
				// recycled.
				if (current != null) 
				{
					//we notify the tile that its load is finished, then release it.
					ImageTile loaded = current;
					boolean isQueueEmpty = queue.isEmpty();
					loaded.onLoadFinished();
					current = null;
				}
				//Wait in case there is no tile to load.
				synchronized (TileLoader.LoaderThread.this) 
				{
					// The wait is on the thread object, which enqueue notifies while holding the
					// same lock, so a notify between the check and wait() is not lost.
					if (queue.isEmpty()) 
					{
						try
						{
							wait();
						}
						catch (InterruptedException e)  
						{
						}
					}
				}
			}
		}
	}
	
	/**
	 * Add a tile to the load queue
	 * @param toLoad the ImageTile to load
	 * @return true if the tile was added to the queue
	 */
	public final boolean enqueue(ImageTile toLoad) 
	{
		boolean result = false;
		
		if (!contains(toLoad) && loaders != null)
		{
			// With LOADER_SIZE 1 this is always index 0.
			roundRobinIndex = (++roundRobinIndex) % LOADER_SIZE ;
			
			if (!contains(toLoad) && loaders[roundRobinIndex] != null) 
			{
				synchronized (loaders[roundRobinIndex]) 
				{
					synchronized (loaders[roundRobinIndex].queue) 
					{
						
						// High-priority tiles go to the front, so the most recently requested tile
						// loads first (LIFO).
						if (toLoad.getPriority() >= ImageTile.PRIORITY_HIGH) 
						{
							loaders[roundRobinIndex].queue.add(0,toLoad);
						}
						else
						{
							loaders[roundRobinIndex].queue.add(toLoad); 
						}
						
					}
					
					result = true;
					loaders[roundRobinIndex].notify();
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Remove the ImageTile from the load queue
	 * @param toLoad
	 * @return false if the ImageTile is currently being loaded, true otherwise
	 */
	public final boolean stopLoad(ImageTile toLoad) 
	{
		for (int i = 0 ; i < LOADER_SIZE; i++) 
		{
			// The queue is read here under its lock, since the loader thread may be removing
			// from it.
			synchronized (loaders[i].queue) 
			{
				if (loaders[i].queue.contains(toLoad)) 
				{
					loaders[i].queue.remove(toLoad);
					break;
				} 
				else if (loaders[i].current != null && loaders[i].current.equals(toLoad)) 
				{
					return false;
				}
			}

		}
		return true;
	}
	
	/**
	 * Return if a ImageTile is already in the queue.
	 * @param imageTile
	 * @return true if the ImageTile is already there.
	 */
	public final boolean contains(ImageTile imageTile) 
	{
		boolean wasRemoved = false;
		for (int i = 0 ; i < LOADER_SIZE; i++) 
		{
			if (loaders != null && loaders[i] != null && loaders[i].queue != null
					&& (loaders[i].queue.contains(imageTile) ||
							(loaders[i].current != null && loaders[i].current.equals(imageTile))))
			{
				wasRemoved = true;
			}
		}
		return wasRemoved;
	}
	
}
