/*
 * Builds a short, non-interactive pager of page thumbnails between a start and an end reading
 * position, then scrolls through it once as a page-turn animation. The constructor turns the two
 * positions into PagerPosition values and hands them to FramePagerAdapter, which walks them in
 * ascending order with PageIterator and keeps the resulting PageItems. Each cell binds a PageItem
 * to an AsyncThumbnail, or to an AsyncConcatSpreadThumbnail when any involved page image path
 * contains ';'. On the first layout the pager jumps to one end and, 50 ms later, smooth-scrolls to
 * the other, reporting start and end through the AnimationListener, which must be set before then.
 */
package com.ralvavan.dp.reader.widget.pager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.ralvavan.dp.reader.engine.EngineResources;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.widgets.LayoutDirectionCompat;
import com.ralvavan.utils.widgets.directionalpager.DirectionalPager;
import com.github.garlatro.dwiinaar.bitmapmanager.AsyncImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("ViewConstructor")
public class PagerAnimationFrame extends DirectionalPager
{
	/**
	 * When true, thumbnails paint red and green debug backgrounds and index text, and the pager
	 * accepts touch scrolling.
	 */
	public static boolean debugMode = false;
	public static int maxStep = 4;
	/**
	 * Evaluated once at class initialisation, so changing debugMode later does not alter it; it is
	 * the scroll time in milliseconds given to each item.
	 */
	public static int stepDuration = 150 * (debugMode ? 10 : 1);

	/**
	 * Identifies a spot in the document by section, page within the section, and sub-page within a
	 * multi-page spread; ordering comes from difference().
	 */
	protected final class PagerPosition implements Comparable
	{
		int sectionIndex = 0;
		int pageIndex = 0;
		int spreadPageIndex = 0;

		@Override
		public final int compareTo(Object another)
		{
			return difference((PagerPosition) another);
		}

		@Override
		public final Object clone()
			throws CloneNotSupportedException
		{
			return copy();
		}

		public PagerPosition(int sectionIndex, int pageIndex, int spreadPageIndex)
		{
			this.sectionIndex = sectionIndex;
			this.pageIndex = pageIndex;
			this.spreadPageIndex = spreadPageIndex;
		}

		/**
		 * Weights the fields so the sign follows section first, then page, then sub-page, e.g.
		 * (2,3,1) vs (1,5,0) gives 1000000 - 2000 + 1 = 998001, so the first is later; this holds
		 * only while page and sub-page differences stay below 1000 in magnitude.
		 */
		public final int difference(PagerPosition another)
		{
			return (this.sectionIndex - another.sectionIndex) * 1000000 + (this.pageIndex - another.pageIndex) * 1000 + (this.spreadPageIndex - another.spreadPageIndex);
		}

		/**
		 * In portrait a multi-page spread resolves to its sub-page at spreadPageIndex with the
		 * spread attached; otherwise the whole page is returned with no spread.
		 */
		public final PageItem getItem(boolean portrait)
		{
			Page page = PagerAnimationFrame.this.document.getPage(getContext(), this.sectionIndex, this.pageIndex);
			if (!portrait || !isMultiPageSpread(page))
			{
				return new PageItem(page, null);
			}
			Spread spread = (Spread) page;
			if (!spread.getPages().isEmpty())
			{
				return new PageItem(spread.getPages().get(this.spreadPageIndex), spread);
			}
			else
			{
				return new PageItem(spread, null);
			}
		}

		public final PagerPosition copy()
		{
			return new PagerPosition(this.sectionIndex, this.pageIndex, this.spreadPageIndex);
		}

		@Override
		public final String toString()
		{
			return "Position[" + this.sectionIndex + ", " + this.pageIndex + ", " + this.spreadPageIndex + "]";
		}
	}

	static final class PageItem
	{
		Page page;
		Spread spread;

		public PageItem(Page page, Spread spread)
		{
			this.page = page;
			this.spread = spread;
		}
	}

	interface ItemBindable
	{
		void bind(PageItem item);
	}

	/**
	 * Yields PageItems from the lower to the higher position, whichever order they were passed in;
	 * reverse walks spread sub-pages from last to first within each section.
	 */
	protected final class PageIterator implements Iterator
	{
		PagerPosition start;
		PagerPosition end;
		PagerPosition current;
		boolean swapped;
		boolean reverse;
		boolean portrait;

		@Override
		public final Object next()
		{
			return nextItem();
		}

