/*
 * Describes a karaoke sub-layout: its audio tracks, word-timing data, highlight time codes,
 * autoplay settings, cache directory, channel and PDF audio compatibility flag. The constructor
 * creates the track and time-code lists once, and the setters and adders then change those same
 * lists in place. setVersion records the version string and passes to the inherited version flag
 * whether that string appears in the supported-version table. The inner TimeCodes and
 * HighlightDetails types carry per-highlight timing and styling; createTimeCodes and
 * createHighlightDetails only build instances, while addHighlightTimes also appends one to the
 * list.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import android.graphics.Color;
import android.graphics.Rect;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.Page;

import java.util.ArrayList;
import java.util.List;

/**
 * The karaoke layout element description
 */
public class LEKaraokeDescription extends LESubLayoutDescription
{	
	private static final long serialVersionUID = 1L;

	/** The managed versions */
	private static final String[] VERSIONS_MANAGE = 
	{
		"2.0"
	};
	
	/** The current version */
	private String _currentVersion;

	/** The audio tracks sources */
	private List<FileSource> _audioTracks;
	
	/** The word timing duration */
	private int _wordTimingDuration;
	
	/** The word timing path */
	private String _wordTimingPath;
	
	/** The time codes list */
	private List<TimeCodes> _highlightTimes;
	
	/** The auto play state */
	private boolean _isAutoPlay;
	
	/** The auto play delay */
	private long _autoPlayDelay;
	
	/** The cache directory path */
	private String _cacheDirPath;
	
	/** The channel */
	private int _channel;
	
	/** The Karaoke compat with PDF mode */
	private boolean _pdfAudioCompatEnabled;

	public LEKaraokeDescription()
    {
	    super();
	    _audioTracks = new ArrayList<FileSource>();
	    _highlightTimes = new ArrayList<TimeCodes>();
	    _autoPlayDelay = 0;
    }
		
	public List<FileSource> getAudioTracks()
	{
		return _audioTracks;
	}
	
	public void setAudioTracks(List<FileSource> pAudioTracks)
	{
		// Copies into the existing list instead of keeping the argument, so later changes to
		// pAudioTracks do not show here. Passing the list returned by getAudioTracks empties it,
		// because clear runs before addAll.
		_audioTracks.clear();
		_audioTracks.addAll(pAudioTracks);
	}
	
    public void addAudioTracks(FileSource pAudioTracks)
    {
        _audioTracks.add(pAudioTracks);
    }
	
	public int getWordTimingDuration()
	{
		return _wordTimingDuration;
	}
	
	public void setWordTimingDuration(int pWordTimingDuration)
	{
		_wordTimingDuration = pWordTimingDuration;
	}
	
	public String getWordTimingPath()
	{
		return _wordTimingPath;
	}
	
	public void setWordTimingPath(String pWordTimingPath)
	{
		_wordTimingPath = pWordTimingPath;
	}
	
	public List<TimeCodes> getHighlightTimes()
	{
		// Returns the live list, so callers see and can change the stored time codes; entries keep
		// the order in which they were added, with no sorting.
		return _highlightTimes;
	}
	
	public void addHighlightTimes(int pTime, int pSweepTime)
	{
		_highlightTimes.add(new TimeCodes(pTime, pSweepTime));
	}
	
    public boolean isAutoPlay()
    {
    	return _isAutoPlay;
    }
    
    public void setAutoPlay(boolean pIsAutoPlay)
    {
    	_isAutoPlay = pIsAutoPlay;
    }
    
    public String getCacheDirPath()
    {
        return _cacheDirPath;
    }

    public void setCacheDirPath(String pCacheDirPath)
    {
        _cacheDirPath = pCacheDirPath;
    }
    
    public void setAutoPlayDelay(long pAutoPlayDelay)
    {
    	_autoPlayDelay = pAutoPlayDelay;
    }
    
    /**
     * {@inheritDoc}
     */
	public int getChannel()
    {
	    return _channel;
    }

	/**
	 * {@inheritDoc}
	 */
	public void setChannel(int pChannel)
    {
	    _channel = pChannel;
    }
	
    /**
     * Returns the first of the inherited pages, or null when there are none.
     */
    public Page getFirstPage()
    {
    	// Retrieve the first page
        return getPages().size() > 0 ? getPages().get(0) : null;
    }
    
	public long getAutoPlayDelay()
	{
		return _autoPlayDelay;
	}
	
	public HighlightDetails createHighlightDetails()
	{
		// Builds a fresh HighlightDetails with default styling on each call; the result is not
		// stored in this description.
		return new HighlightDetails();
	}
	
	public TimeCodes createTimeCodes(int pTime, int pSweepTime)
	{
		// Unlike addHighlightTimes, the new TimeCodes is returned without being added to the
		// highlight list.
		return new TimeCodes(pTime, pSweepTime);
	}
	
