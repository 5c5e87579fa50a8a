/*
 * Holds the parsed settings of an image layout element: its source and thumbnail files, display
 * flags, caption texts, gallery metadata, pan-and-zoom sizing and an optional Ken Burns animation.
 * Plain setters fill it and getters hand values back, while a few setters filter their input, such
 * as the file source that keeps its first value and the pan-zoom formats limited to jpg, jpeg and
 * png. Rectangles are stored as Constants.Rect origin-plus-size values and converted to android
 * RectF left/top/right/bottom values on each read, so callers get fresh RectF objects. The nested
 * KenBurnsDescription rebuilds its transient RectF frames during Java serialization, and clone
 * deep-copies the file sources, the content rectangle and the Ken Burns data.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.utils.widgets.KenBurnsImageView;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The image description
 */
public class LEImageDescription extends LayoutElementDescription implements Serializable
{
    private static final long serialVersionUID = 1L;

	/** The source file path */
	private FileSource _fileSource;
    
	/** The thumb source path */
	private FileSource _thumbSource;
	
	/** The file name */
	private String _fileName;
	
	/** The file path */
	private String _filePath;
		
    /** The user interaction enabled state */
    private boolean _isUserInteractionEnabled;
    
	/** Is button */
	private boolean _isButton;
	
	/** The full screen state */
	private boolean _isFullScreen;
    
	/** The transparent in layout state */
	private boolean _isTransparentInLayout;
	
	/** The transformation rectangle values relative to layout size */
	private Constants.Rect _relContentRect;
	
    /** The cell background color */
	private int _cellBackgroundColor;
	 
	// #Gallery properties
	private String _dataTitle;
	
    private String _dataAuthor;
    
    /**
     * Read by getDataYear, which formats it to extract the year.
     */
    private Date _dataDate;
    
    private String _dataDescription;
    
    /** The gallery scale */
    private int _galleryScale;
    
    private String _htmlCaption;
    
    private String _displayName;
    
    /** The showPageControl state */
    private boolean _isShowPageControl;
    
    /** The caption string*/
    private String _caption; 
    
    /** The caption in full screen string*/
    private String _fullScreenCaption;
    
    /** The show caption state */
    private boolean _isShowedCaption = false;
    
    /** The show caption in full screen state */
    private boolean _isShowedCaptionFullScreen = false;
	
//	#KenBurns
	private KenBurnsDescription _kenBurnsDescription;
	
	/**
	 * The Ken Burns description
	 */
	public class KenBurnsDescription implements Serializable, Cloneable
	{
		private static final long serialVersionUID = -5893909699767738728L;

		/**
		 * Kept only in memory because it is transient; writeObject copies it into
		 * _kenBurnsRelStartRect and readObject rebuilds it from there.
		 */
		private transient RectF _kenBurnsRelStartFrame = null;
		
		private transient RectF _kenBurnsRelEndFrame = null;

		/**
		 * Serialized mirror of the relative start frame. It is refreshed only inside writeObject,
		 * so at other times it may not match the live RectF.
		 */
		private Constants.Rect _kenBurnsRelStartRect;

		private Constants.Rect _kenBurnsRelEndRect;

		/**
		 * Copies the transient RectF frames into their Constants.Rect mirrors before default
		 * serialization, because only non-transient fields are written; a null frame becomes a
		 * null mirror.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException
		{
			_kenBurnsRelStartRect = toRect(_kenBurnsRelStartFrame);
			_kenBurnsRelEndRect = toRect(_kenBurnsRelEndFrame);
			out.defaultWriteObject();
		}

		/**
		 * Restores the non-transient fields first and then rebuilds the transient frames from the
		 * mirrors, so isValid gives the same answer after deserialization as before.
		 */
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
		{
			in.defaultReadObject();
			_kenBurnsRelStartFrame = toRectF(_kenBurnsRelStartRect);
			_kenBurnsRelEndFrame = toRectF(_kenBurnsRelEndRect);
		}