		/**
		 * The fields are swapped so start is always the lower position; the checks below use the
		 * constructor arguments, so forward means the caller's start came first.
		 */
		public PageIterator(PagerPosition start, PagerPosition end, boolean portrait, boolean reverse)
		{
			if (start.difference(end) < 0)
			{
				this.start = start;
				this.end = end;
			}
			else
			{
				this.end = start;
				this.start = end;
				this.swapped = true;
			}
			this.reverse = reverse;
			this.portrait = portrait;
			this.current = this.start.copy();
			// Only in portrait reverse mode may iteration begin on the last sub-page of the first
			// spread instead of sub-page 0.
			if (!portrait || !reverse)
			{
				return;
			}
			boolean forward = start.difference(end) < 0;
			boolean startAtZero = forward && start.spreadPageIndex == 0;
			boolean endAtZero = !forward && end.spreadPageIndex == 0;
			if (startAtZero || endAtZero)
			{
				return;
			}
			PageItem currentItem = this.current.getItem(false);
			Page page = currentItem.page;
			if (isMultiPageSpread(page))
			{
				this.current.spreadPageIndex = ((Spread) page).getPages().size() - 1;
			}
		}

		private boolean inSameSection()
		{
			return this.start.sectionIndex == this.end.sectionIndex;
		}

		/**
		 * Returns the item at current, then advances. Within one section a span over maxStep is
		 * trimmed: with maxStep 4, start page 0 and end page 10, it yields pages 0 and 1, jumps to
		 * 8, then yields 8, 9 and 10.
		 */
		public final PageItem nextItem()
		{
			PageItem item = this.current.getItem(this.portrait);
			if (inSameSection())
			{
				this.current.pageIndex++;
				// On long jumps, skip the middle and continue maxStep / 2 steps before the end
				if (Math.abs(this.end.pageIndex - this.start.pageIndex) > maxStep && Math.abs(this.current.pageIndex - this.start.pageIndex) == maxStep / 2)
				{
					this.current.pageIndex = this.end.pageIndex - maxStep / 2;
				}
			}
			else
			{
				// A portrait spread is consumed one sub-page at a time; the section advances only
				// once its sub-pages run out, and in reverse the next spread starts from its last
				// sub-page.
				if (this.portrait && item.spread != null)
				{
					if (!this.reverse)
					{
						this.current.spreadPageIndex++;
						if (this.current.spreadPageIndex >= item.spread.getPages().size())
						{
							this.current.sectionIndex++;
							this.current.spreadPageIndex = 0;
						}
					}
					else
					{
						this.current.spreadPageIndex--;
						if (this.current.spreadPageIndex < 0)
						{
							this.current.sectionIndex++;
							this.current.spreadPageIndex = 0;
							Page page = this.current.getItem(false).page;
							if (isMultiPageSpread(page))
							{
								this.current.spreadPageIndex = ((Spread) page).getPages().size() - 1;
							}
						}
					}
				}
				else
				{
					this.current.sectionIndex++;
					this.current.spreadPageIndex = 0;
					Page page = this.current.getItem(false).page;
					if (this.reverse && isMultiPageSpread(page))
					{
						this.current.spreadPageIndex = ((Spread) page).getPages().size() - 1;
					}
				}
				// On long jumps, skip the middle and continue maxStep / 2 steps before the end
				if (Math.abs(this.end.sectionIndex - this.start.sectionIndex) > maxStep && Math.abs(this.current.sectionIndex - this.start.sectionIndex) == maxStep / 2)
				{
					this.current.sectionIndex = this.end.sectionIndex - maxStep / 2;
				}
				// Only the end section starts at the end position's page; any other section is
				// entered at page 0.
				if (this.current.sectionIndex == this.end.sectionIndex)
				{
					this.current.pageIndex = this.end.pageIndex;
				}
				else
				{
					this.current.pageIndex = 0;
				}
			}
			return item;
		}

		@Override
		public final boolean hasNext()
		{
			if (inSameSection())
			{
				return this.current.pageIndex <= this.end.pageIndex;
			}
			if (this.portrait && this.reverse)
			{
				if (this.current.sectionIndex == this.end.sectionIndex)
				{
					return this.current.spreadPageIndex >= this.end.spreadPageIndex;
				}
				else if (this.current.sectionIndex > this.end.sectionIndex)
				{
					return false;
				}
				return true;
			}
			else if (this.portrait)
			{
				if (this.current.sectionIndex == this.end.sectionIndex)
				{
					return this.current.spreadPageIndex <= this.end.spreadPageIndex;
				}
				else if (this.current.sectionIndex > this.end.sectionIndex)
				{
					return false;
				}
				return true;
			}
			return this.current.sectionIndex <= this.end.sectionIndex;
		}

