package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Words to highlight over a page (a karaoke text): each entry holds the zones of one word and the
 * track played for it, which is the entry's rank.
 */
public class LEHighlightDescription extends LayoutElementDescription {

	private static final long serialVersionUID = 1L;

	public static class HighlightEntry implements Serializable {

		private static final long serialVersionUID = 1L;

		private List<Constants.Rect> _zones;
		private int _track;

		public HighlightEntry(List<Constants.Rect> zones, int track) {
			// The zones list is kept as given, not copied.
			_zones = zones;
			_track = track;
		}

		public List<Constants.Rect> getZones() {
			return _zones;
		}

		public int getTrack() {
			return _track;
		}
	}

	private List<HighlightEntry> _highlights = new ArrayList<HighlightEntry>();
	/**
	 * Null until set.
	 */
	private LEKaraokeDescription.HighlightDetails _highlightDetails;

	public void addHighlights(List<Constants.Rect> zones) {
		// The track is the entry's rank at insertion: the first call gets track 0 and the third
		// gets track 2. Removing an entry from the returned list shifts the ranks of later entries
		// but not their tracks.
		_highlights.add(new HighlightEntry(zones, _highlights.size()));
	}

	public List<HighlightEntry> getHighlights() {
		return _highlights;
	}

	public LEKaraokeDescription.HighlightDetails getHighlightDetails() {
		return _highlightDetails;
	}

	public void setHighlightDetails(LEKaraokeDescription.HighlightDetails highlightDetails) {
		_highlightDetails = highlightDetails;
	}
}
