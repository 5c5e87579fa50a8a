/*
 * Provides a full-screen search overlay for documents that have a search index. A SearchBarImpl
 * opens the index, runs each query as a background task and shows the results in the SearchView
 * list. When a result is picked, the impl finds the text rectangles, navigates to the result's
 * page and highlights the query in that page's PDF background elements. The highlight applies at
 * once when that page is current, and otherwise through a one-shot page-load listener. Fading out
 * collapses the view and drops the results adapter.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;

import com.ralvavan.dp.reader.engine.ReaderExecutors;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.search.SearchItemView;
import com.ralvavan.dp.reader.engine.search.SearchManager;
import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.pdf.LEBackgroundPDF;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.BitmapDecoder;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.utils.os.Task;

import java.util.List;

public class SearchBar extends Glasspane.GlasspaneBar {

	private SearchView _searchView;


	public SearchBar(Glasspane glasspane) {
		super(glasspane, 4, 0);
	}

	private SearchBarImplementation buildImpl(final Context ctx, final String articleId,
			final AVEDocument doc, final ReaderView readerView) {
		// The anonymous subclass supplies navigation and highlighting, using the readerView
		// captured from initView.
		return new SearchBarImpl(this._searchView, doc) {
			public void processSearch(SearchResult result) {
				// super.processSearch only schedules the lookup task, so the glasspane toggles
				// before the navigation runs.
				super.processSearch(result);

				// Hide the glasspane once a result is chosen.
				SearchBar.this._associatedGlasspane.toggleVisibility();
			}

			public void onGoToLocation(ReaderLocation location) {
				// Go to location.
				readerView.restoreLocation(location, true);
			}

			public void onHighlight(final SearchResult result) {
				// When the result is on the page already on screen, the query is applied to that
				// page's PDF backgrounds straight away.
				if(readerView.getCurrentArticleIndex() == result.articleId &&
						readerView.getCurrentPageIndex() == result.pageId)
				{
					for(LayoutElement existing : readerView.getCurrentLayoutContainer().getLayoutElements()) {
						if(existing instanceof LEBackgroundPDF) {
							((LEBackgroundPDF) existing).setPath(result.query);
						}
					}
				}
				else {
					// Otherwise the listener waits for a page load and removes itself first, so it
					// fires once, for the first page that loads after it was registered.
					readerView.addGlobalPageLoadListener(new ReaderView.PageLoadListener() {
						@Override
						public void currentPageLoaded(
								LayoutContainer container, int index) {
							readerView.removeGlobalPageLoadListener(this);

							for(LayoutElement existing : container.getLayoutElements()) {
								if(existing instanceof LEBackgroundPDF) {
									((LEBackgroundPDF) existing).setPath(result.query);
								}
							}
						}
					});
				}
			}
		};
	}


	public View initView(final Context ctx, final String articleId,
			final AVEDocument doc, final ReaderView readerView) {
		// The view is built only once, and only when the document has a search index; otherwise
		// initView and getView return null.
		if(this._searchView == null && doc.hasSearchIndexDB()) {
			this._searchView = new SearchView(ctx);
			// buildImpl always returns a SearchBarImpl subclass, so this cast holds.
			this._searchView.setSearchImpl((SearchBarImpl) this.buildImpl(ctx, articleId, doc, readerView));
			this._searchView.setLayoutParams(new GlasspaneLayout.LayoutParams(GlasspaneLayout.LayoutParams.MATCH_PARENT, GlasspaneLayout.LayoutParams.MATCH_PARENT,
					GlasspaneLayout.LayoutParams.Position.CONTENT));
		}
		return this._searchView;
	}

	public View getView() {
		return this._searchView;
	}

	/**
	 * Closing the view and detaching the adapter empties the list; since onFadeIn does nothing, it
	 * stays empty until the next search sets a new adapter.
	 */
	public void onFadeOut(boolean fadingOut) {
		if(this._searchView != null) {
			this._searchView.setState(false);
			this._searchView._listView.setAdapter(null);
		}
	}

	public void onFadeIn(boolean fadingIn) {}

	@Override
	public void setFeatureState(boolean isOn, boolean animated, Object extra) {
		super.setFeatureState(isOn, animated, extra);

		// This needs the view built by initView, that is, a document with a search index.
		_searchView.setState(isOn, animated);
	}

	@Override
	public boolean getBarState() {
		return this._searchView.isShown();
	}

	/**
	 * Holds the current search task and results adapter for one SearchView; each new query
	 * replaces both.
	 */
	public static abstract class SearchBarImpl implements SearchBarImplementation {
		protected SearchView _searchView;
		protected SearchManager _db;
		protected Task<String, List<SearchResult>> _task;
		protected AFGenAdapter<SearchResult> _adapter;
		protected AVEDocument _doc;

		public SearchBarImpl(SearchView view, AVEDocument doc) {
			// Setter and initiator.
			this._searchView = view;
			this._doc = doc;

			// Open database.
			if(doc.hasSearchIndexDB()) {
				this._db = new SearchManager(this._searchView.getContext(), doc);
				this._db.open();
			}
		}

		public void search(final String query) {
			// Cancel any pending search.
			if(this._task != null) {
				this._task.cancel();
			}

			// Search new task.
			this._task = new Task<String, List<SearchResult>>(query) {
				public List<SearchResult> doInBackground() {
					// _data is the query handed to the Task constructor.
					return _db.search(_searchView.getContext(), _doc, this._data);
				}
				public void postExecute(List<SearchResult> result) {
					// A null result keeps the previous adapter on screen; otherwise a new adapter
					// wraps the returned list.
					if(result != null) {
						_adapter = new AFGenAdapter<SearchResult>(_searchView.getContext(), 
								result, SearchItemView.class);
						_searchView._listView.setAdapter(_adapter);
					}
				}
			};
			// Ensure the highlight is null on empty searchs.
			if(TextUtils.isEmpty(query)) {
				// The blank highlight is sent before the task starts, and the empty query is still
				// searched.
				onHighlight(new SearchResult());
			}
			this._task.executeOnExecutor(ReaderExecutors.getMultiExecutor());
		}

		public void processSearch(final SearchResult result) {
			if(result != null) {
				// Go to page.
				new Task<Object, List<RectF>>(null) {
					public List<RectF> doInBackground() {
						BitmapDecoder.getInstance().setDocument(result.pdfPath);
						// Runs on BitmapDecoder's executor, setting the singleton decoder's
						// document before finding the query's rectangles on page indexInPdf.
						return BitmapDecoder.getInstance().findTextRects(result.indexInPdf, result.query);
					}
					public void postExecute(List<RectF> rects) {
						// Retrieve and set position.
						rects.toString();
						// A missing location is built from article, spread and page; an existing
						// one is rewritten as "article/spread/page", for example article 3, spread
						// 1, page 2 gives "3/1/2".
						if(result.location == null) {
							result.location = new PagePositionLocation(result.articleId, result.spreadId, result.pageId);
						}
						else {
							result.location.setLocation(String.format("%d/%d/%d", 
									result.articleId, 
									result.spreadId, 
									result.pageId));
						}

						// Navigation starts here, and the highlight is posted on the view 500 ms
						// later.
						onGoToLocation(result.location);
						// Post highlight.
						_searchView.postDelayed(new Runnable() {
							public void run() {
								onHighlight(result);
							}
						}, 500);
					}
				}.executeOnExecutor(BitmapDecoder.getExecutor());
			}
		}

		public abstract void onGoToLocation(ReaderLocation location);
		public abstract void onHighlight(SearchResult result);
	}

	/**
	 * The calls SearchView makes: search on every text change or editor action, and processSearch
	 * when a result is tapped.
	 */
	public static interface SearchBarImplementation {
		public void search(String query);
		public void processSearch(SearchResult result);
	}
}
