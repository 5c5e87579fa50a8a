/*
 * Location that stores a single anchor name. setLocation, getLocation, setAnchorName and
 * getAnchorName all read and write the same field. The text that ReaderLocation.decode finds after
 * type 1 is therefore returned unchanged by getLocation and written back by encode.
 */
package com.ralvavan.dp.reader.model.locations;

/**
 * ReaderLocation based on an anchor's name
 *
 */
public class AnchorLocation extends ReaderLocation
{

	private static final long serialVersionUID = 1L;

	// ////////////////////////////////////////
	// VARIABLES
	//
	// ////////////////////////////////////////
	private String _anchorName;

	// ////////////////////////////////////////
	// CONSTRUCTORS
	//
	// ////////////////////////////////////////

	public AnchorLocation(int locationType)
	{
		// The type is stored as given; this constructor does not force LOCATION_TYPE_ANCHOR.
		super(locationType);
	}

	// ////////////////////////////////////////
	// PUBLIC INTERFACE
	//
	// ////////////////////////////////////////

	@Override
	public void setLocation(String location)
	{
		_anchorName = location;
	}

	@Override
	public String getLocation()
	{
		return _anchorName;
	}

	public String getAnchorName()
	{
		return _anchorName;
	}

	public void setAnchorName(String anchorName)
	{
		this._anchorName = anchorName;
	}

	@Override
	public String toString()
	{
		return "AnchorLocation [_anchorName=" + _anchorName + "]";
	}

}
