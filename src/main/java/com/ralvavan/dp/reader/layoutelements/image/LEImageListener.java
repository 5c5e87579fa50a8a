package com.ralvavan.dp.reader.layoutelements.image;

/**
 * Callback interface for tracking when a {@link LEImage} is ready.
 *
 */
public interface LEImageListener
{
	/**
	 * Called with the element once its image is ready.
	 */
	void onImageReady(LEImage layoutElement);

}
