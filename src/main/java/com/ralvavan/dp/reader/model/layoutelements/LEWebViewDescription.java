/*
 * Describes a web view element: its source rects, its file or inline HTML content, whether that
 * content is online, scroll, scale, transparent-background and preload flags, an optional
 * alternate image, named lists of actions, and zones marked as scrollable. The copy constructor
 * builds a new description from another one, taking its rects, content, flags and alternate image,
 * and filling fresh collections with its zones and action lists.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LEWebViewDescription extends LayoutElementDescription {

	/**
	 * Holds a zone as two points, (x1, y1) and (x2, y2), and the direction it allows, as public
	 * fields set directly with no checks.
	 */
	public static class ScrollableZone {
		
		public enum Dir {
			NONE,
			BOTH,
			VERTICAL,
			HORIZONTAL
		};
		
		public float x1;
		public float y1;
		
		public float x2;
		public float y2;
		
		public Dir dir;
	}
	
	private static final long serialVersionUID = 1L;
	private Constants.Rect _srcRect;
	private Constants.Rect _srcRectRelative;
	private FileSource _fileSource = null;
	private LEImageDescription _alternateImageDescription = null;


	/**
	 * Maps a key to one list of actions; adding under a key that is already present replaces its
	 * list.
	 */
	private Map<String, List<AveActionDescription>> _webActionLists = new HashMap<String, List<AveActionDescription>>();

	/**
	 * Scroll, scale and a transparent background start on; preload starts off and is changed
	 * through setRequestedPreload.
	 */
	private boolean _canScroll = true;
	private boolean _canScale = true;
	private boolean _backgroundTransparent = true;
	private boolean _preload = false;

	private List<ScrollableZone> _scrollableZones = new ArrayList<ScrollableZone>();

	private String _htmlContent;
	private boolean _contentOnline;
	
	public LEWebViewDescription() {
		super();
	}
	
	/**
	 * The zone objects and action lists inside the collections, and the rects, file source and
	 * alternate image, are shared with le; only the list and map themselves are new, so adding or
	 * removing entries on one description does not affect the other.
	 */
	public LEWebViewDescription(LEWebViewDescription le) {
		super(le);
		_srcRect = le.getSrcRect();
		// setSrcRectRelative() with no argument returns the relative rect.
		_srcRectRelative = le.setSrcRectRelative();
		_fileSource = le.getFileSource();
		_alternateImageDescription = le.getAlternateImageDescription();
		_htmlContent = le.getHtmlContent();
		_contentOnline = le.isContentOnline();
		_canScroll = le.canScroll();
		_canScale =le.canScale();
		_backgroundTransparent = le.isBackgroundTransparent();
		_scrollableZones.addAll(le.getScrollableZones());
		_webActionLists.putAll(le.getAveActionsLists());
	}

	public Constants.Rect getSrcRect() {
		return _srcRect;
	}

	public void setSrcRect(Constants.Rect rect) {
		_srcRect = rect;
	}

	public void setSrcRectRelative(Constants.Rect srcRect) {
		_srcRectRelative = srcRect;
	}

	/**
	 * Returns the relative source rect.
	 */
	public Constants.Rect setSrcRectRelative() {
		return _srcRectRelative;
	}

	public FileSource getFileSource() {
		return _fileSource;
	}

	public void setFileSource(FileSource fileSource) {
		this._fileSource = fileSource;
	}

	public void setHtmlContent(String html) {
		_htmlContent = html;
	}

	public String getHtmlContent() {
		return _htmlContent;
	}

	public boolean isContentOnline() {
		return _contentOnline;
	}

	public void setContentOnline(boolean isOnline) {
		_contentOnline = isOnline;
	}

	public boolean canScroll() {
		return _canScroll;
	}

	public void setCanScroll(boolean canScroll) {
		_canScroll = canScroll;
	}

	public boolean canScale() {
		return _canScale;
	}

	public void setCanScale(boolean canScale) {
		_canScale = canScale;
	}

	public boolean isBackgroundTransparent() {
		return _backgroundTransparent;
	}

	public void setBackgroundTransparent(boolean backgroundTransparent) {
		_backgroundTransparent = backgroundTransparent;
	}

	public void setAlternateImageDescription(LEImageDescription alternateImageDescription) {
		_alternateImageDescription = alternateImageDescription;
	}

	public LEImageDescription getAlternateImageDescription() {
		return _alternateImageDescription;
	}

	public boolean isAlternativeImageEnabled() {
		return (_alternateImageDescription != null);
	}

	/**
	 * Returns null when the key has no list stored.
	 */
	public List<AveActionDescription> getAveActionsList(String key) {
		return _webActionLists.get(key);
	}

	public void addAveActionsList(String key, List<AveActionDescription> ActionsList) {
		_webActionLists.put(key, ActionsList);
	}

	public void removeActionList(String key) {
		_webActionLists.remove(key);
	}

	/**
	 * Returns the live map, so callers can change the stored lists directly.
	 */
	public Map<String, List<AveActionDescription>> getAveActionsLists() {
		return _webActionLists;
	}

	/**
	 * Copies the given entries in, replacing the lists under any keys already present.
	 */
	public void addAveActionsLists(Map<String, List<AveActionDescription>> AveActionsLists) {
		_webActionLists.putAll(AveActionsLists);
	}

	public List<ScrollableZone> getScrollableZones() {
		return _scrollableZones;
	}

	public void addScrollableZone(ScrollableZone zone) {
		_scrollableZones.add(zone);
	}

	public void setRequestedPreload(boolean preload) {
		_preload = preload;
	}

	public boolean hasRequestedPreload() {
		return _preload;
	}

}
