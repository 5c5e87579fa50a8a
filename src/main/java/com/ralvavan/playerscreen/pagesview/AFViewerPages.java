/*
 * Shows a comic's page thumbnails in an auto-fitting grid of AFPageItem cells and reports taps
 * through OnPageSelectionListener. setComic stores the comic and its id prefix, and populatePages
 * rebuilds the list behind the adapter after clearPages has recycled the visible cells' bitmaps.
 * The panel fades in whenever its window becomes visible. When a caller starts hideAnimation, the
 * panel fades out and then removes itself from its AFPlayerMainFrame parent. The loading flag is
 * set by clearPages and reset when populatePages or setComic completes.
 */
package com.ralvavan.playerscreen.pagesview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ralvavan.comics.model.Comic;
import com.ralvavan.comics.model.PageInfo;
import com.ralvavan.playerscreen.AFPlayerMainFrame;
import com.ralvavan.playerscreen.ResourceCache;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.ArrayList;
import java.util.List;

public class AFViewerPages extends LinearLayout implements AdapterView.OnItemClickListener
{
    private Comic comic;
    private String comicId;
    private AFGenAdapter<PageModel> adapter; // The adapter which creates each item view
    private GridView gridView; // The view that displays pages
    public OnPageSelectionListener pageSelectionListener = null;
    private AlphaAnimation showAnimation;
    public AlphaAnimation hideAnimation;
    /**
     * The adapter holds this same list instance, so it must be changed in place and followed by
     * notifyDataSetChanged. Replacing the list would leave the adapter showing the old one.
     */
    private List<PageModel> pages; // The backing data-source for the adapter
    public boolean loading = false;

    /**
     * Constructor
     * @param context The activity context
     */
    public AFViewerPages(Context context)
    {
        super(context);

        ResourceCache resourceCache = ResourceCache.getInstance(getContext());
        setBackgroundDrawable(resourceCache.pagesBackground);

        gridView = new GridView(getContext());
        gridView.setNumColumns(GridView.AUTO_FIT);
        gridView.setVerticalSpacing(Pixels.convertDipsToPixels(getContext(), 5));
        gridView.setHorizontalSpacing(Pixels.convertDipsToPixels(getContext(), 5));
        // The 120dp column matches the AFPageItem thumbnail box. With AUTO_FIT the number of
        // columns follows the width, and STRETCH_COLUMN_WIDTH spreads any leftover space across
        // the columns.
        gridView.setColumnWidth(Pixels.convertDipsToPixels(getContext(), 120));
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setGravity(Gravity.CENTER);
        addView(gridView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        // Create an adapter to get items view and add it to the gridView
        pages = new ArrayList<PageModel>();
        adapter = new AFGenAdapter<PageModel>(getContext(), pages, AFPageItem.class);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        showAnimation = new AlphaAnimation(0.0f, 1.0f);
        showAnimation.setDuration(375);
        // setFillAfter keeps the final alpha once the animation ends, so the panel stays fully
        // shown, or with hideAnimation fully transparent until it is removed.
        showAnimation.setFillAfter(true);

        hideAnimation = new AlphaAnimation(1.0f, 0.0f);
        hideAnimation.setDuration(375);
        hideAnimation.setFillAfter(true);
        // At the end of the fade-out the panel removes itself, which assumes the parent is an
        // AFPlayerMainFrame; any other parent makes the cast throw.
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {

             @Override
             public final void onAnimationEnd(Animation animation)
             {
	             ((AFPlayerMainFrame) getParent()).removeView(AFViewerPages.this);
             }

             @Override
             public final void onAnimationRepeat(Animation animation) { }

             @Override
             public final void onAnimationStart(Animation animation) { }
         });
    }

    public void setOnPageSelectionListener(OnPageSelectionListener listener)
    {
    	pageSelectionListener = listener;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        // Fades in every time the window becomes visible, not only the first time.
        if (visibility == View.VISIBLE)
        {
            startAnimation(showAnimation);
        }

        super.onWindowVisibilityChanged(visibility);
    }

    public final void clearPages() {
        // Visits only the grid's current child views, and the cast assumes each one is an
        // AFPageItem.
        for(int i=0; i<gridView.getChildCount(); i++) {
            AFPageItem v = (AFPageItem) gridView.getChildAt(i);
            v.recycleOldBitmap();
            new StringBuilder().append(i);
        }
        pages.clear();
        adapter.notifyDataSetChanged();
    	loading = true;
    }
    
    public void setComic (Comic comic, String comicId)
    {
    	this.comic = comic;
    	this.comicId = comicId;
		
        // Clears once here, and populatePages clears again. loading is reset to false in between.
        clearPages();
		
        loading = false;
        populatePages();
    }

    public final void populatePages()
    {
    	clearPages();

    	// With no comic the list stays empty, and clearPages has already notified the adapter.
    	if (comic != null) {
            // Pages appear in the iteration order of pagesById, which this code does not sort. For
            // example, comicId "c/", thumbnail "t3.jpg" and index 3 give the path "c/t3.jpg" and
            // the label "P3".
            for (PageInfo item : comic.pagesById.values())
            {
                pages.add(new PageModel(item.pageId, this.comicId + item.thumbnail, "P" + item.index));
            }
    		
    		adapter.notifyDataSetChanged();
    	}
    	
    	loading = false;
    }

    /**
     * Set the page position in the grid
     * @param pageId
     */
    public void setPosition(String pageId)
    {
        if (adapter != null && comic != null)
        {
            // Page indexes are 1-based, so the page with index 5 selects grid position 4. An
            // unknown id selects position 0. This assumes grid positions follow page index order.
            int pageIndex = 0;
            for (PageInfo item : comic.pagesById.values())
            {
            	if(item.pageId.equals(pageId)) pageIndex = item.index - 1;
            }
            gridView.setSelection(pageIndex);
        }
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// position indexes the same pages list that the adapter displays. The listener is always
		// given the type "0".
		String pageId = pages.get(position).pageId;
		
        if (pageSelectionListener != null)
        {
            pageSelectionListener.onPageSelected(pageId, "0");
        }
	}

    public interface OnPageSelectionListener
    {
        void onPageSelected(String selection, String type);
    }
}
