package com.ralvavan.dp.utils;

/**
 * The manifest of an AVE document: the path it was read from and the values it declares.
 */
public class DPManifest {

	public final String path;
	public final String hash;
	public final String application;
	public final String version;
	public final String publisher;
	public final String issueName;
	public final String author;
	public final String aveVersion;
	public final String date;

	/**
	 * Every value is stored as given, with no parsing or check. Date and versions stay strings and
	 * any of them may be null.
	 */
	public DPManifest(String path, String hash, String application, String version, String publisher, String issueName, String author, String aveVersion, String date) {
		this.path = path;
		this.hash = hash;
		this.application = application;
		this.version = version;
		this.publisher = publisher;
		this.issueName = issueName;
		this.author = author;
		this.aveVersion = aveVersion;
		this.date = date;
	}
}
