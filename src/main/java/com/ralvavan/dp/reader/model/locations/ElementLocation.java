/*
 * Location that stores a single element id. setLocation, getLocation, setElementID and
 * getElementID all share one field. The text that ReaderLocation.decode finds after type 3 is
 * therefore returned unchanged by getLocation and written back by encode.
 */
package com.ralvavan.dp.reader.model.locations;

/**
 * ReaderLocation based on an element's id
 *
 */
public class ElementLocation extends ReaderLocation
{

	private static final long serialVersionUID = 1L;
	// ////////////////////////////////////////
	// VARIABLES
	//
	// ////////////////////////////////////////
	private String _elementID;

	// ////////////////////////////////////////
	// CONSTRUCTORS
	//
	// ////////////////////////////////////////

	public ElementLocation(int locationType)
	{
		// The type is stored as given; this constructor does not force LOCATION_TYPE_ELEMENT.
		super(locationType);
	}

	// ////////////////////////////////////////
	// PUBLIC INTERFACE
	//
	// ////////////////////////////////////////

	@Override
	public void setLocation(String location)
	{
		_elementID = location;
	}

	@Override
	public String getLocation()
	{
		return _elementID;
	}

	public String getElementID()
	{
		return _elementID;
	}

	public void setElementID(String elementID)
	{
		this._elementID = elementID;
	}

	@Override
	public String toString()
	{
		return "ElementLocation [_elementID=" + _elementID + "]";
	}

}
