package com.ralvavan.dp.reader.model;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * ARTICLE MODEL
 * 
 * 
 */
public class Article implements Parcelable
{

	private List<Layout> _layouts;
	private String _id;
	private String _title;
	private String _resource;
	private boolean _summary;

	public Article()
	{
		_layouts = new ArrayList<Layout>();
	}

	public String getID()
	{
		return _id;
	}

	public void setId(String id)
	{
		this._id = id;
	}

	public String getTitle()
	{
		return _title;
	}

	public void setTitle(String title)
	{
		this._title = title;
	}

	public boolean isSummary()
	{
		return _summary;
	}

	public void setSummary(boolean summary)
	{
		_summary = summary;
	}

	public List<Layout> getLayouts()
	{
		return _layouts;
	}

	public void setLayouts(List<Layout> layouts)
	{
		this._layouts = layouts;
	}

	/**
	 * When several layouts share the id, the last one wins; with no match the first layout is
	 * returned, and an empty list throws IndexOutOfBoundsException.
	 */
	public Layout getLayout(LayoutDescription layoutDescription)
	{
		Layout currentLayout = null;
		for (final Layout layout : _layouts)
			if (layout.getId().equals(layoutDescription.getId()))
				currentLayout = layout;

		// falls back to the first layout when no id matches
		if (currentLayout == null)
		{
			// The message is built and then thrown away, so nothing is logged.
			new StringBuilder("No layout fouded with id : ").append(layoutDescription.getId());
			currentLayout = _layouts.get(0);
		}

		return currentLayout;
	}

	@Deprecated
	public Layout getLayoutByDescription(LayoutDescription layoutDescription)
	{
		return getLayout(layoutDescription);
	}

	/**
	 * Find the best layout according to the context and layouts orientations
	 * @param context
	 * @return
	 */
	public LayoutDescription getBestLayout(Context context)
	{

		final int deviceOrientation = context.getResources().getConfiguration().orientation;
		int desired = LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL;

		if (deviceOrientation == Configuration.ORIENTATION_PORTRAIT)
			desired = LayoutDescription.LAYOUT_ORIENTATION_VERTICAL;

		// TODO We should find the best displayed fit layout instead
		// TODO check if possible to scroll other direction
		LayoutDescription layoutDescription = findLayoutByOrientation(desired);
		if (layoutDescription == null)
			layoutDescription = findLayoutByOrientation(LayoutDescription.LAYOUT_ORIENTATION_UNDEFINED);
		if (layoutDescription == null)
			layoutDescription = _layouts.get(0).getLayoutDescription();

		return layoutDescription;
	}

	/**
	 * Returns the last layout with the given orientation, or null when none has it.
	 */
	private LayoutDescription findLayoutByOrientation(int desiredOrientation)
	{
		LayoutDescription layoutDescription = null;
		for (Layout layout : _layouts)
		{
			if (layout.getLayoutDescription().getOrientation() == desiredOrientation)
				layoutDescription = layout.getLayoutDescription();
		}
		return layoutDescription;
	}

	/**
	 * Only the first page of the first layout is counted: a spread gives its number of subpages,
	 * or 1 if it has none, and any other page gives 1. For example, a spread of 3 pages returns 3.
	 */
	public int getNbrTotalPages()
	{
		int articleTotalPage = 0;

		// TODO remove the naive workaround (maybe done in json generator)
		// For now considere each article having an unique page format with all
		// layouts have same number of pages

		Page firstPage = _layouts.get(0).getPages().get(0);
		if (firstPage instanceof Spread)
		{
			final int subpages = ((Spread) firstPage).getPages().size();
			if (subpages == 0)
				articleTotalPage += 1;
			else
				articleTotalPage += subpages;
		}
		else
			articleTotalPage += 1;
		return articleTotalPage;
	}

	/**
	 * Like getNbrTotalPages, this reads only the first page of the first layout, so every other
	 * screen is ignored.
	 */
	public List<String> getPagesNames()
	{
		// TODO remove the naive workaround (maybe done in json generator)
		// For now considere each article having an unique page format with all
		// layouts have same number of pages

		final List<String> pagesNames = new ArrayList<String>();
		final Page firstPage = _layouts.get(0).getPages().get(0);
		if (firstPage instanceof Spread)
			for (final Page currentPage : ((Spread) firstPage).getPages())
				pagesNames.add(currentPage.getName());
		else
			pagesNames.add(firstPage.getName());
		return pagesNames;
	}

	/**
	 * Counts the screens (top-level pages, each spread counted once) of the first layout only.
	 */
	public int getNbrTotalScreen()
	{
		int articleTotalPage = 0;

		// TODO remove the naive workaround (maybe done in json generator)
		// For now considere each article having an unique page format with all
		// layouts have same number of pages

		for (@SuppressWarnings("unused")
		final Page currentLayoutPages : _layouts.get(0).getPages())
			articleTotalPage += 1;
		return articleTotalPage;
	}

