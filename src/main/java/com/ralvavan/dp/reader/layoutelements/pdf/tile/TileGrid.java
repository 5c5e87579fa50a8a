/*
 * Splits a page into a row-major matrix of square PageTiles and drives their loading and drawing
 * through the owning TileView. Each tile reports visibility changes to one shared listener, which
 * adds the tile to visibleTiles or removes it according to its visible flag. refresh starts
 * rendering for in-view tiles that aren't visible yet and resets other tiles that still have a
 * pending render. drawTiles paints each tile that the renderer reports as visible.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.ralvavan.events.EventListener;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TileGrid implements Iterable<PageTile>
{
	protected PageTile[][] tiles;
	protected TileView renderer;
	protected float tileScale;
	
	protected float pageWidth;
	protected float pageHeight;
	
	protected int tileSize;
	
	// Cache of tile which are currently visible
	protected List<PageTile> visibleTiles;
	
	EventListener<Void> visibilityListener; 
	
	@SuppressLint("NewApi")
	public TileGrid(final TileView renderer, final float tileScale, final float pageWidth, final float pageHeight, final int tileSize)
	{
		visibleTiles = new ArrayList<>();
		visibilityListener = new EventListener<Void>() {
			@Override
			public void onNotify(Object sender, Void param) {
				PageTile tile = (PageTile) sender;
				if (tile.visible)
					visibleTiles.add(tile);
				else 
					visibleTiles.remove(tile);
			}
		};
		
		this.renderer = renderer;
		this.tileScale = tileScale;
		this.pageWidth = pageWidth;
		this.pageHeight = pageHeight;
		this.tileSize = tileSize;
		
		// Counts round up, so partial tiles cover the page edge; for example, a page 1000 wide
		// with tileSize 256 gets 4 columns, the last one reaching past the page.
		final int xCeil = (int) Math.ceil(pageWidth / (1.0f * tileSize));
		final int yCeil = (int) Math.ceil(pageHeight / (1.0f * tileSize));
		
		tiles = (PageTile[][]) Array.newInstance(PageTile.class, yCeil, xCeil);
		
		for (int y = 0; y < this.tiles.length; y++)
		{
			for (int x = 0; x < this.tiles[y].length; x++)
			{
				PageTile tile = new PageTile();
				tile.column = x;
				tile.row = y;
				tile.grid = this;
				tile.bounds = new RectF();
				tile.bounds.left = x * tileSize;
				tile.bounds.top = y * tileSize;
				tile.bounds.right = tile.bounds.left + tileSize;
				tile.bounds.bottom = tile.bounds.top + tileSize;
				tile.scale = tileScale;
				tile.size = tileSize;
				// This is the distance from the page origin to the tile centre; for column 1, row
				// 0 and size 256 the centre is (384,128), so the distance is 404.
				tile.distance = (int) Math.sqrt(Math.pow(tile.bounds.centerX(), 2) + Math.pow(tile.bounds.centerY(), 2));
				
				tile.addVisibilityListener(visibilityListener);
				this.tiles[y][x] = tile;
			}
		}
	}

	public final void refresh()
	{
		for (int r = 0; r < tiles.length; r++)
		{
			// Row 0's length is valid for every row because the constructor gives all rows the
			// same width.
			for (int c = 0; c < tiles[0].length; c++)
			{
				final PageTile tile = tiles[r][c];
				
				if (!tile.visible && renderer.isTileVisible(tile))
					tile.load();
				else 
				{
					// Reset cancels the pending render and returns the tile's bitmap to the pool,
					// so tiles leaving view stop holding memory.
					if (tile.renderTask != null)
						tile.reset();
				}
			}
		}
	}
	
	public final void drawTiles(Canvas c)
	{
		for (int r = 0; r < tiles.length; r++)
		{
			for (int cl = 0; cl < tiles[0].length; cl++)
			{
				final PageTile tile = tiles[r][cl];
				
				if (renderer.isTileVisible(tile))
					tile.draw(c);
			}
		}
	}
	
	@Override
	public final Iterator<PageTile> iterator()
	{
		return new TileIterator();
	}

	/**
	 * Iterates over the tiles row by row.
	 */
	public final class TileIterator implements Iterator<PageTile>
	{
		int row;
		int column;
		
		
		public TileIterator()
		{
			row = 0;
			column = 0;
		}
		
		@Override
		public boolean hasNext()
		{
			boolean result = false;
			
			// When the column has run past the current row, the iterator moves to the start of the
			// next row before checking bounds.
			if (tiles.length > 0 && row < tiles.length && column >= tiles[row].length)
			{
				row++;
				column = 0;
			}
			
			result = row < tiles.length && column < tiles[row].length;
			
			return result;
		}
	
		@Override
		public PageTile next()
		{
			PageTile result = null;
			
			if (hasNext())
			{
				// Once the grid is exhausted, next returns null instead of throwing.
				result = tiles[row][column++];
			}
			
			return result;
		}

		/**
		 * Removal does nothing, so the grid's contents stay fixed while iterating.
		 */
		@Override
		public void remove()
		{
		}
	}
}
