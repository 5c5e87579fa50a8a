/*
 * Adapts a fixed list of Page objects to SubLayoutPagerPage views, one per list entry, reusing a
 * recycled view when one is given. Unlike the other adapters here, getItem returns the page
 * itself.
 */
package com.ralvavan.dp.reader.widget.pager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvavan.dp.reader.engine.navigation.SubLayoutPagerPage;
import com.ralvavan.dp.reader.model.Page;

import java.util.List;

public final class SubLayoutAdapter extends BaseAdapter
{
	private Context context;
	private List<Page> pages;

	public SubLayoutAdapter(Context context, List<Page> pages)
	{
		this.context = context;
		this.pages = pages;
	}
	
	@Override
	public int getCount()
	{
		return pages.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return pages.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// A recycled view is cast directly and rebound through showPage, so convertView must be a
		// SubLayoutPagerPage.
		SubLayoutPagerPage pageView = (convertView == null) ? new SubLayoutPagerPage(context) : (SubLayoutPagerPage)convertView;
		Page p = pages.get(position);
		pageView.showPage(p);
		
		return pageView;
	}
}
