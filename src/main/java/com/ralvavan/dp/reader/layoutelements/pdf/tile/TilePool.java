/*
 * Holds one process-wide, thread-safe queue of reusable tile bitmaps, reached through
 * SingletonHolder.INSTANCE and created on first access.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class TilePool
{
	final ConcurrentLinkedQueue<Bitmap> pool;

	static final class SingletonHolder
	{
		static TilePool INSTANCE = new TilePool();
	}

	private TilePool()
	{
		pool = new ConcurrentLinkedQueue<Bitmap>();
		Runtime.getRuntime().maxMemory();
	}
}
