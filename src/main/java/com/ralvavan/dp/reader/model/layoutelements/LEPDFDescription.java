/*
 * Describes a PDF page layout element: the source file, the page index, absolute and relative
 * source rectangles, the PDF page size, a tiling flag and a background image path. The copy
 * constructor carries over only the frame, the source rectangle, and the hidden and interaction
 * flags. clone() starts from the superclass clone, re-assigns _uniqueId, and gives the copy its
 * own clones of both source rectangles when they are set.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

public class LEPDFDescription extends LayoutElementDescription implements Cloneable
{
	
	private static final long serialVersionUID = -2789130308363614097L;
	
	private Constants.Rect _srcRect;
	private Constants.Rect _srcRectRelative;
	private int _pageIndex;
	private FileSource _fileSource;
	
	private boolean _isTileOnlyWhenScaledEnabled;
	
	private Constants.Size _pdfPageSize;
	
	private String _backgroundImagePath;
	
	/**
	 * The page index starts at 0, the first page.
	 */
	public LEPDFDescription()
	{
		this._pageIndex = 0;
	}
	
	/**
	 * A null argument yields a blank description. The file source, page index, page size, relative
	 * rectangle, tiling flag and background path are not copied. The source rectangle is shared by
	 * reference, not cloned as in clone().
	 */
	public LEPDFDescription(LEPDFDescription copy)
	{
		if (copy != null)
		{
			this.setRelativeFrame(copy.getRelativeFrame(), copy.getOriginalPageSize());
			this.setSrcRect(copy.getSrcRect());
			this.setHidden(copy.isHidden());
			this.setUserInteractionEnable(copy.isUserInteractionEnable());
		}
	}
	
	public Constants.Rect getSrcRect()
	{
		return _srcRect;
	}
	
	public void setSrcRect(Constants.Rect _srcRect)
	{
		this._srcRect = _srcRect;
	}
	
	/**
	 * @param _srcRectRelative
	 *            the _srcRectRelative to set
	 */
	public void setSrcRectRelative(Constants.Rect _srcRectRelative)
	{
		this._srcRectRelative = _srcRectRelative;
	}
	
	/**
	 * @return the _srcRectRelative
	 */
	public Constants.Rect setSrcRectRelative()
	{
		// This no-argument overload is the getter for the relative source rectangle.
		return _srcRectRelative;
	}
	
	public void setPageIndex(int _pageIndex)
	{
		this._pageIndex = _pageIndex;
	}
	
	public int getPageIndex()
	{
		return _pageIndex;
	}
	
	public void setFileSource(FileSource _fileSource)
	{
		this._fileSource = _fileSource;
	}
	
	public FileSource getFileSource()
	{
		return _fileSource;
	}
	
	public void setTileOnlyWhenScaledEnabled(boolean isTileOnlyWhenScaledEnabled)
	{
		this._isTileOnlyWhenScaledEnabled = isTileOnlyWhenScaledEnabled;
	}
	
	public boolean isTileOnlyWhenScaledEnabled()
	{
		return _isTileOnlyWhenScaledEnabled;
	}
	
	@Override
	public Object clone()
	{
		LEPDFDescription newDescription = (LEPDFDescription)super.clone();
		newDescription._uniqueId = this._uniqueId;
		// The rectangles are cloned so that moving one copy's rectangle does not move the other's.
		// A null rectangle is left as the superclass clone set it. The file source and the page
		// size are not cloned here.
		if (_srcRect != null)
		{
			newDescription._srcRect = (Constants.Rect)this._srcRect.clone();
		}
		
		if (_srcRectRelative != null)
		{
			newDescription._srcRectRelative = (Constants.Rect)this._srcRectRelative.clone();
		}
		
		return newDescription;
	}
	
	public Constants.Size getPdfPageSize()
	{
		return _pdfPageSize;
	}
	
	public void setPdfPageSize(Constants.Size pdfPageSize)
	{
		this._pdfPageSize = pdfPageSize;
	}
	
	/**
	 * @return the _backgroundImagePath
	 */
	public String getBackgroundImagePath()
	{
		return _backgroundImagePath;
	}
	
	/**
	 * @param backgroundImagePath
	 *            the _backgroundImagePath to set
	 */
	public void setBackgroundImagePath(String backgroundImagePath)
	{
		this._backgroundImagePath = backgroundImagePath;
	}
	
}
