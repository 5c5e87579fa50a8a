package com.ralvavan.dp.reader.gallery;

/**
 * Buttons of the gallery navigation bar.
 */
public interface GalleryButtonListener
{
	public void onQuitButtonPressed();

	public void onFullscreenButtonPressed();

	/**
	 * Each method matches one button of GalleryNavigationBar. A bar calls only those for the
	 * buttons its mode shows.
	 */
	public void onGalleryButtonPressed();

	public void onDetailButtonPressed();
}
