/*
 * Keeps the grid's items in _dataItems plus two side lists: _dataTamp holds items taken out by
 * deleteTamporarily together with their old positions, and _positionChecked holds checked
 * positions in descending order. A pending delete ends in one of three ways. cancelDelete undoes
 * all of them, getViewRecycled puts back one position at a time, and validateDelete forgets them
 * and then removes every checked position. getView mirrors _positionChecked onto views that
 * implement Checkable.
 */
package com.ralvavan.utils.widgets.animatedgrid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AFAnimatedGridAdapter<T> extends AFGenAdapter<T> {

	boolean isActivated = false;
	
	/**
	 * Entries are added at index 0, so the most recent temporary delete comes first.
	 */
	List<tampElement> _dataTamp = new ArrayList<tampElement>();
	List<Integer> _positionChecked = new ArrayList<Integer>();
	
	public class tampElement {
		
		tampElement(int position, T data) {
			_position = position;
			_data = data;
		}
		
		int _position;
		T _data;
	}
	
	public AFAnimatedGridAdapter(Context context, List<T> data, Class<?> holderContentsClass) {
		super(context, data, holderContentsClass);
	}
	
	public void updateModel(List<T> data) {
		_dataItems = data;
		notifyDataSetChanged();
	}
	
	public void deleteItem(int position) {
		_dataItems.remove(position);
	}
	
	/**
	 * Only cancelDelete and getViewRecycled can bring this item back; validateDelete drops the
	 * record.
	 */
	public void deleteTamporarily(int position) {
		_dataTamp.add(0, new tampElement(position, _dataItems.get(position)));
		_dataItems.remove(position);
	}

	public void swapItems(int position1, int position2) {
		Collections.swap(_dataItems, position1, position2);
	}
	
	/**
	 * Reinserting newest first undoes the deletes in reverse order. Example: from [a,b,c,d],
	 * deleting position 2 twice stores (2,c) then (2,d); the loop adds d at 2 giving [a,b,d], then
	 * c at 2 giving [a,b,c,d].
	 */
	public void cancelDelete() {
		for (tampElement element : _dataTamp) {
			_dataItems.add(element._position, element._data);
		}
		_dataTamp.clear();
		_positionChecked.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Returns null when no pending delete has this position; otherwise the item is put back into
	 * _dataItems before getView builds its view.
	 */
	public View getViewRecycled(int position, View convertView, ViewGroup parent) {
		tampElement element = null;
		for (tampElement tampSearch : _dataTamp) {
			if (tampSearch._position == position) {
				element = tampSearch;
				break;
			}
		}
		
		View recycledView = null;
		if (element != null) {
			_dataTamp.remove(element);
			_dataItems.add(element._position, element._data);
			recycledView = getView(position, convertView, parent);
		}
		return recycledView;
	}

	public void validateDelete() {
		_dataTamp.clear();
		
		// Because the list is descending, each removal shifts only indices above those still to
		// remove, e.g. [5,2] removes 5 then 2. Positions at or past the current size are skipped.
		for (Integer item : _positionChecked) {
			if (_dataItems.size() > item) {
				deleteItem(item);
			}
		}
		
		_positionChecked.clear();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View view = super.getView(position, convertView, parent);
		if (view instanceof Checkable) {
			((Checkable) view).setChecked(_positionChecked.contains(position));
		}
		return view;
	}

	public int[] getPositionToRecycled() {
		int[] tab = new int[_dataTamp.size()];
		int index = 0;
		for (tampElement element : _dataTamp) {
			tab[index] = element._position;
			index++;
		}
		return tab;
	}

	// Inserts the position so that the checked list stays in descending order
	public void checkedPosition(int position) {
		// Stops at the first stored position not above the new one; equal values are not merged.
		// Example: [7,4,1] with 5 stops at index 1 and gives [7,5,4,1].
		int index = 0;
		while (index < _positionChecked.size()) {
			int storedPosition = _positionChecked.get(index);
			if (position >= storedPosition) {
				break;
			}
			index++;
		}

		_positionChecked.add(index, position);
	}
	
	/**
	 * Appending each index while counting down leaves the list descending, count-1 to 0,
	 * matching the order checkedPosition keeps.
	 */
	public void selectAllItems() {
		for (int i = getCount()-1; i >=0; i--) {
			_positionChecked.add(i);
		}
		notifyDataSetChanged();
	}

	/**
	 * The Integer argument makes List.remove drop the matching value rather than the element at
	 * that index.
	 */
	public void uncheckedPosition(Integer position) {
		_positionChecked.remove(position);
	}
	
	public int[] getCheckedElement() {
		int[] tab = new int[_positionChecked.size()];
		for(int i = 0; i < _positionChecked.size(); i++) {
			tab[i] = _positionChecked.get(i);
		}
		return tab;
	}

	public boolean isActivated() {
		return isActivated;
	}

	public void setActivated(boolean isActivated) {
		this.isActivated = isActivated;
	}
	
	/**
	 * Compares counts only, not which positions are checked.
	 */
	public boolean isAllItemSelected () {
		return _positionChecked.size() >= _dataItems.size();
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
