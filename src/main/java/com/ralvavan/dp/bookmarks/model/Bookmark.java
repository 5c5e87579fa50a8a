/*
 * Maps a plain bookmark to rows of the Bookmark table, taking every column, its equality and its
 * article-then-page ordering from BookmarkItem.
 */
package com.ralvavan.dp.bookmarks.model;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Bookmark")
public class Bookmark extends BookmarkItem {

	/**
	 * Contructeur. Constructeur pour ORMLite, ne pas appeler.
	 */
	public Bookmark() {
	}

	public Bookmark(BookmarkIssue bookmarkIssue, int articleId, int pageId, String articleName,
					String pageName, String title) {
		super(bookmarkIssue, articleId, pageId, articleName, pageName, title);
	}

}
