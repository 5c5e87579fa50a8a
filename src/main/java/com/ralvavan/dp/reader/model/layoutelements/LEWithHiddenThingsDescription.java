/*
 * Describes a sub layout that links named items, each with an image and tap actions, to lists of
 * spots, each with a reference and tap actions, plus a marker image and lists of finished and
 * reset actions. Items are kept in one list in insertion order without duplicates, while a map
 * from each item to its spots gathers the spots added over several addSpots calls.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LEWithHiddenThingsDescription extends LESubLayoutDescription {

	/**
	 * Items compare equal by name alone, and hashCode follows the name, so two items with the same
	 * name share one map entry and one place in the item list.
	 */
	public static class HiddenThingItem {
		String _name;
		List<AveActionDescription> _tapActions;
		FileSource _image;

		public HiddenThingItem(String name) {
			_name = name;
			_tapActions = new ArrayList<AveActionDescription>();
			// Each new item starts with an empty FileSource image and an empty action list, not
			// null.
			_image = new FileSource();
		}

		public FileSource getImage() {
			return _image;
		}

		public void setImage(FileSource image) {
			_image = image;
		}

		public List<AveActionDescription> getTapActions() {
			return _tapActions;
		}

		public void addActions(List<AveActionDescription> tapActions) {
			_tapActions.addAll(tapActions);
		}

		/**
		 * This overriding should ensure the unicity of the item
		 */
		@Override
		public boolean equals(Object another) {
			if (this == another)
				return true;
			if (!(another instanceof HiddenThingItem))
				return false;
			HiddenThingItem newSpot = (HiddenThingItem) another;
			return _name.equals(newSpot._name);
		}

		// Consistent with equals, items are used as map keys
		@Override
		public int hashCode() {
			return _name == null ? 0 : _name.hashCode();
		}

		@Override
		public String toString() {
			return _name;
		}
	}

	public static class HiddenThingSpot {
		String _reference;
		List<AveActionDescription> _tapActions;

		public HiddenThingSpot() {
			_tapActions = new ArrayList<AveActionDescription>();
		}

		public void setReference(String reference) {
			_reference = reference;
		}

		public void addActions(List<AveActionDescription> tapActions) {
			_tapActions.addAll(tapActions);
		}

		public String getReference() {
			return _reference;
		}

		public List<AveActionDescription> getTapActions() {
			return _tapActions;
		}

		/**
		 * This overriding should ensure the unicity of the spot, for the moment spots with same reference are considered
		 * equal.
		 */
		@Override
		public boolean equals(Object another) {
			if (this == another)
				return true;
			if (!(another instanceof HiddenThingSpot))
				return false;
			// Spots compare equal by their reference string alone; their tap actions are ignored.
			HiddenThingSpot newSpot = (HiddenThingSpot) another;
			return newSpot._reference.equals(_reference);
		}
	}

	private FileSource _markerFile;
	// we keep an HashMap just to be able to check if a spot is already existing while we add spots.
	private Map<HiddenThingItem, List<HiddenThingSpot>> _hiddenThings = new HashMap<HiddenThingItem, List<HiddenThingSpot>>();
	private List<HiddenThingItem> _items = new ArrayList<LEWithHiddenThingsDescription.HiddenThingItem>();
	private List<AveActionDescription> _finishedActions = new ArrayList<AveActionDescription>();
	private List<AveActionDescription> _resetActions = new ArrayList<AveActionDescription>();

	public List<AveActionDescription> getFinishedActions() {
		return _finishedActions;
	}

	public void addFinishedActions(List<AveActionDescription> finishedAction) {
		this._finishedActions.addAll(finishedAction);
	}

	public void addSpots(HiddenThingItem item, List<HiddenThingSpot> spots) {
		// For an item seen before under the same name, the new spots are appended to its existing
		// list, which is the list object passed in the first call; otherwise the given list is
		// stored as it is.
		if (_hiddenThings.get(item) == null) {
			_hiddenThings.put(item, spots);
		} else {
			_hiddenThings.get(item).addAll(spots);
		}
	}

	public Map<HiddenThingItem, List<HiddenThingSpot>> getHiddenThings() {
		return _hiddenThings;
	}

	public void addItem(HiddenThingItem item) {
		// Uses equals, so an item with the same name as one already listed is skipped; e.g. adding
		// two items with the same name keeps only the first.
		if (!_items.contains(item))
			this._items.add(item);
	}

	public List<HiddenThingItem> getItems() {
		return _items;
	}

	public List<AveActionDescription> getResetActions() {
		return _resetActions;
	}

	public void addResetActions(List<AveActionDescription> resetActions) {
		// Stores the caller's list itself, replacing the current reset actions.
		this._resetActions = resetActions;
	}

	public FileSource getMarker() {
		return _markerFile;
	}

	public void setMarkerFile(FileSource markerFile) {
		this._markerFile = markerFile;
	}
}