		/**
		 * Converts edges to origin plus size. For example, RectF(0.1, 0.2, 0.5, 0.8) becomes
		 * origin (0.1, 0.2) and size (0.4, 0.6). Null maps to null.
		 */
		private Constants.Rect toRect(RectF r)
		{
			return r != null ? new Constants.Rect(r.left, r.top, r.right - r.left, r.bottom - r.top) : null;
		}

		private RectF toRectF(Constants.Rect r)
		{
			// Inverse of toRect: right and bottom are origin plus size, so the example above maps
			// back to (0.1, 0.2, 0.5, 0.8), up to float rounding.
			return r != null ? new RectF((float) r.origin.x, (float) r.origin.y, (float) (r.origin.x + r.size.width), (float) (r.origin.y + r.size.height)) : null;
		}

		/**
		 * Absolute start frame, stored as a Constants.Rect and exposed only as RectF through
		 * getKenBurnsStartFrame and setKenBurnsStartFrame.
		 */
		private Constants.Rect _kenBurnsAbsStartFrame;

		private Constants.Rect _kenBurnsAbsEndFrame;
		
		private float _kenBurnsDelay;
		
		private float _kenBurnsDuration;
		
		private String _kenBurnsCurve;
		
		private float _kenBurnsAmplitude;
		
		/**
		 * Raw fit-mode string, interpreted by getKenBurnsMode.
		 */
		private String _kenBurnsMode;
		
		public boolean isValid()
		{
			// Only the two relative frames are checked; the absolute frames, timing and mode play
			// no part in validity.
			return (_kenBurnsRelStartFrame != null && _kenBurnsRelEndFrame != null);
		}
		
		public RectF getKenBurnsRelStartFrame()
		{
			return _kenBurnsRelStartFrame;
		}

		public void setKenBurnsRelStartFrame(RectF kenBurnsRelStartFrame)
		{
			_kenBurnsRelStartFrame = kenBurnsRelStartFrame;
		}

		public RectF getKenBurnsRelEndFrame()
		{
			return _kenBurnsRelEndFrame;
		}

		public void setKenBurnsRelEndFrame(RectF kenBurnsRelEndFrame)
		{
			_kenBurnsRelEndFrame = kenBurnsRelEndFrame;
		}

		public RectF getKenBurnsStartFrame()
		{
			// Builds a new RectF on each call, so changing the returned object leaves the stored
			// frame untouched; the result is null until a frame is set.
			return _kenBurnsAbsStartFrame != null ? new RectF((float) _kenBurnsAbsStartFrame.origin.x, (float) _kenBurnsAbsStartFrame.origin.y, (float) (_kenBurnsAbsStartFrame.origin.x + _kenBurnsAbsStartFrame.size.width), (float) (_kenBurnsAbsStartFrame.origin.y + _kenBurnsAbsStartFrame.size.height)) : null;
		}

		public void setKenBurnsStartFrame(RectF rectF)
		{
			// A null argument is ignored, so once set the absolute start frame cannot be cleared
			// through this setter.
			if(rectF != null){
				_kenBurnsAbsStartFrame = new Constants.Rect(rectF.left, rectF.top, rectF.right - rectF.left, rectF.bottom - rectF.top);
			}
		}

		public RectF getKenBurnsEndFrame()
		{
			return _kenBurnsAbsEndFrame != null ? new RectF((float) _kenBurnsAbsEndFrame.origin.x, (float) _kenBurnsAbsEndFrame.origin.y, (float) (_kenBurnsAbsEndFrame.origin.x + _kenBurnsAbsEndFrame.size.width), (float) (_kenBurnsAbsEndFrame.origin.y + _kenBurnsAbsEndFrame.size.height)) : null;
		}