		@Override
		public final void remove()
		{
			throw new UnsupportedOperationException("You can't delete page from the model with this iterator..");
		}
	}

	/**
	 * A Spread with no sub-pages counts as an ordinary page here, so getItem and the iterator
	 * never index into an empty list.
	 */
	private static boolean isMultiPageSpread(Page page)
	{
		return page instanceof Spread && ((Spread) page).getPages().size() > 0;
	}

	/**
	 * Thumbnail view that loads its image asynchronously and places it with an image matrix; a
	 * non-null scaleToFit overrides the fit derived from the page's alignment.
	 */
	protected static class AsyncThumbnail extends AsyncImageView implements ItemBindable
	{
		PageItem item;
		float[] matrixValues = new float[9];
		final TextPaint debugPaint = new TextPaint()
		{
			{
				setTextSize(60.0f);
				setColor(Color.BLUE);
			}
		};
		Matrix.ScaleToFit scaleToFit;

		public AsyncThumbnail(Context context, Matrix.ScaleToFit scaleToFit)
		{
			super(context, EngineResources.DrawableIds.afdpreader_default_cover);
			setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			setScaleType(ImageView.ScaleType.MATRIX);
			this.scaleToFit = scaleToFit;
		}

		public AsyncThumbnail(Context context)
		{
			this(context, null);
		}

		/**
		 * A spread's own image is preferred, with the thumbnail first and the preview if that is
		 * empty, and safeSetDrawable later crops it to this page's slice; a spread path containing
		 * ';' or no spread falls back to the page's own images.
		 */
		@Override
		public final void bind(PageItem item)
		{
			this.item = item;
			String path = null;
			if (item.spread != null)
			{
				path = item.spread.getThumbnailFilePath();
				if (TextUtils.isEmpty(path))
				{
					path = item.spread.getPreviewFilePath();
				}
			}
			if (item.spread == null || path == null || path.contains(";"))
			{
				path = null;
				if (item.page != null)
				{
					path = item.page.getThumbnailFilePath();
					if (TextUtils.isEmpty(path))
					{
						path = item.page.getPreviewFilePath();
					}
				}
			}
			if (!TextUtils.isEmpty(path))
			{
				setImageFile(new File(path));
			}
			else
			{
				// With no usable path, loading is paused and the view keeps whatever it last
				// showed.
				pause();
			}
		}

