package com.ralvavan.security.crypto.storage;

import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decrypts a protected file of an AVE folder with the key of its book. The bytes read from the
 * disk are given in data; decrypt() returns them in clear, read through the decrypting streams of
 * the document.
 */
public class FileDecryptor {

	public byte[] data;

	protected final String basePath;
	protected final String fileName;
	protected final String key;

	public FileDecryptor(String basePath, String fileName, String key) {
		this.basePath = basePath;
		this.fileName = fileName;
		this.key = key;
	}

	/**
	 * @return the clear bytes, or null when the file cannot be decrypted
	 */
	public byte[] decrypt() {
		// data is used only as this null check and as the size hint below. The clear bytes are
		// read again from the file at path.
		if (data == null)
			return null;
		String path = new File(basePath, fileName).getPath();
		InputStream in = null;
		try {
			in = InputStreamFactory.getInstance(basePath, key).createInputStream(path);
			if (in == null)
				return null;
			// data.length is only the starting capacity. The buffer grows if the clear bytes are
			// longer.
			ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0)
				out.write(buffer, 0, read);
			return out.toByteArray();
		} catch (IOException e) {
			// Any read failure gives null, as documented for callers.
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
	}
}