		public void setKenBurnsEndFrame(RectF rectF)
		{
			// Same null rule as setKenBurnsStartFrame, applied to the end frame.
			if (rectF != null)
			{
				_kenBurnsAbsEndFrame = new Constants.Rect(rectF.left, rectF.top, rectF.right - rectF.left, rectF.bottom - rectF.top);
			}
		}

		public float getKenBurnsDelay()
		{
			return _kenBurnsDelay;
		}

		public void setKenBurnsDelay(float kenBurnsDelay)
		{
			_kenBurnsDelay = kenBurnsDelay;
		}

		public float getKenBurnsDuration()
		{
			return _kenBurnsDuration;
		}

		public void setKenBurnsDuration(float kenBurnsDuration)
		{
			_kenBurnsDuration = kenBurnsDuration;
		}

		public String getKenBurnsCurve()
		{
			return _kenBurnsCurve;
		}

		public void setKenBurnsCurve(String kenBurnsCurve)
		{
			_kenBurnsCurve = kenBurnsCurve;
		}

		public float getKenBurnsAmplitude()
		{
			return _kenBurnsAmplitude;
		}

		public void setKenBurnsAmplitude(float kenBurnsAmplitude)
		{
			_kenBurnsAmplitude = kenBurnsAmplitude;
		}
		
		public void setKenBurnsMode(String kenBurnsMode)
        {
			_kenBurnsMode = kenBurnsMode;
        }
		
		public int getKenBurnsMode()
		{
		    // Any mode containing "fit", or exactly "1101", selects FIT_MODE_FIT; null or anything
		    // else gives FIT_MODE_FILL. The match is case-sensitive, so "aspectfit" gives fit
		    // while "Fit" or "fill" give fill.
		    return  ((_kenBurnsMode != null) && (_kenBurnsMode.contains("fit") || _kenBurnsMode.contentEquals("1101"))) ? KenBurnsImageView.FIT_MODE_FIT : KenBurnsImageView.FIT_MODE_FILL;
		}
		
		public Object clone()
		{
			KenBurnsDescription description = null;
			try
			{
				// super.clone copies every field shallowly, so the relative RectF frames stay
				// shared with the original; only the absolute frames are replaced by copies below.
				// The copy also keeps the original's enclosing LEImageDescription as its outer
				// instance.
				description = (KenBurnsDescription) super.clone();
			}
			catch (CloneNotSupportedException e)
			{}
			
    		if (_kenBurnsAbsStartFrame != null)
    		{
    			description._kenBurnsAbsStartFrame = (Constants.Rect) _kenBurnsAbsStartFrame.clone();
    		}
    		
    		if (_kenBurnsAbsEndFrame != null)
    		{
    			description._kenBurnsAbsEndFrame = (Constants.Rect) _kenBurnsAbsEndFrame.clone();
    		}
    		
			return description;
		}

	};

	/** The Pan Zoom */
	private boolean _isPanZoom = false;
	/**
	 * Pan-zoom sizing inputs for getPZSizeToApply: the max width caps the output width, and the
	 * real width and height give the source image size. The tile width is only stored and
	 * returned.
	 */
	private int _pzMaxWidth;
    private int _pzTileWidth;
    /**
     * Both formats default to jpg and can change only to a value that passes the setters' jpg,
     * jpeg or png filter.
     */
    private String _pzImageFormat = "jpg";
    private String _pzReelImageFormat = "jpg";
    private int _pzRealWidth;
    private int _pzRealHeight;
    
    /** The isBackgroundEnrichment state */
    private boolean _isBackgroundEnrichment;
	
    public FileSource getFileSource()
    {
        return _fileSource;
    }
    
    /**
     * Sets the file source, only if none is set yet
     */
    public void setFileSource(FileSource pFileSource)
    {
    	// Later calls cannot replace a non-null source, but a null passed while the field is still
    	// empty keeps it open for a later value.
    	if (this._fileSource == null)
    	{
    		this._fileSource = pFileSource;
    	}
    }
    
