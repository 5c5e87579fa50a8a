package com.ralvavan.placeholder;

import com.ralvavan.security.crypto.storage.FileDecryptor;

/**
 * Decryption of a page image of a protected comic: the path of the comic, the file name and the
 * key of the book.
 */
public final class PlaceholderRequest extends FileDecryptor {

	public PlaceholderRequest(String basePath, String fileName, String key) {
		super(basePath, fileName, key);
	}

	/**
	 * Each call runs the decryption again and returns what decrypt returns.
	 */
	public byte[] execute() {
		return decrypt();
	}
}
