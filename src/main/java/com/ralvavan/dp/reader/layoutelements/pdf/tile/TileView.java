package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.events.EventListener;
import com.ralvavan.utils.os.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Shows one PDF page as a grid of tiles rendered on the decoder's thread; only the tiles in the
 * visible part of the view are rendered. The text given to setPath is highlighted on the page.
 */
public class TileView extends View
{
	/**
	 * Side of a tile, in pixels.
	 */
	public static final int TILE_SIZE = 256;

	/**
	 * The tiles whose rendering was asked for, in order.
	 */
	public static final Queue<PageTile> loadQueue = new ConcurrentLinkedQueue<PageTile>();

	/**
	 * Render time of the tiles shown, by tile serial.
	 */
	public static final Map<Long, Long> tileStates = new ConcurrentHashMap<Long, Long>();

	/**
	 * The key of the document: the path of its PDF file.
	 */
	public volatile String document;

	/**
	 * -1 means no page, and refresh does nothing until one is set.
	 */
	public volatile int pageIndex = -1;

	/**
	 * Size of the page, in points.
	 */
	public volatile float pageWidth;
	public volatile float pageHeight;

	/**
	 * Pixels per point shown, divided by the page width: pageWidth * zoom gives the pixels per
	 * point.
	 */
	public float zoom;

	/**
	 * The part of the page cut off on the left and top, in points.
	 */
	public final RectF offset = new RectF();

	protected TileGrid grid;

	protected float currentScale = 1.0f;
	protected float scaleFactor = 1.0f;

	private String searchText;
	private List<RectF> searchRects = new ArrayList<RectF>();
	private final Paint searchPaint = new Paint();

	private final Rect visibleRect = new Rect();
	private final Constants.Rect visibleRectVirtual = new Constants.Rect();
	private final int[] location = new int[2];

	private final EventListener<Void> fadeListener = new EventListener<Void>()
	{
		@Override
		public void onNotify(Object sender, Void param)
		{
			postInvalidate();
		}
	};