    public FileSource getThumbSource()
    {
    	return _thumbSource;
    }
    
    public void setThumbSource(FileSource pThumbSource)
    {
    	_thumbSource = pThumbSource;
    }
    
    public String getFileName()
    {
    	return _fileName;
    }
    
    public void setFileName(String pAbsoluteFilePath, String pFileName)
    {
    	this._fileName = pFileName;
    	// Joins directory, platform separator and name; for example ("pages", "a.png") gives
    	// "pages/a.png" on Android. The directory is used as given, so "pages/" would produce
    	// "pages//a.png".
    	this._filePath = pAbsoluteFilePath + File.separator + pFileName;
    }
    
    public String getFilePath()
    {
    	return _filePath;
    }
    
    public boolean isUserInteractionEnabled() {
		return _isUserInteractionEnabled;
	}

	public void setUserInteractionEnabled(boolean pIsUserInteractionEnabled) {
		_isUserInteractionEnabled = pIsUserInteractionEnabled;
	}
    
    public boolean isFullScreen() {
        return _isFullScreen;
    }

    public void setFullScreen(boolean pIsFullScreen) {
        _isFullScreen = pIsFullScreen;
    }
    
    public boolean isTransparentInLayout() {
		return _isTransparentInLayout;
	}

	public void setTransparentInLayout(boolean pIsTransparentInLayout) {
		_isTransparentInLayout = pIsTransparentInLayout;
	}
	
	public RectF getRelativeContentRect()
    {
    	// Converts the stored origin-plus-size rect into a fresh RectF; the result is null when no
    	// content rect was set.
    	return _relContentRect != null ? new RectF((float) _relContentRect.origin.x, (float) _relContentRect.origin.y, (float) (_relContentRect.origin.x + _relContentRect.size.width), (float) (_relContentRect.origin.y + _relContentRect.size.height)) : null;
    }

	public void setRelativeTransformRect(Constants.Rect pContentRect)
    {
	    // Keeps the given object itself rather than a copy, and a null argument clears the rect;
	    // getRelativeContentRect still hands out independent RectF values.
	    _relContentRect = pContentRect;
    }

	public void setRelativeTransformRect(RectF pContentRect)
    {
		// Unlike the Constants.Rect overload, null is ignored here, and the RectF edges are
		// converted into a new origin-plus-size rect.
		if (pContentRect != null) {
			_relContentRect = new Constants.Rect(pContentRect.left, pContentRect.top, pContentRect.right - pContentRect.left, pContentRect.bottom - pContentRect.top);
		}
    }
	
    public int getCellBackgroundColor()
    {
    	return _cellBackgroundColor;
    }
    
    public void setCellBackgroundColor(int pColor)
    {
    	_cellBackgroundColor = pColor;
    }
    
    public boolean _isShowPageControl()
    {
    	return _isShowPageControl;
    }
    
    public void setShowPageControl(boolean pIsShowPageControl)
    {
    	_isShowPageControl = pIsShowPageControl;
    }
    
    public void setCaption(String pCaption)
    {
    	_caption = pCaption;
    }
    
    public String getCaption()
    {
    	return _caption;
    }
    
    public boolean isShowedCaption()
    {
    	return _isShowedCaption;
    }
    
    public void setShowedCaption(boolean pIsShowedCaption)
    {
    	_isShowedCaption = pIsShowedCaption;
    }
    
    public boolean isShowedCaptionFullScreen()
    {
    	return _isShowedCaptionFullScreen;
    }
    
    public void setShowedCaptionFullScreen(boolean pIsShowedCaptionFullScreen)
    {
    	_isShowedCaptionFullScreen = pIsShowedCaptionFullScreen;
    }
    
    public void setFullScreenCaption(String pFullScreenCaption)
    {
    	_fullScreenCaption = pFullScreenCaption;
    }
    
    public String getFullScreenCaption()
    {
    	return _fullScreenCaption;
    }
	