	/**
	 * Indicate if layout manage the current version.
	 * @param pVersion the version
	 * @return true if version manage false otherwise.
	 */
	public boolean isVersionManage(String pVersion)
	{
		boolean isVersionManage = false;
		// Checks every supported entry with exact string equality, so "2.0" matches but "2" or
		// "2.0.0" do not, and a null version is never managed.
		for (String version : VERSIONS_MANAGE)
		{
			if(version.equals(pVersion))
			{
				isVersionManage = true;
			}
		}
		
		return isVersionManage;
	}
	
	/**
	 * Gets the version
	 * @return the version
	 */
	public String getVersion()
	{
		return _currentVersion;
	}
	
	/**
	 * Sets the version
	 * @param pVersion the version
	 */
	public void setVersion(String pVersion)
	{
		_currentVersion = pVersion;
		// The managed state is recomputed from each new version, so setting an unsupported version
		// after a supported one passes false.
		setIsVersionManaged(isVersionManage(_currentVersion));
	}
	
	public boolean isPDFAudioCompatEnabled()
	{
		return _pdfAudioCompatEnabled;
	}

	public void enablePDFAudioCompat(boolean pPDFAudioCompatEnabled)
	{
		_pdfAudioCompatEnabled = pPDFAudioCompatEnabled;
	}
	
	/**
	 * The class for the karaoke timecodes
	 */
	public class TimeCodes implements java.io.Serializable
	{
		/**
		 * Both values are kept exactly as given; no ordering or unit is enforced here.
		 */
		private int _time;
		private int _sweepTime;
		
		public TimeCodes(int pTime, int pSweepTime)
        {
            this._time = pTime;
            this._sweepTime = pSweepTime;
        }

        public int getSweepTime()
        {
            return _sweepTime;
        }

        public void setSweepTime(int pSweepTime)
        {
            _sweepTime = pSweepTime;
        }

        public int getTime()
        {
            return _time;
        }

        public void setTime(int pTime)
        {
            _time = pTime;
        }

	}
	
	/**
	 * The class of the highlight details
	 */
	public class HighlightDetails
	{
		private int _apparitionDuration;
		private int _fadeDuration;
		private int _margin;
		private int _cornerRadius;
		
		private int _mainColor;
		private boolean _useGradientColors;
		private int _secondColor;
		private Rect _gradientDirection;
		
		public HighlightDetails()
		{
			// Starts with zero durations, margin and radius, white for both colors, gradients off
			// and an empty 0,0,0,0 direction rect.
			_apparitionDuration = 0;
			_fadeDuration = 0;
			_margin = 0;
			_cornerRadius = 0;
			
			_mainColor = Color.WHITE;
			_secondColor = Color.WHITE;
			
			_gradientDirection = new Rect();
		}
		
		public int getApparitionDuration()
		{
			return _apparitionDuration;
		}
		
		public void setApparitionDuration(int pApparitionDuration)
		{
			_apparitionDuration = pApparitionDuration;
		}
		
		public int getFadeDuration()
		{
			return _fadeDuration;
		}
		
		public void setFadeDuration(int pFadeDuration)
		{
			_fadeDuration = pFadeDuration;
		}
		
		public int getMargin()
		{
			return _margin;
		}
		
		public void setMargin(int pMargin)
		{
			_margin = pMargin;
		}
		
		public int getCornerRadius()
		{
			return _cornerRadius;
		}
		
		public void setCornerRadius(int pCornerRadius)
		{
			_cornerRadius = pCornerRadius;
		}
		
		public int getMainColor()
		{
			return _mainColor;
		}
		
		public void setMainColor(int pMainColor)
		{
			_mainColor = pMainColor;
		}
		
		public int getSecondColor()
		{
			return _secondColor;
		}
		
		public void setSecondColor(int pSecondColor)
		{
			_secondColor = pSecondColor;
		}
		
		public boolean isUseGradientColors()
		{
			return _useGradientColors;
		}

		public void setUseGradientColors(boolean pUseGradientColors)
		{
			_useGradientColors = pUseGradientColors;
		}
		
		public Rect getGradientDirection()
		{
			// Returns the stored Rect itself, so changes made by the caller alter this highlight's
			// direction.
			return _gradientDirection;
		}
		
		/**
		 * Stores a copy of the given rectangle
		 */
		public void setGradientDirection(Rect pGradientDirection)
		{
			_gradientDirection = new Rect(pGradientDirection);
		}
		
		public void setGradientDirection(int pGradientDirectionLeft, int pGradientDirectionTop, int pGradientDirectionRight, int pGradientDirectionBottom)
		{
			// Updates the current Rect in place, so a Rect obtained earlier from
			// getGradientDirection sees the new edges; the Rect overload instead swaps in a copy.
			_gradientDirection.set(pGradientDirectionLeft, pGradientDirectionTop, pGradientDirectionRight, pGradientDirectionBottom);
		}
		
	}
}
