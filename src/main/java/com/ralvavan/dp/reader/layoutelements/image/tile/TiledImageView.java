/*
 * Draws a very large image as a low-resolution preview overlaid by tiles read from files on disk.
 * Each onDraw works out a zoom level from the displayed scale and lays a grid of tiles that each
 * cover tileSize·2^level source pixels. It reuses or creates an ImageTile per tile path in
 * tileCache and activates and draws the tiles that meet the visible rect; drawing queues a tile's
 * load on TileLoader when it is not ready. Inactive tiles are recycled on onUp and 500 ms after a
 * pinch ends, and a pinch start cancels unfinished loads. Size, tile size and format must be set
 * before the first draw, because maxLevel and imageRect are computed once.
 */
package com.ralvavan.dp.reader.layoutelements.image.tile;

import org.apache.commons.io.IOUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.ScaleGestureDetector;

import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.widgets.PanZoomImageView;

import java.io.File;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class TiledImageView extends PanZoomImageView {

	/**
	 * sourcePath may be a file or a folder; getTilePath derives directory and fileBaseName from it
	 * on first use and keeps them.
	 */
	String sourcePath; 
	String directory; 
	String fileBaseName;
	
	// Zoom levels
	private int currentLevel = 0;
	private int previousLevel = 0;
	/**
	 * -1 means not yet probed; onDraw fills it once from the tile files on disk.
	 */
	private int maxLevel = -1;
	// Painting
	private Paint tilePaint;
	// Bitmap rendered
	private Bitmap previewBitmap;
	// Visible rectangle currently on screen
	private Rect visibleRect;
	/**
	 * Keyed by tile file path, so the same tile at the same level is reused across frames.
	 */
	private Hashtable<String, ImageTile> tileCache;
	// tileRect will draw tiles within the screen or zoomed screen
	Rect tileRect;
	// previewRect will draw the preview within this rect then the screen rect
	private Rect previewRect;
	private RectF imageRect;
	
	int loadLimit;
	float initialScale;
	
	private Handler handler;
	
	private int tileSize = 512;
	private String imageFormat = "jpg";
	
	public TiledImageView(Context context, String path)
	{
		super(context);
		this.sourcePath = path;
		tilePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		tilePaint.setFilterBitmap(true);
		tilePaint.setDither(true);
		this.visibleRect = new Rect(0,0,0,0);
		tileCache = new Hashtable<String, ImageTile>();
		this.tileRect = new Rect();
		this.previewRect = new Rect();
		loadLimit = 4;
		initialScale = 1.0f;
		
		handler = SafeHandler.getInstance().createHandler();
	}
	
	@Override
	public void reset()
	{
		// Tiles and the preview are recycled before the base reset runs.
		clearTiles();
		super.reset();
	}
	
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
	}
	
	public void setTileSize(int size)
	{
		tileSize = size;
	}
	
	public void setImgFormat(String format)
	{
		imageFormat = format;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (maxLevel == -1)
			maxLevel = getMaxScaleFactor();
		
		// Built on the first draw from the size known then and kept afterwards, in image pixel
		// coordinates.
		if (imageRect == null)
			imageRect = new RectF(0, 0, _imgWidth, _imgHeight);
		
		// _finalMatrix maps image pixels to screen pixels, so the preview and the tile rects below
		// are all given in image pixels.
		canvas.setMatrix(_finalMatrix);
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
		{
			if (previewBitmap != null && !previewBitmap.isRecycled()) 
			{
				previewRect.set(0, 0, previewBitmap.getWidth(), previewBitmap.getHeight());
				canvas.drawBitmap(previewBitmap, previewRect, imageRect, tilePaint);
			}
		} 
		else 
		{
			if (previewBitmap != null && !previewBitmap.isRecycled())
				canvas.drawBitmap(previewBitmap, null, imageRect, tilePaint);
		}
		
		// Each level halves the displayed resolution of the image
		float scale = (_fitImgWidth * _scale) * (1.0f/_imgWidth);
		// The level is log2(1/scale) truncated toward zero. For a 4096px image fitted to 1024px at
		// _scale 1, scale is 0.25 and the level is 2; at scale 0.3, log2 of 3.33 is 1.74, giving
		// level 1.
		int level = (int)(Math.log(1.0 / scale) / Math.log(2));
		
		if (level!= currentLevel)
		{
			// The previous level is remembered so that releaseOutOfRangeTiles keeps tiles of both
			// the last two levels.
			previousLevel = currentLevel;
			currentLevel = level;
		}
		
		// At level 2 with 512px tiles, each tile covers 2048 source pixels, so a 4096x3000 image
		// needs a grid of ceil(4096/2048)=2 by ceil(3000/2048)=2 tiles.
		int tileSizeFactor = (int)(tileSize * Math.pow(2,currentLevel));
		
		int xTiles = (int)Math.ceil((_imgWidth * 1.0f) / (tileSizeFactor));
		int yTiles = (int)Math.ceil((_imgHeight * 1.0f) / (tileSizeFactor));
				
		RectF rect = getVisibleRect();
		visibleRect.set((int)rect.left, (int)rect.top,(int)rect.right, (int)rect.bottom);
		
		for (int i = 0; i < yTiles; i++)
		{
			for (int j = 0; j < xTiles; j++)
			{
				int l = (int)((float)(j * tileSizeFactor) + 0.5f);
				int t = (int)((float)(i * tileSizeFactor) + 0.5f);
				// The last column and row are clipped to the image edge; in that example the
				// bottom row ends at 3000, not 4096.
				int r = Math.min(l + tileSizeFactor, _imgWidth);
				int b = Math.min(t + tileSizeFactor, _imgHeight);
				tileRect.set(l,t,r,b);
				ImageTile tile = null;
				
				// Tiles are used only for levels that exist on disk and only while the preview is
				// narrower than the view width times _scale; otherwise the tile stays null and the
				// preview alone shows.
				if (currentLevel <= maxLevel && (!(previewBitmap != null && previewBitmap.getWidth() >= (getWidth() * _scale)))) {
					
					String path = getTilePath(currentLevel,i,j);
					if (path == null){
						tile = null;
					} else {
						tile = tileCache.get(path);
						if (tile == null) {
							// The level is stored as the tile's scale, which
							// releaseOutOfRangeTiles compares with currentLevel and previousLevel.
							tile = new ImageTile(this,path,currentLevel);
							tileCache.put(path, tile);
						}
					}
				}
				// Visible tiles are activated and drawn, which queues the load of a tile that is
				// not ready. Off-screen tiles are deactivated, which marks them pending, so the
				// loader skips them or recycles them on finish.
				if (Rect.intersects(visibleRect, tileRect) && tile != null)
				{
					tile.setBounds(tileRect);
					tile.setActive(true);
					tile.draw(canvas,tileRect,tilePaint);
				} 
				else if (tile != null)
				{
					tile.setActive(false);
				}
			}
		}
		
		// The identity matrix puts the scroll bars back in screen coordinates.
		canvas.setMatrix(new Matrix());
		drawScrollBars(canvas);
	}
	
	/**
	 * Probes tile (0,0) at levels 0, 1, 2 and so on until a file is missing, then returns the last
	 * existing level. If levels 0 to 3 exist it returns 3; if none exist it returns -1.
	 */
	private int getMaxScaleFactor() 
	{
		int i = 0;
		
		String path = getTilePath(i, 0, 0);
		File tileFile = new File(path);
		while (tileFile.exists())
		{
			path = getTilePath(++i, 0, 0);
			tileFile = new File(path);
		}
		return i - 1;
	}
	
	// Build the path for a specific tile at position i,j
	private String getTilePath(int factor, int i, int j)
	{
		String path = null;
		
		if (this.fileBaseName != null)
		{
			// Names follow base_level_column_row.format, with j the column and i the row; level 2,
			// column 3, row 1 of base "map" in jpg gives "map_2_3_1.jpg".
			String tileName = this.fileBaseName + "_" +factor + "_" + j + "_" + i;
			path = this.directory + "/"  + tileName + "." + imageFormat;
		} 
		else if (sourcePath != null)
		{
			// Check if the path sent is the directory where the tiles are located. 
			File sourceFile = new File(sourcePath);
			// For a file such as "/a/b/map.png" the directory is "/a/b" and the base is "map". For
			// a folder "/a/b/tiles", the folder itself is the directory and "tiles" is the base.
			if (!sourceFile.isDirectory()) // Case when we have the path of the source image and not the folder containing the tiles.
			{
				directory = sourcePath.substring(0, sourcePath.lastIndexOf("/"));
			} else {
				directory = sourcePath;
			}
			// Just to get the base name of the tiles and the path
			this.fileBaseName = sourcePath.substring((sourcePath.lastIndexOf("/") + 1));
			// Strips the extension when the last segment has a '.'.
			if (fileBaseName.lastIndexOf(".") >= 0)
				fileBaseName = fileBaseName.substring(0,fileBaseName.lastIndexOf("."));

			String tileName = this.fileBaseName + "_" +factor + "_" + j + "_" + i;
			path = this.directory + "/"  + tileName + "." + imageFormat;
		}	
		
		return path;
	}
	
	public void setImageRealSize(int imgWidth, int imgHeight)
	{
		applySize(imgWidth, imgHeight);
	}
	
	@Override
	public float getMaxScale()
	{
		// -2 is replaced on first call by real width over fitted width, at least 1, so full zoom
		// reaches one screen pixel per source pixel: 4096/1024 gives 4, and 800/1024 gives 1.
		if (maxScale == -2) 
		{
			maxScale = ((_imgWidth * 1.0f) / (_fitImgWidth));
			maxScale = maxScale > 1.0f ? maxScale : 1.0f;
		}
		
		return maxScale;
	}
	
	public void setPreviewPath(String path)
	{
		InputStream inputStream = null;
		try {
			// closeQuietly runs even if decoding throws; a null decode result leaves previewBitmap
			// null, and onDraw then skips the preview.
			inputStream = InputStreamFactory.getInstance().createInputStream(path) ;
			previewBitmap = BitmapFactory.decodeStream(inputStream) ;
		} finally 
		{
			IOUtils.closeQuietly(inputStream); 
		}
	}
		
	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) 
	{
		boolean res = super.onScaleBegin(detector);
		if (res)
		{
			// A new pinch drops any pending refresh and cancels unfinished loads, so tiles queued
			// for the old level are not loaded mid-pinch.
			handler.removeCallbacks(refreshTask);
			cancelPendingLoads();
			return true;
		}
		return false;
		
	}
	
	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		super.onScaleEnd(detector);
		// Tiles are released 500 ms after the pinch ends, a delay that the next pinch start
		// cancels.
		handler.postDelayed(refreshTask, 500);
	}
	
	@Override
	protected boolean onUp()  
	{
		releaseOutOfRangeTiles();
		
		return false;
	}
	
	Runnable refreshTask = new Runnable() 
	{
		@Override
		public void run() 
		{
			releaseOutOfRangeTiles();
		}
	};
	
	private void releaseOutOfRangeTiles() 
	{
		//remove elements out of range      
		Enumeration<String> keys = tileCache.keys();
		
		String key;
		ImageTile t;
		
		while (keys.hasMoreElements()) 
		{
			key = keys.nextElement();
			t = tileCache.get(key);
			
			// Tiles of levels other than the current and previous one are deactivated first; then
			// every inactive tile is recycled, including off-screen tiles of the current level.
			if (t.getScale() != currentLevel && t.getScale() != previousLevel) 
			{
				t.setActive(false);
			}
			
			if (!t.isActive())
			{
				//Recycle the bitmap of inactive tiles.
				t.recycle();
			}
		}
	}
	
	private void cancelPendingLoads() 
	{
		Enumeration<String> keys = tileCache.keys();
		String key;
		ImageTile t;
		while (keys.hasMoreElements()) 
		{
			key = keys.nextElement();
			t = tileCache.get(key);
			// Only tiles that are not ready are cancelled; loaded tiles keep their bitmaps.
			if (!t.isReady()) 
			{
				t.cancel();
			}
		}
	}
	
	private void clearTiles()
	{
		// cancel all loads
		this.cancelPendingLoads();
		
		Enumeration<String> keys = tileCache.keys();
		String key;
		ImageTile t;
		while (keys.hasMoreElements()) 
		{
			key = keys.nextElement();
			t = tileCache.get(key);
			t.setActive(false);
			t.recycle(); 
		}
		
		// With the cache empty, the next draw recreates tiles from scratch; the recycled preview
		// is skipped by onDraw until setPreviewPath decodes a new one.
		tileCache.clear();
		
		if (previewBitmap != null)
			previewBitmap.recycle();
	}
	
	@Override
	protected void finalize() throws Throwable {
		clearTiles();
		super.finalize();
	}
	

}
