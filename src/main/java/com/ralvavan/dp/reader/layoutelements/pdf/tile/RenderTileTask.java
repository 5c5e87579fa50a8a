/*
 * Renders one PageTile's region of its page into that tile's own bitmap on a background executor.
 * On completion it clears the tile's renderTask and marks the tile visible when a bitmap came
 * back, or hidden when none did. The tile is the task's data and is read in place, so its bounds,
 * scale, bitmap and grid renderer must be set before the task runs.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;
import android.os.SystemClock;

import com.ralvavan.utils.os.Task;

public final class RenderTileTask extends Task
{
	
	@Override
	public Object doInBackground()
	{
		return decodeBitmap();
	}

	@Override
	public void postExecute(Object result)
	{
		final Bitmap bitmap = (Bitmap) result;
		if (bitmap != null)
		{
			((PageTile)_data).renderTask = null;
			((PageTile)_data).renderTime = SystemClock.currentThreadTimeMillis();
			((PageTile)_data).setVisible(true);
		}
		else if (_data != null)
		{
			((PageTile)_data).renderTask = null;
			((PageTile)_data).setVisible(false);
		}
	}

	public RenderTileTask(PageTile data)
	{
		super(data);
	}

	/*
	 * Private methods
	 */
	private Bitmap decodeBitmap()
	{
		Bitmap result = null;
		// Cancelled, detached or recycled tiles skip decoding and return null, which postExecute
		// handles as a failed render.
		if (isCancelled() || _data == null || ((PageTile)_data).recycled)
			return result;

		try
		{
			int viewWidth = (int) ((PageTile)_data).bounds.width();
            int viewHeight = (int) ((PageTile)_data).bounds.height();
				
			if (!isCancelled())
				result = null;
			
			if (((PageTile)_data).bounds.width() > 0 && ((PageTile)_data).bounds.height() > 0 && !isCancelled())
			{
				final TileView renderer = ((PageTile)_data).grid.renderer;
            	  
            	// Each offset is the tile's bound plus the renderer offset times the tile scale,
            	// negated; for example, bounds.left 512, scale 2 and offset.left 10 give -532.
            	final int offsetWidth = (int) (-((PageTile)_data).bounds.left - (((PageTile)_data).scale * renderer.offset.left));
            	final int offsetHeight = (int) (-((PageTile)_data).bounds.top - (((PageTile)_data).scale * renderer.offset.top));
                
            	if (!isCancelled() && viewWidth > 0 && viewHeight > 0 && renderer.pageIndex >= 0 && ((PageTile)_data).bitmap != null)
                {
					// The document is set on the shared decoder just before decoding, so the
					// region is read from the renderer's current document.
					BitmapDecoder.getInstance().setDocument(renderer.document);
                	if (!isCancelled())
                		result = BitmapDecoder.getInstance().decodeRegion(((PageTile)_data).bitmap, renderer.pageIndex, offsetWidth, offsetHeight, viewWidth, viewHeight, ((PageTile)_data).scale, ((PageTile)_data).scale, 255);
                }
			}
		}
		catch (OutOfMemoryError ome)
		{
		}
		catch (Exception e)
		{
		}

		return result;
	}

	@Override
	public void onCancelled()
	{
		super.onCancelled();
	}
}
