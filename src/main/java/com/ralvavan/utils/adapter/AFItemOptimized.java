package com.ralvavan.utils.adapter;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Like AFItem, but it keeps resource ids instead of Drawable objects and loads them only when the
 * position type changes.
 */
public abstract class AFItemOptimized<T> extends LinearLayout implements AFIGenItem<T>
{
    public enum ItemPosition {
        First, Middle, Last, Alone
    }

    // Current item position
    private ItemPosition _itemPosition = ItemPosition.Middle;
    private int _itemReelPosition;

    // Multiple background
    private int _resTopBackgroundItem = -1;
    private int _resMiddleBackgroundItem = -1;
    private int _resBottomBackgroundItem = -1;
    private int _resAloneBackgroundItem = -1;

    /**
     * @brief constructor
     */
    public AFItemOptimized(Context context)
    {
        super(context);
    }

    /**
     * Any position other than First, Last or Middle, that is Alone, maps to the alone resource.
     */
    protected int getResBackground()
    {
        int resBackground = -1;

        if (_itemPosition == ItemPosition.First)
        {
            resBackground = _resTopBackgroundItem;
        }
        else if (_itemPosition == ItemPosition.Last)
        {
            resBackground = _resBottomBackgroundItem;
        }
        else if (_itemPosition == ItemPosition.Middle)
        {
            resBackground = _resMiddleBackgroundItem;
        }
        else
        {
            resBackground = _resAloneBackgroundItem;
        }

        return resBackground;
    }

    /**
     * Sets the background resource used for each item position.
     * @param resTopBackgroundItem
     * @param resMiddleBackgroundItem
     * @param resBottomBackgroundItem
     * @param resAloneBackgroundItem
     */
    public void setMultipleBackground(int resTopBackgroundItem, int resMiddleBackgroundItem, int resBottomBackgroundItem, int resAloneBackgroundItem)
    {
        _resTopBackgroundItem = resTopBackgroundItem;
        _resMiddleBackgroundItem = resMiddleBackgroundItem;
        _resBottomBackgroundItem = resBottomBackgroundItem;
        _resAloneBackgroundItem = resAloneBackgroundItem;

        // The current position's resource is applied at once; a -1 leaves the background
        // unchanged.
        int resBackground = getResBackground();
        if (resBackground != -1)
            setBackgroundResource(resBackground);
    }

    /**
     * @brief Return the type of the item.
     * @return First, Middle, Last or Alone
     */
    public ItemPosition getItemTypePosition()
    {
        return _itemPosition;
    }

    /**
     * @brief Return the position of the item in the real reel.
     * @return position.
     */
    public int getItemReelPosition()
    {
        return _itemReelPosition;
    }

    /**
     * @brief set the type of the item position in its container.
     * @param itemPosition
     * @param itemReelPosition
     */
    public void setItemPosition(ItemPosition itemPosition, final int itemReelPosition)
    {
        // Try to change the background.
        if (_itemPosition != itemPosition)
        {
            // The resource is reloaded only on a type change; the reel position below is always
            // updated.
            _itemPosition = itemPosition;

            int resBackground = getResBackground();
            if (resBackground != -1)
            {
                // Define the correct background
                setBackgroundResource(resBackground);
            }
        }

        // Set the position in the real reel.
        _itemReelPosition = itemReelPosition;
    }
}
