package com.ralvavan.dp.reader.gallery;

import android.content.Context;

import com.ralvavan.dp.reader.model.gallery.AVEGallery;
import com.ralvavan.dp.reader.model.gallery.AVEGallerySort;

import java.util.List;

/**
 * State of the gallery shared by its screens (grid, fullscreen list, detail): the gallery of the
 * open document, its category (the sort of its images) and the selected image.
 */
public final class GalleryLayoutHelper
{
	/**
	 * One helper at a time, shared by all gallery screens until release or a new gallery.
	 */
	private static GalleryLayoutHelper sInstance;

	public AVEGallery gallery;

	/**
	 * Set when a screen changed the selection, so that the others follow it.
	 */
	public boolean changed;

	/**
	 * Set once the grid has been opened in this gallery session.
	 */
	public boolean initialized;

	public int selectedPosition;

	private String selectedCategory;

	private GalleryLayoutHelper(AVEGallery gallery)
	{
		this.gallery = gallery;
	}

	/**
	 * Makes the helper of the gallery; the same gallery keeps its helper and its state.
	 */
	public static GalleryLayoutHelper create(Context context, AVEGallery gallery)
	{
		// Galleries are compared by identity: any other object, even an equal one, starts a new
		// helper with the selection at 0.
		if (sInstance == null || sInstance.gallery != gallery)
		{
			sInstance = new GalleryLayoutHelper(gallery);
		}
		return sInstance;
	}

	public static GalleryLayoutHelper getInstance()
	{
		return sInstance;
	}

	public static void release()
	{
		sInstance = null;
	}

	/**
	 * Position of the image of the given name in the current order.
	 */
	public int getPosition(String imageName)
	{
		// No gallery or no name gives the first position.
		if (gallery == null || imageName == null)
		{
			return 0;
		}
		return gallery.getPositionOf(imageName);
	}

	public String[] getSortNames()
	{
		if (gallery == null || gallery.getSorts() == null)
		{
			// Returns an empty array, never null, so callers can loop on it.
			return new String[0];
		}
		List<AVEGallerySort> sorts = gallery.getSorts();
		String[] names = new String[sorts.size()];
		for (int i = 0; i < sorts.size(); i++)
		{
			names[i] = sorts.get(i).getName();
		}
		return names;
	}

	/**
	 * The categories of the gallery are its sorts.
	 */
	public String[] getCategories()
	{
		return getSortNames();
	}

	public void selectCategory(String category)
	{
		selectedCategory = category;
		// A null category is still stored but does not sort.
		sortBy(category);
	}

	public void sortBy(String sortName)
	{
		if (gallery != null && sortName != null)
		{
			gallery.sortImagesBy(sortName);
			// Only an actual sort sets changed. The grid then reloads and scrolls to the selection
			// when it resumes.
			changed = true;
		}
	}
}
