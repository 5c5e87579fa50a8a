/*
 * A FrameLayout that stacks three layers: a horizontal paged view of article groups, an event well
 * covering it with the paged view registered as its receiver, and a title indicator along the
 * bottom. setStackBarDescription turns articles into ArticleGroup and PageItem models and refills
 * the adapter's list. expand, hide and collapse animate this view's layout height between three
 * states; onAnimationMultipleEnded records which one was reached and refreshes the indicator.
 * Clicks on indicator titles scroll to that article, and the indicator's full-screen button
 * toggles between expanded and hidden at the bottom.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.gui.browsebar.stackbar.indicator.IndicatorItem;
import com.ralvavan.dp.reader.gui.browsebar.stackbar.indicator.PagedArticleIndicator;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;
import com.ralvavan.utils.AnimationMultiple;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal ListView that contains the articles/pages
 * 
 * 上面显示的列表
 */
public class StackBar extends FrameLayout implements View.OnClickListener, PagedView.PageChangeListener, PagedView.PagedItemClickListener, AnimationMultiple.AnimationMultipleListener {

	/**
	 * Each animation drives the layout height through onAnimationMultipleChanged;
	 * onAnimationMultipleEnded tells them apart by identity to set the matching state flag.
	 */
	private AnimationMultiple expandAnimation = new AnimationMultiple();
	private AnimationMultiple shrinkAnimation;
	private AnimationMultiple slideOutAnimation;

	/**
	 * Within this class at most one of expanded, fullyVisible and hiddenAtBottom is true, and all
	 * three are false while an animation runs, so expand, hide and collapse refuse to start until
	 * it ends; pendingExpand marks a collapse that started from hiddenAtBottom.
	 */
	private boolean expanded, pendingExpand;
	public boolean hiddenAtBottom, fullyVisible;
	
	/** Layout options of the stack bar */
	private StackBarDescription description;

	/** List that contains groups of pages for each articles */
	private List<ArticleGroup> articles;

	private StackBarAdapter<ArticleGroup> adapter;

	private PagedArticleIndicator indicator;
	private PagedViewEventWell pagedView;
	public EventWellLayout eventWell;
	OnClickStackBarListener clickListener;

