package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.Ranges;
import com.ralvavan.utils.os.IExecutor;
import com.ralvavan.utils.os.SingleThreadExecutor;
import com.ralvavan.utils.os.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wrapper of the PDF library: one document open at a time (its key is its path), rendered into
 * bitmaps, and the text of its pages. The library must be used from one thread only, the
 * decoder's executor, through {@link #post(Task)}.
 */
public class BitmapDecoder {

	/**
	 * Memory given to the library's cache, in bytes.
	 */
	public static int cacheSize = 8 * 1024 * 1024;

	public static final IExecutor executor = new SingleThreadExecutor("BitmapDecoder");

	private static BitmapDecoder instance;

	/**
	 * Listener told when the open document changes and once it is loaded.
	 */
	public interface TileListener {
		void onDocumentChanged(String documentId);

		void onLoaded();
	}

	/**
	 * Text pages of the open document, 0 while a page's text is not loaded.
	 */
	public long[] textPages = new long[0];

	private long document = 0;
	private String currentKey = null;
	private int pageIndex = 0;
	private List<TileListener> listeners = new CopyOnWriteArrayList<TileListener>();

	public static synchronized BitmapDecoder getInstance() {
		if (instance == null) {
			instance = new BitmapDecoder();
		}
		return instance;
	}

	/**
	 * The decoder used on the executor's thread.
	 */
	public static BitmapDecoder getWorker() {
		return getInstance();
	}

	public static IExecutor getExecutor() {
		return executor;
	}

	public String getExecutorName() {
		return executor.getExecutorName();
	}

	public void post(Task<?, ?> task) {
		executor.post(task);
	}

	public void addListener(TileListener listener) {
		listeners.add(listener);
	}

