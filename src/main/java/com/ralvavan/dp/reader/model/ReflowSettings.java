/*
 * Holds the options for reflow mode (menu bar button, scene highlight, chained scenes, article
 * label, page overlay, opening reflow zoomed from a PDF, reading mode) as plain fields with
 * getters and setters. No setter validates its value or fires a change event, unlike the
 * listened-to properties of ReaderSettings. A ReaderSettings instance creates one of these by
 * default and returns that same object from its getter, so changes made through it are seen by
 * every holder of those settings. The class has no constructor, so a fresh instance starts with
 * every flag false and every color and mode at 0.
 */
package com.ralvavan.dp.reader.model;

/**
 * Class to handle reflow mode settings
 * 
 */
public class ReflowSettings {

	/**
	 * Values for the reading mode. A new instance has reading mode 0, which equals
	 * GUIDED_NAVIGATION_MODE, until setReadingMode stores REFLOW_MODE.
	 */
	public static int REFLOW_MODE = 1;
	public static int GUIDED_NAVIGATION_MODE = 0;

	/**
	 * menuBarButton
	 */
	private boolean _isMenuBarButtonEnabled;
	
	/**
	 * Scene highlight settings
	 */
	private boolean _isSceneHighlightEnabled;
	/**
	 * Stored as a packed int color, the same form ReadingMotionDescription builds with the Android
	 * Color helpers; it defaults to 0.
	 */
	private int _sceneHighlightColor;
	
	/**
	 * Chained Scene in the reflow
	 */
	private boolean _isChainedSceneUsed;
	
	/**
	 * Article Label in the reflow
	 */
	private boolean _isArticleLabelEnabled;
	
	/**
	 * Page Overlay settings
	 */
	private boolean _isPageOverlayEnabled;
	private int _pageOverlayColor;
	
	/**
	 * Open reflow zoomed from a PDF
	 */
	private boolean _isReflowToPDFZoomedEnabled;
	
	private int _readingMode;
	
	
	public boolean isMenuBarButtonEnabled() {
		return _isMenuBarButtonEnabled;
	}

	public void setMenuBarButtonEnabled(boolean isMenuBarButtonEnabled) {
		this._isMenuBarButtonEnabled = isMenuBarButtonEnabled;
	}
	
	public boolean isSceneHighlightEnabled() {
		
		return _isSceneHighlightEnabled;
	}
	
	public void setSceneHighlightEnabled(boolean isSceneHighlightEnabled) {
			_isSceneHighlightEnabled = isSceneHighlightEnabled;
	}
	
	public int getSceneHighlightColor() {
		
		return _sceneHighlightColor;
	}
	
	public void setSceneHighlightColor(int sceneHighlightColor) {
		
		_sceneHighlightColor = sceneHighlightColor;
	}
	
	public boolean isChainedSceneUsed() {
		
		return _isChainedSceneUsed;
	}
	
	public void setChainedSceneUsed(boolean isChainedSceneUsed) {
		
		_isChainedSceneUsed = isChainedSceneUsed;
	}
	
	public boolean isPageOverlayEnabled() {
		
		return _isPageOverlayEnabled;
	}
	
	public void setPageOverlayEnabled(boolean isPageOverlayEnabled) {
		
		_isPageOverlayEnabled = isPageOverlayEnabled;
	}
	
	public int getPageOverlayColor() {
		
		return _pageOverlayColor;
	}
	
	public void setPageOverlayColor(int pageOverlayColor) {
		
		_pageOverlayColor = pageOverlayColor;
	}

	public boolean isArticleLabelEnabled() {

		return _isArticleLabelEnabled;
	}

	public void setArticleLabelEnabled(boolean isArticleLabelEnabled) {

		_isArticleLabelEnabled = isArticleLabelEnabled;
	}

	public int getReadingMode() {

		return _readingMode;
	}

	public void setReadingMode(int readingMode) {

		_readingMode = readingMode;
	}

	public boolean isReflowToPDFZoomedEnabled() {
		return _isReflowToPDFZoomedEnabled;
	}
	
	public void setReflowToPDFZoomedEnabled(boolean isReflowToPDFZoomedEnabled) {
		this._isReflowToPDFZoomedEnabled = isReflowToPDFZoomedEnabled;
	}

	/**
	 * Lists every field, so a field added to this class needs to be added here as well to appear
	 * in the output.
	 */
	@Override
	public String toString() {
		return "ReflowSettings [_isMenuBarButtonEnabled="
				+ _isMenuBarButtonEnabled + ", _isSceneHighlightEnabled="
				+ _isSceneHighlightEnabled + ", _sceneHighlightColor="
				+ _sceneHighlightColor + ", _isChainedSceneUsed="
				+ _isChainedSceneUsed + ", _isPageOverlayEnabled="
				+ _isPageOverlayEnabled + ", _pageOverlayColor="
				+ _pageOverlayColor + ", _isArticleLabelEnabled="
				+ _isArticleLabelEnabled + ", _readingMode=" + _readingMode
				+ ", _isReflowToPDFZoomedEnabled=" + _isReflowToPDFZoomedEnabled
				+ "]";
	}
	
	
	
	
}
