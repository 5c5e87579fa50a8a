package com.ralvavan.dp.reader.layoutelements.image.tile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * One tile file at one zoom level. The bitmap is loaded on the TileLoader thread and drawn once
 * ready.
 */
public final class ImageTile
{
	public static int PRIORITY_LOW = 0;
	public static int PRIORITY_HIGH = 1;
	
	// Path of this tile. 
	protected String path = null;
	// Scale at which this tile is set. 
	protected float scale = 1.0f;
	// If the tile has been loaded and a view can be rendered. 
	protected boolean ready = false;
	// If loading of this tile has been canceled. 
	protected boolean pending;	
	protected int priority = PRIORITY_HIGH;
	
	// If the tile is displayed within the displayed rect.
	protected boolean active; 
	protected Rect clipRect = new Rect();
	protected Rect drawRect = new Rect();
	// Bitmap rendered
	protected Bitmap bitmap;
	
	private TiledImageView owner;
	 
	public ImageTile(TiledImageView owner, String path, float scale)
	{
		super();
		this.path = path;
		this.owner = owner;
		this.scale = scale;
		active = false;
	}

	/**
	 * Cancel any pending load on this tile instance
	 * @return false if the tile is currently being loaded, true otherwise
	 */
	public final boolean cancel()
	{
		// The pending flag is read by both the loader and onLoadFinished, so a cancelled tile is
		// discarded even if its load has already started.
		pending = true;
		
		if (TileLoader.getInstance().contains(this)) 
		{
			ready = false;
			// Returns false while this tile is the one being decoded, which makes recycle keep the
			// bitmap.
			return TileLoader.getInstance().stopLoad(this);
		}
		return true;
	}
	/**
	 * Returns true if a cancel has been requested on this tile
	 * @return true if a cancel has been asked on this tile
	 */
	public final boolean isPending()
	{
		return pending;
	}
	
	public final boolean load() throws Exception
	{
		boolean isValid = true;
		try 
		{
			bitmap = BitmapFactory.decodeFile(path);
		} 
		catch (Throwable e)
		{
			e.toString();
			this.cancel();
			throw new Exception("bitmap exception : Couldn't render tile ");
		}
		if(bitmap == null || bitmap.isRecycled())
		{
			isValid = false;
		}
		
		return isValid;
	}
	
	public final void onLoadFinished()
	{
		if (pending) 
		{
			// A load finishing after cancellation is recycled at once instead of being shown.
			this.recycle();
		} 
		else 
		{
			ready = true;
			if (owner != null)
			{
				owner.postInvalidate();
			}
		}
	}
	
	public final boolean draw(Canvas canvas, Rect finalRect, Paint paint)
	{
		boolean drawStatus = false;
		if (!isReady())
		{
			// If the tile is not ready, it is queued instead of drawn, so it appears on a later
			// frame via postInvalidate.
			if (!pending && TileLoader.getInstance().enqueue(this)) {
				ready = false;
			}
		} else if (isReady())
		{
			try
			{
				canvas.drawBitmap(bitmap,null,finalRect,paint);
			}
			catch(Exception e)
			{
				new StringBuilder("drawBitmap error  : ").append(e.toString());
			}
		}
		
		return drawStatus;
	}
	
	public final void recycle()
	{
		ready = false;
		if (cancel()) 
		{
			if (bitmap != null && !bitmap.isRecycled()) 
			{
				bitmap.recycle();
			}
		}
	}
	
	public final int getPriority()
	{
		return priority;
	}

	public final boolean isActive()
	{
		return active;
	}

	public final float getScale()
	{
		return scale;
	}
	
	public final boolean isReady()
	{
		// ready alone is not enough; the bitmap can be recycled behind it.
		return ready && (bitmap != null && !bitmap.isRecycled());
	}
	
	public final void setActive(boolean isActive)
	{
		if(isActive)
		{
			pending = false;
		}
		else
		{
			// Inactive tiles are flagged pending, so the loader skips them if they are still
			// queued.
			pending = true;
		}	
		this.active = isActive;
	}
	
	public final void setBounds(Rect rect)
	{
		clipRect.set(rect);
		drawRect.set(rect);
	}
	
}
