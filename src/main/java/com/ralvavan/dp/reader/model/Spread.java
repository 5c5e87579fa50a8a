/*
 * Models a spread: a Page made of several child pages laid side by side, so callers can treat it
 * as one page. Most string getters fill an empty inherited field on first use by joining the
 * children's values with ';' in list order, and then keep the result. Later changes to the child
 * list therefore do not alter a value that is already filled. The size and the x offsets come from
 * the child sizes. Parceling writes the Page fields and then the child list, and Spread(Parcel)
 * reads them back in that order.
 */
package com.ralvavan.dp.reader.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Spread extends Page
{
	/** All of the pages in the spread */
    private List<Page> _pages = new ArrayList<Page>();
    
    public Spread() {}
    
    public Spread(Page page) {
    	super(page);
    }
    
    public List<Page> getPages()
    {
        return _pages;
    }

    public void setPages(List<Page> pages)
    {
        _pages = pages;
    }

    @Override
    public String getIndex()
    {
        // The join runs only with two or more children and only while the index is null or empty.
        // Indexes '3' and '4' give '3;4', while a single child leaves an empty index as it is.
        if ((_index == null || _index.equals("")) && _pages.size() > 1)
        {
            String buffer = "";

            for (int i = 0; i < _pages.size(); i++)
            {
                buffer += _pages.get(i).getIndex();

                if (i != _pages.size() - 1)
                    buffer += ";";
            }
            _index = buffer;
        }

        return _index;
    }

    @Override
    public String getFileName()
    {
        // Same two-child rule as getIndex, with the result cached in _fileName.
        if ((_fileName == null || _fileName.equals("")) && _pages.size() > 1)
        {
            String buffer = "";

            for (int i = 0; i < _pages.size(); i++)
            {
                buffer += _pages.get(i).getFileName();
                if (i != _pages.size() - 1)
                    buffer += ";";
            }
            _fileName = buffer;
        }

        return _fileName;
    }

    @Override
    public String getPreviewFilePath()
    {
        if ((_previewFilePath == null || _previewFilePath.equals("")) && _pages.size() > 0)
        {
            String buffer = "";

            for (int i = 0; i < _pages.size(); i++)
            {
            	// A child with a null preview adds neither a path nor a separator. Previews 'a'
            	// and 'b' give 'a;b', and all-null previews give an empty string.
            	if(_pages.get(i).getPreviewFilePath() != null) {
            		buffer += _pages.get(i).getPreviewFilePath();
                    if (i != _pages.size() - 1)
                    	buffer += ";";
            	}   
            }
            _previewFilePath = buffer;
        } 
        
        // An empty result is stored as null, which keeps the join condition true so a later call
        // tries again.
        if(TextUtils.isEmpty(_previewFilePath)) {
        	_previewFilePath = null;
        }

        return _previewFilePath;
    }

	@Override
	public void setPreviewFilePath(String previewFilePath)
	{
		_previewFilePath = previewFilePath;
	}

    @Override
    public String getName()
    {
        // Unlike getIndex, one child is enough here: a single page named 'p1' gives 'p1'.
        if ((_name == null || _name.equals("")) && _pages.size() > 0)
        {
            String buffer = "";

            for (int i = 0; i < _pages.size(); i++)
            {
                buffer += _pages.get(i).getName();

                if (i != _pages.size() - 1)
                    buffer += ";";
            }

            _name = buffer;
        }

        return _name;
    }

    @Override
    public void setName(String name)
    {
        _name = name;
    }

    @Override
    public String getThumbnailFilePath()
    {
        if ((_thumbnailFilePath == null || _thumbnailFilePath.equals("")) && _pages.size() > 0)
        {
            String buffer = "";

            for (int i = 0; i < _pages.size(); i++)
            {
                buffer += _pages.get(i).getThumbnailFilePath();

                if (i != _pages.size() - 1)
                    buffer += ";";
            }

            _thumbnailFilePath = buffer;
        }

        return _thumbnailFilePath;
    }

    @Override
    public void setThumbnailFilePath(String thumbnailFilePath)
    {
        _thumbnailFilePath = thumbnailFilePath;
    }

    @Override
    public String getBackgroundColor()
    {
        if ((_backgroundColor == null || _backgroundColor.equals("")) && _pages.size() > 0)
        {
            String buffer = "";

            for (int i = 0; i < _pages.size(); i++)
            {
                buffer += _pages.get(i).getBackgroundColor();

                if (i != _pages.size() - 1)
                    buffer += ";";
            }

            _backgroundColor = buffer;
        }

        return _backgroundColor;
    }

    @Override
    public void setBackgroundColor(String backgroundColor)
    {
        _backgroundColor = backgroundColor;
    }

    @Override
    public Constants.Size getSize()
    {
        // Computed once while _size is null: children of 600x800 and 700x900 give 1300x900. Every
        // child needs a non-null size.
        if (_size == null && _pages.size() > 0)
        {
            double width = 0;
            double height = 0;

            for (int i = 0; i < _pages.size(); i++)
            {
                width += _pages.get(i).getSize().width;
                height = Math.max(height, _pages.get(i).getSize().height);
            }

            _size = new Constants.Size(width, height);
        }

        return _size;
    }

    @Override
    public float getOriginalScale()
    {

        return _pages.size() > 0 ? _pages.get(0).getOriginalScale() : 1.0f;
    }

    @Override
    public void setSize(Constants.Size size)
    {
        _size = size;
    }

    /**
     * Adds the widths of the children before index. Index 0 gives 0, and index 2 after widths 600
     * and 700 gives 1300. An index past the list size throws IndexOutOfBoundsException.
     */
    public float getOffsetXForPageAtIndex(int index)
    {
        float xOffset = 0;

        for (int i = 0; i < index; i++)
        {
            xOffset += _pages.get(i).getSize().width;
        }

        return xOffset;
    }

    @Override
    public int getIndexInPDF()
    {
        // With any children the stored value is overwritten with -1, so a non-empty spread never
        // reports one PDF index. Per-child indexes come from getIndexRangeInPDF.
        if (_pages.size() > 0)
            _indexInPDF = -1;

        return _indexInPDF;
    }

    @Override
    public void setIndexInPDF(int indexInPDF)
    {
        _indexInPDF = indexInPDF;
    }

    /**
     * Joins and then re-splits, giving one string per child: PDF indexes 4 and 5 give {'4', '5'}.
     * With no children the result is a single empty string, not an empty array.
     */
    public String[] getIndexRangeInPDF()
    {  
        String buffer = "";

        for (int i = 0; i < _pages.size(); i++)
        {
            buffer += _pages.get(i).getIndexInPDF();

            if (i != _pages.size() - 1)
                buffer += ";";
        }
        
        return buffer.split(";");
    }

    @Override
    public String getPageIndex()
    {

        // Page indexes '0' and '1' give '0;1', which SpreadHelper shows as the caption '1-2'.
        if ((_pageIndex == null || _pageIndex.equals("")) && _pages.size() > 0)
        {
            String buffer = "";

            for (int i = 0; i < _pages.size(); i++)
            {
                buffer += _pages.get(i).getPageIndex();

                if (i != _pages.size() - 1)
                    buffer += ";";
            }

            _pageIndex = buffer;
        }

        return _pageIndex;
    }

    public void setLayoutElements(List<LayoutElementDescription> layoutElements)
    {
        _layoutElements = layoutElements;
    }

    @Override
    public List<LayoutElementDescription> getLayoutElements()
    {
        return _layoutElements;
    }

    @Override
    public List<ReadingMotion> getReadingMotions()
    {
        return _readingMotions;
    }

    @Override
    public void setReadingMotions(ArrayList<ReadingMotion> readingMotions)
    {
        _readingMotions = readingMotions;
    }

	@Override
	public String toString() {
		return "\nSpread [[id=" + _index + ", fileName=" + _fileName + ", preview=" + _previewFilePath
				+ ", name=" + _name + ", thumbnail=" + _thumbnailFilePath
				+ ", backgroundColor=" + _backgroundColor + ", layoutElements=" + _layoutElements
				+ ", readingMotions=" + _readingMotions + ", size=" + _size + ", indexInPDF="
				+ _indexInPDF + ", pages=" + _pages + "]\n";
	}

	/**
	 * Same summation and the same index bounds as getOffsetXForPageAtIndex.
	 */
	public float getXPositionForPage(int index) {
		float xPos = 0;
		for (int i = 0; i < index; i++) {
			xPos += _pages.get(i).getSize().width;
		}
		return xPos;
	}

	public int getIndexForPage(Page page) {
		for (int i = 0; i < _pages.size(); i++) {
			// Compares by identity, so an equal but distinct Page is not found and gives -1.
			if (_pages.get(i) == page) {
				return i;
			}
		}
		return -1;
	}
	
	@Override
	public void setParentLayout(Layout parentLayout)
	{
		// Children take _parentLayout as it stands after the super call, so they share the
		// spread's layout.
		super.setParentLayout(parentLayout);
		
		for (Page page : _pages)
		{
			page.setParentLayout(_parentLayout);
		}
	}
	
	/**
	 * Return a PageDescription that has the same properties than the spread.
	 * @return a PageDescription that has the same properties than the spread
	 */
	public Page getPageDescription() {
		// Built from this spread through the Page(Page) constructor, so the result is a plain
		// Page, not a Spread.
		return new Page(this);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Spread(Parcel) must read the child list after the Page fields, matching this order.
		dest.writeList(_pages);
	}
	
	public static final Parcelable.Creator<Spread> CREATOR = new Parcelable.Creator<Spread>() {
		public Spread createFromParcel(Parcel in) {
			return new Spread(in);
		}

		public Spread[] newArray(int size) {
			return new Spread[size];
		}
	};

	/**
	 * Used for creation via {@link Parcelable.Creator}
	 * 
	 * @param in
	 */
	protected Spread(Parcel in) {
		super(in);
		// Fills the existing list and rebuilds the children with Spread's class loader.
		in.readList(_pages, Spread.class.getClassLoader());
	}
}
