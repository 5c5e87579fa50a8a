package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.events.Event;
import com.ralvavan.events.EventListener;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.os.IExecutor;

import java.util.concurrent.atomic.AtomicLong;

/**
 * It is a tile of an original PDF page rendered at {@link #scale}. it composes the tiledBitmap of a page.
 */
public final class PageTile
{
	// Used to give an instance number to an instance
	private static AtomicLong instanceCounter = new AtomicLong(0);

	// Serial (instance number) of this tile
	long serial;

	int column;
	int row;
	TileGrid grid;

	RectF bounds;
	float scale;

	// Size of this object in the virtual PDF referential.
	int size;
	
	Bitmap bitmap;

	boolean visible;
	RenderTileTask renderTask;
	long lastDrawTime;
	
	public long renderTime;
	boolean recycled;
	int alpha;

	private final Event visibilityEvent = new Event<>();
	private final Paint paint;

	private final AnimationMultiple fadeAnimation;
	final Event fadeEvent = new Event<>();
	private final Rect pixelRect = new Rect();
	int distance;
	
	float pixelsPerUnit;		// The number of pixels in an original PDF unit. Updated by updateRect()
	float lastZoom;				// The last zoom to which pixelRect is updated

	// executor for running tasks
	IExecutor executor;

	/**
	 * A distance of -1 marks a tile with no priority distance set, and reset() restores it. Alpha
	 * starts at 0, so a new tile is transparent until its fade-in runs. Every tile shares
	 * BitmapDecoder's executor.
	 */
	public PageTile()
	{
		distance = -1;
		serial = instanceCounter.incrementAndGet() + 1;
		paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		alpha = 0;
		
		// Fade in animation
		fadeAnimation = new AnimationMultiple();
		fadeAnimation.addAnimationMultipleListener(new AnimationMultiple.OnAnimationMultipleChangedListener()
		{
			@Override
			public void onAnimationMultipleChanged(final Object object, final float[] values)
			{
				// The first animated value becomes the draw alpha, and fadeEvent tells listeners
				// to redraw with it.
				alpha = (int) values[0];
				fadeEvent.dispatch(PageTile.this, null);
			}
		});
		
		executor = BitmapDecoder.executor;
	}

	/**
	 * Puts the tile back to its unloaded state. It cancels any pending render and returns the
	 * bitmap to the shared TilePool for reuse by other tiles. That is why the field must be
	 * cleared: this tile must not keep drawing into it. Hiding also notifies the visibility
	 * listeners.
	 */
	public final void reset()
	{
		if (renderTask != null)
			renderTask.cancel();
		
		if (bitmap != null)
		{
			TilePool pool = TilePool.SingletonHolder.INSTANCE;
			pool.pool.add(bitmap);
		}
			
		bitmap = null;
		
		if (visible)
			setVisible(false);
		
		renderTask = null;
		lastDrawTime = 0;
		distance = -1;
		alpha = 0;
		fadeAnimation.stopAnimation();
	}

	/**
	 * The view rectangle is converted into a range of tile columns and rows. Right and bottom add
	 * 1, so a partly covered last tile still counts. With pixelsPerUnit 256, x 300 and width 400:
	 * left is 1 and right is (int) 3.73 = 3, so columns 1 and 2 overlap.
	 */
	public final boolean overlaps(final Constants.Rect viewRect)
	{
		updateRect();
		int left = (int) (viewRect.origin.x / pixelsPerUnit);
		int top = (int) (viewRect.origin.y / pixelsPerUnit);
		int right = (int) ((viewRect.origin.x + viewRect.size.width) / pixelsPerUnit + 1.0);
		int bottom = (int) ((viewRect.origin.y + viewRect.size.height) / pixelsPerUnit + 1.0);
		
		return column >= left && column < right && row >= top && row < bottom;
	}

	public final boolean isInView()
	{
		updateRect();
		final Constants.Rect visibleRectVirtual = grid.renderer.getVisibleRect();		
		
		return overlaps(visibleRectVirtual);
	}

	/**
	 * Starts rendering this tile unless it is already visible or being rendered.
	 */
	@SuppressLint("NewApi")
	public final void load()
	{
		if (!visible && renderTask == null)
		{
			// The bitmap comes from the pool when one is free, or is allocated at size by size
			// ARGB_8888. renderTask is set before execution, so repeated calls return early until
			// postExecute clears it.
			TileView.loadQueue.add(this);
			final TilePool pool = TilePool.SingletonHolder.INSTANCE;
			bitmap = pool.pool.poll();
			if (bitmap == null)
				bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
	
			// Schedule the rendering operation of the bitmap
	        renderTask = new RenderTileTask(this);
	        
	        if (bitmap == null)
	        	return;
	        
			renderTask.executeOnExecutor(executor);
		}
	}

	/**
	 * Draws this tile's bitmap into its pixel rectangle on the canvas.
	 */
	public final void draw(final Canvas canvas)
	{
		if (canvas != null && bitmap != null && visible)
		{
			TileView.tileStates.get(serial);
			updateRect();

			// Alpha comes from the fade animation and ranges over 0 to 255.
			paint.setAlpha((int) ((alpha * 1.0f)));
			canvas.drawBitmap(bitmap, null, pixelRect, paint);
			lastDrawTime = System.currentTimeMillis();
		}
	}

	public final void addVisibilityListener(final EventListener<Void> listener)
	{
		visibilityEvent.add(listener);
	}

	/**
	 * Only a real change dispatches the event that TileGrid uses to maintain visibleTiles. Each
	 * change starts a 500 ms fade from 0 to 255.
	 */
	public final void setVisible(final boolean visible)
	{
		if (this.visible != visible)
		{
			this.visible = visible;
			fadeAnimation.startAnimation(0.0f, 255.0f, 500);
			visibilityEvent.dispatch(this, null);
		}
	}
	
	/**
	 * This methods updates the pixelRect based on the current zoom value.
	 * lastZoom is updated during this process.
	 */
	private void updateRect()
	{
		// The rect is recomputed only when the zoom changed or it was never computed. With
		// pixelsPerUnit 64 at column 2, left is 128 and right is 192.
		if (lastZoom != grid.renderer.zoom || pixelRect.isEmpty())
		{
			lastZoom = grid.renderer.zoom;
			pixelsPerUnit = grid.renderer.pageWidth * lastZoom / (scale) * size;
			pixelRect.left = (int) (column * pixelsPerUnit); 
			pixelRect.top = (int) (row * pixelsPerUnit); 
			pixelRect.right = (int) (column * pixelsPerUnit + pixelsPerUnit);
			pixelRect.bottom = (int) (row * pixelsPerUnit + pixelsPerUnit);
		}
	}
}
