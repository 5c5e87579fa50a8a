/*
 * Describes one page of a sub layout, adding a fade size (5 by default) and its own scroll
 * direction, which uses the direction codes from LESubLayoutDescription and the same vertical and
 * flipped tests. When this page is the first one passed to LESubLayoutDescription.addPage, its
 * direction becomes the sub layout's direction.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Page;

public class LESubLayoutPageDescription extends Page {

	public static final int MODE_ZOOM_FILL = 3;
	public static final int MODE_ZOOM_FIT = 4;

	public static final float FADE_SIZE_DEFAULT = 5f;

	private float _fadeSize = FADE_SIZE_DEFAULT;
	private int _scrollDirection = LESubLayoutDescription.SCROLL_DIRECTION_DEFAULT;

	public void setFadeSize(float fadeSize) {
		_fadeSize = fadeSize;
	}

	public float getFadeSize() {
		return _fadeSize;
	}

	public void setScrollDirection(int scrollDirection) {
		_scrollDirection = scrollDirection;
	}

	public int getScrollDirection() {
		return _scrollDirection;
	}

	public boolean isVertical() {
		return (_scrollDirection == LESubLayoutDescription.SCROLL_DIRECTION_VERTICAL || _scrollDirection == LESubLayoutDescription.SCROLL_DIRECTION_VERTICAL_FLIPPED);
	}

	public boolean isFlipped() {
		return (_scrollDirection == LESubLayoutDescription.SCROLL_DIRECTION_HORIZONTAL_FLIPPED || _scrollDirection == LESubLayoutDescription.SCROLL_DIRECTION_VERTICAL_FLIPPED);
	}
}
