/*
 * Exposes the pages of one article, in the document's best layout for the given context, as
 * LayoutPagerPage views. Both the count and each view look up the layout and article again on
 * every call rather than caching them.
 */
package com.ralvavan.dp.reader.widget.pager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvavan.dp.reader.engine.navigation.LayoutPagerPage;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.Page;

public final class LayoutPageAdapter extends BaseAdapter
{
	private AVEDocument document;
	private Context context;
	private int articleIndex;

	public LayoutPageAdapter(Context context, AVEDocument document, int articleIndex)
	{
		this.context = context;
		this.document = document;
		this.articleIndex = articleIndex;
	}
	
	@Override
	public int getCount()
	{
		// articleIndex must be a valid index into the article list, or List.get throws here and in
		// getView.
		LayoutDescription ld = document.getBestLayout(context);
		Article a = document.getArticles().get(articleIndex); 			
		return a.getLayout(ld).getPages().size();
	}

	@Override
	public Object getItem(int position) 
	{
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// A recycled view is cast directly and rebound to the new index and page, so convertView
		// must be a LayoutPagerPage.
		LayoutPagerPage pageView = (convertView == null) ? new LayoutPagerPage(context) : (LayoutPagerPage)convertView;
		pageView.setPagerIndex(position);
				
		LayoutDescription ld = document.getBestLayout(context);
		Article a = document.getArticles().get(articleIndex); 			
		// The position must be below getCount for the same layout, or get throws.
		Page p = a.getLayout(ld).getPages().get(position);
		pageView.setPage(p);

		return pageView;
	}
}
