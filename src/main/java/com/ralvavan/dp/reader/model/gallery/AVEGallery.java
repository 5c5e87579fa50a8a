/*
 * Keeps the ordered images of one gallery, the named sorts it offers and the largest gallery scale
 * seen. sortImagesBy reorders the images and records the sorting type, which getDataCompared and
 * getGroupOf then read. Groups therefore only follow the image order once a sort has run.
 * getGroupOf counts runs of equal compared values and maps the run number onto the description's
 * groups.
 */
package com.ralvavan.dp.reader.model.gallery;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AVEGallery implements Serializable
{
	private static final long serialVersionUID = 1L;
	private List<LEImageDescription> _imageCollection = new ArrayList<LEImageDescription>();
	private AVEGalleryDescription _galleryDescription;
	private List<AVEGallerySort> _sorts = new ArrayList<AVEGallerySort>();
	/**
	 * Empty until sortImagesBy runs, so getDataCompared returns null for every image before then.
	 */
	private String _sortingType = "";
	private int _maxGalleryScale;
	private String _path;

	public AVEGallery(String path)
	{
		setPath(path);
	}

	public List<LEImageDescription> getImageCollection()
	{
		return _imageCollection;
	}

	/**
	 * Appends each image through addImageDescription rather than replacing the list. Earlier
	 * images are kept and the maximum scale is updated.
	 */
	public void setImageCollection(List<LEImageDescription> imageCollection)
	{
		for (LEImageDescription imageDescription : imageCollection)
		{
			addImageDescription(imageDescription);
		}
	}

	public AVEGalleryDescription getGalleryDescription()
	{
		return _galleryDescription;
	}

	public void setGalleryDescription(AVEGalleryDescription galleryDescription)
	{
		_galleryDescription = galleryDescription;
	}

	public void addImageDescription(LEImageDescription imageDescription)
	{
		if (_imageCollection.add(imageDescription))
		{
			// The larger scale is cast to int before it is stored, so any fraction is dropped.
			_maxGalleryScale = (int) (imageDescription.getGalleryScale() > _maxGalleryScale ? imageDescription.getGalleryScale() : _maxGalleryScale);
		}
	}

	public void addSort(AVEGallerySort sort)
	{
		_sorts.add(sort);
	}

	public List<LayoutElementDescription> getAllLayoutElementDescription()
	{
		// Copies the references into a new list of the wider element type, so adding to the result
		// does not change the gallery.
		List<LayoutElementDescription> result = new ArrayList<LayoutElementDescription>();

		for (LEImageDescription image : _imageCollection)
		{

			result.add(image);
	    }

		return result;
	}

	public int getPositionOf(String title)
	{
		int i = 0;

		while (i < _imageCollection.size() && !_imageCollection.get(i).getDisplayName().equals(title))
		{
			i++;
		}

		// A title with no match yields 0, the same result as a match on the first image.
		return i < _imageCollection.size() ? i : 0;
	}

	public List<AVEGallerySort> getSorts()
	{
		return _sorts;
	}

	public AVEGallerySort getSortNamed(String name)
	{
		int i = 0;

		// name must be non-null, and a missing sort returns null.
		while (i < _sorts.size() && !name.equals(_sorts.get(i).getName()))
			i++;

		return i < _sorts.size() ? _sorts.get(i) : null;
	}

	/**
	 * Walks images in their current order, counting changes in the compared value. For values
	 * A,A,B,C where data is C, groupIndex becomes 2 and the group at 2 mod group count is returned. An
	 * empty group list throws on the modulo.
	 */
	public AVEGalleryGroup getGroupOf(String data)
	{
		int i = 0;

		int groupIndex = 0;

		// Counts the value changes before the first image matching data, cycling through the groups
		while (i < _imageCollection.size() && !data.equals(getDataCompared(_imageCollection.get(i))))
		{
			if (i > 0 && !sameData(getDataCompared(_imageCollection.get(i)), getDataCompared(_imageCollection.get(i - 1))))
				groupIndex++;
			i++;
		}

		// Counts the boundary between the matched image and the one before it. When nothing
		// matches, i equals the size and this step is skipped, so the index stays at the number of
		// changes seen. data must be non-null.
		if (i > 0 && i < _imageCollection.size() && !data.equals(getDataCompared(_imageCollection.get(i - 1))))
			groupIndex++;

		return _galleryDescription.getGroups().get(groupIndex % _galleryDescription.getGroups().size());
	}

	private static boolean sameData(String a, String b)
	{
		return a == null ? b == null : a.equals(b);
	}

	public String getDataCompared(LEImageDescription image)
	{
		// Gives the author, the year as text when a date exists, or the title, depending on the
		// sorting type. A date sort on an image with no date, and any other sorting type, give
		// null.
		return _sortingType.equals("author") ? image.getDataAuthor() : _sortingType.equals("date") && image.getDataDate() != null ? image.getDataYear() + "" : _sortingType.equals("title") ? image.getDataTitle() : null;
	}

	public void sortImagesBy(String value)
	{
		_sortingType = value;

		Collections.sort(_imageCollection, new Comparator<LEImageDescription>() {

			@Override
			public int compare(LEImageDescription lhs, LEImageDescription rhs)
			{
				// A pair is treated as equal when either image or its compared field is null.
				// Authors and titles compare ignoring case, and dates use their own compareTo.
				if (lhs != null && rhs != null)
				{
					if (_sortingType.equals("author") && lhs.getDataAuthor() != null && rhs.getDataAuthor() != null)
						return lhs.getDataAuthor().compareToIgnoreCase(rhs.getDataAuthor());
					else if (_sortingType.equals("date") && lhs.getDataDate() != null && rhs.getDataDate() != null)
						return lhs.getDataDate().compareTo(rhs.getDataDate());
					else if (_sortingType.equals("title") && lhs.getDataTitle() != null && rhs.getDataTitle() != null)
						return lhs.getDataTitle().compareToIgnoreCase(rhs.getDataTitle());
				}

				return 0;
			}
		});
	}

	public float getMaxGalleryScale()
	{
		return _maxGalleryScale;
	}

    public String getPath()
    {
        return _path;
    }

    public void setPath(String path)
    {
        _path = path;
    }
}
