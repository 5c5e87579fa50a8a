package com.ralvavan.dp.reader.model;

import android.graphics.Point;

import com.ralvavan.dp.reader.model.Constants.AVEDocumentType;
import com.ralvavan.dp.reader.model.Constants.PageCaptionSummary;
import com.ralvavan.dp.reader.model.Constants.PageDisplay;
import com.ralvavan.dp.reader.model.PageTransition.TransitionType;
import com.ralvavan.dp.reader.model.layoutelements.quizz.QuizzConnectionData;
import com.ralvavan.utils.web.server.WebServerControllerListener;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Class to handle reader settings
 * 
 */
public class ReaderSettings {
	/**
	 * Names of the properties whose setters fire change events. The string from toString() is the
	 * property name seen by listeners and used to key listener registration.
	 */
	public enum Properties {
		/** Dispatch value change on that modification */
		ZOOMMAX("zoomMax"),	CANZOOM("canZoom"), 
		PAGEDISPLAY("pageDisplay"),
		SNAPACTIVATED("snapActivated"),
		
		DOCUMENTTYPE("documentType"),
		PAGINGMODE("pagingMode"),
		
		TRANSITIONTYPE("transitionType"),
		GUIDEDNAVIGATIONACTIVATED("guidedNavigationActivated"),
		READINVERSED("readInverse"),
		RMDETECTORACTIVATED("rmDetectorActivated"),
		PAGECAPTIONSUMMARY("pageCaptionSummary");
		
		private final String _text;
        private Properties(String text) {
            this._text = text;
        }

        public final String toString() {
            return _text;
        }
		}
	
	
	
	
	
	
	/**
	 * Owns the listener list. Listeners only hear about settings whose setter calls
	 * firePropertyChange; the sublayout scroll bar, fit-in-best-layout, glass pan, reflow, link
	 * highlighter, search, previews, quizz and web server setters fire nothing.
	 */
	private PropertyChangeSupport _changeSupport;
	
	
	/** Whether we are in zoom mode or not */
	private boolean _canZoom;

	/** The current max zoom (multiple of screen size) */
	private float _zoomMax;
	
	/** The current PageDisplay */
	private PageDisplay _pageDisplay;

	/** The magnetism state */
	private boolean _isSnapActivated;
	
	/** The current document type */
	private AVEDocumentType _documentType;

	/** The current paging */
	private int _pagingMode;
	
	/** The current transition type */
	private TransitionType _transitionType;
	
	/** The status of the guided navigation */
	private boolean _isGuidedNavigationActivated;
	
	/** Read inverse activated */
	private boolean _isReadInversed;
	
	/** Rights Managment detector activated */
	private boolean _isRMDetectorActivated;
	
	/** Sublayout scroll bars settings */
	private boolean _isSubLayoutScrollBarsEnable;
	private boolean _isSubLayoutScrollBarsAlwaysVisible;
	
	/** Fit in best layout */
	private boolean _isFitInBestLayout;
	
	/** Reflow Settings */
	private ReflowSettings _reflowSettings;
	
	
	/** Link highlighter */
	private LinkHighlighter _linkHighlighter;
	
	/** Search settings */
	private SearchSettings _searchSettings;

	/** Page caption summary */
    private PageCaptionSummary _pageCaptionSummary;
    
    /** Glass Pan display */
    private boolean _hasGlassPan;
    /**
     * Defaults to 2000 in the constructor. The unit is not fixed here.
     */
    private int _glassPanTimeOut;

    
    /**
     * Stays null until it is set, so callers must handle a null Point.
     */
    private Point _previewsResolution;

    
	/** Quizz connection data */
	private QuizzConnectionData _quizzConnectionData;
	
	/** Web server controller listener */
	private WebServerControllerListener _webServerControllerListener;

	
	/**
	 * Creates the reader settings with their default values
	 */
	public ReaderSettings() {
		super();
		
		// Must be created before any setter runs, because every firing setter dereferences it.
		_changeSupport = new PropertyChangeSupport(this);
		_canZoom = true;
		_zoomMax = 1.0f;
		_isSnapActivated = true;		
		// -1 means "not set yet". getPagingMode replaces it lazily with a default based on the
		// document type.
		_pagingMode = AVEDocument.PAGING_MODE_DEFAULT;
		_transitionType = TransitionType.SCROLL;
		_isGuidedNavigationActivated = true;
		_isRMDetectorActivated = true;
		_pageDisplay = PageDisplay.PageDisplayDefault;
		_isSubLayoutScrollBarsEnable = false;
		_isSubLayoutScrollBarsAlwaysVisible = false;
		_isFitInBestLayout = true;
		_reflowSettings = new ReflowSettings();
		_linkHighlighter = new LinkHighlighter();
		_searchSettings = new SearchSettings();
		_hasGlassPan = true;
		_glassPanTimeOut = 2000;
		// No previews resolution and no web server listener until they are set. _documentType and
		// _pageCaptionSummary are also left null here.
		_previewsResolution = null;
		_webServerControllerListener = null;
	}

