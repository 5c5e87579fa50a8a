/*
 * Pages through the views of a BaseAdapter with one child per adapter position. Only the current
 * position and its two neighbours hold adapter items; all other positions hold a plain View
 * placeholder. Released items go to a recycle list and are handed back to the adapter as
 * convertView when a slot nearby is filled. onPageSelected moves currentPage, refills the slots,
 * runs the disappear and appear calls on the old and new items and then tells every
 * PageIndexListener. shownPage records which position was last shown: resetting it to -1 makes the
 * next layout or selection show the current item again.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvavan.dp.reader.engine.GestureListener;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;
import com.ralvavan.dp.reader.widget.pager.navigation.PagerGestureHandler;
import com.ralvavan.dp.reader.widget.pager.navigation.PagerNavigatorFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Pager of articles, pages or images given by an adapter. Every position has a child in the strip
 * of the pager: the current item and its neighbours are the adapter's views, the other positions
 * hold an empty view until the pager comes near them.
 */
public class Pager extends PagerLayout implements PagerLayout.PageChangeListener
{
	/**
	 * False while a navigation restored from a saved location is not finished.
	 */
	public boolean navigationDone = true;

	/**
	 * Given at construction; it also chooses the gesture handler made by PagerNavigatorFactory.
	 */
	private final AVEDocument.NavigationModeType navigationMode;
	private final PagerGestureHandler gestureHandler;
	/**
	 * Iteration in onPageSelected walks a snapshot, so a listener may add or remove listeners from
	 * isAtIndex without a ConcurrentModificationException.
	 */
	private final CopyOnWriteArrayList<PageIndexListener> pageIndexListeners = new CopyOnWriteArrayList<PageIndexListener>();

