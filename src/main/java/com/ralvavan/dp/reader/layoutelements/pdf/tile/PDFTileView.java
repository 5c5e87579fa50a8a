package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.utils.os.Task;

/**
 * Tile view of a PDF element: the whole page is first shown from one bitmap; tiles are laid over
 * it, or, when the description asks for tiles only once zoomed, only while the reader is zoomed
 * in.
 */
public class PDFTileView extends TileView
{
	private boolean tileOnlyWhenScaled;

	private boolean blockQuality;

	private Bitmap pageBitmap;

	private Task<String, Bitmap> pageTask;

	private final Paint pagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	private final Rect pageRect = new Rect();

	public PDFTileView(Context context)
	{
		super(context);
	}

	@Override
	public void setDataSource(LEPDFDescription description)
	{
		super.setDataSource(description);
		if (description != null)
		{
			tileOnlyWhenScaled = description.isTileOnlyWhenScaledEnabled();
		}
	}

	/**
	 * Keeps the page at the quality of its bitmap, tiles being rendered no more.
	 */
	public void setBlockQuality(boolean block)
	{
		blockQuality = block;
		if (block)
		{
			releaseTiles();
		}
		else
		{
			refresh();
		}
	}

	@Override
	public void refresh()
	{
		loadPageBitmap();
		// Tiles are rendered only when quality is not blocked and either tiling is always on or
		// the reader is zoomed past 1. Otherwise only the page bitmap is drawn.
		if (!blockQuality && (!tileOnlyWhenScaled || scaleFactor > 1.0f))
		{
			super.refresh();
		}
		else
		{
			releaseTiles();
			invalidate();
		}
	}

	private void loadPageBitmap()
	{
		final int width = getWidth();
		final int height = getHeight();
		// There is at most one page render at a time, and none before the view has a size. The
		// bitmap is kept until release, whatever size the view takes later.
		if (pageBitmap != null || pageTask != null || document == null || pageIndex < 0 || width <= 0 || height <= 0)
		{
			return;
		}

		// The page is copied so that a later change of pageIndex does not alter this render.
		final int index = pageIndex;
		pageTask = new Task<String, Bitmap>(document)
		{
			@Override
			public Bitmap doInBackground()
			{
				// The document is opened on the decoder's thread, where the library is used.
				BitmapDecoder.getInstance().setDocument(_data);
				Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				return BitmapDecoder.getInstance().renderPage(bitmap, index, width, height);
			}

			@Override
			public void postExecute(Bitmap result)
			{
				pageTask = null;
				// A render finished after release is dropped rather than shown.
				if (!isCancelled())
				{
					pageBitmap = result;
					invalidate();
				}
			}
		};
		BitmapDecoder.getInstance().post(pageTask);
	}

	@Override
	public void release()
	{
		super.release();
		if (pageTask != null)
		{
			pageTask.cancel();
			pageTask = null;
		}
		pageBitmap = null;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (pageBitmap != null)
		{
			pageRect.set(0, 0, getWidth(), getHeight());
			// The bitmap is stretched over the whole view and drawn before, so under, the tiles.
			canvas.drawBitmap(pageBitmap, null, pageRect, pagePaint);
		}
		super.onDraw(canvas);
	}
}
