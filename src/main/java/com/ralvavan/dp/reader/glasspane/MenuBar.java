/*
 * Builds the reader's top menu bar inside the glasspane and turns its button clicks into actions.
 * initView creates, once, a MenuView wired to a MenuBarImplementation whose methods change
 * bookmarks, jump to pages, open the clipping tool, or broadcast TOC, search and quit requests
 * through DispatchListenersManager. A BookmarkAdapter holds the sorted bookmarks of the opened
 * issue and reloads when the BookmarkManager reports a bookmark added or removed. Each page change
 * from the reader's global listener updates the manager's current position and the menu view.
 * setFeatureState and toggleBarState use the view without a null check, so initView must run
 * first.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvavan.dp.bookmarks.BookmarkManager;
import com.ralvavan.dp.bookmarks.model.Bookmark;
import com.ralvavan.dp.bookmarks.model.BookmarkIssue;
import com.ralvavan.dp.bookmarks.model.BookmarkNote;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.ReaderQuitListener;
import com.ralvavan.dp.reader.engine.EventDispatcher;
import com.ralvavan.dp.reader.engine.clipping.ClippingToolActivity;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchEvent2;
import com.ralvavan.events.DispatchListenersManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MenuBar extends Glasspane.GlasspaneBar {

	/**
	 * Stays null until initView runs; onFadeOut is the only callback here that checks for that.
	 */
	MenuView _menuBarView;
	/**
	 * Built in initView and handed out by the implementation's getDocumentBookmarks, so the menu
	 * view and this class share one adapter.
	 */
	BookmarkAdapter _bookmarkAdapter;
	
	/**
	 * An interface used to get feedback from the menubar (click on buttons).
	 */
	public interface MenuBarImplementation {
		public void quitReader();
		public void startClippingTool();
		public int getNumPagesInArticle(int articleIndex);
		public void gotoPage(int aiIndex, int paiPageIndex);
		public BookmarkAdapter getDocumentBookmarks();
		public void toggleBookmarkForCurrentPage();
		public boolean isCurrentPageBookmarked();
        public void showTOC(final boolean show, boolean animated);
        public void toggleTOC();
        public void showSearch(final boolean show, boolean animated);
        public void toggleSearch();
	};
	
	/**
	 * Each callback closes over the given document, reader view and manager; article and page
	 * indices are passed through without range checks.
	 */
	private MenuBarImplementation buildImpl(final Context context, final String issueID, final AVEDocument doc, final ReaderView readerView, final BookmarkManager bookmarkManager) {
		return new MenuBarImplementation() {
					
					@Override
					public void toggleBookmarkForCurrentPage() {
						// getCurrentBookmark follows the position that initView's page listener
						// reports through isAtPage, so the toggle acts on the page now shown. With
						// no bookmark there, one is created; otherwise the existing one is
						// removed. The matching added or removed notification is then fired.
						final Bookmark currentBookmark = bookmarkManager.getCurrentBookmark();
						if (currentBookmark == null) {
							bookmarkManager.createOrUpdateBookmark("");
                            bookmarkManager.performBookmarkAdded();
						} else {
							bookmarkManager.remove(currentBookmark);
                            bookmarkManager.performBookmarRemoved();
						}
					}
					
					@Override
					public boolean isCurrentPageBookmarked() {
						return bookmarkManager.getCurrentBookmark() != null;
					}
					
					@Override
					public void quitReader() {
						// Every registered ReaderQuitListener receives the quit request; the menu
						// bar does nothing else itself.
						DispatchListenersManager.getInstance().perform(new DispatchEvent<ReaderQuitListener>(ReaderQuitListener.class) {
							@Override
							public void dispatch(final ReaderQuitListener listener) {
								listener.onQuitCurrentReaderRequest();
							}
						});
					}
					
					@Override
					public void startClippingTool() {						
						// The glasspane is faded out before the clipping activity opens over the
						// reader.
						getGlasspane().startFadeAnimation(false);
						// Start clipping activity
						ClippingToolActivity.start(context, readerView, null);
					}
					
					@Override
					public BookmarkAdapter getDocumentBookmarks() {
						return _bookmarkAdapter;
					}
					
					@Override
					public void gotoPage(final int paiArticleIndex, final int paiPageIndex) {
						// The reader jumps to the page first, and then the overlay fades so the
						// page is visible.
						readerView.goToPage(paiArticleIndex, paiPageIndex);
						getGlasspane().startFadeAnimation(false);
					}

					@Override
					public int getNumPagesInArticle(final int paiArticleIndex) {
						// Counts screens rather than pages, as getNbrTotalScreen reports them.
						return doc.getArticle(paiArticleIndex).getNbrTotalScreen();
					}

					@Override
					public void showTOC(final boolean show, boolean animated) {
					    // show and animated are passed to perform as extra arguments and reach
					    // each OnTocRequest listener boxed. The dispatch parameters shadow the
					    // outer ones of the same name.
					    DispatchListenersManager.getInstance().perform(new DispatchEvent2<OnTocRequest, Boolean, Boolean>(OnTocRequest.class) {
					        @Override
					        public void dispatch(OnTocRequest listener, Boolean show, Boolean animated) {
					            listener.setTocVisibility(show, animated);
					        }
					    }, show, animated);
					}

					@Override
					public void toggleTOC() {
					    // No state is kept here; each listener decides whether the TOC opens or
					    // closes.
					    DispatchListenersManager.getInstance().perform(new DispatchEvent<OnTocRequest>(OnTocRequest.class) {
                            @Override
                            public void dispatch(OnTocRequest listener) {
                                listener.toggleToc();
                            }
                        });
					}

					@Override
					public void showSearch(final boolean show, boolean animated) {
					    // Works the same way as showTOC, aimed at OnSearchRequest listeners.
					    DispatchListenersManager.getInstance().perform(new DispatchEvent2<OnSearchRequest, Boolean, Boolean>(OnSearchRequest.class) {
					        @Override
					        public void dispatch(OnSearchRequest listener, Boolean show, Boolean animated) {
					            listener.setSearchVisibility(show, animated);
					        }
					    }, show, animated);
					}

					@Override
					public void toggleSearch() {
					    DispatchListenersManager.getInstance().perform(new DispatchEvent<OnSearchRequest>(OnSearchRequest.class) {
                            @Override
                            public void dispatch(OnSearchRequest listener) {
                                listener.toggleSearch();
                            }
                        });
					}
				};
	}
	
	/**
	 * Only the bar is set up here; the view and its listeners are created lazily by initView.
	 */
	public MenuBar(final Glasspane owner) {
		super(owner, android.widget.LinearLayout.VERTICAL, 0);
	}

	@Override
	public View initView(final Context context, final String issueID, final AVEDocument doc, final ReaderView view) {
		// Later calls return the same view and register no listeners again, so the issueID and doc
		// they pass are ignored.
		if (_menuBarView == null) {
			BookmarkManager _bookmarkManager = BookmarkManager.getInstance(context);
			// The manager is one per process; it is pointed at the issue opened here.
			_bookmarkManager.initialize(issueID);
			_bookmarkAdapter = new BookmarkAdapter(context, _bookmarkManager, issueID, doc);
			_menuBarView = new MenuView(context, buildImpl(context, issueID, doc, view, _bookmarkManager));
			// TOP lets GlasspaneLayout place the bar at full width above the content area.
			_menuBarView.setLayoutParams(new GlasspaneLayout.LayoutParams(GlasspaneLayout.LayoutParams.MATCH_PARENT, GlasspaneLayout.LayoutParams.WRAP_CONTENT, GlasspaneLayout.LayoutParams.Position.TOP));
			_menuBarView.setBackgroundColor(0x80000000);
			// Consuming every touch keeps taps on the bar from reaching the reader underneath.
			_menuBarView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			
			// Only added and removed events reload the adapter; the note callbacks leave the list
			// as it is.
			_bookmarkManager.setBookmarkItemListener(new BookmarkManager.BookmarkItemListener() {
				
				@Override
				public void onBookmarkRemoved(final BookmarkNote note) {
					_bookmarkAdapter.update();
				}
				
				@Override
				public void onBookmarkNoteRemoved(final Bookmark bookmark) {
					
				}
				
				@Override
				public void onBookmarkNoteAdded(final Bookmark bookmark) {
					
				}
				
				@Override
				public void onBookmarkAdded(final BookmarkNote note) {
					_bookmarkAdapter.update();
				}
			});
			
			// On each page change the manager learns the article and page, with their title and
			// name, so that isCurrentPageBookmarked matches the shown page. The menu view is then
			// refreshed for that position.
			view.getGlobalListener().addGoToPageListener(new EventDispatcher.GoToPageListener() {
				
				@Override
				public void onGoToPageInArticle(LayoutContainer lc, int articleIndex, int pageIndex) {
					Article article = doc.getArticle(articleIndex);
					Page page = article.getPage(context, pageIndex);
					_bookmarkManager.isAtPage(articleIndex, pageIndex, article.getTitle(), page.getName());
					
					_menuBarView.update(articleIndex, pageIndex);
				}
			});
			
			// Initial load. It finishes asynchronously, so the list is empty until the worker's
			// posted refresh runs.
			_bookmarkAdapter.update();
		}
		return _menuBarView;
	}
	
	/**
	 * Adapter to fill the thumbnail view with the document's bookmarks.
	 */
	public class BookmarkAdapter extends BaseAdapter {

		List<Bookmark> _bookmarks = new ArrayList<Bookmark>();
		Context _context;
		BookmarkManager _manager;
		AVEDocument _doc;
		String _issueID;
				
		public BookmarkAdapter(final Context context, final BookmarkManager manager, final String issueID, final AVEDocument doc) {
			_context = context;
			_manager = manager;
			_issueID = issueID;
			_doc = doc;
		}
		
		/**
		 * Return the path for the thumbnail of the page (articleIndex, pageIndex).
		 */
		public String getPageThumbPath(final int articleIndex, final int pageIndex) {
			// Falls back to the preview image when the page has no thumbnail path, either null or
			// empty.
			Page page = _doc.getPage(_context, articleIndex, pageIndex);
			String thumbPath = page.getThumbnailFilePath();
			return TextUtils.isEmpty(thumbPath) ? page.getPreviewFilePath() : thumbPath;
		}

		/**
		 * When getBookmarkIssue returns null, nothing is posted and the list and menu keep their
		 * old contents.
		 */
		private void update() {
			// Loads bookmarks on a worker thread. The list is refilled and the adapter notified
			// back on the UI thread.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					BookmarkIssue bi = _manager.getBookmarkIssue(_issueID);
					if (bi != null) {
						// Sorting a copy by Bookmark's natural order keeps the worker thread off
						// _bookmarks; only the UI thread touches that list.
						final List<Bookmark> loaded = new ArrayList<Bookmark>(bi.getBookmarks());
						Collections.sort(loaded);

						_menuBarView.post(new Runnable() {
							
							@Override
							public void run() {
								// The contents are replaced in place, so the list instance the
								// adapter reads stays the same. Listeners are notified before the
								// menu view refreshes.
								_bookmarks.clear();
								_bookmarks.addAll(loaded);
								BookmarkAdapter.this.notifyDataSetChanged();
								_menuBarView.update();
							}
						});
					}
				}
			}).start();
		}
		
		@Override
		public View getView(final int position,  View convertView, final ViewGroup parent) {
			// A recycled row is reused as a BookmarkView, and a new one is created only when none
			// is given.
			MenuView.BookmarkView bv = null;

			if (convertView == null) {
				bv = _menuBarView.new BookmarkView(_context);
			} else {
				bv = (MenuView.BookmarkView) convertView;
			}
			
			Bookmark bookmark = _bookmarks.get(position);
			int articleIndex = bookmark.getArticleId();
			int pageIndex = bookmark.getPageId();
			String pageThumbPath = getPageThumbPath(articleIndex, pageIndex);

			bv.reuse(pageThumbPath, articleIndex, pageIndex);
			return bv;
		}
		
		@Override
		public boolean hasStableIds() {
			// Ids are built as article times 1000 plus page, so article 3, page 12 gives 3012.
			// They stay distinct only while page indices are under 1000.
			return true;
		}
		
		@Override
		public long getItemId(final int position) {
			return _bookmarks.get(position).getArticleId() * 1000 + _bookmarks.get(position).getPageId();
		}
		
		@Override
		public Object getItem(final int position) {
			return _bookmarks.get(position);
		}
		
		@Override
		public int getCount() {
			return _bookmarks.size();
		}
	    
		/**
		 * Remove the bookmarks at the specified positions.
		 */
	    public void remove(final int[] documentPositions) {
	        // Remove the selected items
			for (int index : documentPositions) {
				Bookmark bookmark = _bookmarks.get(index);
				if (bookmark != null) {
					_manager.remove(bookmark);
					_bookmarks.remove(index);
				}
			}
            // A single removed notification is fired after the loop, whatever the number of
            // positions, including none.
            _manager.performBookmarRemoved();
	    }

        /**
         * Linear scan that returns the first position bookmarking that article and page, or -1
         * when the page has no bookmark.
         */
        public int getAdapterPositionForDocumentPosition(final int articleIndex, final int pageIndex) {
			int i=0;
			for (Bookmark bookmark : _bookmarks) {
				int bookmarkArticleIndex = bookmark.getArticleId();
				int bookmarkPageIndex = bookmark.getPageId();
				if (bookmarkArticleIndex == articleIndex && bookmarkPageIndex == pageIndex) {
					return i;
				}
				i++;
			}
			return -1;
		}
	}
	 
	@Override
	public View getView() {
		return _menuBarView;
	}

	@Override
	public void onFadeOut(boolean fadingOut) {
		if (_menuBarView != null) {
			_menuBarView.fadeOut();
		}
	}

	@Override
    public void setFeatureState(final boolean featureState, boolean prioritary, Object objectPrioritary) {
    	// Only a false state fades the bar; true leaves it as it is.
    	if (!featureState) {
			_menuBarView.fadeOut();
    	}
    }

	@Override
	public void toggleBarState() {
		// Always fades out and never back in, whatever the bar's current state.
		_menuBarView.fadeOut();
	}
}
