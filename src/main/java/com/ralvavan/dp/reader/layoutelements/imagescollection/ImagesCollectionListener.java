package com.ralvavan.dp.reader.layoutelements.imagescollection;

/**
 * Listener for {@link LEImagesCollection}
 */
public interface ImagesCollectionListener {
	/**
	 * @param imagesCollection the Layout Element
	 */
	void bindCollection(LEImagesCollection imagesCollection);
}
