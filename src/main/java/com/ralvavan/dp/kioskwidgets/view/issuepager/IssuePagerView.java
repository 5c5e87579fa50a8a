package com.ralvavan.dp.kioskwidgets.view.issuepager;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.widgets.pagedview.PageIndicator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p>
 * The IssuePager View can be customized thanks to xml attributes.
 * </p>
 * <p>
 * xmlns:insert_package="http://schemas.android.com/apk/res/com.ralvavan.dp.kioskwidgets"
 * <table>
 * <tr>
 * <th>Attribute</th>
 * <th>Type</th>
 * <th>Usage</th>
 * </tr>
 * <tr>
 * <td>issue_name_color</td>
 * <td>color</td>
 * <td>The color of the issue name texts.</td>
 * </tr>
 * <tr>
 * <td>issue_date_color</td>
 * <td>color</td>
 * <td>The color of the issue dates texts.</td>
 * </tr>
 * <tr>
 * <td>issue_title_color</td>
 * <td>color</td>
 * <td>The color of the issue title texts.</td>
 * </tr>
 * <tr>
 * <td>display_issue_name</td>
 * <td>Boolean</td>
 * <td>To display or not issue name.</td>
 * </tr>
 * <tr>
 * <td>display_issue_title</td>
 * <td>Boolean</td>
 * <td>To display or not issue title.</td>
 * </tr>
 * <tr>
 * <td>display_issue_date</td>
 * <td>Boolean</td>
 * <td>To display or not issue dates.</td>
 * </tr>
 * <tr>
 * <td>pager_indicator_resource</td>
 * <td>Drawable</td>
 * <td>Drawable to indicate the current page in the pager.</td>
 * </tr>
 * <tr>
 * <td>default_image_resource</td>
 * <td>Drawable</td>
 * <td>Drawable used while download the issue cover.</td>
 * </tr>
 * </table>
 */
public class IssuePagerView extends LinearLayout implements ViewPager.OnPageChangeListener {

	protected IssuePagerViewAttributesSet _attributes;

	private CopyOnWriteArrayList<IssuePagerListener> rootActionListeners;
	protected List<FourIssuesItem> _issues;
	private ViewPager viewPager;
	private IssuePagerAdapter adapter;
	private PageIndicator pageIndicator;

	/**
	 * Constructor
	 *
	 * @param context
	 *            the context of the application.
	 */
	public IssuePagerView(Context context) {
		this(context, null, 0);
	}

	/**
	 * Constructor
	 *
	 * @param context
	 *            the context of the application.
	 * @param attrs
	 *            the attributes set from xml (see {@link IssuePagerView}
	 *            documentation for tags details)
	 */
	public IssuePagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	/**
	 * Constructor
	 *
	 * @param context
	 *            the context of the application.
	 * @param attrs
	 *            the attributes set from xml (see {@link IssuePagerView}
	 *            documentation for tags details)
	 * @param defStyle
	 *            a style to apply to this widget.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public IssuePagerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	/**
	 * Reads attributes that may be defined in xml and builds the UI.
	 */
	private void init(Context context, AttributeSet attrs, int defStyle) {
		_attributes = new IssuePagerViewAttributesSet(context);

		// Read only when attrs is non-null; with no attrs the defaults from
		// IssuePagerViewAttributesSet stay in place.
		TypedArray a = context.getTheme()
		                      .obtainStyledAttributes(attrs, R.styleable.issue_pager, defStyle, 0);
		if (attrs != null)
			try {
				_attributes.setNameColor(a.getColor(R.styleable.issue_pager_issue_name_color, Color.BLACK));
				_attributes.setTitleColor(a.getColor(R.styleable.issue_pager_issue_title_color, Color.BLACK));
				_attributes.setDateColor(a.getColor(R.styleable.issue_pager_issue_date_color, Color.BLACK));
				_attributes.setIsDateVisible(a.getBoolean(R.styleable.issue_pager_display_issue_date, false));
				_attributes.setIsNameVisible(a.getBoolean(R.styleable.issue_pager_display_issue_name, false));
				_attributes.setIsTitleVisible(a.getBoolean(R.styleable.issue_pager_display_issue_title, false));
				_attributes.setDefaultCoverDrawable(a.getDrawable(R.styleable.issue_pager_default_image_resource));
				_attributes.setPagerIndicatorDrawable(a.getDrawable(R.styleable.issue_pager_pager_indicator_resource));
			} finally {
				a.recycle();
			}

		rootActionListeners = new CopyOnWriteArrayList<IssuePagerListener>();
		_issues = new ArrayList<FourIssuesItem>();

		// Built before inflation so the adapter shares the _issues list; applyIssues changes that
		// list in place, so it must never be reassigned.
		adapter = instantiateIssuesAdapter();

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.issue_pager, this);

