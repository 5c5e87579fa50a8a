/*
 * Describes a sub layout element that holds its own list of pages, plus the scrolling, scroll bar,
 * arrow, scale gesture, page navigation and start location settings used to show them. Pages added
 * through addPage are wired so that memory-size changes on each page's status are copied into this
 * element's status, and the first page added sets the element's scroll direction. Pages given
 * through setPages skip both of these steps.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageStatus;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class LESubLayoutDescription extends LayoutElementDescription {

	private static final long serialVersionUID = 3762965902844864143L;
	
	/**
	 * Direction codes are not in order: vertical is 1 and its flipped form 5, horizontal 2 and its
	 * flipped form 3, pan 4; isVertical and isFlipped test these exact values.
	 */
	public static final int SCROLL_DIRECTION_NONE = 0;
	public static final int SCROLL_DIRECTION_HORIZONTAL = 2;
	public static final int SCROLL_DIRECTION_HORIZONTAL_FLIPPED = 3;
	public static final int SCROLL_DIRECTION_VERTICAL = 1;
	public static final int SCROLL_DIRECTION_VERTICAL_FLIPPED = 5;
	public static final int SCROLL_DIRECTION_PAN = 4;
	public static final int SCROLL_DIRECTION_DEFAULT = SCROLL_DIRECTION_NONE;

	public static final boolean SCROLL_SHOWN_DEFAULT = false;
	public static final boolean SCROLL_PROPAGATED_DEFAULT = true;
	public static final boolean ARROW_SHOWN_DEFAULT = false;

	/**
	 * -1 marks no page navigation; the mode field starts at 0 through Java's int default, which
	 * equals PAGE_NAVIGATION_DEFAULT.
	 */
	public static final int PAGE_NAVIGATION_NONE = -1;
	public static final int PAGE_NAVIGATION_DEFAULT = 0;

	private int _scrollDirection = SCROLL_DIRECTION_DEFAULT;
	private boolean _isArrowsShown;
	private boolean _isScrollBarShown = SCROLL_SHOWN_DEFAULT;
	private boolean _isScrollPropagated = SCROLL_PROPAGATED_DEFAULT;
	private boolean _isScaleGestureEnable;
	private int _pageNavigationMode;
	private ReaderLocation _startLocation;
	private List<Page> _pages = new ArrayList<Page>();

	/**
	 * Keeps the caller's list itself, so later addPage calls append to that list; pages already in
	 * it get no memory listener and do not set the scroll direction.
	 */
	public void setPages(List<Page> pages) {
		_pages = pages;
	}

	public List<Page> getPages() {
		return _pages;
	}

	public void addPage(Page page) {
		_pages.add(page);

		// We listen to the page memory size and add it to the global sub layout to free it accurately
		page.getStatus().addPropertyChangeListener(PageStatus.Properties.MEMORY.toString(), new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent event) {
				// Takes the event source as the page and copies its memory size into this
				// element's status, so the element holds the size last reported by any of its
				// pages.
				Page page = (Page) event.getSource();
				getStatus().setMemorySize(page.getStatus().getMemorySize());
			}
		});

		// For the first page, we keep it's scrolling direction
		if (_pages.size() == 1) {
			// Only the first page decides the direction, and it must be a
			// LESubLayoutPageDescription or the cast throws ClassCastException; later pages leave
			// the direction unchanged.
			LESubLayoutPageDescription subLayoutPage = (LESubLayoutPageDescription) page;
			setScrollDirection(subLayoutPage.getScrollDirection());
		}
	}

	public void setScrollDirection(int scrollDirection) {
		_scrollDirection = scrollDirection;
	}

	public int getScrollDirection() {
		return _scrollDirection;
	}

	/**
	 * Example: direction 5 makes both isVertical and isFlipped true, while 4 (pan) and 0 (none)
	 * make both false.
	 */
	public boolean isVertical() {
		return (_scrollDirection == SCROLL_DIRECTION_VERTICAL || _scrollDirection == SCROLL_DIRECTION_VERTICAL_FLIPPED);
	}

	public boolean isFlipped() {
		return (_scrollDirection == SCROLL_DIRECTION_HORIZONTAL_FLIPPED || _scrollDirection == SCROLL_DIRECTION_VERTICAL_FLIPPED);
	}

	public int getPageNavigationMode() {
		return _pageNavigationMode;
	}

	public void setPageNavigationMode(int pageNavigationMode) {
		_pageNavigationMode = pageNavigationMode;
	}

	public boolean isScrollBarShown() {
		return _isScrollBarShown;
	}

	public void setScrollBarShown(boolean isScrollBarShown) {
		_isScrollBarShown = isScrollBarShown;
	}

	public boolean isScrollPropagated() {
		return _isScrollPropagated;
	}

	public void setScrollPropagated(boolean scrollPropagate) {
		_isScrollPropagated = scrollPropagate;
	}
	
	public void setArrowsShown(boolean isArrowsShown) {
		_isArrowsShown = isArrowsShown;
	}
	
	public boolean isArrowsShown() {
		return _isArrowsShown;
	}
	
	public boolean isScaleGestureEnable() {
		return _isScaleGestureEnable;
	}
	
	public void setScaleGestureEnable(boolean isScaleGestureEnable) {
		_isScaleGestureEnable = isScaleGestureEnable;
	}

	public void setStartLocation(ReaderLocation startLocation) {
		this._startLocation = startLocation;
	}

	public ReaderLocation getStartLocation() {
		return _startLocation;
	}
}
