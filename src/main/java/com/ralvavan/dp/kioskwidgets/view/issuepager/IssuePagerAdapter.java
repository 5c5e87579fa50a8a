/*
 * Supplies ViewPager pages, one IssuePagerCellView per FourIssuesItem in the list it shares with
 * its caller. instantiateItem takes a view from the recycle stack or builds one, adds it to the
 * pager, fills it from the item and hands it the current listeners; destroyItem pushes the removed
 * view back on the stack. Because getItemPosition returns POSITION_NONE, every
 * notifyDataSetChanged makes the pager destroy and re-create its pages, which is how new data and
 * listeners reach pages already on screen.
 */
package com.ralvavan.dp.kioskwidgets.view.issuepager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Custom {@link PagerAdapter} used by the {@link IssuePagerView}. This
 * adapter uses View recycling with a dedicated {@link Stack}
 */
public class IssuePagerAdapter extends PagerAdapter {

	protected Context _context;
	/**
	 * Kept by reference, so it must not be null, and the pager sees the caller's later changes to
	 * it only after notifyDataSetChanged.
	 */
	protected List<FourIssuesItem> _dataItems;
	protected IssuePagerViewAttributesSet _attributes;
	/**
	 * Views released by destroyItem, reused last-in first-out by inflateOrRecycleView.
	 */
	protected Stack<IssuePagerCellView> mRecycledViewList;
	protected CopyOnWriteArrayList<IssuePagerListener> _rootActionListeners;

	/**
	 * Constructor
	 *
	 * @param context
	 *            the context of the application.
	 * @param dataItems
	 *            the model of the {@link FourIssuesItem} to display. Must not
	 *            be null !
	 * @param attributes
	 *            the attribute set from the {@link IssuePagerView} that is
	 *            using this adapter.
	 */
	public IssuePagerAdapter(Context context, List<FourIssuesItem> dataItems, IssuePagerViewAttributesSet attributes) {
		_context = context;
		_dataItems = dataItems;
		_attributes = attributes;
		mRecycledViewList = new Stack<IssuePagerCellView>();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		FourIssuesItem issuesForView = _dataItems.get(position);

		IssuePagerCellView issuePagerCellView = inflateOrRecycleView(_context);
		issuePagerCellView.setTag(Integer.valueOf(position));
		((ViewPager) container).addView(issuePagerCellView);
		issuePagerCellView.updateModel(issuesForView);

		// Stays null until addRootActionListeners is first called, so pages built before then get
		// no listeners.
		if (_rootActionListeners != null)
			issuePagerCellView.addRootActionListener(_rootActionListeners);

		return issuePagerCellView;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		ViewPager pager = (ViewPager) container;
		IssuePagerCellView view = (IssuePagerCellView) object;
		// A reused view keeps its old content until instantiateItem calls updateModel on it again.
		mRecycledViewList.push(view);
		pager.removeView(view);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public int getCount() {
		return _dataItems.size();
	}

	public void addRootActionListeners(List<IssuePagerListener> rootActionListeners) {
		if (_rootActionListeners == null)
			_rootActionListeners = new CopyOnWriteArrayList<IssuePagerListener>();

		_rootActionListeners.clear();
		_rootActionListeners.addAll(rootActionListeners);
		// Re-creates every page, so pages already shown receive the new listener list.
		notifyDataSetChanged();
	}

	protected IssuePagerCellView inflateOrRecycleView(Context context) {
		IssuePagerCellView issuePagerCellView;
		if (mRecycledViewList.isEmpty()) {
			issuePagerCellView = new IssuePagerCellView(_context, _attributes);
		} else {
			issuePagerCellView = mRecycledViewList.pop();
		}
		return issuePagerCellView;
	}
}
