package com.ralvavan.dp.bookmarks;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.ralvavan.dp.bookmarks.database.DatabaseHelper;
import com.ralvavan.dp.bookmarks.model.Bookmark;
import com.ralvavan.dp.bookmarks.model.BookmarkIssue;
import com.ralvavan.dp.bookmarks.model.BookmarkItem;
import com.ralvavan.dp.bookmarks.model.BookmarkNote;
import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.SafeHandler;
import com.j256.ormlite.dao.ForeignCollection;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the bookmarks and bookmark notes of one issue at a time and keeps the toggle buttons in
 * step with the current page. initialize(issueId) must run before any lookup, or getBookmark,
 * getBookmarkNote and getCurrentBookmarkIssue throw.
 */
public class BookmarkManager {
	
	private Context _context;
	private WeakReference<Context> _uiContext;

	private ToggleButton _bookmarkToggle;
	private ToggleButton _bookmarkNoteToggle;

	// Show the bookmark list popup
	private Button _showBookmarks;

	private DatabaseHelper _dbHelper;
	private BookmarkIssue _currentBookmarkIssue;

	private BookmarkManagerListener _listener;

	private int _currentArticle;
	private int _currentPage;
	private String _currentArticleName;
	private String _currentPageName;

	/**
	 * Process-wide instance created by getInstance or set by setInstance; releaseInstance only
	 * drops this reference and leaves the object and its popups untouched.
	 */
	private static BookmarkManager _instance;

	// Those popup will lazy be instanciate (useless if the user doesn't use the bookmarking)
	private BookmarkNoteComposerPopup _popupNote;
	private BookmarkListPopup _popupBookmark;
	
	public interface BookmarkManagerListener {
		public void onBookmarkItemSelected(BookmarkItem item);
	}

	private BookmarkItemListener _bookmarkItemListener;
	private Handler _handler;

	/**
	 * The application context is used for database and inflater access so the singleton keeps no
	 * lasting hold on an activity; the caller's context is kept separately, and only weakly, because
	 * popups and runOnUiThread need an Activity.
	 */
	public BookmarkManager(Context context) {
		_context = context.getApplicationContext();
		_uiContext = new WeakReference<Context>(context);
		_dbHelper = DatabaseHelper.getInstance(_context);
		_handler = SafeHandler.getInstance().createHandler();
		_popupBookmark = null;
		_popupNote = null;
	}
	
	/**
	 * After this, updateUI does nothing, and popups created later receive a null context.
	 */
	public void destroy() {
		_context = null;
		_uiContext.clear();
	}

	/**
	 * The context is used only on the first call; later calls return the existing instance
	 * whatever context they pass.
	 */
	public static BookmarkManager getInstance(Context context) {
		if (_instance == null) {
			_instance = new BookmarkManager(context);
		}
		return _instance;
	}

	public static void releaseInstance() {
		_instance = null;
	}

	public static void setInstance(BookmarkManager manager) {
		_instance = manager;
	}

	/**
	 * The process-wide instance, or null; unlike getInstance it makes none.
	 */
	public static BookmarkManager peekInstance() {
		return _instance;
	}

	/**
	 * Will instantiate a BookmarkIssue
	 * @param issueId
	 */
	public void initialize(String issueId) {
		// An empty or null id leaves the previous issue in place, so isInitialized can still
		// return true for an older issue.
		if (!TextUtils.isEmpty(issueId)) {
			_currentBookmarkIssue = _dbHelper.getBookmarkIssueDao().getItemWithId(issueId);
			if (_currentBookmarkIssue == null) {
				// A missing issue is created and then read back, so the held object comes from the
				// DAO like an issue that already existed.
				_currentBookmarkIssue = new BookmarkIssue(issueId);
				_dbHelper.getBookmarkIssueDao().create(_currentBookmarkIssue);
				_dbHelper.getBookmarkIssueDao().update(_currentBookmarkIssue);
				
				_currentBookmarkIssue = _dbHelper.getBookmarkIssueDao().getItemWithId(issueId);	
			}
		}
	}

	/**
	 * @return true if the BookmarkManager is initialize, else is false.
	 */
	public boolean isInitialized() {
		return (_currentBookmarkIssue != null);
	}