		/**
		 * Consumes every touch so thumbnails do not react to input during the animation.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			return true;
		}

		private Matrix.ScaleToFit fitForAlignment(int gravity)
		{
			if (this.scaleToFit == null)
			{
				// Alignment positions form a 3x3 grid: the first column aligns to the start, the last to the end
				switch (gravity)
				{
				case 0:
				case 3:
				case 6:
					return Matrix.ScaleToFit.START;
				case 2:
				case 5:
				case 8:
					return Matrix.ScaleToFit.END;
				default:
					return Matrix.ScaleToFit.CENTER;
				}
			}
			else
			{
				return this.scaleToFit;
			}
		}

		/**
		 * Once the bitmap arrives, computes where this page's slice goes in the view; with no page
		 * or bitmap an identity matrix is applied.
		 */
		@Override
		protected void safeSetDrawable(Drawable drawable)
		{
			super.safeSetDrawable(drawable);
			if (drawable instanceof BitmapDrawable)
			{
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				Page page = this.item.page;
				Spread spread = this.item.spread;
				Matrix matrix;
				if (page != null && bitmap != null)
				{
					Matrix matLayout = new Matrix();
					matrix = new Matrix();
					LayoutDescription layoutDescription = page.getBestLayout(getContext());
					int pageContentMode = page.getPageContentMode();
					int alignmentPosition = page.getAlignmentPosition();
					int left = 0;
					int bitmapWidth = bitmap.getWidth();
					String path = null;
					if (spread != null)
					{
						path = spread.getThumbnailFilePath();
						if (TextUtils.isEmpty(path))
						{
							path = spread.getPreviewFilePath();
						}
					}
					// Slices a combined spread image evenly by page count, e.g. an 800-pixel-wide
					// two-page image gives page index 1 the source range 400 to 800.
					if (spread != null && path != null && !path.contains(";"))
					{
						int index = spread.getIndexForPage(page);
						bitmapWidth = bitmap.getWidth() / spread.getPages().size();
						left = index * bitmapWidth;
					}
					RectF rectIn = new RectF(left, 0.0f, left + bitmapWidth, bitmap.getHeight());
					RectF rectOut = new RectF(0.0f, 0.0f, getWidth(), getHeight());
					RectF rectPage = new RectF(0.0f, 0.0f, (int) page.getSize().width, (int) page.getSize().height);
					RectF rectLayout = new RectF(0.0f, 0.0f, (int) layoutDescription.getSize().width, (int) layoutDescription.getSize().height);
					Matrix.ScaleToFit scaleToFit = fitForAlignment(alignmentPosition);
					// Three placements follow: mode -1 with a zero-area layout maps the slice
					// straight to the view and then applies the layout mapping; mode 2 with
					// fit-in-best-layout maps the slice to the view alone; otherwise the slice is
					// mapped to the page size and the layout box is centred in the view.
					if (pageContentMode == -1 && rectLayout.width() * rectLayout.height() == 0.0f)
					{
						matLayout.setRectToRect(rectLayout, rectOut, Matrix.ScaleToFit.CENTER);
						matrix.setRectToRect(rectIn, rectOut, scaleToFit);
						matrix.postConcat(matLayout);
					}
					else if (pageContentMode == 2 && page.getReaderSettings().isFitInBestLayout())
					{
						matrix.setRectToRect(rectIn, rectOut, scaleToFit);
					}
					else
					{
						matLayout.setRectToRect(rectLayout, rectOut, Matrix.ScaleToFit.CENTER);
						matrix.setRectToRect(rectIn, rectPage, scaleToFit);
						matrix.postConcat(matLayout);
					}
				}
				else
				{
					matrix = new Matrix();
				}
				// Matrix and visibility are view changes, so off the main thread they are posted
				// to it instead.
				if (Looper.getMainLooper() == Looper.myLooper())
				{
					setImageMatrix(matrix);
					setVisibility(View.VISIBLE);
					return;
				}
				final Matrix finalMatrix = matrix;
				post(new Runnable()
				{
					@Override
					public final void run()
					{
						AsyncThumbnail.this.setImageMatrix(finalMatrix);
						AsyncThumbnail.this.setVisibility(View.VISIBLE);
					}
				});
			}
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			if (PagerAnimationFrame.debugMode)
			{
				canvas.drawColor(Color.RED);
			}
			getImageMatrix().getValues(this.matrixValues);
			// Pulls the clip's right and bottom edges in by the matrix translation, e.g. a
			// 1000-pixel-wide view translated 100 pixels right draws only up to x = 900;
			// END-fitted thumbnails skip this clip.
			if (this.scaleToFit != Matrix.ScaleToFit.END)
			{
				canvas.clipRect(0.0f, 0.0f, getWidth() - this.matrixValues[2], getHeight() - this.matrixValues[5]);
			}
			if (PagerAnimationFrame.debugMode)
			{
				canvas.drawColor(Color.GREEN);
			}
			super.onDraw(canvas);
			if (PagerAnimationFrame.debugMode)
			{
				float scale = this.debugPaint.getTextSize();
				String requestLabel = this.request.toString();
				String keyLabel = requestLabel.substring(requestLabel.lastIndexOf('/') + 8);
				canvas.drawText(this.item.page.getIndex(), 100.0f, scale, this.debugPaint);
				canvas.drawText(this.item.page.getPageIndex(), 100.0f, 2.0f * scale, this.debugPaint);
				canvas.drawText(String.valueOf(this.item.page.getIndexInPDF()), 100.0f, 3.0f * scale, this.debugPaint);
				if (this.item.spread != null)
				{
					canvas.drawText(this.item.spread.getIndex(), 100.0f, 4.0f * scale, this.debugPaint);
					canvas.drawText(this.item.spread.getPageIndex(), 100.0f, 5.0f * scale, this.debugPaint);
					canvas.drawText(String.valueOf(this.item.spread.getIndexInPDF()), 100.0f, 6.0f * scale, this.debugPaint);
				}
				canvas.drawText(keyLabel, 100.0f, scale * 9.0f, this.debugPaint);
			}
		}
	}

