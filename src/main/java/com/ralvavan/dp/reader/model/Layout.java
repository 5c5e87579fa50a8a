package com.ralvavan.dp.reader.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout.
 */
public class Layout implements Parcelable {
	
	/** Pages of the layout. */
	private List<Page> _pages;
	
	/** for interface generic **/
	private LayoutDescription _layoutDescription;
	
	//Used to preserve the layout current page
	private Page _currentPage;
	
	/**
	 * Constructor.
	 */
	public Layout() {
		this._pages = new ArrayList<Page>();
	}
	
	/**
	 * Constructor.
	 */
	public Layout(LayoutDescription description) {
		this._pages = new ArrayList<Page>();
		_layoutDescription = description;
	}	
	
	/**
	 * Gets the id.
	 * 
	 * @return the id
	 */
	public String getId() {
		return _layoutDescription.getId();
	}
		
	/**
	 * Gets the size.
	 * 
	 * @return the size
	 */
	public Constants.Size getSize() {
		return _layoutDescription.getSize();
	} 
	
	/**
	 * Gets the pages.
	 * 
	 * @return the pages
	 */
	public List<Page> getPages() {
		return _pages;
	}  
	
	/**
	 * Sets the layout description
	 * @param desc layout description
	 */
	public void setLayoutDescription(LayoutDescription desc)
	{
		_layoutDescription = desc;
	}
	
	/**
	 * Returns the layout description
	 * @return layout description
	 */
	public LayoutDescription getLayoutDescription()
	{
		return _layoutDescription;
	}
	
	/** 
	 * get the browse bar
	 * @return a BrowseBarDescription
	 */
	public BrowseBarDescription getBrowseBar() {
		return _layoutDescription.getBrowseBar();
	};
    
	public String toString() { 
		return "\nLayout [id=" + getId() + ", size=" + getSize() + ", pages=" + this._pages + "]\n";
	} 
	
	/**
	 * Sets the current page.
	 * 
	 * @param page the new current page
	 */
	public void setCurrentPage(Page page) {
		
		_currentPage = page;
	}
	
	/**
	 * Gets the current page.
	 * 
	 * @return the current page
	 */
	public Page getCurrentPage() {
		
		if (_currentPage == null && _pages.size() > 0) {
			_currentPage = _pages.get(0);
		}
		
		return _currentPage;
	}

	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The field order here must match the read order in Layout(Parcel).
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(_pages);
		dest.writeParcelable(_layoutDescription, flags);
		dest.writeParcelable(_currentPage, flags);
	}
	
	public static final Parcelable.Creator<Layout> CREATOR = new Parcelable.Creator<Layout>() {
		
		@Override
		public final Layout createFromParcel(Parcel source) {
			return new Layout(source);
		}
		
		@Override
		public final Layout[] newArray(int size) {
			return new Layout[size];
		}
	};

	
	/**
	 * Any failure while reading is swallowed, which can leave later fields null.
	 */
	private Layout(Parcel parcel)
	{
		try
		{
			_pages = new ArrayList<Page>();
			parcel.readList(_pages, Page.class.getClassLoader());
			_layoutDescription = parcel.readParcelable(LayoutDescription.class.getClassLoader());
			_currentPage = parcel.readParcelable(Page.class.getClassLoader());
		}
		catch (Exception e)
		{
			
		}
		
	}
}