	/**
	 * Gets the Pan Zoom state
	 * @return the _isPanZoom
	 */
	public boolean isPanZoom() {
		return _isPanZoom;
	}

	/**
	 * Sets the Pan Zoom state
	 * @param pIsPanZoom the _isPanZoom to set
	 */
	public void setPanZoom(boolean pIsPanZoom) {
		_isPanZoom = pIsPanZoom;
	}

	/**
	 * @return the _pzMaxWidth
	 */
	public int getPZMaxWidth() {
		return _pzMaxWidth;
	}

	/**
	 * @param pPzMaxWidth the _pzMaxWidth to set
	 */
	public void setPZMaxWidth(int pPzMaxWidth) {
		_pzMaxWidth = pPzMaxWidth;
	}

	/**
	 * @return the _pzTileWidth
	 */
	public int getPZTileWidth() {
		return _pzTileWidth;
	}

	/**
	 * @param pZTileWidth the _pzTileWidth to set
	 */
	public void setPZTileWidth(int pZTileWidth) {
		_pzTileWidth = pZTileWidth;
	}

	/**
	 * @return the _pzImageFormat
	 */
	public String getPZImageFormat() {
		return _pzImageFormat;
	}

	/**
	 * @param pZImageFormat the _pzImageFormat to set
	 */
	public void setPZImageFormat(String pZImageFormat) {
		// Only exact lowercase "jpg", "jpeg" or "png" is accepted; anything else, such as "JPG" or
		// "gif", keeps the previous value. The argument must be non-null, because contentEquals is
		// called on it.
		if (pZImageFormat.contentEquals("jpg") || pZImageFormat.contentEquals("jpeg") || pZImageFormat.contentEquals("png")) {
			_pzImageFormat = pZImageFormat;
		}
	}
	
	/**
	 * @return the _pzReelImageFormat
	 */
	public String getPZReelImageFormat() {
		return _pzReelImageFormat;
	}

	/**
	 * @param pZReelImageFormat the _pzReelImageFormat to set
	 */
	public void setPZReelImageFormat(String pZReelImageFormat) {
		// Same filter as setPZImageFormat, applied to the reel format.
		if (pZReelImageFormat.contentEquals("jpg") || pZReelImageFormat.contentEquals("jpeg") || pZReelImageFormat.contentEquals("png")) {
			_pzReelImageFormat = pZReelImageFormat;
		}
	}

	/**
	 * @return the _kenBurnsDescription
	 */
	public KenBurnsDescription getKenBurnsDescription()
	{
		return _kenBurnsDescription;
	}

	/**
	 * @param pKenBurnsDescription
	 *            the _kenBurnsDescription to set
	 */
	public void setKenBurnsDescription(KenBurnsDescription pKenBurnsDescription)
	{
		_kenBurnsDescription = pKenBurnsDescription;
	}

    /**
     * {@inheritDoc}
     */
    public Object clone()
    {
    	// super.clone gives a shallow copy. _uniqueId is set explicitly, and the mutable members
    	// below are replaced by their own clones so edits to the copy do not reach the original;
    	// other references, such as _dataDate and the strings, stay shared.
    	LEImageDescription description = (LEImageDescription) super.clone();
    	description._uniqueId = _uniqueId;
    	if (this._fileSource != null)
    	{
    		description._fileSource = (FileSource) _fileSource.clone();
    	}
    	
    	if (_thumbSource != null) 
    	{
    		description._thumbSource = (FileSource) _thumbSource.clone();
    	}
    	
    	if (_relContentRect != null) 
    	{
    		description._relContentRect = (Constants.Rect) _relContentRect.clone();
    	}
    	
		if (_kenBurnsDescription != null) {
			description._kenBurnsDescription = (KenBurnsDescription) _kenBurnsDescription.clone();
		}
    	
    	return description;
    }

    /**
     * @param pRealWidth the _pzRealWidth to set
     */
	public void setPZRealWidth(int pRealWidth) {
		_pzRealWidth = pRealWidth;
	}