	/**
	 * Shows every sub-page of a spread side by side, one weighted AsyncThumbnail each.
	 */
	protected static class AsyncConcatSpreadThumbnail extends LinearLayout implements ItemBindable
	{
		public AsyncConcatSpreadThumbnail(Context context)
		{
			super(context);
			setGravity(Gravity.CENTER);
		}

		/**
		 * Expects item.page to be a Spread; children are created only when fewer exist than the
		 * spread has pages, and surplus ones are hidden.
		 */
		@Override
		public final void bind(PageItem item)
		{
			AsyncThumbnail child;
			List<Page> pages = ((Spread) item.page).getPages();
			for (int i = getChildCount(); i < pages.size(); i = i + 1)
			{
				// In a multi-page spread the first child fits to the end and the rest to the
				// start, so the pages meet in the middle; the fit is fixed when a child is created
				// and is kept when it is reused.
				Matrix.ScaleToFit scaleToFit = pages.size() > 1 ? i == 0 ? Matrix.ScaleToFit.END : Matrix.ScaleToFit.START : Matrix.ScaleToFit.CENTER;
				child = new AsyncThumbnail(getContext(), scaleToFit);
				child.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
				addView(child);
			}
			for (int i = pages.size(); i < getChildCount(); i++)
			{
				getChildAt(i).setVisibility(View.GONE);
			}
			for (int i = 0; i < pages.size(); i++)
			{
				((AsyncThumbnail) getChildAt(i)).bind(new PageItem(pages.get(i), null));
			}
		}
	}

	/**
	 * Sets up one animation run from the "from" position to the "to" position; -1 page or sub-page
	 * indexes are defaulted below.
	 */
	@SuppressLint("NewApi")
	public PagerAnimationFrame(Context context, AVEDocument document, int fromAVEDocumentSection, int fromAVEPageIndex, int fromAVESpreadPageIndex, int toAVEDocumentSection, int toAVEPageIndex, int toAVESpreadPageIndex)
	{
		super(context);
		this.animationStarted = false;
		this.backward = false;
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// Steps within one section scroll vertically, steps across sections scroll horizontally.
		setOrientation(fromAVEDocumentSection == toAVEDocumentSection ? Orientation.VERTICAL : Orientation.HORIZONTAL, false);
		setCellSpacing(4);
		this._scroller = new OverScroller(context, new AccelerateDecelerateInterpolator());
		this.initialIndex = fromAVESpreadPageIndex;
		this.document = document;
		if (toAVEPageIndex == -1)
		{
			toAVEPageIndex = 0;
		}
		Page endPage = document.getPage(context, toAVEDocumentSection, toAVEPageIndex);
		int startSpreadPageIndex = fromAVESpreadPageIndex != -1 ? fromAVESpreadPageIndex : 0;
		// With no end sub-page given, the end lands on a spread's last sub-page only when moving
		// against reading order (left-to-right with a lower target section, or right-to-left with
		// a target section not lower); otherwise it lands on sub-page 0.
		int start0End1 = isMultiPageSpread(endPage) ? ((Spread) endPage).getPages().size() - 1 : 0;
		if (document.isRightToLeftMode() ? fromAVEDocumentSection > toAVEDocumentSection : fromAVEDocumentSection <= toAVEDocumentSection)
		{
			start0End1 = 0;
		}
		int endSpreadPageIndex = toAVESpreadPageIndex != -1 ? toAVESpreadPageIndex : start0End1;
		PagerPosition start = new PagerPosition(fromAVEDocumentSection, fromAVEPageIndex, startSpreadPageIndex);
		PagerPosition end = new PagerPosition(toAVEDocumentSection, toAVEPageIndex, endSpreadPageIndex);
		// Drives which end is selected first and which end the scroll heads to, since the adapter
		// always lists items in ascending order.
		this.backward = start.difference(end) > 0;
		setLayoutDirectionCompat(document.isRightToLeftMode() ? LayoutDirectionCompat.Directions.RTL : LayoutDirectionCompat.Directions.LTR);
		setAdapter(new FramePagerAdapter(start, end, document.isRightToLeftMode()));
	}
	AVEDocument document;
	int initialIndex = 0;
	boolean animationStarted = false;
	Animation.AnimationListener animationListener;
	boolean backward = false;

