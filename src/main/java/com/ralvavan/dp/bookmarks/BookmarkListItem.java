/*
 * Builds a list row that shows one bookmark as two stacked text lines, an article line above a
 * page line, each white and light gray while pressed. The constructor creates both lines once
 * through buildUI. updateModel then fills them from a Bookmark, hides the article line when there
 * is nothing to put in it, and adjusts the padding to match.
 */
package com.ralvavan.dp.bookmarks;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.bookmarks.model.Bookmark;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.adapter.AFItemOptimized;

/**
 * Item rendering a bookmark in the list view
 * 
 */
public class BookmarkListItem extends AFItemOptimized<Bookmark>
{
	private Context _context;

    /**
     * These field initializers run after super(context) returns, so getContext() already answers,
     * and they run before the constructor body calls buildUI, which reads them.
     */
    private final int DIP_10_PX = Pixels.convertDipsToPixels(getContext(), 10); 
    private final int DIP_20_PX = Pixels.convertDipsToPixels(getContext(), 20); 
    private final int DIP_25_PX = Pixels.convertDipsToPixels(getContext(), 25); 
    private final int DIP_40_PX = Pixels.convertDipsToPixels(getContext(), 40); 
    
    public BookmarkListItem(Context context)
    {
        super(context);
        _context = context;
		buildUI();
    }
    
    /**
     * The title takes precedence over the article name. The line shows the title when it is
     * non-empty, otherwise the article name when non-empty, and with both empty the article line
     * is GONE. For example, article "Intro" with title "Key point" shows "Article: Key point".
     */
    @Override
    public void updateModel(Bookmark model)
    {
    	String articleName = null;
    	
    	if (!TextUtils.isEmpty(model.getArticleName())) {
    		articleName = model.getArticleName();
    	}
    	
    	String bookmarkTitle = model.getTitle();
    	if (bookmarkTitle != null && !bookmarkTitle.equals("")) {
    		articleName = bookmarkTitle;
    	}
    	
    	if (articleName != null) {
    		_articleTextView.setText(getContext().getString(R.string.Article) + ": " + articleName);
    		_articleTextView.setVisibility(View.VISIBLE);
            // Both branches set the page padding, so the result never depends on what an earlier
            // updateModel call left. With an article line, the page line is indented 25 dp below
            // it. Alone, it gets 25 dp above and below so the row keeps some height.
            _articleTextView.setPadding(DIP_10_PX, DIP_10_PX, 0, 0);
            _pageTextView.setPadding(DIP_25_PX, DIP_10_PX, 0, DIP_10_PX);
    	} else {
            _pageTextView.setPadding(DIP_10_PX, DIP_25_PX, 0, DIP_25_PX);
    		_articleTextView.setVisibility(View.GONE);
    	}
    	
        // The page name is not checked, so a null name is shown as the text "null" by string
        // concatenation.
        _pageTextView.setText(getContext().getString(R.string.Page) + ": " + model.getPageName());

    }

    private TextView _articleTextView;
    private TextView _pageTextView;
	/**
	 * Create all UI items, called at construction
	 */
    protected void buildUI()
    {
        // The row sits directly in a list view, so it needs AbsListView.LayoutParams: full width,
        // height wrapping its two lines.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        
        setOrientation(LinearLayout.VERTICAL);
        
        // Article label
        _articleTextView = new TextView(getContext());
        _articleTextView.setSingleLine();
        _articleTextView.setGravity(Gravity.CENTER_VERTICAL);
        _articleTextView.setGravity(Gravity.LEFT);
		_articleTextView.setTextSize(16.0f);
		_articleTextView.setPadding(DIP_10_PX, DIP_10_PX, 0, 0);
		
		// Create a colorstatelist with gray when pressed and white otherwise
		int[] colors = new int[] { Color.LTGRAY, Color.WHITE };
		int[][] states = new int[2][];
		states[0] = new int[] {android.R.attr.state_pressed};
		states[1] = new int[] {};
		ColorStateList colorList = new ColorStateList(states, colors);
		
		_articleTextView.setTextColor(colorList);

		LinearLayout.LayoutParams dataViewParams = new LinearLayout.LayoutParams(
				 LinearLayout.LayoutParams.FILL_PARENT,
				 LinearLayout.LayoutParams.FILL_PARENT
				);
        _articleTextView.setLayoutParams(dataViewParams);
        
        // Page label
        _pageTextView = new TextView(getContext());
        _pageTextView.setSingleLine();
        _pageTextView.setGravity(Gravity.CENTER_VERTICAL);
        _pageTextView.setGravity(Gravity.LEFT);
		_pageTextView.setTextSize(16.0f);
		// This padding is only the starting value, because updateModel replaces it on every call.
		_pageTextView.setPadding(DIP_40_PX, DIP_10_PX, 0, DIP_20_PX);
		
		_pageTextView.setTextColor(colorList);
		
		LinearLayout.LayoutParams pageViewParams = new LinearLayout.LayoutParams(
				 LinearLayout.LayoutParams.FILL_PARENT,
				 LinearLayout.LayoutParams.FILL_PARENT
				);
		_pageTextView.setLayoutParams(pageViewParams);
		
		// The order of addView puts the article line above the page line in this vertical layout.
		addView(_articleTextView, dataViewParams);
        addView(_pageTextView, pageViewParams);
        
	}
}