		viewPager = (ViewPager) findViewById(R.id.issue_pager_viewpager);
		pageIndicator = (PageIndicator) findViewById(R.id.issue_pager_pageindicator);
		// setCurrentItem comes before setAdapter, so page 0 is the start page.
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(0);
		viewPager.setAdapter(adapter);
        viewPager.setPageMargin(Pixels.convertDipsToPixels(getContext(), IssuePagerCellView.MARGIN_BETWEEN_CELLS_IN_DP));

		pageIndicator.setDotDrawable(_attributes.getPagerIndicatorDrawable());
		pageIndicator.setVisibility(View.INVISIBLE);
		// Starts with one empty page so the pager shows four placeholder cells before any data
		// arrives.
		applyIssues(defaultIssueItems());
	}

	/**
	 * Add a {@link IssuePagerListener} to notify when a issue(s) cell is
	 * selected.
	 */
	public void addRootActionListener(IssuePagerListener rootActionListener) {
		// Duplicates are ignored; each change pushes the full list to the adapter, which rebuilds
		// the pages.
		if (!rootActionListeners.contains(rootActionListener)) {
			rootActionListeners.add(rootActionListener);
			adapter.addRootActionListeners(rootActionListeners);
		}
	}

	/**
	 * Remove a {@link IssuePagerListener}.
	 */
	public void removeRootActionListener(IssuePagerListener rootActionListener) {
		if (rootActionListeners.contains(rootActionListener)) {
			rootActionListeners.remove(rootActionListener);
			adapter.addRootActionListeners(rootActionListeners);
		}
	}

	/**
	 * Create (or override if you want custom) the {@link IssuePagerAdapter}
	 * that is used by the {@link IssuePagerView}.
	 *
	 * @return a {@link IssuePagerAdapter}
	 */
	protected IssuePagerAdapter instantiateIssuesAdapter() {
		return new IssuePagerAdapter(getContext(), _issues, _attributes);
	}

	/**
	 * Equivalent to adapter.notifyDataSetChanged
	 */
	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Method to call to set your data to display in the ViewPager.
	 *
	 * @param issues
	 *            the contents to display in the viewPager.
	 */
	public void updateModel(List<IssueKiosk> issues) {
		// Null or empty input shows one empty placeholder page rather than no page.
		if (issues == null || issues.isEmpty()) {
			applyIssues(defaultIssueItems());
		} else {
			List<FourIssuesItem> issueItems = new ArrayList<FourIssuesItem>();
			Iterator<IssueKiosk> iterator = issues.iterator();
			// Splits issues into pages of four in order, e.g. 10 issues give pages of 4, 4 and 2;
			// only the last page can be short.
			while (iterator.hasNext()) {
				List<IssueKiosk> issueWeek = new ArrayList<IssueKiosk>();
				// For each cellView, add present IssueKiosk in the correct
				// FourIssuesItem.
				for (int index = 0; index < 4; index++)
					if (iterator.hasNext())
						issueWeek.add(iterator.next());

				issueItems.add(new FourIssuesItem(issueWeek));
			}
			applyIssues(issueItems);
		}
	}

	private void applyIssues(List<FourIssuesItem> issueItems) {
		this._issues.clear();
		this._issues.addAll(issueItems);

		// The indicator shows only with two or more pages.
		if (this._issues.size() > 1) {
			pageIndicator.setVisibility(View.VISIBLE);
			pageIndicator.setDotCount(_issues.size());
			pageIndicator.setActiveDot(viewPager.getCurrentItem());
		} else {
			pageIndicator.setVisibility(View.INVISIBLE);
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * A new list on each call, since applyIssues copies its contents into _issues.
	 */
	private static List<FourIssuesItem> defaultIssueItems() {
		List<FourIssuesItem> issueItems = new ArrayList<FourIssuesItem>();
		List<IssueKiosk> emptyList = new ArrayList<IssueKiosk>();
		issueItems.add(new FourIssuesItem(emptyList));
		return issueItems;
	}

	// region OnPageChangeListener implementation
	@Override
	public void onPageSelected(int position) {
		pageIndicator.setActiveDot(position);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
	// endregion
}