	/**
	 * Holds the precomputed item list; hasSpreads is fixed after construction, so every cell uses
	 * the same view type and recycled views always match.
	 */
	private final class FramePagerAdapter extends BaseAdapter
	{
		List<PageItem> items = new ArrayList();
		boolean hasSpreads;

		public FramePagerAdapter(PagerPosition fromPosition, PagerPosition toPosition, boolean rtl)
		{
			boolean portrait = DeviceUtils.isInPortrait(PagerAnimationFrame.this.getContext());
			this.hasSpreads = false;
			// In landscape the start and end pages are checked first, so a ';' path on either one
			// selects side-by-side spread cells even if the iteration skips that page.
			if (!portrait)
			{
				PageItem pageItem = fromPosition.getItem(false);
				String startThumbnailFile = null;
				if (pageItem.page != null)
				{
					startThumbnailFile = pageItem.page.getThumbnailFilePath();
					if (TextUtils.isEmpty(startThumbnailFile))
					{
						startThumbnailFile = pageItem.page.getPreviewFilePath();
					}
				}
				this.hasSpreads = startThumbnailFile != null && startThumbnailFile.contains(";");
				if (!this.hasSpreads)
				{
					pageItem = toPosition.getItem(false);
					String endThumbnailFile = null;
					if (pageItem.page != null)
					{
						endThumbnailFile = pageItem.page.getThumbnailFilePath();
						if (TextUtils.isEmpty(endThumbnailFile))
						{
							endThumbnailFile = pageItem.page.getPreviewFilePath();
						}
					}
					this.hasSpreads = endThumbnailFile != null && endThumbnailFile.contains(";");
				}
			}
			PageIterator iterator = new PageIterator(fromPosition, toPosition, portrait, rtl);
			while (iterator.hasNext())
			{
				PageItem item = iterator.nextItem();
				this.items.add(item);
				String thumbnailFile = null;
				if (item.page != null)
				{
					thumbnailFile = item.page.getThumbnailFilePath();
					if (TextUtils.isEmpty(thumbnailFile))
					{
						thumbnailFile = item.page.getPreviewFilePath();
					}
				}
				// Any iterated page whose image path contains ';' also switches all cells to
				// spread views.
				this.hasSpreads = this.hasSpreads || (thumbnailFile != null && thumbnailFile.contains(";"));
			}
		}

		@Override
		public int getCount()
		{
			return this.items.size();
		}

		@Override
		public Object getItem(int i)
		{
			return this.items.get(i);
		}

		/**
		 * Ids come from the PageItem object's hash code, so they follow the object and not its
		 * contents.
		 */
		@Override
		public long getItemId(int i)
		{
			return this.items.get(i).hashCode();
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup)
		{
			PageItem item = (PageItem) getItem(i);
			if (view == null)
			{
				if (this.hasSpreads)
				{
					view = new AsyncConcatSpreadThumbnail(PagerAnimationFrame.this.getContext());
				}
				else
				{
					view = new AsyncThumbnail(PagerAnimationFrame.this.getContext());
				}
			}
			((ItemBindable) view).bind(item);
			return view;
		}
	}

	/**
	 * Blocks user scrolling unless debugMode is on, so only the scripted scroll moves the pager.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent)
	{
		if (debugMode)
		{
			return super.onTouchEvent(motionEvent);
		}
		return true;
	}

	public void setAnimationListener(Animation.AnimationListener animationListener)
	{
		this.animationListener = animationListener;
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		if (!this.animationStarted)
		{
			if (this.backward)
			{
				setSelection(getAdapter().getCount() - 1);
			}
			else
			{
				setSelection(0);
			}
			// After 50 ms the background turns black, the listener is told the animation has
			// started, and the scroll begins; the listener must be set by then, since it is called
			// without a null check.
			postDelayed(new Runnable()
			{
				@Override
				public final void run()
				{
					setBackgroundColor(Color.BLACK);
					animationListener.onAnimationStart(null);
					// Duration scales with item count, e.g. 5 items times 150 ms gives 750 ms;
					// when the scroll completes the background goes transparent and onAnimationEnd
					// fires.
					smoothScrollToWithCallback(backward ? 0 : getAdapter().getCount() - 1, getAdapter().getCount() * PagerAnimationFrame.stepDuration, new Runnable()
					{
						@Override
						public final void run()
						{
							setBackgroundColor(Color.TRANSPARENT);
							animationListener.onAnimationEnd(null);
						}
					});
				}
			}, 50L);
			this.animationStarted = true;
		}
	}
}