	public void removeListener(TileListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Opens the document whose key is the path of the PDF file, unless it is already open; the
	 * document open before is closed. Listeners are told of the change and of the end of the
	 * loading.
	 */
	public synchronized void setDocument(String key) {
		if (key == null || (key.equals(currentKey) && document != 0)) {
			return;
		}
		close();
		currentKey = key;
		for (TileListener listener : listeners) {
			listener.onDocumentChanged(key);
		}
		document = EMBJavaSupport.FPDFDocLoad(key, null);
		textPages = new long[document == 0 ? 0 : EMBJavaSupport.FPDFDocGetPageCount(document)];
		pageIndex = 0;
		if (document != 0) {
			for (TileListener listener : listeners) {
				listener.onLoaded();
			}
		}
	}

	private void close() {
		for (int i = 0; i < textPages.length; i++) {
			if (textPages[i] != 0) {
				EMBJavaSupport.FPDFTextCloseTextPage(textPages[i]);
			}
		}
		textPages = new long[0];
		if (document != 0) {
			EMBJavaSupport.FPDFDocClose(document);
			document = 0;
		}
	}

	/**
	 * @return true once a document is open
	 */
	public boolean isReady() {
		return document != 0;
	}

	public String getCurrentKey() {
		return currentKey;
	}

	/**
	 * Makes a page the current one and loads its text.
	 */
	public synchronized void setPageIndex(int index) {
		pageIndex = index;
		loadPage(index);
	}

	/**
	 * Loads the text of a page, once.
	 */
	public synchronized void loadPage(int index) {
		if (document != 0 && index >= 0 && index < textPages.length && textPages[index] == 0) {
			textPages[index] = EMBJavaSupport.FPDFTextLoadPage(document, index);
		}
	}

	/**
	 * Number of characters of a page whose text is loaded, 0 otherwise.
	 */
	public int getCharCount(int index) {
		if (index < 0 || index >= textPages.length || textPages[index] == 0) {
			return 0;
		}
		return EMBJavaSupport.FPDFTextCountChars(textPages[index]);
	}

	/**
	 * Length of the text of the current page.
	 */
	public int length() {
		return getCharCount(pageIndex);
	}

	/**
	 * Text of the current page from start to end (excluded).
	 */
	public String substring(int start, int end) {
		if (pageIndex < 0 || pageIndex >= textPages.length) {
			return "";
		}
		return EMBJavaSupport.FPDFTextGetText(textPages[pageIndex], start, end - start);
	}

	/**
	 * Renders a whole page into the bitmap, stretched to its size.
	 * 
	 * @return the bitmap, or null when the page cannot be rendered
	 */
	public synchronized Bitmap renderPage(Bitmap bitmap, int index, int width, int height) {
		return render(bitmap, index, 0, 0, width, height, Color.WHITE) ? bitmap : null;
	}

	/**
	 * Renders a tile of a page shown at dpi (72 giving one pixel per point) times quality: the
	 * tile's top left corner is at (left, top) pixels of the page.
	 * 
	 * @return the bitmap, or null when the page cannot be rendered
	 */
	public synchronized Bitmap renderTile(Bitmap bitmap, int index, int left, int top, int width, int height, float quality, float dpi) {
		EMBJavaSupport.RectangleF pageSize = document == 0 ? null : EMBJavaSupport.FPDFPageGetSize(document, index);
		if (pageSize == null) {
			return null;
		}
		float scale = quality * dpi / 72f;
		return render(bitmap, index, -left, -top, Math.round(pageSize.width() * scale), Math.round(pageSize.height() * scale), Color.WHITE) ? bitmap : null;
	}

	/**
	 * Renders the part of a page seen in a width x height region: the page, scaled by (scaleX,
	 * scaleY) pixels per point, has its top left corner at (x, y) of the region; alpha is the
	 * opacity of the page's white background.
	 * 
	 * @return the bitmap, or null when the page cannot be rendered
	 */
	public synchronized Bitmap decodeRegion(Bitmap bitmap, int index, int x, int y, int width, int height, float scaleX, float scaleY, int alpha) {
		EMBJavaSupport.RectangleF pageSize = document == 0 ? null : EMBJavaSupport.FPDFPageGetSize(document, index);
		if (pageSize == null || bitmap.getWidth() < width || bitmap.getHeight() < height) {
			return null;
		}
		return render(bitmap, index, x, y, Math.round(pageSize.width() * scaleX), Math.round(pageSize.height() * scaleY),
				Color.argb(alpha, 255, 255, 255)) ? bitmap : null;
	}

	private boolean render(Bitmap bitmap, int index, int startX, int startY, int sizeX, int sizeY, int background) {
		if (document == 0 || bitmap == null) {
			return false;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		if (!EMBJavaSupport.FPDFRenderPageBitmap(document, index, pixels, width, height, startX, startY, sizeX, sizeY, background)) {
			return false;
		}
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return true;
	}

	/**
	 * Finds a text in a page, whatever the case.
	 * 
	 * @return the boxes (page space) of each place the text is found
	 */
	public synchronized List<RectF> findTextRects(int index, String query) {
		List<RectF> result = new ArrayList<RectF>();
		loadPage(index);
		int count = getCharCount(index);
		if (count == 0 || query == null || query.length() == 0) {
			return result;
		}
		String text = EMBJavaSupport.FPDFTextGetText(textPages[index], 0, count).toLowerCase(Locale.getDefault());
		String searched = query.toLowerCase(Locale.getDefault());
		int start = text.indexOf(searched);
		while (start >= 0) {
			RectF found = null;
			EMBJavaSupport.RectangleF box = new EMBJavaSupport.RectangleF();
			for (int i = start; i < start + searched.length(); i++) {
				if (EMBJavaSupport.FPDFTextGetCharBoxF(textPages[index], i, box) && box.width() > 0) {
					if (found == null) {
						found = new RectF(box);
					} else {
						found.union(box.left, Math.min(box.top, box.bottom), box.right, Math.max(box.top, box.bottom));
					}
				}
			}
			if (found != null) {
				result.add(found);
			}
			start = text.indexOf(searched, start + searched.length());
		}
		return result;
	}

	/**
	 * Size of a page of the open document in points; null for an unknown page.
	 */
	public synchronized EMBJavaSupport.RectangleF getPageSize(int index) {
		return document == 0 ? null : EMBJavaSupport.FPDFPageGetSize(document, index);
	}

	/**
	 * Turns a point of a view, where the page is shown in the rectangle (x, y, width, height), into
	 * the page space.
	 */
	public void toPageSpace(int index, int x, int y, int width, int height, PointF point) {
		EMBJavaSupport.RectangleF pageSize = document == 0 ? null : EMBJavaSupport.FPDFPageGetSize(document, index);
		if (pageSize == null || width == 0 || height == 0) {
			return;
		}
		point.set((point.x - x) * pageSize.width() / width, pageSize.height() - (point.y - y) * pageSize.height() / height);
	}

	/**
	 * Turns a point of the page space into the view where the page is shown in the rectangle (x,
	 * y, width, height).
	 */
	public void toViewSpace(int index, int x, int y, int width, int height, PointF point) {
		EMBJavaSupport.RectangleF pageSize = document == 0 ? null : EMBJavaSupport.FPDFPageGetSize(document, index);
		if (pageSize == null || pageSize.width() == 0 || pageSize.height() == 0) {
			return;
		}
		point.set(x + point.x * width / pageSize.width(), y + (pageSize.height() - point.y) * height / pageSize.height());
	}

	/**
	 * Turns a rectangle of the page space into the view where the page is shown in the rectangle
	 * (x, y, width, height).
	 * 
	 * @return the rectangle in the view, or null when the page is unknown
	 */
	public EMBJavaSupport.RectangleF toViewRect(int index, int x, int y, int width, int height, int page, RectF source) {
		if (source == null) {
			return null;
		}
		PointF topLeft = new PointF(source.left, Math.max(source.top, source.bottom));
		PointF bottomRight = new PointF(source.right, Math.min(source.top, source.bottom));
		EMBJavaSupport.RectangleF pageSize = document == 0 ? null : EMBJavaSupport.FPDFPageGetSize(document, index);
		if (pageSize == null) {
			return null;
		}
		toViewSpace(index, x, y, width, height, topLeft);
		toViewSpace(index, x, y, width, height, bottomRight);
		EMBJavaSupport.RectangleF result = new EMBJavaSupport.RectangleF();
		result.set(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
		return result;
	}

	/**
	 * Boxes, in the view where the page is shown in the rectangle (x, y, width, height), of count
	 * characters from start.
	 */
	public RectF[] getCharRects(int index, int start, int count, int x, int y, int width, int height) {
		loadPage(index);
		if (index < 0 || index >= textPages.length || textPages[index] == 0 || count <= 0) {
			return null;
		}
		List<RectF> rects = new ArrayList<RectF>();
		EMBJavaSupport.RectangleF box = new EMBJavaSupport.RectangleF();
		for (int i = start; i < start + count; i++) {
			if (EMBJavaSupport.FPDFTextGetCharBoxF(textPages[index], i, box) && box.width() > 0) {
				rects.add(toViewRect(index, x, y, width, height, 0, box));
			}
		}
		return rects.toArray(new RectF[rects.size()]);
	}

	private final List<Ranges.Range> foundRanges = new ArrayList<Ranges.Range>();

	/**
	 * Finds the runs of consecutive characters whose boxes meet a rectangle of the view where the
	 * page is shown in the rectangle (x, y, width, height); getRangeAt gives them.
	 * 
	 * @return the number of runs found
	 */
	public synchronized int countRects(Rect rect, int index, int x, int y, int width, int height, int page) {
		foundRanges.clear();
		loadPage(index);
		if (rect == null || index < 0 || index >= textPages.length || textPages[index] == 0) {
			return 0;
		}
		RectF target = new RectF(rect);
		Ranges.Range current = null;
		EMBJavaSupport.RectangleF box = new EMBJavaSupport.RectangleF();
		int count = EMBJavaSupport.FPDFTextCountChars(textPages[index]);
		for (int i = 0; i < count; i++) {
			RectF viewBox = EMBJavaSupport.FPDFTextGetCharBoxF(textPages[index], i, box) && box.width() > 0
					? toViewRect(index, x, y, width, height, page, box) : null;
			if (viewBox != null && RectF.intersects(viewBox, target)) {
				if (current != null && current.start + current.length == i) {
					current.length++;
				} else {
					current = new Ranges.Range(i, 1);
					foundRanges.add(current);
				}
			}
		}
		return foundRanges.size();
	}

	/**
	 * A run found by the last countRects.
	 */
	public synchronized Ranges.Range getRangeAt(int index, int i) {
		return i >= 0 && i < foundRanges.size() ? foundRanges.get(i) : null;
	}
}
