/*
 * Holds the columns shared by bookmarks and notes: article and page position, their names, a title
 * and the owning issue. Items are matched and sorted by article id, then page id, ignoring the
 * other fields.
 */
package com.ralvavan.dp.bookmarks.model;

import com.j256.ormlite.field.DatabaseField;

/**
 * 
 * BookmarkItem est une classe qui permet le stockage de toutes les données utilisateur
 * 
 * 
 */
public abstract class BookmarkItem implements Comparable<BookmarkItem> {

	public static final String ID_BOOKMARK = "bookmarkId";
	public static final String ID_BOOKMARKISSUE = "IssueId";
	public static final String ID_ARTICLEID = "articleId";
	public static final String ID_PAGEID = "pageId";
	public static final String TITLE = "title";
	public static final String ID_ARTICLENAME = "articleName";
	public static final String ID_PAGENAME = "pageName";

	/**
	 * Generated by the database on insert, so it stays null on an item not yet stored.
	 */
	@DatabaseField(columnName = ID_BOOKMARK, generatedId = true)
	protected Long _bookmarkId;

	/**
	 * These defaults stay on items from the no-argument constructor until ORMLite sets the column
	 * values.
	 */
	@DatabaseField(columnName = ID_ARTICLEID, index = true)
	protected Integer _articleId = 0;

	@DatabaseField(columnName = ID_PAGEID, index = true)
	protected Integer _pageId = 0;
	
	@DatabaseField(columnName = ID_ARTICLENAME, index = true)
	private String _articleName = "";
	
	@DatabaseField(columnName = ID_PAGENAME, index = true)
	private String _pageName = "";

	@DatabaseField(columnName = TITLE)
	protected String _title = "";

	/**
	 * Holds the IssueId foreign key; foreignAutoRefresh makes ORMLite load the whole issue when
	 * the item is read, not just its id.
	 */
	@DatabaseField(columnName = ID_BOOKMARKISSUE, foreign = true, foreignAutoRefresh = true)
	protected BookmarkIssue _bookmarkIssue;

	protected String idx_position;

	/**
	 * Constructeur. Constructeur pour ORMLite, ne pas appeler.
	 */
	public BookmarkItem() {
	}

	public BookmarkItem(BookmarkIssue bookmarkIssue, int articleId, int pageId, String articleName,
						String pageName, String title) {
		_articleId = articleId;
		_pageId = pageId;
		setArticleName(articleName);
		setPageName(pageName);
		_title = title;
		_bookmarkIssue = bookmarkIssue;
	}

	public void setTitle(String title) {
		_title = title;
	}

	public Long getBookmarkId() {
		return _bookmarkId;
	}

	public int getPageId() {
		return _pageId;
	}

	public int getArticleId() {
		return _articleId;
	}

	public String getTitle() {
		return _title;
	}

	public BookmarkIssue getBookmarkIssue() {
		return _bookmarkIssue;
	}

	// Compare les valeurs des identifiants, null compris
	private static boolean sameValue(Integer first, Integer second) {
		return first == null ? second == null : first.equals(second);
	}

	@Override
	public boolean equals(Object other) {
		if (other != null && other instanceof BookmarkItem) {
			BookmarkItem item = (BookmarkItem) other;
			// Only article and page ids count, so a Bookmark and a BookmarkNote on the same page
			// are equal even with different titles.
			return sameValue(_articleId, item._articleId) && sameValue(_pageId, item._pageId);
		}
		return false;
	}

	@Override
	public int compareTo(BookmarkItem another) {
		// Orders by article id, then page id: (3,5) comes before (3,9) on the page test, and (2,9)
		// before (3,1) on the article test.
		if (sameValue(_articleId, another._articleId))
			return _pageId.compareTo(another._pageId);
		return _articleId.compareTo(another._articleId);
	}

	public String getPageName() {
		return _pageName;
	}

	public void setPageName(String pageName) {
		this._pageName = pageName;
	}

	public String getArticleName() {
		return _articleName;
	}

	public void setArticleName(String articleName) {
		this._articleName = articleName;
	}
}
