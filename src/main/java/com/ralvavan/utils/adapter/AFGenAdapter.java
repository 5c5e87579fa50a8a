/*
 * List adapter that builds each row view by reflectively calling a given class's (Context)
 * constructor and then hands the row its data item. A recycled view is kept only when it is one of
 * the three supported row types. Each row is told whether it is first, middle, last or alone in
 * the list so it can pick a matching background, and then it receives its model. The data list is
 * held by reference, so changes to it show on the next count or getView.
 */
package com.ralvavan.utils.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvavan.utils.adapter.AFItem.ItemPosition;

import java.lang.reflect.Constructor;
import java.util.List;

public class AFGenAdapter<T> extends BaseAdapter {

	protected Class<?> _classItem;

	protected Context _context;

	public List<T> _dataItems;

	public AFGenAdapter(Context context, List<T> dataItems,
			Class<?> classItem) {
		_context = context;
		_dataItems = dataItems;
		_classItem = classItem;
	}

	@Override
	public int getCount() {
		return _dataItems.size();
	}

	@Override
	public Object getItem(int position) {
		return _dataItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view of an unsupported type is dropped, so a fresh row of the configured
		// class is built instead.
		if (convertView == null || !isHandled(convertView)) {
			convertView = null;
		}

		if (convertView == null) {
			convertView = initializeView(convertView);
		}
		
		if (convertView instanceof AFItem) {
			@SuppressWarnings("unchecked")
			AFItem<T> item = (AFItem<T>) convertView;

			// Position type comes from index and count. With 3 items, index 0 is First, 1 is
			// Middle and 2 is Last. With 1 item, index 0 is both first and last, so it is Alone.
			if (position == 0 && position == (getCount() - 1)) {
				item.setItemPosition(ItemPosition.Alone, position);
			} else if (position == 0) {
				item.setItemPosition(ItemPosition.First, position);
			} else if (position == (getCount() - 1)) {
				item.setItemPosition(ItemPosition.Last, position);
			} else {
				item.setItemPosition(ItemPosition.Middle, position);
			}

			item.updateModel(_dataItems.get(position));
		} else if (convertView instanceof AFItemOptimized) {
			@SuppressWarnings("unchecked")
			AFItemOptimized<T> item = (AFItemOptimized<T>) convertView;

			if (position == 0 && position == (getCount() - 1)) {
				item.setItemPosition(AFItemOptimized.ItemPosition.Alone, position);
			} else if (position == 0) {
				item.setItemPosition(AFItemOptimized.ItemPosition.First, position);
			} else if (position == (getCount() - 1)) {
				item.setItemPosition(AFItemOptimized.ItemPosition.Last, position);
			} else {
				item.setItemPosition(AFItemOptimized.ItemPosition.Middle, position);
			}

			if (position >= 0 && position < _dataItems.size()) {
				item.updateModel(_dataItems.get(position));
			}

		} else if (convertView instanceof AFIGenItem) {
			AFIGenItem<T> item = (AFIGenItem<T>) convertView;
			item.updateModel(_dataItems.get(position));
		} else {
			// Reached when the instantiated view is none of the supported row types.
			throw new ClassFormatError(convertView.getClass().getName() + " is not supported in AFGenAdapter.");
		}

		return convertView;
	}

	private boolean isHandled(View view) {
		if (view instanceof AFItem<?>)
			return true;

		if (view instanceof AFItemOptimized<?>)
			return true;

		if (view instanceof AFIGenItem<?>)
			return true;

		return false;
	}

	/**
	 * Looks up a public constructor that takes only a Context. Any failure is swallowed and the
	 * given view is returned instead, which is null when called from getView.
	 */
	protected View initializeView(View view) {
		View returnView = view;
		try {
			Constructor<?> itemConstructor = _classItem
					.getConstructor(new Class<?>[] { Context.class });
			returnView = (View) itemConstructor
					.newInstance(new Object[] { _context });
		} catch (Exception e) {
			// The item class could not be instantiated: keep the given view
		}
		return returnView;
	}
}
