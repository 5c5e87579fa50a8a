/*
 * Builds the reader's top menu bar as a glasspane bar, with a bookmark button that opens an arrow
 * popup listing the issue's bookmarks. initView creates everything once and stores an anonymous
 * MenuBarImplementation in _implementation; the button, popup and rows call into the bookmark
 * manager, reader view and document only through it. Bookmark add and remove events reach
 * BookmarkAdapter.update, which reloads on a worker thread and then refreshes the list, popup and
 * button on the UI thread. onNewDocumentPosition records the current page, which the popup uses to
 * scroll to its bookmark. Other menu actions and the page label go to the hosting ReaderActivity.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavan.dp.bookmarks.BookmarkManager;
import com.ralvavan.dp.bookmarks.model.Bookmark;
import com.ralvavan.dp.bookmarks.model.BookmarkIssue;
import com.ralvavan.dp.bookmarks.model.BookmarkNote;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ResourceIds;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.clipping.ClippingToolActivity;
import com.ralvavan.dp.reader.engine.ReaderQuitListener;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchEvent2;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.ArrowPopup;
import com.ralvavan.utils.widgets.SwipeDismissListViewTouchListener;
import com.github.garlatro.dwiinaar.bitmapmanager.AsyncImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OldMenuBar extends Glasspane.GlasspaneBar implements MenuBar.CreateMenuItemListener, MenuBar.MenuBarListener {
	/**
	 * Callbacks used by the button, popup and rows; buildImpl supplies the implementation that
	 * initView stores in _implementation.
	 */
	public interface MenuBarImplementation {
		void toggleBookmarkForCurrentPage();
		boolean isCurrentPageBookmarked();

		void quitReader();
		void startClippingTool();

		void showTOC(boolean visible, boolean animated);

		void toggleTOC();

		BookmarkAdapter getDocumentBookmarks();
		void gotoPage(int articleIndex, int pageIndex);
		int getNumPagesInArticle(int articleIndex);
		boolean isSinglePagebyArticle();

	}

	/**
	 * One bookmark row: a square thumbnail beside a position label, with the order swapped in
	 * right-to-left documents so the thumbnail sits on the right.
	 */
	class BookmarkView extends LinearLayout {
		protected AsyncImageView _thumbView;
		protected TextView _positionView;

		public BookmarkView(final Context context) {
			super(context);

			int reqThumbSize = Pixels.convertDipsToPixels(getContext(), 64);
			
			// Each row is exactly reqThumbSize tall, which is what the popup's height math (row
			// size plus divider, times the row count) relies on.
			setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, View.MeasureSpec.makeMeasureSpec(reqThumbSize, View.MeasureSpec.EXACTLY)));
			setGravity(Gravity.CENTER_VERTICAL);
			
			_positionView = new TextView(context);
			_positionView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f));
			_positionView.setPadding(_RTL ? 0 : 8, 0, _RTL ? 8 : 0, 0);
			_positionView.setTextColor(0xFFFFFFFF);
			_positionView.setGravity(_RTL ? Gravity.RIGHT : Gravity.LEFT);
			
			_thumbView = new AsyncImageView(context, ResourceIds.DrawableIds.afdpreader_default_cover);
			_thumbView.setLayoutParams(new LinearLayout.LayoutParams(View.MeasureSpec.makeMeasureSpec(reqThumbSize, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(reqThumbSize, View.MeasureSpec.EXACTLY)));
			_thumbView.setMinimumWidth(reqThumbSize);
			_thumbView.setMinimumHeight(reqThumbSize);
			
			// In RTL the label is added first and the thumbnail second; otherwise the reverse.
			addView(_RTL ? _positionView : _thumbView);
			addView(_RTL ? _thumbView : _positionView);
		}

		/**
		 * BookmarkAdapter.getView calls this for both new and recycled rows, so it resets the
		 * thumbnail and the text every time.
		 */
		public void reuse(String thumbPath, int articleIndex, int pageIndex) {
			_thumbView.setImageFile(new File(thumbPath));
			
			int pagesInArticle = _implementation.getNumPagesInArticle(articleIndex);
			// The quantity picks the plural form, and the 1-based article and page numbers are the
			// format arguments. For example, article index 2 with one screen in a document that is
			// not single-page-per-article gives quantity 2, and the arguments 3 and 1.
			int logicalPages = pagesInArticle + (_implementation.isSinglePagebyArticle() ? 0 : 1);
			_positionView.setText(getContext().getResources().getQuantityString(ResourceIds.PluralIds.afdpreader_article, logicalPages, articleIndex + 1, pageIndex + 1));
		}
	}

	public interface OnThumbnailsBrowserRequest {
		void onSetThumbnailsBrowserStateRequest(boolean visible, boolean animated);
		void onToggleThumbnailsBrowserRequest();
	}
	
	/**
	 * ImageView whose bitmap comes from a BitmapWrapper; a decoded bitmap arrives through
	 * onValidBitmap, and a failed load is ignored, leaving the current image.
	 */
	protected class MenuButton extends ImageView implements BitmapWrapper.BitmapWrapperListener {
		protected BitmapWrapper _bitmapWrapper;

		public MenuButton(Context context, int drawableId) {
			super(context);

			_bitmapWrapper = new BitmapWrapper(context, drawableId, this);
			_bitmapWrapper.load();
			setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					// Darkens the icon while pressed and clears the filter on release; returning
					// super's result keeps normal click handling.
					setColorFilter(0x99999999);
					break;
				case MotionEvent.ACTION_UP:
					setColorFilter(null);
					break;
			}

			return super.onTouchEvent(event);
		}

		@Override
		public void onValidBitmap(BitmapWrapper bitmapWrapper, Bitmap decodedBitmap) {
			setImageBitmap(decodedBitmap);
		}

		@Override
		public void onInvalidBitmap(BitmapWrapper bitmaWrapper, Throwable error) {
		}
	}
	
	/**
	 * Tapping shows the bookmarks popup anchored on this button, or dismisses it if it is already
	 * showing.
	 */
	protected class BookmarkButton extends MenuButton {
		public BookmarkButton(Context context) {
			super(context, ResourceIds.DrawableIds.afdpreader_bookmark);
			setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!_bookmarkPopup.isShowing()) {
						_bookmarkPopup.show(_bookmarkButton);
					}
					else {
						_bookmarkPopup.dismiss();
					}
				}
			});
		}

		/**
		 * Swaps the wrapper to the filled or empty bookmark icon; the new bitmap is applied when
		 * onValidBitmap fires.
		 */
		protected void updateDrawable(boolean isBookmarked) {
			_bitmapWrapper.reuse(isBookmarked ? ResourceIds.DrawableIds.afdpreader_bookmark_on : ResourceIds.DrawableIds.afdpreader_bookmark);
			_bitmapWrapper.load();
		}
		
		public void update() {
			updateDrawable(_implementation.isCurrentPageBookmarked());
		}
	}
	
	/**
	 * Popup with a toggle row for the current page above a swipe-dismissable list of the issue's
	 * bookmarks.
	 */
	protected class BookmarksPopup extends ArrowPopup implements BitmapWrapper.BitmapWrapperListener {
		protected ListView _bookmarks;

		protected TextView _bookmarkText;
		protected ImageView _bookmarkCheck;
		protected BitmapWrapper _wrapper;
		
		public BookmarksPopup(Context context, int backgroundColor) {
			super(context);
			buildUI(context, backgroundColor);
		}
		
		protected void buildUI(Context context, int backgroundColor) {
			int reqThumbSize = Pixels.convertDipsToPixels(getContext(), 64);

			useOpaqueDrawables();
			// A white menu-bar background is replaced by a dark gray tint; the popup's text is
			// drawn white.
			setColorFilter(backgroundColor == Color.WHITE ? 0xFF202020 : backgroundColor, PorterDuff.Mode.SRC_IN);

			LinearLayout container = new LinearLayout(context);
			container.setOrientation(LinearLayout.VERTICAL);
			container.setPadding(1, 1, 1, 1);
			
			LinearLayout buttonContainer = new LinearLayout(context);
			buttonContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			buttonContainer.setGravity(Gravity.CENTER_VERTICAL);

			// The check image and the text share this listener, so tapping either toggles the
			// current page's bookmark.
			View.OnClickListener onToggleBookmark = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_implementation.toggleBookmarkForCurrentPage();
				}
			};

			_bookmarkCheck = new ImageView(context);
			_bookmarkCheck.setOnClickListener(onToggleBookmark);
			_bookmarkCheck.setMinimumWidth(reqThumbSize);
			
			_bookmarkText = new TextView(context);
			_bookmarkText.setLayoutParams(new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(context, 192), ViewGroup.LayoutParams.WRAP_CONTENT));
			_bookmarkText.setText(ResourceIds.StringIds.afdpreader_bookmark_this_page);
			_bookmarkText.setTextColor(0xFFFFFFFF);
			_bookmarkText.setOnClickListener(onToggleBookmark);
			_bookmarkText.setGravity(Gravity.CENTER_VERTICAL | (_RTL ? Gravity.RIGHT : Gravity.LEFT));
			_bookmarkText.setPadding(16, Pixels.convertDipsToPixels(context, 16), 0, Pixels.convertDipsToPixels(context, 16));

			_wrapper = new BitmapWrapper(context, this);
			
			buttonContainer.addView(_RTL ? _bookmarkText : _bookmarkCheck);
			buttonContainer.addView(_RTL ? _bookmarkCheck : _bookmarkText);

			_bookmarks = new ListView(context);

			StateListDrawable stateListDrawable = new StateListDrawable();
			stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(0xFFCB384C));
			stateListDrawable.addState(StateSet.WILD_CARD, new ColorDrawable(0x00000000));
			_bookmarks.setSelector(stateListDrawable);
			_bookmarks.setOverScrollMode(View.OVER_SCROLL_NEVER);
			_bookmarks.setScrollbarFadingEnabled(false);
			_bookmarks.setFadingEdgeLength(Pixels.convertDipsToPixels(context, 16));
			_bookmarks.setVerticalFadingEdgeEnabled(true);
			// This is _bookmarkAdapter, read through the implementation, so initView must create
			// the adapter before this popup.
			_bookmarks.setAdapter(_implementation.getDocumentBookmarks());

			// Initial height fits every row. fixPopup later caps it at three rows.
			_bookmarks.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (reqThumbSize + _bookmarks.getDividerHeight()) * _bookmarks.getAdapter().getCount()));
			
			_bookmarks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Jumps to the bookmarked page (which also fades the glasspane out) and closes
					// the popup.
					Bookmark bookmark = (Bookmark)parent.getAdapter().getItem(position);
					_implementation.gotoPage(bookmark.getArticleId(), bookmark.getPageId());
					dismiss();
				}
			});
			
			// Every row can be swiped away; the dismissed positions, highest first, go to
			// BookmarkAdapter.remove.
			_bookmarks.setOnTouchListener(new SwipeDismissListViewTouchListener(_bookmarks, new SwipeDismissListViewTouchListener.DismissCallbacks() {
                @Override
                public boolean canDismiss(int position) {
                    return true;
                }

                @Override
                public void onDismiss(ListView listView, int[] reverseSortedPositions) {
					_implementation.getDocumentBookmarks().remove(reverseSortedPositions);
                }
            }));

			container.addView(buttonContainer);
			container.addView(_bookmarks);
			
			setContentView(container);
		}

		@Override
		public void update() {
			// Matches the check icon and label to the current page's bookmark state, then resizes
			// and rescrolls. Runs on page changes and after each adapter reload.
			super.update();
			
			boolean isBookmarked = _implementation.isCurrentPageBookmarked();
			_wrapper.reuse(isBookmarked ? ResourceIds.DrawableIds.afdpreader_check_on : ResourceIds.DrawableIds.afdpreader_check_off);
			_wrapper.load();

			_bookmarkText.setText(isBookmarked ? ResourceIds.StringIds.afdpreader_unbookmark_this_page : ResourceIds.StringIds.afdpreader_bookmark_this_page);
			fixPopup();
		}

		@Override
		public void show(View anchor) {
			super.show(anchor);
			fixPopup();
		}
		
		/**
		 * The list shows at most three rows. For example, at 128 px per row and a 2 px divider,
		 * five bookmarks give (128 + 2) * 3 = 390 px, and one bookmark gives 130 px.
		 */
		public void fixPopup() {
			int reqThumbSize = Pixels.convertDipsToPixels(getContext(), 64);
			// Resize the listview
			_bookmarks.getLayoutParams().height = (reqThumbSize + _bookmarks.getDividerHeight()) * Math.min(3, _bookmarks.getAdapter().getCount());
			getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			// Re-lays out the popup at its measured size, anchored on the bookmark button.
			update(_bookmarkButton, getContentView().getMeasuredWidth(), getContentView().getMeasuredHeight());

			// Scrolls to the current page's bookmark when there is one, or back to the top
			// otherwise.
			if (_implementation.isCurrentPageBookmarked()) {
				_bookmarks.smoothScrollToPosition(((BookmarkAdapter)_bookmarks.getAdapter()).getAdapterPositionForDocumentPosition(_currentArticle, _currentPage));
			}
			else {
				_bookmarks.smoothScrollToPosition(0);
			}
		}

		@Override
		public void onValidBitmap(BitmapWrapper bitmapWrapper, Bitmap decodedBitmap) {
			_bookmarkCheck.setImageBitmap(decodedBitmap);
		}

		@Override
		public void onInvalidBitmap(BitmapWrapper bitmaWrapper, Throwable error) {
		}
	}
	
	/**
	 * Builds the implementation over the given reader view, document and bookmark manager; the
	 * context is only used to launch the clipping tool.
	 */
	private MenuBarImplementation buildImpl(final Context context, final String currentIssueID, final AVEDocument doc, final ReaderView readerView, final BookmarkManager bookmarkManager, final boolean singlePagebyArticle ) {
		return new MenuBarImplementation() {
			
			// Computed once in initView, so later document changes don't alter it.
			boolean _cacheSinglePagebyArticle = singlePagebyArticle;

			@Override
			public void toggleBookmarkForCurrentPage() {
				// A null current bookmark means the page has none: one is created with an empty
				// string and the added event fires; otherwise the existing bookmark is removed and
				// the removed event fires.
				Bookmark bookmark = bookmarkManager.getCurrentBookmark();
				if (bookmark == null) {
					bookmarkManager.createOrUpdateBookmark("");
					bookmarkManager.performBookmarkAdded();
				}
				else {
					bookmarkManager.remove(bookmark);
					bookmarkManager.performBookmarRemoved();
				}
			}

			@Override
			public boolean isCurrentPageBookmarked() {
				return (bookmarkManager.getCurrentBookmark() != null);
			}

			@Override
			public void quitReader() {
				DispatchListenersManager.getInstance().perform(new DispatchEvent<ReaderQuitListener>(ReaderQuitListener.class) {
					@Override
					public void dispatch(ReaderQuitListener listener) {
						listener.onQuitCurrentReaderRequest();
					}
				});
			}

			@Override
			public void startClippingTool() {
				// Fades the glasspane out before launching the clipping tool on the reader view.
				getGlasspane().startFadeAnimation(false);
				ClippingToolActivity.start(context, readerView, null);
			}
			
			@Override
			public BookmarkAdapter getDocumentBookmarks() {
				// Reads the outer field at call time, not when buildImpl runs.
				return _bookmarkAdapter;
			}

			@Override
			public void gotoPage(int articleIndex, int pageIndex) {
				// Navigates first, then fades the bars out.
				readerView.goToPage(articleIndex, pageIndex);
				getGlasspane().startFadeAnimation(false);
			}

			@Override
			public int getNumPagesInArticle(int articleIndex) {
				// Counts screens, not pages; BookmarkView uses this as its plural quantity base.
				return doc.getArticle(articleIndex).getNbrTotalScreen();
			}

			@Override
			public boolean isSinglePagebyArticle() {
				return _cacheSinglePagebyArticle;
			}
			
			@Override
			public void showTOC(final boolean visible, final boolean animated) {
					// Broadcasts to OnTocRequest listeners through the shared
					// DispatchListenersManager, passing the visibility and animation flags as
					// event arguments.
					DispatchListenersManager.getInstance().perform(new DispatchEvent2<OnTocRequest, Boolean, Boolean>(OnTocRequest.class) {
						@Override
						public void dispatch(OnTocRequest receiver, Boolean visible, Boolean animate) {
							receiver.setTocVisibility(visible, animate);
						}
					}, visible, animated);				
				}
			
			@Override
			public void toggleTOC() {
					DispatchListenersManager.getInstance().perform(new DispatchEvent<OnTocRequest>(OnTocRequest.class) {
						@Override
						public void dispatch(OnTocRequest receiver) {
							receiver.toggleToc();
						}
					});
				}
		};
	}

	protected BookmarkButton _bookmarkButton;
	protected BookmarksPopup _bookmarkPopup;
	protected BookmarkAdapter _bookmarkAdapter;
	protected BookmarkManager _bookmarkManager;
	/**
	 * -1 until the first onNewDocumentPosition; fixPopup looks up the current bookmark with these
	 * values.
	 */
	protected int _currentArticle = -1, _currentPage = -1;

	protected MenuBar _menuBar;
	protected AVEDocument _document;
	protected ReaderView _reader;
	
	protected MenuBarImplementation _implementation;

	/**
	 * Set from the document in initView; mirrors the row and popup layouts.
	 */
	protected boolean _RTL = false;

	public OldMenuBar(Glasspane glasspane) {
		super(glasspane, 1, 0);
	}
	
	@Override
	public View initView(Context context, String issueID, AVEDocument document, ReaderView reader) {
		// Builds everything only on the first call; later calls return the same view.
		if (_menuBar == null) {
			_RTL = document.isRightToLeftMode();

			_bookmarkManager = BookmarkManager.getInstance(context);
			if (!_bookmarkManager.isInitialized()) {
				_bookmarkManager.initialize(issueID);
			}
			
			// Stays true only if every article has fewer than 2 screens; a document with no
			// articles leaves it true.
			boolean onePagePerArticle = true;
			for (Article article : document.getArticles()) {
				onePagePerArticle &= article.getNbrTotalScreen() < 2;
			}

			_document = document;
			
			// The adapter, popup and button are created in that order after this. The popup's
			// buildUI asks the implementation for the adapter, and the button's click handler
			// refers to the popup.
			_implementation = buildImpl(context, issueID, document, reader, _bookmarkManager, onePagePerArticle);
			
			_bookmarkAdapter = new BookmarkAdapter(context, _bookmarkManager, issueID, document);
			_bookmarkPopup = new BookmarksPopup(context, document.getMenuBar() != null ? document.getMenuBar().getBackgroundColor() : Color.WHITE);
			_bookmarkButton = new BookmarkButton(context);

			// This outer object is both the item factory (createView) and the action listener for
			// the bar.
			_menuBar = new MenuBar(context, MenuBar.LayoutType.LAYOUT_DEFAULT, document.getMenuBar(), this, this, document.isRightToLeftMode()) {
				@Override
				protected void onConfigurationChanged(Configuration newConfig) {
					super.onConfigurationChanged(newConfig);
					// Invalidates the list so its rows are rebuilt after a configuration change.
					_bookmarkAdapter.notifyDataSetInvalidated();
				}

				@Override
				protected void onAttachedToWindow() {
					super.superclassOnAttachedToWindow();
				}
			};

			// The bar's height in dips comes from the document's menu-bar description, defaulting
			// to 44 when there is none.
			int height = Pixels.convertDipsToPixels(context, document.getMenuBar() != null ? document.getMenuBar().getHeight() : 44);
			_menuBar.setLayoutParams(new GlasspaneLayout.LayoutParams(GlasspaneLayout.LayoutParams.MATCH_PARENT, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY), GlasspaneLayout.LayoutParams.Position.TOP));

			// Only bookmark add and remove trigger a reload; note events are ignored.
			BookmarkManager.BookmarkItemListener bookmarkItemListener = new BookmarkManager.BookmarkItemListener() {
				@Override
				public void onBookmarkAdded(BookmarkNote bookmarkNote) {
					_bookmarkAdapter.update();
				}

				@Override
				public void onBookmarkRemoved(BookmarkNote bookmarkNote) {
					_bookmarkAdapter.update();
				}

				@Override
				public void onBookmarkNoteAdded(Bookmark bookmark) {
				}

				@Override
				public void onBookmarkNoteRemoved(Bookmark bookmark) {
				}
			};

			_bookmarkManager.setBookmarkItemListener(bookmarkItemListener);
			// First load. It must run after _menuBar is assigned, because update posts its UI
			// refresh through _menuBar.
			_bookmarkAdapter.update();
		}
		
		return _menuBar;
	}

	@Override
	public View getView() {
		return _menuBar;
	}

	@Override
	public void onNewDocumentPosition(int currentArticle, int currentPage) {
		_currentArticle = currentArticle;
		_currentPage = currentPage;

		Article article =  _document.getArticle(currentArticle);
		Page page = article.getPage(getGlasspane().getContext(),currentPage);

		_bookmarkManager.isAtPage(currentArticle, currentPage, article.getTitle(), page.getName());
		_bookmarkButton.update();
		_bookmarkPopup.update();
	}

	@Override
	public void setFeatureState(boolean visible, boolean isGlobal, Object round) {
		// Hiding the bars closes the popup; becoming visible does nothing here.
		if (!visible) {
			_bookmarkPopup.dismiss();
		}
	}

	/**
	 * Holds a sorted copy of the issue's bookmarks. The list is replaced only on the UI thread in
	 * update and is trimmed by swipe removal.
	 */
	public class BookmarkAdapter extends BaseAdapter {
		List<Bookmark> _bookmarks = new ArrayList<Bookmark>();
		Context _context;
		BookmarkManager _manager;
		String _issueID;
		AVEDocument _doc;

		public BookmarkAdapter(Context context, BookmarkManager manager, String issueID, AVEDocument doc) {
			_context = context;
			_manager = manager;
			_issueID = issueID;
			_doc = doc;
		}

		/**
		 * Prefers the page thumbnail and falls back to the preview file when the thumbnail path is
		 * null or empty.
		 */
		public String getPageThumbPath(int articleID, int pageID) {
			Page page = _doc.getPage(_context,articleID, pageID);
			String pagePath = page.getThumbnailFilePath();
			return  TextUtils.isEmpty(pagePath) ? page.getPreviewFilePath() : pagePath;
		}

		private void update() {

			// Loads on a background thread and then posts the adapter refresh to the UI thread
			// through _menuBar, so _menuBar must already exist when this runs. The new list is built
			// and sorted off the UI thread, then swapped in on the UI thread just before
			// notifyDataSetChanged. A null issue leaves the previous list and the views untouched.
			new Thread(new Runnable() {
				@Override
				public void run() {
					BookmarkIssue issue = _manager.getBookmarkIssue(_issueID);
					if (issue != null) {
						final List<Bookmark> loaded = new ArrayList<Bookmark>(issue.getBookmarks());
						Collections.sort(loaded);
						
						_menuBar.post(new Runnable() {
							@Override
							public void run() {
								_bookmarks.clear();
								_bookmarks.addAll(loaded);
								notifyDataSetChanged();
								_bookmarkPopup.update();
								_bookmarkButton.update();
							}
						});
					}
				}
			}).start();
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Creates a row only when no view is recycled; reuse then fills it for this position.
			if (view == null) {
				view = new BookmarkView(_context);
			}

			Bookmark bookmark = _bookmarks.get(position);
			int articleID = bookmark.getArticleId();
			int pageID = bookmark.getPageId();

			((BookmarkView)view).reuse(getPageThumbPath(articleID, pageID), articleID, pageID);
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}	
		
		@Override
		public long getItemId(int position) {
			// Combines the indices as articleId * 1000 + pageId. For example, article 2, page 5
			// gives 2005.
			return _bookmarks.get(position).getArticleId() * 1000 + _bookmarks.get(position).getPageId();
		}

		@Override
		public Object getItem(int position) {
			return _bookmarks.get(position);
		}

		@Override
		public int getCount() {
			return _bookmarks.size();
		}

		/**
		 * Positions arrive highest first, so removing each one leaves the lower indices valid. For
		 * example, [4, 1] removes index 4 and then index 1. Each bookmark is removed from the
		 * manager and the local list, and the removed event fires once at the end.
		 */
		public void remove(int[] reverseSortedPositions) {
			for (int position : reverseSortedPositions) {
				Bookmark bookmark = _bookmarks.get(position);
				if (bookmark != null) {
					_manager.remove(bookmark);
					_bookmarks.remove(position);
				}
			}
			notifyDataSetChanged();
			_manager.performBookmarRemoved();
		}

		/**
		 * Linear search by article and page; returns -1 when no bookmark matches.
		 */
		public int getAdapterPositionForDocumentPosition(int articleIndex, int pageIndex) {
			for (int i = 0; i < _bookmarks.size(); i++) {
				Bookmark item = _bookmarks.get(i);
				int itemArticleId = item.getArticleId();
				int itemPageId = item.getPageId();
				if (itemArticleId == articleIndex && itemPageId == pageIndex)
					return i;
			}
			return -1;
		}
	}

	@Override
	public View createView(int id) {
		// Only the bookmark item type gets a custom view, the shared _bookmarkButton; any other id
		// gets null.
		switch (id) {

			case MenuBarItemDescription.TYPE_BOOKMARK:
				return _bookmarkButton;
		}
		return null;
	}
	
	/**
	 * Forwards the action to the glasspane's context, which must be a ReaderActivity or the cast
	 * throws.
	 */
	@Override
	public void onMenuAction(View view, int buttonIndex, AveActionDescription action) {
		((ReaderActivity)getGlasspane().getContext()).onMenuAction(view, buttonIndex, action);
	}

	@Override
	public String getPageLabelDisplay() {
		// The label text comes from the hosting ReaderActivity, under the same cast requirement.
		return ((ReaderActivity)getGlasspane().getContext()).getPageLabelDisplay();
	}
}
