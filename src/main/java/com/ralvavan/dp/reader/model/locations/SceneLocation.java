/*
 * Location that stores a single scene id. setLocation, getLocation, setSceneId and getSceneId all
 * share one field. The text that ReaderLocation.decode finds after type 2 is therefore returned
 * unchanged by getLocation and written back by encode.
 */
package com.ralvavan.dp.reader.model.locations;

/**
 * ReaderLocation based on a scene id
 *
 */
public class SceneLocation extends ReaderLocation
{

	private static final long serialVersionUID = 1L;

	// ////////////////////////////////////////
	// VARIABLES
	//
	// ////////////////////////////////////////
	private String _sceneId;

	// ////////////////////////////////////////
	// CONSTRUCTORS
	//
	// ////////////////////////////////////////

	public SceneLocation(int locationType)
	{
		// The type is stored as given; this constructor does not force LOCATION_TYPE_SCENE.
		super(locationType);
	}

	// ////////////////////////////////////////
	// PUBLIC INTERFACE
	//
	// ////////////////////////////////////////

	@Override
	public void setLocation(String location)
	{
		_sceneId = location;
	}

	@Override
	public String getLocation()
	{
		return _sceneId;
	}

	public String getSceneId()
	{
		return _sceneId;
	}

	public void setSceneId(String sceneId)
	{
		this._sceneId = sceneId;
	}

	@Override
	public String toString()
	{
		return "SceneLocation [_sceneId=" + _sceneId + "]";
	}

}
