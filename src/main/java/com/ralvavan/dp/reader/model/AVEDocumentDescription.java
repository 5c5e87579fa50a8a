/*
 * Plain holder for a document's descriptive strings, each filled through its own setter; every
 * field stays null until its setter runs.
 */
package com.ralvavan.dp.reader.model;

import java.io.Serializable;

/**
 * Title, cover, author and publishing data of a document, as given in its documentInfo.
 */
public class AVEDocumentDescription implements Serializable {

	/**
	 * An explicit serial version keeps the stream identifier fixed, so it does not change when the
	 * class is recompiled.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Values are stored exactly as given, with no null check, trimming or copy.
	 */
	private String _title;
	private String _coverPath;
	private String _author;
	private String _bookID;
	private String _publisher;
	private String _creator;
	private String _freeText;

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		_title = title;
	}

	public void setCoverPath(String coverPath) {
		_coverPath = coverPath;
	}

	public void setAuthor(String author) {
		_author = author;
	}

	public void setBookID(String bookID) {
		_bookID = bookID;
	}

	public void setPublisher(String publisher) {
		_publisher = publisher;
	}

	public void setCreator(String creator) {
		_creator = creator;
	}

	public void setFreeText(String freeText) {
		_freeText = freeText;
	}
}
