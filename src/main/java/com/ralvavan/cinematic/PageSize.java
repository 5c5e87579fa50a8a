package com.ralvavan.cinematic;

/**
 * Width and height of a page or a screen, in pixels.
 */
public final class PageSize {

	public float width;
	public float height;

	public PageSize(float w, float h) {
		width = w;
		height = h;
	}

	@Override
	public final String toString() {
		// Floats print as they are, e.g. "1024.0x768.0".
		return width + "x" + height;
	}
}
