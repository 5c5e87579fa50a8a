package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.List;

/**
 * Overrides AFGenAdapter to fill the items (pages) of the ListView
 */
public final class StackBarAdapter<T> extends AFGenAdapter<T> {

	private StackBar stackBar;

	/**
	 * Instantiates this Adapter with the Model Data and Cell Type.
	 * 
	 * @param model
	 *            Model Datas to be forwarded to cells.
	 * @param context
	 *            Android Context to be used with this list.
	 */
	public StackBarAdapter(Context context, List<T> model, Class<?> viewClassType, StackBar stackBar) {
		super(context, model, viewClassType);
		this.stackBar = stackBar;
	}

	/**
	 * Each cell the base adapter returns is tied to the stack bar, whether newly made or reused,
	 * so its clicks reach this bar.
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View callSuper = super.getView(position, convertView, parent);

		if (callSuper instanceof PagedArticleItem) {
			((PagedArticleItem) callSuper).setStackBarController(this.stackBar);
		}
		return callSuper;
	}
}
