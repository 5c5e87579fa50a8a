package com.ralvavan.dp.reader.engine.search;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

import com.ralvavan.dp.reader.ResourceIds;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.adapter.AFItem;

/**
 * Row of the search results: the article and page where the text was found.
 */
public class SearchItemView extends AFItem<SearchResult>
{
	private TextView _positionView;

	public SearchItemView(Context context)
	{
		super(context);
		setOrientation(VERTICAL);
		// 10 dp on each side, converted for the screen density.
		int padding = Pixels.convertDipsToPixels(context, 10);
		setPadding(padding, padding, padding, padding);

		_positionView = new TextView(context);
		_positionView.setTextColor(Color.WHITE);
		_positionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		addView(_positionView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * pageId comes from the Rendition column (page of the spread), not the PDF page index. The
	 * quantity is always 1, so every row uses the same plural form.
	 */
	@Override
	public void updateModel(SearchResult result)
	{
		// Articles and pages are counted from 1 on screen.
		_positionView.setText(getResources().getQuantityString(ResourceIds.Plurals.afdpreader_article, 1, result.articleId + 1, result.pageId + 1));
	}
}
