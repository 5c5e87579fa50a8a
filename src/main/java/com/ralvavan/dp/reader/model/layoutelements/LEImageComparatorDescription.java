/*
 * Holds the settings of a before/after image comparison element: full-screen and caption flags,
 * one caption for each side, and one list of Image entries for each side. Each Image pairs a main
 * file source with a thumbnail source. The shown code never reassigns the two lists;
 * setBeforeImages and setAfterImages replace their contents, and addBeforeImage and addAfterImage
 * append to them.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LEImageComparatorDescription extends LayoutElementDescription
{
	/**
	 * Serial ID
	 */
	private static final long serialVersionUID = -6092942476888014845L;
	/**
	 * Flags start false and captions start as empty strings rather than null, so callers get ""
	 * until a caption is set.
	 */
	private boolean _isFullScreenable = false;
	private boolean _isCaptionShown = false;
	private String _beforeCaption = "";
	private String _afterCaption = "";
	
	private List<Image> _beforeImages = new ArrayList<Image>();
	private List<Image> _afterImages = new ArrayList<Image>();
	
	public LEImageComparatorDescription()
	{
	}
	
	public boolean isFullScreenable()
	{
		return _isFullScreenable;
	}

	public void setFullScreenable(boolean _isFullScreenable)
	{
		this._isFullScreenable = _isFullScreenable;
	}

	public boolean isCaptionShown()
	{
		return _isCaptionShown;
	}

	public void setCaptionShown(boolean _isCaptionShown)
	{
		this._isCaptionShown = _isCaptionShown;
	}

	public String getBeforeCaption()
	{
		return _beforeCaption;
	}

	public void setBeforeCaption(String _beforeCaption)
	{
		this._beforeCaption = _beforeCaption;
	}

	public String getAfterCaption()
	{
		return _afterCaption;
	}

	public void setAfterCaption(String _afterCaption)
	{
		this._afterCaption = _afterCaption;
	}

	//////////////// BEFORE IMAGE //////////////////////////////////
	public List<Image> getBeforeImages()
	{
		return _beforeImages;
	}
	
	public void setBeforeImages(List<Image> images)
	{
		// Replaces contents in place so references from getBeforeImages stay valid. Passing null
		// throws before the list is changed.
		List<Image> copy = new ArrayList<Image>(images);
		_beforeImages.clear();
		_beforeImages.addAll(copy);
	}
	
	/**
	 * No null check is made on the argument, so a null image is appended like any other entry.
	 */
	public void addBeforeImage(Image image)
	{
		if(_beforeImages != null)
		{
			_beforeImages.add(image);
		}
	}
	

	//////////////// AFTER IMAGE //////////////////////////////////
	public List<Image> getAfterImages()
	{
		return _afterImages;
	}
	
	public void setAfterImages(List<Image> images)
	{
		// Mirrors setBeforeImages: contents change in place, and a null argument throws before
		// the list is changed.
		List<Image> copy = new ArrayList<Image>(images);
		_afterImages.clear();
		_afterImages.addAll(copy);
	}
	
	public void addAfterImage(Image image)
	{
		if(_afterImages != null)
		{
			_afterImages.add(image);
		}
	}
	
	/**
	 * Image is an inner (non-static) class, so it must be created through a description, e.g.
	 * description.new Image(), and serializing an Image also writes its enclosing description.
	 */
	public class Image implements Serializable
	{
		/**
		 * Serial ID
		 */
		private static final long serialVersionUID = -8283846302104170693L;	
		
		/**
		 * These fields are package-private, so code in this package can set them without the
		 * setters, and either may remain null.
		 */
		FileSource _image;
		FileSource _thumbnail;
		
		public Image()
		{}
		
		public FileSource getImage()
		{
			return _image;
		}
		public FileSource getThumbnail()
		{
			return _thumbnail;
		}
		public void setImage(FileSource image)
		{
			this._image = image;
		}
		public void setThumbnail(FileSource thumbnail)
		{
			this._thumbnail = thumbnail;
		}	
	}
}
