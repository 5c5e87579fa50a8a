/*
 * Groups an issue's saved bookmarks and notes under one row keyed by a caller-supplied issue id.
 * ORMLite eagerly fills both collections from child rows whose IssueId column points here, so
 * loading an issue loads its items too.
 */
package com.ralvavan.dp.bookmarks.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Classe sauvegardant les bookmarks depuis des comptes utilisateurs.
 */

@DatabaseTable(tableName = "BookmarkIssue")
public class BookmarkIssue {
	
	public final static String ID_FIELD_NAME = "IssueId";
	public final static String BOOKMARKS_FIELD_NAME = "bookmarks";
	public final static String BOOKMARKNOTES_FIELD_NAME = "bookmarkNotes";

	/**
	 * The key is not generated: it is whatever string the one-argument constructor receives.
	 */
	@DatabaseField(columnName = ID_FIELD_NAME, id = true)
	private String _issueId;
    
	@ForeignCollectionField(columnName = BOOKMARKS_FIELD_NAME, eager = true)
	private ForeignCollection<Bookmark> _bookmarks;
	
	@ForeignCollectionField(columnName = BOOKMARKNOTES_FIELD_NAME, eager = true)
	private ForeignCollection<BookmarkNote> _bookmarkNotes;

	public ForeignCollection<Bookmark> getBookmarks() {
		return _bookmarks;
	}

	public ForeignCollection<BookmarkNote> getBookmarkNotes() {
		return _bookmarkNotes;
	}

	/**
	 * The collections stay null on an object built by a constructor rather than loaded by ORMLite,
	 * hence the null check before size.
	 */
	public boolean hasBookmarks() {
		return _bookmarks != null && _bookmarks.size() > 0;
	}

	public void add(Bookmark bookmark) {

	}

	public boolean hasBookmarkNotes() {
		return _bookmarkNotes != null && _bookmarkNotes.size() > 0;
	}

	/**
	 * Constructeur. Pour ORMLite, ne pas appeler ce constructeur.
	 */
	public BookmarkIssue()
	{

	}

	public BookmarkIssue(String issueId) {
		_issueId = issueId;
	}

	public String getId()
	{
		return _issueId;
	}
}
