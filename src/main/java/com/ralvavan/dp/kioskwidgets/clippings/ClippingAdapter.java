package com.ralvavan.dp.kioskwidgets.clippings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The adapter of the clipping gallery list<br/>
 * This adapter is linked to a set of clipping files and is able to display each clipping data with the {@link ClippingFileItem} view
 */
public class ClippingAdapter extends BaseAdapter
{	
	protected Context _context;
	
	//
	// Data attributes
	
	/**
	 * The list which contains all clipping files linked to this adapter
	 */
	protected List<ClippingFile> _documentsData = new ArrayList<ClippingFile>();
	
	//
	// Comportment attributes
	
	protected OnInitClippingItemListener _onInitClippingItemListener;
	
	//
	// Display attributes
	
	/**
	 * The width of each {@link ClippingFileItem} views
	 */
	protected int _width;
	
	/**
	 * The height of each {@link ClippingFileItem} views
	 */
	protected int _height;
	
	//
	// Constructors
	
	public ClippingAdapter(Context context, int width, int height)
	{
		super();
		this._context = context;
		this._width = width;
		this._height = height;
	}

	//
	// Adapter
	
	@Override
	public int getCount()
	{
		return _documentsData.size();
	}
	
	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public Object getItem(int position)
	{
		return _documentsData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// IDs come from hashCode, so stable ids hold only if ClippingFile hashes are stable and
		// distinct.
		return getItem(position).hashCode();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ClippingFileItem v;
		
		if (convertView == null)
		{
			v = new ClippingFileItem(_context);
			v.setLayoutParams(new ViewGroup.LayoutParams(_width, _height));
			
			// The init listener must be set before the first view is created; it is called on
			// every newly built item.
			_onInitClippingItemListener.onInitClippingItem(v);
		}
		else
			v = (ClippingFileItem)convertView;
		
		v.updateModel(_documentsData.get(position));
		
		return v;
	}
	
	//
	// Data manipulation
	
	/**
	 * Remove a clipping from its position in the clipping list
	 * 
	 * @param position The position in the clipping list 
	 * @param skipAdapterEdition <b>true</b> if modifications on this adapter are skipped (ie the adapter will still contain the element after this call)
	 */
	public void remove(int position, boolean skipAdapterEdition)
	{
		// getItem throws for an out-of-range position even when skipAdapterEdition is true.
		getItem(position);
		// No notifyDataSetChanged here; the caller must notify after removing.
		if (!skipAdapterEdition)
			_documentsData.remove(position);
	}
	
	/**
	 * Remove a list of clippings from their list of positions in the adapter data
	 * 
	 * @param positions The position in the clipping list 
	 * @param skipAdapterEdition <b>true</b> if modifications on this adapter are skipped (ie the adapter will still contain elements after this call)
	 * 
	 * @return A list which contains removed positions elements
	 */
	public List<ClippingFile> removeRange(List<Integer> positions, boolean skipAdapterEdition)
	{
		List<ClippingFile> removedData = new ArrayList<ClippingFile>();
		
		// All items are collected before anything is removed, so the positions still refer to the
		// unchanged list.
		for (Integer position : positions)
			removedData.add((ClippingFile)getItem(position));
		
		if (!skipAdapterEdition)
			_documentsData.removeAll(removedData);
		
		return removedData;
	}
	
	/**
	 * Sort the current clipping list with the provided clipping comparator
	 * @param comparator The comparator used for ordering the clipping list
	 */
	public void sort(Comparator<ClippingFile> comparator)
	{
		Collections.sort(_documentsData, comparator);
		notifyDataSetChanged();
	}
	
	/**
	 * Add clippings list to the existing clipping list
	 * @param list The clippings list to add
	 */
	public void addData(List<ClippingFile> list)
	{
		_documentsData.addAll(list);
		notifyDataSetChanged();
	}
	
	/**
	 * Update current clipping list with new one
	 * @param list The new clipping list
	 */
	public void updateData(List<ClippingFile> list)
	{
		// The caller's list is kept as is, so later changes to it show up in the adapter.
		_documentsData = list;
		notifyDataSetChanged();
	}
	
	//
	// Properties
	
	public void setWidth(int width)
	{
		_width = width;
	}
	
	public void setHeight(int height)
	{
		_height = height;
	}
	
	public OnInitClippingItemListener getOnInitClippingItemListener() {
		return _onInitClippingItemListener;
	}

	public void setOnInitClippingItemListener(
			OnInitClippingItemListener _onInitClippingItemListener) {
		this._onInitClippingItemListener = _onInitClippingItemListener;
	}

	//
	// Item listeners
	
	public interface OnInitClippingItemListener
	{
		public void onInitClippingItem(ClippingFileItem item);
	}
}