	@Override
	public String toString()
	{
		return "\nArticle [id=" + _id + ", title=" + _title + ", summary=" + _summary + ", layouts=" + _layouts + "]\n";
	}

	public Page getLastPage(Context context)
	{
		final LayoutDescription layoutDescriptionConsidered = getBestLayout(context);

		if (layoutDescriptionConsidered != null)
			return getPage(layoutDescriptionConsidered, getLayout(layoutDescriptionConsidered).getPages().size() - 1);
		return null;
	}

	public Page getFirstPage(Context context)
	{
		return getPage(getBestLayout(context), 0);
	}

	/**
	 * 
	 * @param layoutDescriptionConsidered
	 * @param pageIndex page index
	 * @return Page
	 */
	private Page getPage(final LayoutDescription layoutDescriptionConsidered, final int pageIndex)
	{
		Page page = null;
		// An index that is negative or past the end gives null instead of throwing.
		if (pageIndex >= 0 && layoutDescriptionConsidered != null)
		{
			final Layout currentLayout = getLayout(layoutDescriptionConsidered);
			if (currentLayout != null && pageIndex < currentLayout.getPages().size())
				page = currentLayout.getPages().get(pageIndex);
		}
		return page;
	}

	public Page getPage(Context context, int pageIndex)
	{
		return getPage(getBestLayout(context), pageIndex);
	}

	public Page getPage(Context context, String pageId)
	{
		return getPage(getBestLayout(context), pageId);
	}

	/**
	 * get the page of the id
	 * 
	 * @param layoutDescriptionConsidered
	 * @param pageId the id of the page to get
	 * @return the page if the id have been found, else null
	 */
	private Page getPage(final LayoutDescription layoutDescriptionConsidered, final String pageId)
	{
		Page page = null;
		if (!TextUtils.isEmpty(pageId) && layoutDescriptionConsidered != null)
		{
			final Layout currentLayout = getLayout(layoutDescriptionConsidered);
			if (currentLayout != null)
			{
				// TODO test page with pageId being the nma of the page : check the json value
				page = CollectionsUtils.find(currentLayout.getPages(), new CollectionsUtils.Predicate<Page>()
				{
					@Override
					public boolean apply(Page type)
					{
						boolean find = false;
						if (type instanceof Spread)
						{
							for (Page currentPage : ((Spread) type).getPages())
							{
								if (!TextUtils.isEmpty(currentPage.getId()) && !TextUtils.isEmpty(pageId))
									find = currentPage.getId().equals(pageId);

								if (find)
									break;
							}
						}
						else if (!TextUtils.isEmpty(type.getId()) && !TextUtils.isEmpty(pageId))
							find = type.getId().equals(pageId);

						return find;
					}
				});
			}
		}

		return page;
	}

	/**
	 * The current page is kept per layout, so after a rotation chooses another layout,
	 * getCurrentPage may return a different page.
	 */
	public void setCurrentPage(Context context, Page page)
	{
		final LayoutDescription layoutDescriptionForSetCurrentPage = getBestLayout(context);
		if (layoutDescriptionForSetCurrentPage != null)
		{
			final Layout currentLayout = getLayout(layoutDescriptionForSetCurrentPage);
			if (currentLayout != null)
				currentLayout.setCurrentPage(page);
		}
	}

	public Page getCurrentPage(Context context)
	{
		Page currentPage = null;
		final LayoutDescription layoutDescriptionForSetCurrentPage = getBestLayout(context);
		if (layoutDescriptionForSetCurrentPage != null)
		{
			final Layout currentLayout = getLayout(layoutDescriptionForSetCurrentPage);
			if (currentLayout != null)
				currentPage = currentLayout.getCurrentPage();
		}
		return currentPage;
	}

	public void setResource(String resource)
	{
		this._resource = resource;
	}

	public String getResource()
	{
		return _resource;
	}

	//
	// ----- Parcelable interfaces-----
	//
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(_id);
		out.writeString(_title);
		out.writeString(_resource);
		out.writeList(_layouts);
		out.writeInt(_summary ? 1 : 0);
	}

	public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>()
	{
		@Override
		public Article createFromParcel(Parcel in)
		{
			return new Article(in);
		}

		@Override
		public Article[] newArray(int numElements)
		{
			return new Article[numElements];
		}
	};

	private Article(Parcel in)
	{
		_id = in.readString();
		_title = in.readString();
		_resource = in.readString();

		_layouts = new ArrayList<Layout>();
		in.readList(_layouts, Layout.class.getClassLoader());
		_summary = in.readInt() != 0;
	}
	//
	// ---- End of - Parcelable interfaces-----
	//

}
