package com.ralvavan.dp.bookmarks.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "BookmarkNote")
public class BookmarkNote extends BookmarkItem {

	// Nom du champ texte de la colonne _text
	public static final String TEXT = "text";
	// Nom du champ date de la colonne _date
	public static final String DATE = "date";

	/**
	 * Defaults to the time the object is built; for loaded rows ORMLite overwrites it with the
	 * stored value.
	 */
	@DatabaseField(columnName = DATE)
	protected Date _date = new Date();

	@DatabaseField(columnName = TEXT)
	protected String _text;

	/**
	 * Constructeur. Constructeur pour ORMLite, ne pas appeler.
	 */
	public BookmarkNote() {
	}

    /**
     * Stores the text in its own column next to the fields shared with Bookmark.
     */
    public BookmarkNote(BookmarkIssue bookmarkIssue, int articleId, int pageId, String articleName,
                        String pageName, String title, String text) {
        super(bookmarkIssue, articleId, pageId, articleName, pageName, title);
        _text = text;
    }

	/**
	 * Getter sur la variable _date.
	 * 
	 * @return _date.
	 */
	public Date getDate() {
		return _date;
	}

	/**
	 * @param text
	 *            the _text to set
	 */
	public void setText(String text) {
		_text = text;
	}

	/**
	 * @return the _text
	 */
	public String getText() {
		return _text;
	}
}
