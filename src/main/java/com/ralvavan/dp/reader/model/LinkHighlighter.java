package com.ralvavan.dp.reader.model;

import java.util.EnumMap;
import java.util.Map;

/**
 * How the links of a page are shown: highlighted or underlined, with a style for each kind, kept
 * on screen (persistence) or shown for a while.
 */
public class LinkHighlighter {

	public enum HighlightType {
		HIGHLIGHT,
		UNDERLINE
	}

	/**
	 * The EnumMap keeps at most one style per kind, and putting a kind again replaces its style.
	 */
	private Map<HighlightType, HighlightStyle> _styles = new EnumMap<HighlightType, HighlightStyle>(HighlightType.class);
	/**
	 * By default links are highlighted and kept on screen, and the display duration stays 0 until
	 * set.
	 */
	private HighlightType _type = HighlightType.HIGHLIGHT;
	private boolean _persistence = true;
	private int _displayDuration;

	public void putStyle(HighlightType type, HighlightStyle style) {
		_styles.put(type, style);
	}

	/**
	 * @return the style of that kind, or null when the GUI gave none
	 */
	public HighlightStyle get(HighlightType type) {
		return _styles.get(type);
	}

	public HighlightType getType() {
		return _type;
	}

	public void setType(HighlightType type) {
		_type = type;
	}

	public boolean isPersistence() {
		return _persistence;
	}

	public void setPersistence(boolean persistence) {
		_persistence = persistence;
	}

	public int getDisplayDuration() {
		return _displayDuration;
	}

	public void setDisplayDuration(int displayDuration) {
		_displayDuration = displayDuration;
	}
}
