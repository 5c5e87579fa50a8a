package com.ralvavan.utils.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

/**
 * @class AFItem
 * @brief This abstract class is a View used to represent java model object data
 *        in its definition.
 */
public abstract class AFItem<T> extends LinearLayout implements AFIGenItem<T> {

	public enum ItemPosition {
		First, Middle, Last, Alone
	}

	// Current item position
	private ItemPosition _itemPosition = ItemPosition.Middle;

	// Multiple background
	private Drawable _firstItemBackground = null;
	/**
	 * A null drawable means keep the current background for that position.
	 */
	private Drawable _middleItemBackground = null;
	private Drawable _lastItemBackground = null;

	private Drawable _aloneItemBackground = null;

	private int _itemReelPosition;

	/**
	 * @brief constructor
	 */
	public AFItem(Context context) {
		super(context);
	}

	/**
	 * Any position other than First, Last or Alone, that is Middle, uses the middle drawable.
	 */
	private Drawable getBackgroundDrawable() {
		Drawable returnDrawable;
		if (_itemPosition == ItemPosition.First) {
			returnDrawable = _firstItemBackground;
		} else if (_itemPosition == ItemPosition.Last) {
			returnDrawable = _lastItemBackground;
		} else if (_itemPosition == ItemPosition.Alone) {
			returnDrawable = _aloneItemBackground;
		} else {
			returnDrawable = _middleItemBackground;
		}
		return returnDrawable;
	}

	/**
	 * @brief Define the background drawable for each position
	 * @param firstItemBackground
	 * @param middleItemBackground
	 * @param lastItemBackground
	 * @param aloneItemBackground
	 */
	public void setMultipleBackground(Drawable firstItemBackground, Drawable middleItemBackground, Drawable lastItemBackground, Drawable aloneItemBackground) {
		_firstItemBackground = firstItemBackground;
		_middleItemBackground = middleItemBackground;
		_lastItemBackground = lastItemBackground;
		_aloneItemBackground = aloneItemBackground;

		Drawable returnDrawable = null;

		// The drawable for the current position is applied at once, so a view that is already
		// shown updates.
		returnDrawable = getBackgroundDrawable();

		if (returnDrawable != null) {
			setBackgroundDrawable(returnDrawable);
		}
	}

	/**
	 * @brief Return the type of the item.
	 * @return First, Middle, Last or Alone
	 */
	public ItemPosition getItemTypePosition() {
		return _itemPosition;
	}

	/**
	 * @brief Return the position of the item in the real reel.
	 * @return position.
	 */
	public int getItemReelPosition() {
		return _itemReelPosition;
	}

	/**
	 * @brief set the type of the item position in its container.
	 * @param itemPosition
	 * @param itemReelPosition
	 */
	public void setItemPosition(ItemPosition itemPosition, int itemReelPosition) {
		// Try to change the background.
		if (_itemPosition != itemPosition) {
			// Because of the change check, a new view (Middle by default) keeps its default
			// background until setMultipleBackground is called.
			_itemPosition = itemPosition;

			Drawable returnDrawable = null;

			returnDrawable = getBackgroundDrawable();

			if (returnDrawable != null) {
				// Define the correct background
				setBackgroundDrawable(returnDrawable);
			}

		}
		// Set the position in the real reel.
		_itemReelPosition = itemReelPosition;
	}

}
