package com.ralvavan.dp.reader.model.gallery;

import java.io.Serializable;

/**
 * A way to sort the gallery: its name is the sorting type given to
 * {@link AVEGallery#sortImagesBy(String)} ("author", "date" or "title") and its title the label shown.
 */
public class AVEGallerySort implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * The sorting type is passed on as is; this class does not check it against the known types.
	 */
	private String _name;
	private String _title;

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
	}

	public String getTitle()
	{
		return _title;
	}

	public void setTitle(String title)
	{
		_title = title;
	}
}