	public StackBar(Context context) {
		super(context);
		expandAnimation.addAnimationMultipleListener(this);
		this.shrinkAnimation = new AnimationMultiple();
		shrinkAnimation.addAnimationMultipleListener(this);
		this.slideOutAnimation = new AnimationMultiple();
		slideOutAnimation.addAnimationMultipleListener(this);
		expanded = false;
		hiddenAtBottom = false;
		pendingExpand = false;
		fullyVisible = true;
		
		setBackgroundColor(Color.BLACK);
		articles = new ArrayList<>();
		// The adapter keeps this same articles list, which setData refills in place rather than
		// replacing.
		adapter = new StackBarAdapter<ArticleGroup>(getContext(), articles, PagedArticleItem.class, this);
		indicator = new PagedArticleIndicator(getContext(), this);
		indicator.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM));
		pagedView = new PagedViewEventWell(getContext());
		pagedView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		pagedView.setOnPageChangeListener(this);
		pagedView.setAdapter(adapter);
		pagedView.setGravity(Gravity.CENTER);
		pagedView.setOrientation(LinearLayout.HORIZONTAL);

		eventWell = new EventWellLayout(getContext());
		eventWell.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		eventWell.addReceiver(pagedView);

		// Add order sets drawing order: the event well lies over the paged view, and the
		// indicator, added last, is drawn on top of both.
		addView(pagedView);
		addView(eventWell);
		addView(indicator);
	}


	/**
	 * Parse the information to display the pages
	 * @param layoutDescription
	 * @param articles 上面显示要用到的文章
	 * @param onlyFirstPage
	 */
	public void setStackBarDescription(final LayoutDescription layoutDescription, final List<Article> articles, boolean onlyFirstPage) {
		// The layout's browse bar must be a StackBarDescription, or the cast throws.
		final StackBarDescription stackBarDescription = (StackBarDescription) layoutDescription.getBrowseBar();

		// Models are rebuilt only when a different description instance arrives; a repeat call
		// with the same instance changes nothing, even if the articles differ.
		if (this.description == null || (this.description != stackBarDescription)) {
			this.description = stackBarDescription;

			// Each item is the article width plus the article gap plus 40, e.g. width 300 and gap
			// 20 give 360.
			pagedView.setItemWidth(stackBarDescription.getArticleWidth() + stackBarDescription.getArticleGap() + 40);

			List<ArticleGroup> models = new ArrayList<>();

			for (Article article : articles) {
				ArticleGroup group = new ArticleGroup();
				List<PageItem> pages = new ArrayList<>();

				for (Page page : article.getLayout(layoutDescription).getPages()) {
					// With onlyFirstPage set, only pages whose index in the article is 0 are kept,
					// so each group has at most one page.
					if (!onlyFirstPage || page.getIndexInArticle() == 0) {
						PageItem pageItem = new PageItem(page);

						pageItem.previewFilePath = page.getPreviewFilePath();
						pageItem.articleIndex = page.getArticleIndex();
						pageItem.indexInArticle = page.getIndexInArticle();

						pageItem.pageGap = this.description.getPageGap();

						pages.add(pageItem);
					}
				}

				group.pages.clear();
				group.pages.addAll(pages);
				group.title = article.getTitle();
				group.articleGap = this.description.getArticleGap();

				models.add(group);
			}

			setData(models);
		}
	}

    public StackBarDescription getStackBarDescription() {
        return description;
    }

	private void setData(List<ArticleGroup> pages) {
		// The event well is reset to a single receiver, the paged view, before the models change.
		eventWell.receivers.clear();
		eventWell.addReceiver(pagedView);
		// The list is changed in place because the adapter holds this exact list;
		// notifyDataSetChanged then rebuilds the item views.
		articles.clear();
		articles.addAll(pages);
		adapter.notifyDataSetChanged();
	}

	public void setTopMargin(int px) {
		setPadding(getPaddingLeft(), px, getPaddingRight(), getPaddingBottom());
	}

	/**
	 * Indicates that a particular item is selected or not
	 */
	public void setPosition(int article, int page) {
		pagedView.setCurrentItem(article);

		// The page is set only when the selected article's view exists and is a PagedArticleItem.
		View activeView = pagedView.getItemView(article);
		if (activeView != null && activeView instanceof PagedArticleItem) {
			((PagedArticleItem) activeView).setPosition(page);
		}
	}

	public final void expand() {
		// After a collapse from the bottom-hidden state, the next expand slides the bar out to the
		// bottom again instead of expanding.
		if (this.pendingExpand) {
			this.pendingExpand = false;
			hide();
		} else {
			if (getLayoutParams() != null && (fullyVisible || hiddenAtBottom) && (expandAnimation == null || !expandAnimation.isAnimationRunning())) {

				fullyVisible = false;
				hiddenAtBottom = false;

				indicator.setFullScreen(true);
				// Target height covers padding, one article, the indicator and a page gap, e.g. 20
				// + 300 + 107 + 10 = 437.
				int toValue = getPaddingTop() + description.getArticleHeight() + indicator.getHeightFixed() + description.getPageGap();

				if (expandAnimation.isAnimationRunning()) {
					expandAnimation.stopAnimation();
				}
				expandAnimation.startAnimation(getHeight(), toValue, getHeight(), toValue, 350);
			}
		}
	}

	private void hide() {
		if (getLayoutParams() != null && (fullyVisible || expanded)
				&& (slideOutAnimation == null || !slideOutAnimation.isAnimationRunning())) {
			expanded = false;
			fullyVisible = false;

			indicator.setFullScreen(false);

			Rect rectgle = new Rect();
			// The context must be an Activity, because the window's visible frame sets the
			// slide-out target.
			Window window = ((Activity) getContext()).getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rectgle);

			// Height goes one pixel past the bottom of the visible display frame.
			int toValue = rectgle.bottom + 1;

			if (slideOutAnimation.isAnimationRunning()) {
				slideOutAnimation.stopAnimation();
			}
			slideOutAnimation.startAnimation(getHeight(), toValue, getHeight(), toValue, 350);
		}
	}

	public final void collapse() {
		if (getLayoutParams() != null && (expanded || hiddenAtBottom) && (shrinkAnimation == null || !shrinkAnimation.isAnimationRunning())) {

			// Remember that the collapse began from hidden so that expand redirects to hide.
			if (hiddenAtBottom) {
				pendingExpand = true;
			}

			expanded = false;
			hiddenAtBottom = false;

			// The shrink starts from the layout-params height, not the measured height, and ends
			// at 0; onAnimationMultipleEnded then sets fullyVisible.
			int height = getLayoutParams().height;

			if (shrinkAnimation.isAnimationRunning()) {
				shrinkAnimation.stopAnimation();
			}
			shrinkAnimation.startAnimation(height, 0.0F, height, 0.0F, 350);
		}
	}

	/**
	 * Refresh title bar, left arrow container and item container
	 */
	private void refreshIndicator() {
		List<IndicatorItem> items = new ArrayList<>();

		// Every child of the paged view is cast to PagedArticleItem, so the adapter must supply
		// only that view type.
		for (int i = 0; i < pagedView.getChildCount(); i++) {
			PagedArticleItem paI = ((PagedArticleItem) pagedView.getChildAt(i));

			// Left edge in this view's coordinates: item left plus pager offset inside the item
			// plus item padding, e.g. 400 + 10 + 5 = 415.
			int left = paI.getLeft() + paI.getPager().getLeft() + paI.getPaddingLeft();
			int width = paI.getPager().getWidth();

			IndicatorItem item = new IndicatorItem();
			item.text = paI.getModel().title;
			item.left = left;
			item.width = width;
			item.model = paI.getModel();

			items.add(item);
		}

		indicator.setItems(items);
	}

	public void setOnClickStackBarListener(OnClickStackBarListener listener) {
		clickListener = listener;
	}

	public final OnClickStackBarListener getOnClickStackBarListener() {
		return clickListener;
	}

	@Override
	public final void onPageChanged(int index) {
		refreshIndicator();
	}

	@Override
	public final void onPageScrolled(PagedView pagedView) {

	}

	@Override
	public final void onPagedItemClick(View view) {
		onClick(view);
	}

	public static interface OnClickStackBarListener {
		public void onPagedItemClick(View article, int articlePageIndex, int pageIndex);
	}

	@Override
	public void onClick(View view) {
		// Indicator titles carry their ArticleGroup as tag, and the click scrolls to the article
		// index of the group's first page; the full-screen button carries the
		// "ActionFullScreenExpand" tag instead.
		if (view.getTag() instanceof ArticleGroup) {
			// single article
			pagedView.scrollToItem(((ArticleGroup) view.getTag()).pages.get(0).articleIndex);
		} else if (view.getTag().equals("ActionFullScreenExpand")) {
			// The button hides an expanded bar and expands a bar hidden at the bottom; in the
			// fully visible state it does nothing.
			if (expanded) {
				hide();
			} else if (hiddenAtBottom) {
				expand();
			}
		}
	}

	@Override
	public void onAnimationMultipleStarted(Object source) {

	}

	@Override
	public void onAnimationMultipleChanged(Object source, float[] values) {
		// The first animated value becomes the layout height, and requestLayout applies it on each
		// frame.
		getLayoutParams().height = (int) values[0];
		requestLayout();
	}

	@Override
	public void onAnimationMultipleEnded(Object source) {
		// Only a completed animation sets a state flag, and the indicator is refreshed because
		// item positions may have moved.
		if (source == expandAnimation) {
			expanded = true;
		} else if (source == shrinkAnimation) {
			fullyVisible = true;
		} else if (source == slideOutAnimation) {
			hiddenAtBottom = true;
		}

		refreshIndicator();
	}

	@Override
	public void onAnimationMultipleStopped(Object source) {
	}
}