	/**
	 * Whether we are in zoom mode or not
	 * 
	 * @param canZoom
	 */
	public synchronized void setCanZoom(boolean canZoom) {
		boolean oldCanZoom = _canZoom;
		_canZoom = canZoom;
        // PropertyChangeSupport drops the event when old and new values are equal, so setting the
        // same value twice notifies only once.
        _changeSupport.firePropertyChange(Properties.CANZOOM.toString(), oldCanZoom, _canZoom);
	}

	public boolean canZoom() {
		return _canZoom;
	}

	/**
	 * Set the current max zoom (multiple of screen size)
	 * 
	 * @param zoomMax
	 */
	public synchronized void setZoomMax(float zoomMax) {
		float oldZoomMax = _zoomMax;
		_zoomMax = zoomMax;
   		 // The floats are boxed for the event, so an unchanged value fires nothing. NaN never
   		 // compares equal, so a NaN value always fires.
   		 _changeSupport.firePropertyChange(Properties.ZOOMMAX.toString(), oldZoomMax, _zoomMax);
	}

	/**
	 * Get the current max zoom (multiple of screen size)
	 * 
	 * @return {@link float}
	 */
	public synchronized float getZoomMax() {
		return _zoomMax;
	}

	/**
	 * sets the magnetism state
	 * @param activated
	 */
	public synchronized void setSnapActivated(boolean activated) {
		boolean oldIsSnapActivated = _isSnapActivated;
		_isSnapActivated = activated;
        _changeSupport.firePropertyChange(Properties.SNAPACTIVATED.toString(), oldIsSnapActivated, _isSnapActivated);
	}

	/**
	 * gets the magnetism state
	 * @return {@link boolean}
	 */
	public synchronized boolean isSnapActivated() {
		return _isSnapActivated;
	}
	
	/**
	 * Set the current paging
	 * @param pagingMode
	 */
	public synchronized void setPagingMode(int pagingMode) {
		final int oldPagingMode = _pagingMode;
		_pagingMode = pagingMode;
   		 _changeSupport.firePropertyChange(Properties.PAGINGMODE.toString(), oldPagingMode, _pagingMode);
	}

	/**
	 * Get the current paging
	 * 
	 * @return {@link int}
	 */
	public synchronized int getPagingMode() {
		// The default is resolved on the first read and stored without firing an event. The result
		// depends on the document type at that moment: a magazine gives 0, any other type
		// (including null) gives 1. Calling setDocumentType later does not change it again.
		if (_pagingMode == AVEDocument.PAGING_MODE_DEFAULT) {
			// No paging mode set yet: default to 1
			_pagingMode = AVEDocument.PAGING_MODE_LINEAR;

			// Magazines default to 0
			if (getDocumentType() == AVEDocumentType.AVEDocumentTypeMag)
				_pagingMode = AVEDocument.PAGING_MODE_COLUMNED;
		}

		return _pagingMode;
	}
	
	/**
	 * Set the current document type
	 * @param type
	 */
	public synchronized void setDocumentType(AVEDocumentType type) {
		AVEDocumentType oldDocumentType = _documentType;
		_documentType = type;
		// Firing with null old and new values always notifies, because PropertyChangeSupport only
		// skips equal non-null values.
		_changeSupport.firePropertyChange(Properties.DOCUMENTTYPE.toString(), oldDocumentType, _documentType);
	}

	/**
	 * Get the current document type
	 * 
	 * @return {@link AVEDocumentType}
	 */
	public synchronized AVEDocumentType getDocumentType() {
		return _documentType;
	}
	

	/**
	 * Set the current Page display property
	 * @param display
	 */
	public synchronized void setPageDisplay(PageDisplay display) {
		PageDisplay oldPageDisplay = _pageDisplay;
		_pageDisplay = display;
		_changeSupport.firePropertyChange(Properties.PAGEDISPLAY.toString(), oldPageDisplay, _pageDisplay);
	}

	/**
	 * Get the current Page display property
	 * 
	 * @return {@link PageDisplay}
	 */
	public synchronized PageDisplay getPageDisplay() {
		return _pageDisplay;
	}
	
