/*
 * Grid adapter in which each list row holds a sublist of items, one per column. The row view is
 * built reflectively from the given class's (Context) constructor. On each bind the row gets its
 * first, middle, last or alone position, the shared click listener, and its sublist, which the row
 * spreads over its columns.
 */
package com.ralvavan.utils.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvavan.utils.adapter.AFGridItem.ItemPosition;
import com.ralvavan.utils.adapter.AFGridItem.OnGridItemClickListener;

import java.lang.reflect.Constructor;
import java.util.List;

public class AFGenGridAdapter<T> extends BaseAdapter {

	private Context _context;

	private Class<?> _classItem;

	private List<List<T>> _dataItems;

	private OnGridItemClickListener _onGridItemClickListener;

	public AFGenGridAdapter(Context context, List<List<T>> dataItems, Class<?> classItem, OnGridItemClickListener onGridItemClickListener) {
		_context = context;
		_dataItems = dataItems;
		_classItem = classItem;
		_onGridItemClickListener = onGridItemClickListener;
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
		// Any recycled view is reused as is; only a missing view triggers creation.
		if (convertView == null) {
			try {
				Constructor<?> itemConstructor = _classItem.getConstructor(new Class<?>[] { Context.class });
				convertView = (View) itemConstructor.newInstance(new Object[] { _context });
			} catch (Exception e) {
				// The item class could not be instantiated: convertView stays null
			}
		}

		if (convertView instanceof AFGridItem<?>) {
			@SuppressWarnings("unchecked")
			AFGridItem<T> item = (AFGridItem<T>) convertView;

			// With 4 rows, row 0 is First, row 3 is Last, and rows 1 and 2 are Middle. A single
			// row is Alone.
			if (position == 0 && position == (getCount() - 1)) {
				item.setItemPosition(ItemPosition.Alone, position);
			} else if (position == 0) {
				item.setItemPosition(ItemPosition.First, position);
			} else if (position == (getCount() - 1)) {
				item.setItemPosition(ItemPosition.Last, position);
			} else {
				item.setItemPosition(ItemPosition.Middle, position);
			}

			// The listener is set on every bind, whether the row is new or recycled, so every row
			// reports clicks to the same handler.
			item.setOnGridItemClickListener(_onGridItemClickListener);

			item.updateModel(_dataItems.get(position));
		} else {
			throw new ClassFormatError(convertView.getClass().getName() + " is not supported in AFGenGridAdapter.");
		}

		return convertView;
	}
}
