/*
 * Extends the browse bar with spread bar settings: popup use, arrows, content background, paint
 * mode, popup size, full-screen permission and a spread screen view description. It keeps the rule
 * that a bar placed at the top never uses the popup.
 */
package com.ralvavan.dp.reader.model.gui;

public class SpreadBarDescription extends BrowseBarDescription
{
	public static final int PAINT_MODE_MINI_THUMB = 0;

	public static final int PAINT_MODE_PAGENUMBERS = 1;

	private boolean _usePopup;

	private boolean _useArrows;

	private boolean _useContentBackground;

	private int _paintMode;

	private int _popUpSize;

	private boolean _canUseFullScreen;

	private SpreadScreenViewDescription _spreadScreenViewDescription;

	public SpreadBarDescription()
	{
		super();

		_usePopup = true;

		_useArrows = false;

		_useContentBackground = false;

		_paintMode = PAINT_MODE_PAGENUMBERS;

		// 20 times 8 gives a default of 160.
		_popUpSize = 20 * 8;

		_canUseFullScreen = false;
	}

	@Override
	public void setPosition(int position)
	{
		super.setPosition(position);
		// Placing the bar at the top turns the popup off, but moving it back to the bottom does
		// not turn it on again. setUsePopup must be called after the position change to re-enable
		// it.
		if (position == POSITION_TOP)
		{
			_usePopup = false;
		}
	}

	public boolean usePopup()
	{
		return _usePopup;
	}

	public void setUsePopup(boolean usePopup)
	{
		_usePopup = usePopup;
		// The position is checked after the value is stored, so a request for a popup on a top bar
		// is overridden to false.
		if (getPosition() == POSITION_TOP)
		{
			_usePopup = false;
		}
	}

	public int getPaintMode()
	{
		return _paintMode;
	}

	public void setPaintMode(int paintMode)
	{
		_paintMode = paintMode;
	}

	public int getPopUpSize()
	{
		return _popUpSize;
	}

	public void setPopUpSize(int size)
	{
		_popUpSize = size;
	}

	public boolean canUseFullScreen()
	{
		return _canUseFullScreen;
	}

	public void setCanUseFullScreen(boolean canUseFullScreen)
	{
		_canUseFullScreen = canUseFullScreen;
	}

	public void setSpreadScreenViewDescription(SpreadScreenViewDescription spreadScreenViewDescription)
	{
		_spreadScreenViewDescription = spreadScreenViewDescription;
	}

	public SpreadScreenViewDescription getSpreadScreenViewDescription()
	{
		return _spreadScreenViewDescription;
	}

	public void setUseArrows(boolean useArrows)
	{
		_useArrows = useArrows;
	}

	public boolean useArrows()
	{
		return _useArrows;
	}

	/**
	 * Reads and writes _useContentBackground, which defaults to false.
	 */
	public void setUseDefaultBackground(boolean useDefaultBackground)
	{
		_useContentBackground = useDefaultBackground;
	}

	public boolean useDefaultBackground()
	{
		return _useContentBackground;
	}
}