	/**
	 * Adds the listener unless it is already registered
	 * @see java.beans.PropertyChangeSupport#addPropertyChangeListener(PropertyChangeListener)
	 * @param listener
	 */
	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		// Uses reference identity, so the same listener instance is never registered twice. An
		// equal but distinct instance is still added.
		boolean exists = false;
		for (PropertyChangeListener l: _changeSupport.getPropertyChangeListeners()) {
			if (l == listener) {
				exists = true;
			}
		}
		if (! exists) {
			_changeSupport.addPropertyChangeListener(listener);
		}
	}

	/**
	 * @see java.beans.PropertyChangeSupport#removePropertyChangeListener(PropertyChangeListener)
	 * @param listener
	 */
	public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
		// Removes only global registrations. Per-property registrations need the overload that
		// takes Properties.
		_changeSupport.removePropertyChangeListener(listener);
	}

	/**
	 * Adds the listener for the given property unless it is already registered
	 * @see java.beans.PropertyChangeSupport#addPropertyChangeListener(String, PropertyChangeListener)
	 * @param listener
	 */
	public synchronized void addPropertyChangeListener(Properties properties, PropertyChangeListener listener) {
		boolean exists = false;
		// Looks only at listeners for this property. A listener already registered globally can
		// still be added here and will then hear this property twice.
		for (PropertyChangeListener l: _changeSupport.getPropertyChangeListeners(properties.toString())) {
			if (l == listener) {
				exists = true;
			}
		}
		if (! exists) {
			_changeSupport.addPropertyChangeListener(properties.toString(), listener);
		}
	}

	/**
	 * @see java.beans.PropertyChangeSupport#removePropertyChangeListener(String, PropertyChangeListener)
	 * @param listener
	 */
	public synchronized void removePropertyChangeListener(Properties properties, PropertyChangeListener listener) {
		_changeSupport.removePropertyChangeListener(properties.toString(), listener);
	}

	/**
	 * get the transition type
	 * 
	 * @return
	 */
	public TransitionType getTransitionType() {
		
		// Not synchronized, unlike the document type and page display accessors. Other threads may
		// not see the latest value at once.
		return _transitionType;
	}
	
	/**
	 * Set the transition type
	 * 
	 * @param type
	 */
	public void setTransitionType(TransitionType type) {
		TransitionType oldTransitionType = _transitionType;
		_transitionType = type;
		// Fires without holding the object lock, so it can run at the same time as the
		// synchronized setters.
		_changeSupport.firePropertyChange(Properties.TRANSITIONTYPE.toString(), oldTransitionType, _transitionType);
	}
	
	/**
	 * is guided navigation activated
	 * 
	 * @return
	 */
	public boolean isGuidedNavigationActivated() {
		return _isGuidedNavigationActivated;
	}

	/**
	 * Set if guided navigation should be activated or not.
	 * 
	 * @param activated
	 */
	public void setGuidedNavigationActivated(boolean activated) {
		// This variable holds the old guided navigation state, whatever its name suggests.
		boolean oldReaderMotionDetectorActivated = _isGuidedNavigationActivated;
		_isGuidedNavigationActivated = activated;
		_changeSupport.firePropertyChange(Properties.GUIDEDNAVIGATIONACTIVATED.toString(), oldReaderMotionDetectorActivated, _isGuidedNavigationActivated);
	}

	/**
	* @return the isReadInversed
	*/
	public boolean isReadInversed() {
		return _isReadInversed;
	}

	/**
	 * @param isReadInversed the isReadInversed to set
	 */
	public void setReadInversed(boolean isReadInversed) {
		boolean oldReaderInversed = _isReadInversed;
		_isReadInversed = isReadInversed; 
		_changeSupport.firePropertyChange(Properties.READINVERSED.toString(), oldReaderInversed, _isReadInversed);
	}
	
	/**
	 * is rights management detector activated
	 * 
	 * @return
	 */
	public boolean isRMDetectorActivated() {
		return _isRMDetectorActivated;
	}

	/**
	 * Set if rights management detector should be activated or not.
	 * 
	 * @param activated
	 */
	public void setRMDetectorActivated(boolean activated) {
		boolean oldIsRMDetectorActivated = _isRMDetectorActivated;
		_isRMDetectorActivated = activated;
		_changeSupport.firePropertyChange(Properties.RMDETECTORACTIVATED.toString(), oldIsRMDetectorActivated, _isRMDetectorActivated);
	}

	/**
	 * should show side spinners associated with a sublayout
	 * 
	 * @return
	 */
	public boolean isSubLayoutScrollBarsEnable() {
		return _isSubLayoutScrollBarsEnable;
	}

	/**
	 * Set if side spinners(scrollbars) associated with a sublayout should be
	 * displayed or not
	 * 
	 * @param enable
	 */
	public void setSubLayoutScrollBarsEnable(boolean enable) {
		// Does not fire a change event, so listeners must re-read this value themselves.
		_isSubLayoutScrollBarsEnable = enable;
	}

	/**
	 * Is Sublayout Scrollbar should be display all time
	 * @return
	 */
	public boolean isSubLayoutScrollBarsAlwaysVisible()
	{
		return _isSubLayoutScrollBarsAlwaysVisible;
	}
	
	/**
	 * Set Is Sublayout Scrollbar should be display all time
	 * @param enable
	 */
	public void setSubLayoutScrollBarsAlwaysVisible(boolean enable)
	{
		_isSubLayoutScrollBarsAlwaysVisible = enable;
	}
	
	
	/**
	 * get ReflowSettings
	 * 
	 * @return
	 */
	public ReflowSettings getReflowSettings() {
		
		return _reflowSettings;
	}
	
	/**
	 * set ReflowSettings
	 * 
	 * @param reflowSettings
	 */
	public void setReflowSettings(ReflowSettings reflowSettings) {
		// Replaces the default instance. Null is accepted, and getReflowSettings will then return
		// null.
		_reflowSettings = reflowSettings;
	}
	
	/**
	 * set hasGlassPan
	 * @param displayGlasspan
	 */
	public void setDisplayGlasspan(boolean displayGlasspan) {
		
		_hasGlassPan = displayGlasspan;
	}

	/**
	 * get hasGlassPan
	 * @return
	 */
	public boolean displayGlassPan() {
		
		return _hasGlassPan;
	}
	
	/**
	 * get glassPanTimeout
	 * @return
	 */
	public int getGlassPanTimeOut() {
		return _glassPanTimeOut;
	}
	
	/**
	 * set glassPanTimeout
	 * @param glassPanTimeout
	 */
	public void setGlassPanTimeOut(int glassPanTimeout) {

		_glassPanTimeOut = glassPanTimeout;
	}
	
	/**
	 * Use Fit in best layout
	 * 
	 * @return
	 */
	public boolean isFitInBestLayout() {
		// Always false for PDF documents, whatever was set. The stored flag is kept, so changing
		// the document type away from PDF brings it back.
		return _isFitInBestLayout && (_documentType != AVEDocumentType.AVEDocumentTypePdf);
	}

	/**
	 * Set if fit in best layout should be use or not
	 * 
	 * @param enable
	 */
	public void setFitInBestLayout(boolean enable) {
		_isFitInBestLayout = enable;
	}
	
	/**
	 * get the preview resolution
	 * @return
	 */
	public Point getPreviewsResolution() {
		return _previewsResolution;
	}
	
	/**
	 * set the preview resolution
	 * @param previewsResolution
	 */
	public void setPreviewsResolution(Point previewsResolution) {
		this._previewsResolution = previewsResolution;
	}

    
    /**
	* Set the current page caption summary
	* @param summary
	*/
	public synchronized void setPageCaptionSummary(PageCaptionSummary summary) {
		PageCaptionSummary oldPageCaptionSummary = _pageCaptionSummary;
		_pageCaptionSummary = summary;
		// Synchronized while getPageCaptionSummary is not, so a reader on another thread may
		// briefly see the old summary.
		_changeSupport.firePropertyChange(Properties.PAGECAPTIONSUMMARY.toString(), oldPageCaptionSummary, _pageCaptionSummary);
	}

	/**
	 * Get the page number caption summary
	 * 
	 * @return {@link PageCaptionSummary}
	 */
	public PageCaptionSummary getPageCaptionSummary() {
		return _pageCaptionSummary;
	}
	
	
	/**
	 * get the link highlighter
	 * @return
	 */
	public LinkHighlighter getLinkHighlighter() {
		return _linkHighlighter;
	}
	
	/**
	 * set the link highlighter
	 * @param linkHighlighter
	 */
	public void setLinkHighlighter(LinkHighlighter linkHighlighter) {
		this._linkHighlighter = linkHighlighter;
	}

	/**
	 * set the search settings
	 * @param searchSettings
	 */
	public void setSearchSettings(SearchSettings searchSettings) { 
		this._searchSettings = searchSettings;
	}
	
	/**
	 * get the search settings
	 * @return
	 */
	public SearchSettings getSearchSettings() {
		return _searchSettings;
	}
	
	/**
	 * get the quizz connection data
	 * @return
	 */
	public QuizzConnectionData getQuizzConnectionData() {
		return _quizzConnectionData;
	}
	
	/**
	 * set the quizz connection data
	 * @param quizzConnectionData
	 */
	public void setQuizzConnectionData(QuizzConnectionData quizzConnectionData) {
		this._quizzConnectionData = quizzConnectionData;
	}
	
	/**
	 * get the web server controller listener
	 * @return
	 */
	public WebServerControllerListener getWebServerControllerListener() {
		return _webServerControllerListener;
	}
	
	/**
	 * set the web server controller listener
	 * @param webServerControllerListener
	 */
	public void setWebServerControllerListener(WebServerControllerListener webServerControllerListener) {
		this._webServerControllerListener = webServerControllerListener;
	}
}
