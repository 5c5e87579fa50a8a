/*
 * Supplies one LayoutPagerArticle view per article of the document to a Pager, reusing recycled
 * views. It tells each view whether to open on its first page, depending on where its article sits
 * relative to the page being shown or scrolled to.
 */
package com.ralvavan.dp.reader.widget.pager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutPagerArticle;
import com.ralvavan.dp.reader.engine.navigation.PageIndexListener;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;

public final class ArticleAdapter extends BaseAdapter
{
	private AVEDocument document;
	public PageIndexListener navigator;
	public PagerLayout.PageChangeListener pageListener;
	public ReaderView readerView;

	public ArticleAdapter(AVEDocument document)
	{
		this.document = document;
	}
	
	@Override
	public int getCount() 
	{
		return document.getArticles().size();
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
		// A recycled view is cast directly, so convertView must be a LayoutPagerArticle. The
		// document and listeners reach the view only when a new one is built here.
		LayoutPagerArticle article = (convertView == null) ? new LayoutPagerArticle(parent.getContext(), document, navigator, pageListener) : (LayoutPagerArticle)convertView;
		article.setPagerIndex(position);
		
		Article a = document.getArticles().get(position);
		
		// The parent is cast to Pager, so this adapter only works inside a Pager.
		Pager pager = (Pager)parent;		
		int nextScreen = pager.getNextScreenIndex();		
		// While a scroll is under way (next index not -1) the offset is taken from the destination
		// page, otherwise from the current page. With current page 5, position 4 gives -1 and
		// startAtFirstPage is false, while positions 5 and above give true.
		int offset = position - ((nextScreen == -1) ? pager.getCurrentPage() : nextScreen);
		article.startAtFirstPage = offset >= 0 ? true : false;		
 		article.showArticle(a);
 		
		return article;
	}
}
