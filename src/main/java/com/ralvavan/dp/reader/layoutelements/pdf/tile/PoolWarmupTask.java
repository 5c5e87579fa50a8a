/*
 * Fills a TilePool's shared bitmap queue in the background with count square ARGB_8888 bitmaps of
 * side size, pausing 10 ms between allocations; an interrupt stops the filling early, and the task
 * always returns null.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;

import com.ralvavan.utils.os.Task;

import java.util.List;

final class PoolWarmupTask extends Task
{
	final TilePool pool;
	final int count;
	final int size;
	
	PoolWarmupTask(final TilePool pool, final int count, final int size)
	{
		super(null);
		this.pool = pool;
		this.count = count;
		this.size = size;
	}

	@Override
	public Object doInBackground()
	{
		return createBitmaps();
	}

	@Override
	public void postExecute(Object result)
	{
	}
	
	private List<Bitmap> createBitmaps()
	{
		try
		{
			for (int i = 0; i < count; i++)
			{
				pool.pool.add(Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888));
				Thread.sleep(10);
			}
		}
		catch (InterruptedException ie)
		{
		}
		return null;
	}
}
