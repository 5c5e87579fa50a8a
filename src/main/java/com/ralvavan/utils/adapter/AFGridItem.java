/*
 * Base row view for the grid adapter. It holds the row's position type and index, one background
 * resource per position type, and the click listener, and it leaves building and filling columns
 * to subclasses. updateModel calls prepareColumns once with the sublist size, then calls
 * updateColumnModel for each column in order. Subclasses call performOnItemClick to pass a tap on
 * a column to the listener.
 */
package com.ralvavan.utils.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

public abstract class AFGridItem<T> extends LinearLayout {

	public enum ItemPosition {
		First, Middle, Last, Alone
	}

	private ItemPosition _itemPosition = ItemPosition.Middle;

	private int _itemReelPosition;

	/**
	 * -1 marks a position with no resource; the background is then left unchanged.
	 */
	private int _resTopBackgroundItem = -1;

	private int _resMiddleBackgroundItem = -1;

	private int _resBottomBackgroundItem = -1;

	private int _resAloneBackgroundItem = -1;

	private int _nbrColumns;

	private OnGridItemClickListener _onGridItemClickListener;

	public AFGridItem(Context context) {
		super(context);
	}

	/**
	 * Maps the current position type to its stored resource id, with Alone handled by the last
	 * branch.
	 */
	protected int getResBackground() {
		int resBackground = -1;

		if (_itemPosition == ItemPosition.First) {
			resBackground = _resTopBackgroundItem;
		} else if (_itemPosition == ItemPosition.Last) {
			resBackground = _resBottomBackgroundItem;
		} else if (_itemPosition == ItemPosition.Middle) {
			resBackground = _resMiddleBackgroundItem;
		} else {
			resBackground = _resAloneBackgroundItem;
		}

		return resBackground;
	}

	/**
	 * Sets the background resource used for each item position.
	 * 
	 * @param resTopBackgroundItem
	 * @param resMiddleBackgroundItem
	 * @param resBottomBackgroundItem
	 * @param resAloneBackgroundItem
	 */
	public void setMultipleBackground(int resTopBackgroundItem, int resMiddleBackgroundItem,
			int resBottomBackgroundItem, int resAloneBackgroundItem) {
		_resTopBackgroundItem = resTopBackgroundItem;
		_resMiddleBackgroundItem = resMiddleBackgroundItem;
		_resBottomBackgroundItem = resBottomBackgroundItem;
		_resAloneBackgroundItem = resAloneBackgroundItem;

		int resBackground = getResBackground();
		// The new set is applied at once for the current position, so a row that is already
		// positioned does not wait for a position change.
		if (resBackground != -1) {
			setBackgroundResource(resBackground);
		}
	}

	public ItemPosition getItemTypePosition() {
		return _itemPosition;
	}

	public int getItemReelPosition() {
		return _itemReelPosition;
	}

	public void setItemPosition(ItemPosition itemPosition, int itemReelPosition) {
		// The background is reloaded only when the position type changes, so rebinding a recycled
		// row at the same type skips it. The index is stored every time.
		if (_itemPosition != itemPosition) {
			_itemPosition = itemPosition;

			int resBackground = getResBackground();
			if (resBackground != -1) {
				setBackgroundResource(resBackground);
			}
		}

		_itemReelPosition = itemReelPosition;
	}

	/**
	 * An empty sublist gives zero columns: prepareColumns(0) is called and no column is updated.
	 */
	public void updateModel(List<T> items) {
		_nbrColumns = items.size();

		prepareColumns(_nbrColumns);

		for (int i = 0; i < _nbrColumns; i++) {
			T item = items.get(i);

			updateColumnModel(item, i, _nbrColumns);
		}
	}

	public abstract void prepareColumns(int nbrColumns);

	public abstract void updateColumnModel(T item, int positionColumn, int nbrColumns);

	public int getNbrColumns() {
		return _nbrColumns;
	}

	public void setOnGridItemClickListener(OnGridItemClickListener onGridItemClickListener) {
		_onGridItemClickListener = onGridItemClickListener;
	}

	public OnGridItemClickListener getOnItemClickListener() {
		return _onGridItemClickListener;
	}

	public void performOnItemClick(int positionInList, int positionColumn) {
		// Without a listener, the click is dropped.
		if (_onGridItemClickListener != null) {
			_onGridItemClickListener.onGridItemClick(this, positionInList, positionColumn);
		}
	}

	public static interface OnGridItemClickListener {
		public void onGridItemClick(View view, int positionInList, int positionColumn);
	}
}
