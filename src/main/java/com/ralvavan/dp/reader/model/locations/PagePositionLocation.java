/*
 * Location given by section, spread and page indices, paired with a "section/spread/page" string
 * that getLocation returns and ReaderLocation.encode embeds. setLocation parses such a string into
 * the indices, while the numeric setters and the three-int constructor rebuild the string from the
 * indices.
 */
package com.ralvavan.dp.reader.model.locations;

/**
 * ReaderLocation based on a page position in a book, with section index, spread index and page index
 *
 */
public class PagePositionLocation extends ReaderLocation
{

	private static final long serialVersionUID = 1L;

	// ////////////////////////////////////////
	// VARIABLES
	//
	// ////////////////////////////////////////

	private int _numSection = 0;
	private int _numSpread = 0;
	private int _numPage = 0;

	/**
	 * Holds the raw string last given to setLocation. The numeric setters and the three-int
	 * constructor rebuild it from the current indices.
	 */
	private String location;

	/**
	 * Example: section 2, spread 0 and page 5 give "2/0/5".
	 */
	private void updateLocation()
	{
		location = _numSection + "/" + _numSpread + "/" + _numPage;
	}

	// ////////////////////////////////////////
	// CONSTRUCTORS
	//
	// ////////////////////////////////////////

	public PagePositionLocation(int locationType)
	{
		// The indices start at 0, and the location string stays null until setLocation or a
		// numeric setter runs.
		super(locationType);
	}

	public PagePositionLocation(int numSection, int numSpread, int numPage)
	{
		// Here the type is always LOCATION_TYPE_PAGE_POSITION.
		super(LOCATION_TYPE_PAGE_POSITION);
		this._numSection = numSection;
		this._numSpread = numSpread;
		this._numPage = numPage;
		updateLocation();
	}

	// ////////////////////////////////////////
	// PUBLIC INTERFACE
	//
	// ////////////////////////////////////////

	@Override
	public void setLocation(String location)
	{
		// A null argument is ignored, and the previous indices and string are kept.
		if (location != null)
		{
			// The raw text is kept as given, not rebuilt, so "1/2" stays "1/2" while the page
			// index keeps its earlier value.
			this.location = location;
			// Example: "3/1/4" sets 3, 1 and 4, while "3" sets only the section. A non-numeric
			// token makes Integer.parseInt throw NumberFormatException after the string and any
			// earlier indices have already been updated.
			String[] positionTokens = location.split("/");
			if (positionTokens.length > 0)
			{
				_numSection = Integer.parseInt(positionTokens[0]);
			}
			if (positionTokens.length > 1)
			{
				_numSpread = Integer.parseInt(positionTokens[1]);
			}
			if (positionTokens.length > 2)
			{
				_numPage = Integer.parseInt(positionTokens[2]);
			}
		}
	}

	@Override
	public String getLocation()
	{
		return location;
	}

	public int getNumSection()
	{
		return _numSection;
	}

	public void setNumSection(int numSection)
	{
		this._numSection = numSection;
		updateLocation();
	}

	public int getNumSpread()
	{
		return _numSpread;
	}

	public void setNumSpread(int numSpread)
	{
		this._numSpread = numSpread;
		updateLocation();
	}

	public int getNumPage()
	{
		return _numPage;
	}

	public void setNumPage(int numPage)
	{
		this._numPage = numPage;
		updateLocation();
	}

	@Override
	public String toString()
	{
		return "PagePositionLocation [numSection=" + _numSection + ", numSpread=" + _numSpread + ", numPage=" + _numPage + "]";
	}

}
