/*
 * Supplies the pager with one ImagesCollectionItem view per LEImageDescription, reusing the view
 * handed back by the list machinery when there is one. Every call to getView reconfigures the item
 * from the public fields (padding, captionOffset, shadowDisplay, prefixCacheName) and from
 * deferLoading, so callers set these before views are requested. scrollToPosition marks a single
 * target position, and the next view built for it starts with auto-loading disabled, once only.
 */
package com.ralvavan.dp.reader.layoutelements.imagescollection;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;

import java.util.List;

/**
 * Custom Adapter pour le PagerView qui va s'occuper de construire les vues
 */
public final class ImagesCollectionAdapter extends BaseAdapter
{
	/**
	 * Handed to every item on each bind, so all images in the collection share the same setting.
	 */
	private boolean bestQualityKept;

	private List<LEImageDescription> layoutElements;
	private int imageType;
	private Context context;
	private int scrollPosition;
	private boolean pendingScroll;

	public Rect padding;
	public int captionOffset;
	public boolean shadowDisplay;
	public String prefixCacheName;
	boolean deferLoading;

	/**
	 * Constructeur
	 * 
	 * @param context
	 *            Contexte de l'application
	 * @param layoutElements
	 *            LayoutElementImage concerné
	 * @param imageType
	 *            - display mode
	 */
	public ImagesCollectionAdapter(Context context, List<LEImageDescription> layoutElements, int imageType, boolean bestQualityKept)
	{
		this.context = context;
		this.layoutElements = layoutElements;
		this.imageType = imageType;
		this.bestQualityKept = bestQualityKept;
		// -1 marks "no target": no valid position equals it, so the one-shot branch in getView
		// cannot fire until scrollToPosition is called.
		this.scrollPosition = -1;

		this.padding = null;
	}

	@Override
	public int getCount()
	{
		return layoutElements.size();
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
		ImagesCollectionItem imagesCollectionItem;
		// A recycled view is cast without a check, so this adapter assumes its parent only ever
		// returns views it created itself.
		if (convertView == null)
		{
			imagesCollectionItem = new ImagesCollectionItem(context, imageType);
		}
		else
		{
			imagesCollectionItem = (ImagesCollectionItem) convertView;
		}

		imagesCollectionItem.setPrefixCacheName(prefixCacheName);
		imagesCollectionItem.setShadowDisplay(shadowDisplay);

		// createImage runs on every bind, including for recycled items; padding is applied only
		// when a Rect was set, so a recycled item keeps whatever padding it already had.
		imagesCollectionItem.createImage();
		if (padding != null)
		{
			imagesCollectionItem.setPadding(padding.left, padding.top, padding.right, padding.bottom);
		}

		// Example: after scrollToPosition(3), the first getView for position 3 disables auto-load
		// and clears pendingScroll, so later binds of 3 take the else branch; deferLoading
		// disables auto-load for every position and also clears any pending target.
		if (deferLoading || (scrollPosition == position && pendingScroll))
		{
			imagesCollectionItem.disableAutoLoad();
			pendingScroll = false;
		}
		else if (imagesCollectionItem.image != null)
		{
			imagesCollectionItem.image.animationEnabled = true;
		}

		imagesCollectionItem.setPagerIndex(position);
		imagesCollectionItem.setOffsetForCaption(captionOffset);
		imagesCollectionItem.setBestQualityKept(bestQualityKept);
		imagesCollectionItem.bindDescription(layoutElements.get(position));
		return imagesCollectionItem;
	}

	/**
	 * Out-of-range requests are ignored: with 5 items, -1 or 5 leave the previous target
	 * unchanged.
	 */
	public void scrollToPosition(int position)
	{
		if ((position >= 0) && (position < getCount()))
		{
			scrollPosition = position;
			pendingScroll = true;
		}
	}
}