	// ---------------------------------------------
	//
	// BookmarkItemListeners
	//
	// ---------------------------------------------
	public interface BookmarkItemListener {
		public void onBookmarkRemoved(BookmarkNote note);

		public void onBookmarkAdded(BookmarkNote note);

		public void onBookmarkNoteRemoved(Bookmark bookmark);

		public void onBookmarkNoteAdded(Bookmark bookmark);
	}

	public void setBookmarkItemListener(BookmarkItemListener listener) {
		_bookmarkItemListener = listener;
	}

	public void removeBookmarkItemListener() {
		_bookmarkItemListener = null;
	}

	/**
	 * Listener callbacks are posted to the handler, so they run after the current call returns and
	 * report the bookmark state at that later moment.
	 */
	public void performBookmarkAdded() {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				if (_bookmarkItemListener != null) {
					_bookmarkItemListener.onBookmarkAdded(getCurrentBookmarkNote());
				}
			}
		});
	}

	public void performBookmarkNoteAdded() {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				if (_bookmarkItemListener != null) {
					_bookmarkItemListener.onBookmarkNoteAdded(getCurrentBookmark());
				}
			}
		});
	}

	public void performBookmarRemoved() {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				if (_bookmarkItemListener != null) {
					_bookmarkItemListener.onBookmarkRemoved(getCurrentBookmarkNote());
				}
			}
		});
	}

	public void performBookmarkNoteRemoved() {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				if (_bookmarkItemListener != null) {
					_bookmarkItemListener.onBookmarkNoteRemoved(getCurrentBookmark());
				}
			}
		});
	}

	// ---------------------------------------------
	//
	// Bookmark
	//
	// ---------------------------------------------
	public boolean hasBookmark(int articleId, int pageId) {
		return (getBookmark(articleId, pageId) != null);
	}

	public boolean hasBookmarkNote(int articleId, int pageId) {
		return (getBookmarkNote(articleId, pageId) != null);
	}

	/**
	 * Create and update a bookmark for a position (articleId, pageId)
	 * 
	 * @param articleId
	 * @param pageId
	 * @param articleName
	 * @param pageName
	 * @param title
	 * @return Bookmark created in database.
	 */
	public Bookmark createOrUpdateBookmark(int articleId, int pageId, String articleName, String pageName, String title) {
		Bookmark bookmark = getBookmark(articleId, pageId);
		if (bookmark == null) {
			bookmark = new Bookmark(getCurrentBookmarkIssue(), articleId, pageId, articleName, pageName, title);
			// A new bookmark is saved by adding it to the issue's foreign collection, then the
			// issue row is updated.
			getCurrentBookmarkIssue().getBookmarks().add(bookmark);
			_dbHelper.getBookmarkIssueDao().update(getCurrentBookmarkIssue());
		} else {
			bookmark.setTitle(title);
			_dbHelper.getBookmarkDao().update(bookmark);
		}
		updateUI();
		return bookmark;
	}

	/**
	 * Create and update a bookmark for the current position
	 * 
	 * @param title
	 * @return Bookmark created in database.
	 */
	public Bookmark createOrUpdateBookmark(String title) {
		// Uses the position last given to isAtPage; before any call that is article 0, page 0 with
		// null names.
		return createOrUpdateBookmark(_currentArticle, _currentPage, _currentArticleName, _currentPageName, title);
	}

	/**
	 * Update the bookmark in database.
	 * Be sure the bookmark is assign to the current issue.
	 * 
	 * @param bookmark
	 */
	public void update(Bookmark bookmark) {
		_dbHelper.getBookmarkDao().update(bookmark);
	}

	/**
	 * Remove specified bookmark.
	 * 
	 * @param bookmark
	 */
	public void remove(Bookmark bookmark) {
		if (bookmark != null) {
			ForeignCollection<Bookmark> bookmarks = getCurrentBookmarkIssue().getBookmarks();
			// The collection is only touched when it has entries, but the row delete below runs in
			// every case.
			if (bookmarks != null && bookmarks.size() > 0) {
				bookmarks.remove(bookmark);
				_dbHelper.getBookmarkIssueDao().update(getCurrentBookmarkIssue());
			}
			_dbHelper.getBookmarkDao().delete(bookmark);
		}
		updateUI();
	}

	/**
	 * The same function as Remove(Bookmark), but we've got to specify the articleId, pageId, to remove it.
	 * 
	 * @param articleId
	 * @param pageId
	 */
	public void removeBookmark(int articleId, int pageId) {
		remove(getBookmark(articleId, pageId));
	}

	/**
	 * Get the bookmark for a specified issue, articleId, and pageId.
	 * 
	 * @param articleId
	 * @param pageId
	 * @return Bookmark, or null if it doesnt exist
	 */
	public Bookmark getBookmark(int articleId, int pageId) {
		// Linear scan of the issue's bookmarks; the first match is returned, so duplicate
		// positions hide one another.
		if (_currentBookmarkIssue == null) {
			throw new RuntimeException("You should call initialize function first before using BookmarkManager.");
		}
		
		Iterator<Bookmark> iterator = _currentBookmarkIssue.getBookmarks().iterator();
		while (iterator.hasNext()) {
			Bookmark item = iterator.next();
			if ((item.getArticleId() == articleId) && (item.getPageId() == pageId)) {
				return item;
			}
		}
		return null;
	}

	// --------------------------------------------
	//
	// BookmarkNote
	//
	// --------------------------------------------
	public BookmarkNote createOrUpdateBookmarkNote(String text) {
		// Notes made from the current position always get an empty title.
		return createOrUpdateBookmarkNote(_currentArticle, _currentPage, _currentArticleName, _currentPageName, "", text);
	}

	/**
	 * Create or update a bookmarknote for a specified position, and retrieve it.
	 * 
	 * @param articleId
	 * @param pageId
	 * @param articleName
	 * @param pageName
	 * @param title
	 * @param text
	 * @return
	 */
	public BookmarkNote createOrUpdateBookmarkNote(int articleId, int pageId, String articleName, String pageName, String title, String text) {
		// Same create-or-update rule as bookmarks, but only a newly created note fires the "note
		// added" callback.
		ForeignCollection<BookmarkNote> bookmarkNotes = getCurrentBookmarkIssue().getBookmarkNotes();
		BookmarkNote bookmarkNote = getBookmarkNote(articleId, pageId);
		if (bookmarkNote == null) {
			bookmarkNote = new BookmarkNote(getCurrentBookmarkIssue(), articleId, pageId, articleName, pageName, title, text);
			bookmarkNotes.add(bookmarkNote);
			_dbHelper.getBookmarkIssueDao().update(getCurrentBookmarkIssue());
			performBookmarkNoteAdded();
		} else {
			bookmarkNote.setTitle(title);
			bookmarkNote.setText(text);
			_dbHelper.getBookmarkNoteDao().update(bookmarkNote);
		}
		updateUI();
		return bookmarkNote;
	}

	/**
	 * Update the BookmarkNote in database.
	 * Be sure the BookmarkNote is assign to the current issue.
	 * 
	 * @param note
	 */
	public void update(BookmarkNote note) {
		_dbHelper.getBookmarkNoteDao().update(note);
	}

	/**
	 * Get the BookmarkNote for a specified issue and position (articleId, pageId)
	 * 
	 * @param articleId
	 * @param pageId
	 * @return It will be null if it doesnt exist, or is not in the current BookmarkIssue
	 */
	public BookmarkNote getBookmarkNote(int articleId, int pageId) {
		if (_currentBookmarkIssue == null) {
			throw new RuntimeException("You should call initialize function first before using BookmarkManager.");
		}
		
		Iterator<BookmarkNote> iterator = _currentBookmarkIssue.getBookmarkNotes().iterator();
		while (iterator.hasNext()) {
			BookmarkNote item = iterator.next();
			if ((item.getArticleId() == articleId) && (item.getPageId() == pageId)) {
				return item;
			}
		}
		return null;
	}

	// ----------------------------------------------------
	//
	// BookmarkIssue
	//
	// ----------------------------------------------------

	/**
	 * Return all issue which contain bookmark(s)
	 * 
	 * @return The list of bookmarkIssues contain bookmark
	 */
	public List<String> getIssuesIdWithBookmarks() {
		List<String> issueIds = new ArrayList<String>();
		// One row per matching bookmark, so an issue id appears once for each of its bookmarks
		// rather than once overall.
		for (String[] row : _dbHelper.getBookmarkIssueDao().queryRaw("select BookmarkIssue.IssueId from BookmarkIssue, Bookmark where BookmarkIssue.IssueId == Bookmark.IssueId;")) {
			issueIds.add(row[0]);
		}
		return issueIds;
	}

	/**
	 * Return all issue which contain bookmark note(s)
	 * 
	 * @return The list of bookmarkIssues contain bookmark note
	 */
	public List<String> getIssuesIdWithBookmarkNotes() {
		List<String> issueIds = new ArrayList<String>();
		for (String[] row : _dbHelper.getBookmarkIssueDao().queryRaw("select BookmarkIssue.IssueId from BookmarkIssue, BookmarkNote where BookmarkIssue.IssueId == BookmarkNote.IssueId;")) {
			issueIds.add(row[0]);
		}
		return issueIds;
	}

	/**
	 * Return the BookmarkIssue for the id
	 * 
	 * @param issueId
	 * @return Return the BookmarkIssue, it will be null if it doesnt exist
	 */
	public BookmarkIssue getBookmarkIssue(String issueId) {
		return _dbHelper.getBookmarkIssueDao().getItemWithId(issueId);
	}

	/**
	 * Return the bookmark of the current position (could be null)
	 * 
	 * @return it will be null if it doesnt exist
	 */
	public Bookmark getCurrentBookmark() {
		return getBookmark(_currentArticle, _currentPage);
	}

	/**
	 * Return the bookmark note of the current position (could be null)
	 * 
	 * @return it will be null if it doesnt exist
	 */
	public BookmarkNote getCurrentBookmarkNote() {
		return getBookmarkNote(_currentArticle, _currentPage);
	}

	/**
	 * Remove the bookmark of the current position
	 */
	public void removeCurrentBookmark() {
		remove(getCurrentBookmark());
	}

	/**
	 * Remove the bookmark note of the current position
	 */
	public void removeCurrentBookmarkNote() {
		// Resolves to remove(BookmarkNote) because getCurrentBookmarkNote returns a BookmarkNote.
		remove(getCurrentBookmarkNote());
	}

	/**
	 * Return the current BookmarkIssue
	 * 
	 * @return
	 */
	public BookmarkIssue getCurrentBookmarkIssue() {
		if (_currentBookmarkIssue == null) {
			throw new RuntimeException("You should call initialize function first before using BookmarkManager.");
		}
		
		return _currentBookmarkIssue;
	}

	/**
	 * Call this function every time the user flip the page
	 * 
	 * @param articleId
	 * @param pageId
	 * @param articleName
	 * @param pageName
	 */
	public void isAtPage(int articleId, int pageId, String articleName, String pageName) {
		_currentArticle = articleId;
		_currentPage = pageId;
		_currentArticleName = articleName;
		_currentPageName = pageName;

		updateUI();
	}

	// handle instance variable for interface list item.
	public void setBookmarkManagerListener(BookmarkManagerListener listener) {
		_listener = listener;
	}

	public void onBookmarkItemSelected(BookmarkItem item) {
		if (_listener != null) {
			_listener.onBookmarkItemSelected(item);
		}
	}

	/**
	 * Remove all bookmark of the current issue
	 */
	public void removeAllBookmark() {
		// The bookmarks are copied first because remove() changes the issue's collection during
		// the loop.
		List<Bookmark> bookmarks = new ArrayList<Bookmark>(getCurrentBookmarkIssue().getBookmarks());
		Iterator<Bookmark> iterator = bookmarks.iterator();
		while (iterator.hasNext()) {
			Bookmark item = iterator.next();
			remove(item);
		}
		updateUI();
	}

	// -------------------------------------------
	//
	// UI
	//
	// -------------------------------------------

	/**
	 * update UI buttons
	 */
	private void updateUI() {
		// Toggles are only refreshed when the UI context is an Activity; any other context skips
		// the refresh.
		final Context uiContext = _uiContext.get();
		if ((uiContext != null) && (uiContext instanceof Activity))
			((Activity) uiContext)
			.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (_bookmarkToggle != null) {
						Bookmark bookmark = getCurrentBookmark();
						_bookmarkToggle.setChecked(bookmark != null);
					}
					if (_bookmarkNoteToggle != null) {
						BookmarkNote bookmarkNote = getCurrentBookmarkNote();
						_bookmarkNoteToggle.setChecked(bookmarkNote != null);
					}
				}
			});
	}

	/**
	 * Set the bookmark button UI
	 * 
	 * @return The Toggle Bookmark
	 */
	public ToggleButton getBookmarkButton() {
		// Each button is inflated once and then reused, so later calls return the same view.
		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (_bookmarkToggle == null) {
			_bookmarkToggle = (ToggleButton) inflater.inflate(R.layout.bookmark_toggle, null);
			_bookmarkToggle.setOnTouchListener(ButtonUtils.getFilterTouchListener());
			_bookmarkToggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A bookmark is created with an empty title when the page has none, otherwise
					// the existing one is removed.
					Bookmark current = getCurrentBookmark();
					if (current == null) {
						createOrUpdateBookmark("");
						performBookmarkAdded();
					} else {
						remove(current);
						performBookmarRemoved();
					}
				}
			});
		}

		updateUI();
		return _bookmarkToggle;
	}

	/**
	 * Set the bookmarknote button UI
	 * 
	 * @return the Toggle Note
	 */
	public ToggleButton getBookmarkNoteButton() {
		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (_bookmarkNoteToggle == null) {
			_bookmarkNoteToggle = (ToggleButton) inflater.inflate(R.layout.bookmarknote_toggle, null);
			_bookmarkNoteToggle.setOnTouchListener(ButtonUtils.getFilterTouchListener());

			_bookmarkNoteToggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The note popup is built on first use and refreshed afterwards so its text
					// matches the current page.
					if (_popupNote == null)
						_popupNote = new BookmarkNoteComposerPopup(_uiContext.get());
					else
						_popupNote.refresh();

					_popupNote.show(v);
					updateUI();
				}
			});
		}
		updateUI();
		return _bookmarkNoteToggle;
	}

	/**
	 * @return The Show Bookmark Button
	 */
	public Button getShowBookmarksButton() {
		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (_showBookmarks == null) {
			_showBookmarks = (Button) inflater.inflate(R.layout.show_bookmarks, null);
			_showBookmarks.setOnTouchListener(ButtonUtils.getFilterTouchListener());
			_showBookmarks.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BookmarkManager.this.showBookmarksList(v);
				}
			});
		}
		return _showBookmarks;
	}
	
	public void remove(BookmarkNote note) {
		// A null note skips the delete and the callback but still refreshes the UI.
		if (note != null) {
			ForeignCollection<BookmarkNote> bookmarkNotes = getCurrentBookmarkIssue().getBookmarkNotes();
			if (bookmarkNotes != null && bookmarkNotes.size() > 0) {
				bookmarkNotes.remove(note);
				_dbHelper.getBookmarkIssueDao().update(getCurrentBookmarkIssue());
			}
			_dbHelper.getBookmarkNoteDao().delete(note);
			performBookmarkNoteRemoved();
		}
		updateUI();
	}

	public void showBookmarksList(View v) {
		if (_popupBookmark == null)
			_popupBookmark = new BookmarkListPopup(_uiContext.get());
		else
			_popupBookmark.refresh();

		_popupBookmark.show(v);
	}

	public void dismissPopups() {
		if (_popupBookmark != null)
			_popupBookmark.dismiss();
		if (_popupNote != null)
			_popupNote.dismiss();
	}

	/**
	 * Popups that have never been created count as not showing.
	 */
	public boolean isPopupShowing() {
		boolean showed = false;
		if (_popupBookmark != null)
			showed = _popupBookmark.isShowing();
		if (!showed && _popupNote != null)
			showed = _popupNote.isShowing();

		return showed;
	}

	/**
	 * Only reaches popups that already exist; popups created later do not get this listener.
	 */
	public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
		if (_popupBookmark != null)
			_popupBookmark.setOnDismissListener(onDismissListener);
		if (_popupNote != null)
			_popupNote.setOnDismissListener(onDismissListener);
	}

}
