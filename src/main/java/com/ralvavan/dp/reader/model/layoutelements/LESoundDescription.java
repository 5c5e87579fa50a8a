/*
 * Describes a sound layout element: its file source, a cache directory, autoplay with a delay,
 * looping, duration, a caption and a playback channel. Autoplay and loop start off, the delay
 * starts at 0 and the channel at -1. The channel accessors override superclass methods and keep
 * the value in this class's own field.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

public class LESoundDescription extends LayoutElementDescription
{
	private static final long serialVersionUID = 1L;
	private FileSource _fileSource;
	private String _cacheDirPath;
	private boolean _autoPlay = false;
	private boolean _loop = false;
	private long _duration;
	private String _caption;
	private long _autoPlayDelay = 0;
	/**
	 * -1 is the starting value until setChannel is called.
	 */
	private int _channel = -1;
	
	public LESoundDescription()
	{}
	
	public void setFileSource(FileSource fileSource)
	{
		_fileSource = fileSource;
	}
	
	public FileSource getFileSource()
	{
		return _fileSource;
	}
	
	public String getCacheDirPath()
	{
		return _cacheDirPath;
	}
	
	public void setCacheDirPath(String cacheDirPath)
	{
		this._cacheDirPath = cacheDirPath;
	}
	
	public boolean isAutoPlay()
	{
		return _autoPlay;
	}
	
	public void setAutoPlay(boolean autoPlay)
	{
		this._autoPlay = autoPlay;
	}
	
	public long getDuration()
	{
		return _duration;
	}
	
	public void setDuration(long duration)
	{
		this._duration = duration;
	}
	
	public void setCaption(String caption)
	{
		_caption = caption;
	}
	
	public String getCaption()
	{
		return _caption;
	}
	
	public void setAutoPlayDelay(long autoPlayDelay)
	{
		this._autoPlayDelay = autoPlayDelay;
	}
	
	public long getAutoPlayDelay()
	{
		return this._autoPlayDelay;
	}
	
	/**
	 * @param channel
	 *            the channel to set
	 */
	@Override
	public void setChannel(int channel)
	{
		// Stores the value only in this class's field; the superclass setter is not called.
		this._channel = channel;
	}
	
	/**
	 * @return the channel
	 */
	@Override
	public int getChannel()
	{
		return _channel;
	}
	
	/**
	 * @param loop
	 *            the loop to set
	 */
	public void setLoop(boolean loop)
	{
		this._loop = loop;
	}
	
	/**
	 * @return the loop
	 */
	public boolean isLoop()
	{
		return _loop;
	}
}
