/*
 * Keeps three integers that let an image comparator be put back as it was: the cursor position and
 * the index selected in the before and after galleries, each 0 until set.
 */
package com.ralvavan.dp.reader.model.layoutelements.states;

/**
 * State of an image comparator: the cursor level and the image selected in each gallery.
 */
public class LEImageComparatorState implements LayoutElementState {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored as given; no range against the cursor track or the gallery sizes is checked here.
	 */
	private int _cursorPosition;
	private int _beforeGalleryPosition;
	private int _afterGalleryPosition;

	public int getCursorPosition() {
		return _cursorPosition;
	}

	public void setCursorPosition(int cursorPosition) {
		_cursorPosition = cursorPosition;
	}

	public int getBeforeGalleryPosition() {
		return _beforeGalleryPosition;
	}

	public void setBeforeGalleryPosition(int beforeGalleryPosition) {
		_beforeGalleryPosition = beforeGalleryPosition;
	}

	public int getAfterGalleryPosition() {
		return _afterGalleryPosition;
	}

	public void setAfterGalleryPosition(int afterGalleryPosition) {
		_afterGalleryPosition = afterGalleryPosition;
	}
}
