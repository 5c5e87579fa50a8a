/*
 * Holds a named anchor that points at a place by article index, page index within the article and
 * layout element id, plus an index inside that element and optional frames. Callers build it with
 * only the name and fill the rest through setters, so indices stay -1 and references null until
 * set.
 */
package com.ralvavan.dp.reader.model;

public class Anchor
{
	public enum AnchorType
	{
		SimplePagePosition, // Page in article
		SublayoutMarker,
		ImgCollectionContentIndex
	}

	/**
	 * Kept unless setAnchorType replaces it.
	 */
	private AnchorType _anchorType = AnchorType.SimplePagePosition;

	private String _name = null;

	/**
	 * Stays -1, like the page index, until its setter runs, so -1 marks an unset position.
	 */
	private int _articleIndex = -1;

	private int _pageIndex = -1;

	private String _layoutElementID = null;

	/**
	 * SublayoutMarker
	 */
	private int _indexInLayoutElement;

	private Constants.Rect _relativeFrame;

	private Constants.Rect _absoluteFrame;

	public Anchor(String name)
	{
		_name = name;
	}

	public String getName()
	{
		return _name;
	}

	public void setArticleIndex(int articleIndex)
	{
		_articleIndex = articleIndex;
	}

	public int getArticleIndex()
	{
		return _articleIndex;
	}

	public void setPageIndexInArticle(int index)
	{
		_pageIndex = index;
	}

	public int getPageIndexInArticle()
	{
		return _pageIndex;
	}

	public void setLayoutElementID(String id)
	{
		_layoutElementID = id;
	}

	public String getLayoutElementID()
	{
		return _layoutElementID;
	}

	@Override
	public String toString()
	{
		return "Anchor: " + _name + " Art:" + _articleIndex + ", P:" + _pageIndex + ", LE:" + _layoutElementID;
	}

	public void setIndexInLayoutElement(int index)
	{
		_indexInLayoutElement = index;
	}

	public int getIndexInLayoutElement()
	{
		return _indexInLayoutElement;
	}

	/**
	 * Ignores null. A relative frame lands in the relative field and any other in the absolute
	 * field, so each getter keeps the last frame of its kind and a new frame never clears the
	 * other.
	 */
	public void setFrameInElement(Constants.Rect frame)
	{
		if (frame != null)
		{
			if (frame.isRelative())
				setRelativeFrame(frame);
			else
				setAbsoluteFrame(frame);
		}
	}

	/**
	 * This setter writes _absoluteFrame, so getAbsoluteFrame() returns frames that were not
	 * relative.
	 */
	private void setAbsoluteFrame(Constants.Rect frame)
	{
		// stored as absolute
		_absoluteFrame = frame;
	}

	/**
	 * This setter writes _relativeFrame, so getRelativeFrame() returns frames that were relative.
	 */
	private void setRelativeFrame(Constants.Rect relativeFrame)
	{
		// stored as relative
		_relativeFrame = relativeFrame;
	}

	public Constants.Rect getRelativeFrame()
	{
		return _relativeFrame;
	}

	public Constants.Rect getAbsoluteFrame()
	{
		return _absoluteFrame;
	}

	public void setAnchorType(AnchorType anchorType)
	{
		this._anchorType = anchorType;
	}

	public AnchorType getAnchorType()
	{
		return _anchorType;
	}
}