	private BaseAdapter adapter;
	/**
	 * Items taken out of their slots, reused last in, first out by refreshScreen.
	 */
	private final List<View> recycledItems = new ArrayList<View>();
	/**
	 * Any change notice from the adapter rebuilds every slot, so items already shown are bound
	 * again.
	 */
	private final DataSetObserver dataSetObserver = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			buildSlots();
		}
	};

	private PagerType pagerType = PagerType.PAGE;
	private int gestureState;
	private boolean snapEnabled = true;
	private boolean freeScroll;
	private boolean forceClearEventWell;
	private boolean forceSnapEndDirection;
	private double factorScale = 1.0;
	/**
	 * Position whose item last got willAppear/didAppear, or -1 when none has since the last reset.
	 */
	private int shownPage = -1;

	public Pager(Context context, AVEDocument.NavigationModeType navigationMode)
	{
		super(context);
		this.navigationMode = navigationMode;
		this.gestureHandler = PagerNavigatorFactory.create(this, navigationMode);
		addPageChangeListener(this);
	}

	//region Settings

	public void setPagerType(PagerType pagerType)
	{
		this.pagerType = pagerType;
	}

	public void setGestureState(int state)
	{
		// Both this setter and setTouchState also clear activatedDefaultTouchEvent of the base
		// layout.
		this.gestureState = state;
		this.activatedDefaultTouchEvent = false;
	}

	public void setTouchState(int state)
	{
		this.touchState = state;
		this.activatedDefaultTouchEvent = false;
	}

	public void setSnapEnabled(boolean enabled)
	{
		this.snapEnabled = enabled;
		setSnapEnableWhenScaled(enabled);
	}

	public void setFreeScroll(boolean freeScroll)
	{
		this.freeScroll = freeScroll;
	}

	public void setForceClearEventWell(boolean force)
	{
		this.forceClearEventWell = force;
	}

	public void setForceSnapEndDirection(boolean force)
	{
		this.forceSnapEndDirection = force;
	}

	public void setActionOnClick(Runnable action)
	{
		gestureHandler.singleTapAction = action;
	}

	public void setActionOnDoubleClick(Runnable action)
	{
		gestureHandler.doubleTapAction = action;
	}

	public PagerGestureHandler getPagerLayoutEventWell()
	{
		return gestureHandler;
	}

	public AVEDocument.NavigationModeType getSwitchPageEventType()
	{
		return navigationMode;
	}

	public void setFactorScale(double factorScale)
	{
		// Applies only to items present now; items filled later get the scale in refreshScreen.
		this.factorScale = factorScale;
		for (int i = 0; i < getChildCount(); i++)
		{
			PagerArticleItem item = getArticleItem(i);
			if (item != null)
			{
				item.setFactorScale(factorScale);
			}
		}
	}

	//endregion

	//region Adapter and items

	public void setAdapter(BaseAdapter adapter)
	{
		setAdapter(adapter, false);
	}

	public void setAdapter(BaseAdapter adapter, boolean keepPosition)
	{
		// The old adapter is unregistered first, so its later changes no longer rebuild this
		// pager.
		if (this.adapter != null)
		{
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		this.adapter = adapter;
		if (!keepPosition)
		{
			// With keepPosition true, buildSlots still clamps the kept position to the new count,
			// e.g. currentPage 7 with 5 items becomes 4.
			currentPage = 0;
			shownPage = -1;
		}
		if (adapter != null)
		{
			adapter.registerDataSetObserver(dataSetObserver);
		}
		buildSlots();
	}

	private void buildSlots()
	{
		// Every slot is turned back into a placeholder first, and only then is the child count
		// trimmed or grown to the adapter count.
		int count = adapter != null ? adapter.getCount() : 0;
		// the items shown so far are given back, so that they are bound again with the current data
		for (int i = 0; i < getChildCount(); i++)
		{
			releaseSlot(i);
		}
		// Forces the next layout to show the current item, even when its position has not changed.
		shownPage = -1;
		while (getChildCount() > count)
		{
			releaseSlot(getChildCount() - 1);
			removeViewAt(getChildCount() - 1);
		}
		while (getChildCount() < count)
		{
			addView(new View(getContext()), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		if (currentPage >= count)
		{
			// An empty adapter leaves currentPage at 0, with no children.
			currentPage = Math.max(0, count - 1);
		}
		// the items are made once the pager is measured
		if (getWidth() > 0)
		{
			refreshScreens();
		}
		requestLayout();
	}

	/**
	 * Releases the item at the position and puts an empty view in its place; the item is kept to
	 * be given back to the adapter.
	 */
	private void releaseSlot(int index)
	{
		// Placeholders are left as they are; an item is swapped at the same index, so the
		// positions of the other children do not shift.
		View item = getChildAt(index);
		if (item instanceof PagerArticleItem)
		{
			((PagerArticleItem) item).release();
			recycledItems.add(item);
			removeViewAt(index);
			addView(new View(getContext()), index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * Item at the position, or null when it holds no view.
	 */
	public PagerArticleItem getArticleItem(int index)
	{
		// Out-of-range indexes, including -1, give null; onPageSelected relies on this while
		// shownPage is -1.
		if (index < 0 || index >= getChildCount())
		{
			return null;
		}
		View item = getChildAt(index);
		return item instanceof PagerArticleItem ? (PagerArticleItem) item : null;
	}

	public PagerArticleItem getCurrentLayoutPager()
	{
		return getArticleItem(currentPage);
	}

	public LayoutContainer getCurrentLayoutContainer()
	{
		PagerArticleItem item = getCurrentLayoutPager();
		return item != null ? item.getLayoutContainer() : null;
	}

	public int getCurrentPage()
	{
		return currentPage;
	}

	/**
	 * Screen a running scroll goes to, or -1.
	 */
	public int getNextScreenIndex()
	{
		return targetScreen;
	}

	/**
	 * Fills the positions of the current item and of its neighbours, and releases the others.
	 */
	public void refreshScreens()
	{
		if (adapter == null)
		{
			return;
		}
		// Example: currentPage 3 with 6 positions releases 0, 1 and 5 and fills 2, 3 and 4.
		// Releasing comes first so that the freed items are reused for the new neighbours.
		for (int i = 0; i < getChildCount(); i++)
		{
			if (Math.abs(i - currentPage) > 1)
			{
				releaseSlot(i);
			}
		}
		// The current position is filled first, so it gets the most recently recycled item.
		refreshScreen(0);
		refreshScreen(-1);
		refreshScreen(1);
	}

	/**
	 * Fills the position at the offset from the current one when it holds no item.
	 */
	public void refreshScreen(int offset)
	{
		int index = currentPage + offset;
		// A slot that already holds an item is not bound again; only buildSlots rebinds shown
		// items.
		if (adapter == null || index < 0 || index >= getChildCount() || getArticleItem(index) != null)
		{
			return;
		}
		View convertView = recycledItems.isEmpty() ? null : recycledItems.remove(recycledItems.size() - 1);
		if (convertView != null)
		{
			// a reused item is in its slot before the adapter binds its page, so that the listeners
			// told of the page's elements find it at its position
			removeViewAt(index);
			addView(convertView, index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// The adapter may return the convertView already in the slot or another view; only another
		// view replaces the slot's child.
		View item = adapter.getView(index, convertView, this);
		if (item != getChildAt(index))
		{
			// Android's addView throws when the child already has a parent, so the view is
			// detached first.
			if (item.getParent() != null)
			{
				((ViewGroup) item.getParent()).removeView(item);
			}
			removeViewAt(index);
			addView(item, index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// At a scale of 1.0 nothing is called on the item.
		if (item instanceof PagerArticleItem && factorScale != 1.0)
		{
			((PagerArticleItem) item).setFactorScale(factorScale);
		}
	}

	public void refreshLayout()
	{
		requestLayout();
		invalidate();
	}

	/**
	 * Shows the current item again, as after a page change.
	 */
	public void refreshPage()
	{
		// With shownPage cleared, onPageSelected does not return early; it finds no previous item,
		// so no disappear calls are made, and the direction is NONE.
		shownPage = -1;
		onPageSelected(currentPage);
	}

	//endregion

	//region Layout

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// the first measure makes the items around the current one, so that they are measured
		// with the pager
		if (adapter != null && getChildCount() > 0 && getArticleItem(currentPage) == null)
		{
			refreshScreens();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			PagerArticleItem item = getArticleItem(i);
			if (item != null)
			{
				// Each item gets its index and its bounds after the base layout has placed the
				// children.
				item.layoutPage(this, i, child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), child.getWidth(), child.getHeight());
			}
		}
		// When the size changes and no scroll is running, the scroll position is set again to the
		// current page.
		if (changed && targetScreen == -1)
		{
			setCurrentScreen(currentPage, false);
		}
		if (shownPage == -1 && getChildCount() > 0)
		{
			onPageSelected(currentPage);
		}
	}

	//endregion

	//region Navigation

	public void snapToScreen(int index)
	{
		// Without snapping, or before the pager is measured, the page changes at once and
		// listeners are told.
		if (snapEnabled && getWidth() > 0)
		{
			smoothScrollToPage(index);
		}
		else
		{
			setCurrentPage(index, true);
		}
	}

	public void snapToFirstScreen()
	{
		snapToScreen(0);
	}

	public void setCurrentPage(int index)
	{
		setCurrentPage(index, true);
	}

	public void setCurrentPage(int index, boolean notify)
	{
		int previous = currentPage;
		// Example: index 9 with 5 children gives 4 and index -2 gives 0; with no children the
		// result is 0.
		currentPage = Math.max(0, Math.min(index, getChildCount() - 1));
		refreshScreens();
		setCurrentScreen(currentPage, false);
		// With notify true onPageSelected is always called, but it still returns early when the
		// page is already shown.
		if (notify || previous != currentPage)
		{
			onPageSelected(currentPage);
		}
	}

	public void scrollToArticle(int index, boolean animated)
	{
		// Only neighbours hold items, so only they are animated; from position 3, index 4 scrolls
		// and index 5 jumps.
		if (animated && Math.abs(index - currentPage) < 2)
		{
			snapToScreen(index);
		}
		else
		{
			setCurrentPage(index, true);
		}
	}

	public void scrollToArticle(int index, int page)
	{
		scrollToArticle(index, page, Direction.NONE);
	}

	public void scrollToArticle(int index, int page, Direction direction)
	{
		setCurrentPage(index, true);
		// A negative page leaves the inner pager of the article where it was.
		if (page >= 0)
		{
			PagerArticleItem item = getCurrentLayoutPager();
			if (item != null && item.getPager() != null)
			{
				item.getPager().setCurrentPage(page, true);
			}
		}
	}

	/**
	 * Goes to a page of the current article, or to a position of this pager when its items have
	 * no pages.
	 */
	public void scrollToPage(int page, boolean animated)
	{
		PagerArticleItem item = getCurrentLayoutPager();
		// Falls back to this pager when there is no current item or the item has no inner pager.
		Pager target = item != null && item.getPager() != null ? item.getPager() : this;
		if (animated)
		{
			target.snapToScreen(page);
		}
		else
		{
			target.setCurrentPage(page, true);
		}
	}

	@Override
	public void onPageSelected(int newPage)
	{
		if (newPage == shownPage)
		{
			return;
		}
		// The previous item is taken before refreshScreens, which may put a placeholder in its
		// slot when the new page is more than one away.
		PagerArticleItem previous = getArticleItem(shownPage);
		// Example with orientation 0: from 2 to 3 gives LEFT and from 2 to 1 gives RIGHT; any
		// other orientation gives TOP and BOTTOM.
		Direction direction = shownPage == -1 ? Direction.NONE : (newPage > shownPage ? (orientation == 0 ? Direction.LEFT : Direction.TOP)
				: (orientation == 0 ? Direction.RIGHT : Direction.BOTTOM));
		currentPage = newPage;
		refreshScreens();
		if (previous != null)
		{
			previous.willDisappear();
			previous.didDisappear(direction);
		}
		shownPage = newPage;
		PagerArticleItem current = getCurrentLayoutPager();
		if (current != null)
		{
			current.willAppear(direction);
			current.didAppear();
		}
		LayoutContainer container = getCurrentLayoutContainer();
		// Listeners get null when the current item has no layout container.
		GestureListener containedLayout = container != null ? container.getEventWellListener() : null;
		for (PageIndexListener listener : pageIndexListeners)
		{
			listener.isAtIndex(this, newPage, containedLayout);
		}
	}

	@Override
	public void onScrollStarted()
	{
	}

	public void addPageIndexListener(PageIndexListener listener)
	{
		// Null and duplicate listeners are ignored.
		if (listener != null && !pageIndexListeners.contains(listener))
		{
			pageIndexListeners.add(listener);
		}
	}

	public void removePageIndexListener(PageIndexListener listener)
	{
		pageIndexListeners.remove(listener);
	}

	/**
	 * Makes the listener the only one told of the position.
	 */
	public void setPageIndexListener(PageIndexListener listener)
	{
		// The list is cleared before the add; a null listener leaves no listener at all.
		pageIndexListeners.clear();
		addPageIndexListener(listener);
	}

	//endregion

	//region Life cycle of the current item

	public void prepareAppearCurrent(Direction direction)
	{
		PagerArticleItem item = getCurrentLayoutPager();
		if (item != null)
		{
			item.willAppear(direction);
		}
	}

	public void activateCurrent()
	{
		PagerArticleItem item = getCurrentLayoutPager();
		if (item != null)
		{
			item.didAppear();
		}
	}

	/**
	 * Adds the gesture receiver of the current item to the event well, with its elements' in front.
	 */
	public void attachCurrent()
	{
		LayoutContainer container = getCurrentLayoutContainer();
		if (container != null)
		{
			// The receiver is added before the container attaches its elements.
			com.ralvavan.dp.reader.engine.EventWellLayout.getForContext(getContext()).addEventReceiver(container.getEventWellListener());
			container.attachElements();
		}
	}

	public void prepareDisappearCurrent()
	{
		PagerArticleItem item = getCurrentLayoutPager();
		if (item != null)
		{
			item.willDisappear();
		}
	}

	public void pauseCurrent()
	{
		PagerArticleItem item = getCurrentLayoutPager();
		if (item != null)
		{
			item.pause();
		}
	}

	public void resumeCurrent()
	{
		PagerArticleItem item = getCurrentLayoutPager();
		if (item != null)
		{
			item.resume();
		}
	}

	public void resetCurrent()
	{
		PagerArticleItem item = getCurrentLayoutPager();
		if (item != null)
		{
			item.reset();
		}
	}

	public void resume()
	{
		// Only the current item is resumed or, in pause, paused; neighbours are not.
		resumeCurrent();
	}

	public void pause()
	{
		pauseCurrent();
	}

	public void release()
	{
		// Children remain as placeholders; the pager keeps its count of positions.
		for (int i = 0; i < getChildCount(); i++)
		{
			releaseSlot(i);
		}
		recycledItems.clear();
		if (adapter != null)
		{
			adapter.unregisterDataSetObserver(dataSetObserver);
			adapter = null;
		}
		pageIndexListeners.clear();
		// A later setAdapter and layout will show the current item again.
		shownPage = -1;
	}

	//endregion
}