    /**
     * @return the _pzRealWidth
     */
	public int getPZRealWidth() {
		return _pzRealWidth;
	}
	
	/**
     * @param pRealHeight the _pzRealHeight to set
     */
	public void setPZRealHeight(int pRealHeight) {
		_pzRealHeight = pRealHeight;
	}

	/**
     * @return the _pzRealHeight
     */
	public int getPZRealHeight() {
		return _pzRealHeight;
	}
	
	/**
     * @return the new size that has to be applied to the pan & zoom imageview
     */
	public Rect getPZSizeToApply()
	{
		float scale = 1;
		
		// Landscape or square case. For example, 2000x1000 with a max of 800 gives scale 0.4 and
		// an 800x400 result; when the max is at least the width, the scale stays 1. A zero height
		// with a positive width makes the ratio infinite and lands here, while 0x0 gives NaN,
		// which fails both tests and leaves the scale at 1.
		if ((_pzRealWidth * 1.0f) / _pzRealHeight >= 1)
		{
		    if (_pzMaxWidth < _pzRealWidth)
		    {
		        scale = (_pzMaxWidth * 1.0f) / _pzRealWidth;
		    }
		}
		else if ((_pzRealWidth * 1.0f) / _pzRealHeight < 1)
		{
		    // Portrait case. The check compares the max with the width, and the scale
		    // divides by the width. For example, 1000x2000 with a max of 800 gives scale 0.8 and
		    // an 800x1600 result.
		    if (_pzMaxWidth < _pzRealWidth)
		    {
		        scale = (_pzMaxWidth * 1.0f) / _pzRealWidth;
		    }
		}
		
		// Adding 0.5 before the int cast rounds non-negative sizes to the nearest integer. For
		// example, 1000x1333 with scale 0.8 gives 800x1066.4, which becomes 800x1066.
		return new Rect(0, 0, (int) ((_pzRealWidth * scale) + 0.5f), (int) ((_pzRealHeight * scale) + 0.5f));
	}
	
	/**
	 * Sets the isButton state
	 * @param pIsButton
	 */
	public void setIsButton(boolean pIsButton) {
		_isButton = pIsButton;
	}

	/**
	 * Gets the isButton state
	 * @return
	 */
	public boolean isButton() {
		return _isButton;
	}

	/**
	 * @return the _dataTitle
	 */
	public String getDataTitle() {
		return _dataTitle;
	}

	/**
	 * @param pDataTitle
	 *            the _dataTitle to set
	 */
	public void setDataTitle(String pDataTitle) {
		_dataTitle = pDataTitle;
	}

	/**
	 * @return the _dataAuthor
	 */
	public String getDataAuthor() {
		return _dataAuthor;
	}

	/**
	 * @param pDataAuthor
	 *            the _dataAuthor to set
	 */
	public void setDataAuthor(String pDataAuthor) {
		_dataAuthor = pDataAuthor;
	}

	/**
	 * @return the _dataDate
	 */
	public Date getDataDate() {
		return _dataDate;
	}

	/**
	 * @param pDataDate
	 *            the _dataDate to set
	 */
	public void setDataDate(Date pDataDate) {
		_dataDate = pDataDate;
	}

	/**
	 * @return the _dataDescription
	 */
	public String getDataDescription() {
		return _dataDescription;
	}

	/**
	 * @param pDataDescription
	 *            the _dataDescription to set
	 */
	public void setDataDescription(String pDataDescription) {
		_dataDescription = pDataDescription;
	}
	
	/**
	 * @return the _htmlCaption
	 */
	public String getHtmlCaption() {
		return _htmlCaption;
	}

	/**
	 * @param pHtmlCaption
	 *            the _htmlCaption to set
	 */
	public void setHtmlCaption(String pHtmlCaption) {
		_htmlCaption = pHtmlCaption;
	}
	
