/*
 * Shows one ArticleGroup as a vertical pager of its pages beside a vertical dot indicator.
 * updateModel refills the shared page list and moves the pager and dots to model.articleIndex.
 * Page changes write the index back into the model. Page clicks are passed to the StackBar
 * listener with their article and page indexes, so setStackBarController must be called before any
 * click. It also registers the pager with the event well.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.ResourceIds;
import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.utils.adapter.AFIGenItem;
import com.ralvavan.utils.widgets.pagedview.PageIndicator;

import java.util.ArrayList;
import java.util.List;

public class PagedArticleItem extends LinearLayout implements AFIGenItem, PagedView.PageChangeListener, PagedView.PagedItemClickListener
{
    private PageIndicator indicator;
    private StackBar stackBar;
    private List<PageItem> items;
    private AFGenAdapter<PageItem> adapter;
    private PagedViewEventWell pager;
    /**
     * Static, so a value set through one StackBar becomes the starting page size for every item
     * built afterwards; it is 250 until then.
     */
    private static int articleHeight = 250;
    private ArticleGroup model;

    public PagedArticleItem(Context context)
    {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout content = new LinearLayout(this.getContext());
        content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        content.setOrientation(HORIZONTAL);
        addView(content);
        items = new ArrayList<PageItem>();
        // The adapter reads the same list that updateModel clears and refills in place.
        adapter = new AFGenAdapter<PageItem>(getContext(), items, PagedPageItem.class);
        pager = new PagedViewEventWell(getContext());

        LayoutParams pagerLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        pagerLayoutParams.weight = 1;
        pager.setLayoutParams(pagerLayoutParams);
        // Both pager and indicator take VERTICAL as their orientation argument.
        pager.setOrientation(VERTICAL);
        pager.setPageSize(articleHeight);
        pager.setAdapter(adapter);

        pager.setOnPageChangeListener(this);
        pager.setOnPagedItemClickListener(this);

        indicator = new PageIndicator(getContext());

        // Width 40 is in pixels.
        LayoutParams indicatorLayoutParams = new LayoutParams(40, LayoutParams.WRAP_CONTENT);
        indicatorLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        indicator.setLayoutParams(indicatorLayoutParams);

        indicator.setActiveDot(0);
        // At construction the list is empty, so the count is 0 until updateModel runs.
        indicator.setDotCount(adapter.getCount());
        indicator.setOrientation(VERTICAL);
        indicator.setGravity(Gravity.TOP);
        Drawable dot = getContext().getResources().getDrawable(ResourceIds.DrawableIds.afdpreader_paged_indicator);
        indicator.setDotDrawable(dot);

        content.addView(pager);
        content.addView(indicator);
    }

    /**
     * Set the StackBar controlling this item
     * 
     * @param stackBar
     *            - StackBar
     */
    public void setStackBarController(StackBar stackBar)
    {
        this.stackBar = stackBar;
        // The page size is article height plus gap, for example 230 + 20 = 250.
        articleHeight = this.stackBar.getStackBarDescription().getArticleHeight()+this.stackBar.getStackBarDescription().getPageGap();
        
        pager.setPageSize(articleHeight);
        pager.setAdapter(adapter);
     // add receiver to scrollable view
        this.stackBar.eventWell.addReceiver(pager);
    }
    

    
    public void setPosition(int position)
    {
        pager.setCurrentPage(position);
    }

    @Override
    public void updateModel(Object data)
    {
        // data must be an ArticleGroup. The margin casts need the LinearLayout params set in the
        // constructor. Each side gets half the gap, truncated, for example a gap of 15 gives 7 and
        // 7.
        model = (ArticleGroup) data;

        ((LayoutParams) getLayoutParams()).leftMargin = (int) (model.articleGap / 2.0f);
        ((LayoutParams) getLayoutParams()).rightMargin = (int) (model.articleGap / 2.0f);
        
        items.clear();
        items.addAll(this.model.pages);
        adapter.notifyDataSetChanged();
        pager.setCurrentPage(model.articleIndex);
        int padding = (int) (model.articleGap / 2.0f);
        indicator.setPadding(0, padding, 0, 0);
        indicator.setActiveDot(model.articleIndex);
        indicator.setDotCount(adapter.getCount());
        // INVISIBLE rather than GONE keeps the indicator's 40px, so the pager width is the same
        // for one-page groups.
        if (adapter.getCount() > 1)
        {
            indicator.setVisibility(View.VISIBLE);
        } else
        {
            indicator.setVisibility(View.INVISIBLE);

        }
        requestLayout();
    }

    public ArticleGroup getModel()
    {
        return model;
    }

    public PagedViewEventWell getPager()
    {
        return pager;
    }

    @Override
    public final void onPageChanged(int index)
    {
        indicator.setActiveDot(index);
        // Stored in the shared model so that a later updateModel with this group reopens the same
        // page.
        model.articleIndex = index;
    }

    @Override
    public final void onPageScrolled(PagedView view)
    {
        // Moves the dot while scrolling, before the page change settles.
        indicator.setActiveDot(view.getCurrentPageWithScroll());
    }

    @Override
    public final void onPagedItemClick(View v)
    {
        // v is a PagedPageItem, since the adapter builds one per page.
        PageItem page = ((PagedPageItem) v).getModel();
        // force call in UI thread
        stackBar.getOnClickStackBarListener().onPagedItemClick(v, page.articleIndex, page.indexInArticle);
    }

}