	public TileView(Context context)
	{
		super(context);
		searchPaint.setColor(Color.argb(96, 255, 220, 0));
		searchPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Takes the document, the page and its size from the description.
	 */
	public void setDataSource(LEPDFDescription description)
	{
		// Without a file source the view keeps its earlier document and page.
		if (description == null || description.getFileSource() == null)
		{
			return;
		}
		document = description.getFileSource().getAbsoluteFilePath();
		pageIndex = description.getPageIndex();

		if (description.getPdfPageSize() != null)
		{
			pageWidth = (float) description.getPdfPageSize().width;
			pageHeight = (float) description.getPdfPageSize().height;
		}
		else
		{
			// the parsers give no size in points: it is read from the document
			BitmapDecoder.getInstance().setDocument(document);
			EMBJavaSupport.RectangleF size = BitmapDecoder.getInstance().getPageSize(pageIndex);
			// An unknown page keeps the earlier size. A size of 0 stops refresh from laying out
			// tiles.
			if (size != null)
			{
				pageWidth = size.width();
				pageHeight = size.height();
			}
		}
		if (description.getSrcRect() != null)
		{
			// Example: origin (10, 20) with size 100 x 50 gives the offset (10, 20, 110, 70).
			offset.set((float) description.getSrcRect().origin.x, (float) description.getSrcRect().origin.y,
					(float) (description.getSrcRect().origin.x + description.getSrcRect().size.width),
					(float) (description.getSrcRect().origin.y + description.getSrcRect().size.height));
		}
		postInvalidate();
	}

	/**
	 * Highlights each place the text is found on the page; null or empty removes the highlights.
	 */
	public void setPath(final String text)
	{
		// The text is stored before posting, so older searches that finish later can tell they are
		// stale.
		searchText = text;
		if (TextUtils.isEmpty(text) || document == null)
		{
			searchRects = new ArrayList<RectF>();
			postInvalidate();
			return;
		}

		// The document and page are copied when posting, so the search runs on the page shown at
		// the time of the call.
		final String key = document;
		final int index = pageIndex;
		BitmapDecoder.getInstance().post(new Task<String, List<RectF>>(text)
		{
			@Override
			public List<RectF> doInBackground()
			{
				BitmapDecoder.getInstance().setDocument(key);
				return BitmapDecoder.getInstance().findTextRects(index, _data);
			}

			@Override
			public void postExecute(List<RectF> result)
			{
				// A result for a text replaced since, or cleared, is dropped.
				if (text.equals(searchText) && result != null)
				{
					searchRects = result;
					invalidate();
				}
			}
		});
	}

	/**
	 * A key of the page shown, the same for every view of the page.
	 */
	public long getCacheKey()
	{
		long key = document != null ? document.hashCode() : 0;
		// The path's hash is shifted 16 bits and XORed with the page. Example: hash 1 on page 3
		// gives 65539.
		return (key << 16) ^ pageIndex;
	}

	/**
	 * The scale the page is shown at, as a whole and as the zoom of the reader alone.
	 */
	public void setCurrentScale(float scale, float factor)
	{
		currentScale = scale;
		scaleFactor = factor;
		refresh();
	}

	/**
	 * Pixels per point the page is shown at.
	 */
	protected float getDisplayScale()
	{
		// This is 0 until the view has a width and the page a size. Example: a 1224 pixel view of
		// a 612-point page gives 2.
		return pageWidth > 0 ? getWidth() / pageWidth : 0;
	}

	/**
	 * Lays the tiles out for the size of the view and renders those in view.
	 */
	public void refresh()
	{
		float displayScale = getDisplayScale();
		if (document == null || pageIndex < 0 || displayScale <= 0 || pageHeight <= 0)
		{
			return;
		}
		// Example: a display scale of 2 on a 612-point page gives a zoom of 2 / 612.
		zoom = displayScale / pageWidth;

		// The grid is rebuilt only when the display scale changes. Each new tile gets the fade
		// listener so that its fade redraws the view.
		if (grid == null || grid.tileScale != displayScale)
		{
			releaseTiles();
			grid = new TileGrid(this, displayScale, pageWidth * displayScale, pageHeight * displayScale, TILE_SIZE);
			for (PageTile tile : grid)
			{
				tile.fadeEvent.add(fadeListener);
			}
		}
		grid.refresh();
		invalidate();
	}

	/**
	 * @return true when the tile is in the part of the view seen on screen
	 */
	public boolean isTileVisible(PageTile tile)
	{
		return tile.isInView();
	}

	/**
	 * The part of the view seen on screen, in view pixels.
	 */
	public Constants.Rect getVisibleRect()
	{
		// When no part of the view is visible, the whole view is reported.
		if (getGlobalVisibleRect(visibleRect))
		{
			getLocationOnScreen(location);
			visibleRectVirtual.origin.x = Math.max(0, visibleRect.left - location[0]);
			visibleRectVirtual.origin.y = Math.max(0, visibleRect.top - location[1]);
			visibleRectVirtual.size.width = visibleRect.width();
			visibleRectVirtual.size.height = visibleRect.height();
		}
		else
		{
			visibleRectVirtual.origin.x = 0;
			visibleRectVirtual.origin.y = 0;
			visibleRectVirtual.size.width = getWidth();
			visibleRectVirtual.size.height = getHeight();
		}
		return visibleRectVirtual;
	}

	/**
	 * Frees what the view holds.
	 */
	public void release()
	{
		releaseTiles();
	}

	/**
	 * Gives the bitmaps of the tiles back to the pool.
	 */
	protected final void releaseTiles()
	{
		if (grid != null)
		{
			for (PageTile tile : grid)
			{
				// The queue and the state map are static and outlive the view, so this view's
				// tiles are taken out of them before being reset.
				loadQueue.remove(tile);
				tileStates.remove(tile.serial);
				tile.fadeEvent.remove(fadeListener);
				tile.reset();
			}
			grid = null;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		refresh();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (grid != null)
		{
			grid.drawTiles(canvas);
			for (PageTile tile : grid.visibleTiles)
			{
				// The render times are recorded only for tiles drawn while visible.
				tileStates.put(tile.serial, tile.renderTime);
			}
		}

		float scale = getDisplayScale();
		if (scale > 0)
		{
			for (RectF rect : searchRects)
			{
				// Search boxes are in page points. They are shifted by the cut-off part and scaled
				// to view pixels.
				canvas.drawRect((rect.left - offset.left) * scale, (rect.top - offset.top) * scale,
						(rect.right - offset.left) * scale, (rect.bottom - offset.top) * scale, searchPaint);
			}
		}
	}
}
