/*
 * Shows one page's preview image, loaded by ImageFileManager from previewFilePath, with top and
 * bottom padding of half the page gap. An overlay is laid over the image while the page's
 * resources are not available. The overlay is created the first time it is needed, then rebound to
 * the new page or hidden as the view is reused for other pages.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.navigation.overlay.AbsLayoutPagerPageOverlay;
import com.ralvavan.dp.reader.engine.navigation.overlay.DefaultLayoutPagerPageOverlay;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.utils.ImageFileManager;
import com.ralvavan.utils.adapter.AFIGenItem;
import com.ralvavan.utils.greendroid.ShadowImageProcessor;
import com.ralvavan.utils.widgets.AsyncImageView;

public class PagedPageItem extends FrameLayout implements AFIGenItem
{
    private AsyncImageView image;
    private PageItem item;
    private Page page;
    protected AbsLayoutPagerPageOverlay overlay;

    public PagedPageItem(Context context)
    {

        super(context);

        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        image = new AsyncImageView(this.getContext());
        LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        image.setLayoutParams(params);
        
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ShadowImageProcessor shadow = new ShadowImageProcessor();
        shadow.setShadowColor(Color.argb(125, 125, 125, 125));
        shadow.setShadowSize(5);
        this.addView(image);
    }

    public PageItem getModel()
    {
        return item;
    }

    @SuppressLint("NewApi")
    @Override
    public void updateModel(Object data)
    {
        item = (PageItem) data;
        page=item.page;
        // Half the gap each side, truncated; for example pageGap 7 gives 3 top and 3 bottom.
        int gap = (int) (item.pageGap / 2.0f);
        this.setPadding(0, gap, 0, gap);
        // Cleared first so a reused view does not show the previous page while the new preview
        // loads.
        image.setImageBitmap(null);
        ImageFileManager.getInstance().displayImage(item.previewFilePath, image);

        // Overlay if page resources are not available
        if (!page.getStatus().isResourcesAvailable())
        {
            if (overlay == null)
            {
                overlay = new DefaultLayoutPagerPageOverlay(getContext(), page);
                // Added after the image, so it draws on top of it.
                this.addView(overlay);
            } else
            {
                overlay.setModel(page );
            }

            overlay.setVisibility(View.VISIBLE);
        } else
        {
            if (overlay != null)
                overlay.setVisibility(View.GONE);
        }
    }

}