	/**
	 * @return the _displayName
	 */
	public String getDisplayName() {
		return _displayName;
	}

	/**
	 * @param pDisplayName
	 *            the _displayName to set
	 */
	public void setDisplayName(String pDisplayName) {
		_displayName = pDisplayName;
	}
    
    /**
     * {@inheritDoc}
     */
    public String toString() 
    {
		StringBuilder builder = new StringBuilder();
		builder.append("LEImageDescription [_fileSource=");
		// The file source is printed as its absolute path, or "null!" when unset, while the
		// thumbnail source is printed through its own toString.
		builder.append(_fileSource != null ? _fileSource.getAbsoluteFilePath() : "null!");
		builder.append(", _thumbSource=");
		builder.append(_thumbSource);
		builder.append(", _fileName=");
		builder.append(_fileName);
		builder.append(", _filePath=");
		builder.append(_filePath);
		builder.append(", _isUserInteractionEnabled=");
		builder.append(_isUserInteractionEnabled);
		builder.append(", _isButton=");
		builder.append(_isButton);
		builder.append(", _isFullScreen=");
		builder.append(_isFullScreen);
		builder.append(", _isTransparentInLayout=");
		builder.append(_isTransparentInLayout);
		builder.append(", _relContentRect=");
		builder.append(_relContentRect);
		builder.append(", _cellBackgroundColor=");
		builder.append(_cellBackgroundColor);
		builder.append(", _dataTitle=");
		builder.append(_dataTitle);
		builder.append(", _dataAuthor=");
		builder.append(_dataAuthor);
		builder.append(", _dataDate=");
		builder.append(_dataDate);
		builder.append(", _dataDescription=");
		builder.append(_dataDescription);
		builder.append(", _htmlCaption=");
		builder.append(_htmlCaption);
		builder.append(", _isShowPageControl=");
		builder.append(_isShowPageControl);
		builder.append(", _caption=");
		builder.append(_caption);
		builder.append(", _fullScreenCaption=");
		builder.append(_fullScreenCaption);
		builder.append(", _isShowedCaption=");
		builder.append(_isShowedCaption);
		builder.append(", _isShowedCaptionFullScreen=");
		builder.append(_isShowedCaptionFullScreen);
		builder.append(", _isPanZoom=");
		builder.append(_isPanZoom);
		builder.append(", _pzMaxWidth=");
		builder.append(_pzMaxWidth);
		builder.append(", _pzTileWidth=");
		builder.append(_pzTileWidth);
		builder.append(", _pzImageFormat=");
		builder.append(_pzImageFormat);
		builder.append(", _pzReelImageFormat=");
		builder.append(_pzReelImageFormat);
		builder.append(", _pzRealWidth=");
		builder.append(_pzRealWidth);
		builder.append(", _pzRealHeight=");
		builder.append(_pzRealHeight);
		builder.append(", _kenBurnsDescription=");
		builder.append(_kenBurnsDescription);
		builder.append("]");
		return builder.toString();
	}
    
    /**
     * The stored int scale is widened to float on read.
     */
    public float getGalleryScale() {
		return _galleryScale;
	}

	public void setGalleryScale(int pGalleryScale) {
		_galleryScale = pGalleryScale;
	}

	@SuppressLint("SimpleDateFormat")
	public int getDataYear() {
		// Formats _dataDate with the "yyyy" pattern in the default time zone and parses the text
		// back to an int, so a date must be set before calling.
		return Integer.parseInt(new SimpleDateFormat("yyyy").format(_dataDate));
	}
	
	/**
	 * Stores the flag that the no-argument isBackgroundEnrichment overload returns.
	 */
	public void isBackgroundEnrichment(boolean pIsBackgroundEnrichment) {
		_isBackgroundEnrichment = pIsBackgroundEnrichment;
	}

	public boolean isBackgroundEnrichment() {
		return _isBackgroundEnrichment;
	}
}
