/*
 * Variant of the generic list adapter that marks chosen positions as separators. Those positions
 * report as disabled, so they cannot be selected. Items next to a separator take first or last
 * styling, as if the separator split the list into groups. Separators are stored as indices into
 * the same data list and are not shifted when the data changes.
 */
package com.ralvavan.utils.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.utils.adapter.AFItem.ItemPosition;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class AFGenSeparatorAdapter<T> extends AFGenAdapter<T>
{
    /**
     * Indices of separator rows. Adding the same index twice stores it twice, and lookups scan the
     * list linearly.
     */
    private ArrayList<Integer> _separatorPositions = new ArrayList<Integer>();
    
    public AFGenSeparatorAdapter(Context context, List<T> dataItems, Class<?> classItem)
    {
        super(context, dataItems, classItem);
    }

    public void addSeparator(int at)
    {
        _separatorPositions.add(at);
    }
    
    /**
     * Taking an Integer makes remove delete the matching value rather than the element at that
     * index of the list.
     */
    public void removeSeparator(Integer position)
    {
    	_separatorPositions.remove(position);
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        // Returning false makes the list view ask isEnabled for each position.
        return false;
    }

    @Override
    public boolean isEnabled(int position)
    {
        return !_separatorPositions.contains(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Unlike the parent, this method reuses a recycled view whatever its type.
        if (convertView == null)
        {
            try
            {
                Constructor<?> itemConstructor = _classItem.getConstructor(new Class<?>[] { Context.class });
                convertView = (View) itemConstructor.newInstance(new Object[] { _context });
            }
            catch (Exception e)
            {
                // The item class could not be instantiated: convertView stays null
            }
        }
       
        if (convertView instanceof AFItem<?>)
        {
        	@SuppressWarnings("unchecked")
            AFItem<T> item = (AFItem<T>) convertView;

	        // An item starts a group when it is first or follows a separator, and ends one when it
	        // is last or precedes a separator. Example: 6 items with a separator at 2 give 0
	        // First, 1 Last, 3 First, 4 Middle, 5 Last. Row 2 itself gets Middle, since neither
	        // neighbour is a separator.
	        if ((position == 0 || _separatorPositions.contains(position - 1)) && (position == (getCount() - 1) || _separatorPositions.contains(position + 1)))
	        {	
	            item.setItemPosition(ItemPosition.Alone, position);
	        }
	        else if (position == 0 || _separatorPositions.contains(position - 1))
	        {
	            item.setItemPosition(ItemPosition.First, position);
	        }
	        else if (position == (getCount() - 1) || _separatorPositions.contains(position + 1))
	        {
	            item.setItemPosition(ItemPosition.Last, position);
	        }
	        else
	        {
	            item.setItemPosition(ItemPosition.Middle, position);
	        }
	        
	        item.updateModel(_dataItems.get(position));
        }
        else if (convertView instanceof AFItemOptimized<?>)
        {
        	@SuppressWarnings("unchecked")
            AFItemOptimized<T> item = (AFItemOptimized<T>) convertView;

        	if ((position == 0 || _separatorPositions.contains(position - 1)) && (position == (getCount() - 1) || _separatorPositions.contains(position + 1)))
	        {	
	            item.setItemPosition(AFItemOptimized.ItemPosition.Alone, position);
	        }
	        else if (position == 0 || _separatorPositions.contains(position - 1))
	        {
	            item.setItemPosition(AFItemOptimized.ItemPosition.First, position);
	        }
	        else if (position == (getCount() - 1) || _separatorPositions.contains(position + 1))
	        {
	            item.setItemPosition(AFItemOptimized.ItemPosition.Last, position);
	        }
	        else
	        {
	            item.setItemPosition(AFItemOptimized.ItemPosition.Middle, position);
	        }

	        item.updateModel(_dataItems.get(position));
		}
        else if (convertView instanceof AFIGenItem)
		{
			@SuppressWarnings("unchecked")
			AFIGenItem<T> item = (AFIGenItem<T>) convertView;
			item.updateModel(_dataItems.get(position));
		}
		else
		{
			// Thrown when the view is none of the supported row types.
			throw new ClassFormatError(convertView.getClass().getName() + " is not supported in AFGenSeparatorAdapter.");
		}

        return convertView;
    }

}
