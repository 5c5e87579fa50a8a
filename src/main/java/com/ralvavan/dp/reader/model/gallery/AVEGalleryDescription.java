package com.ralvavan.dp.reader.model.gallery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Look of the gallery: the groups that the sorted images are shown in, taken in turn, and the
 * background color of the full screen view.
 */
public class AVEGalleryDescription implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Groups stay in the order they were added. getGroups returns this list itself, so changes
	 * made through it change this description.
	 */
	private List<AVEGalleryGroup> _groups = new ArrayList<AVEGalleryGroup>();
	/**
	 * Opaque black (alpha 0xff, RGB 0) unless the layout gives a fullScreen background color.
	 */
	private int _fullScreenBackgroundColor = 0xff000000;
	private String _folderPath;

	public AVEGalleryDescription(String folderPath)
	{
		_folderPath = folderPath;
	}

	public List<AVEGalleryGroup> getGroups()
	{
		return _groups;
	}

	public void addGroup(AVEGalleryGroup group)
	{
		_groups.add(group);
	}

	public int getFullScreenBackgroundColor()
	{
		return _fullScreenBackgroundColor;
	}

	public void setFullScreenBackgroundColor(int fullScreenBackgroundColor)
	{
		_fullScreenBackgroundColor = fullScreenBackgroundColor;
	}
}
