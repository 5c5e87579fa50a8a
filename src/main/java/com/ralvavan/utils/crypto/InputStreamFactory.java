package com.ralvavan.utils.crypto;

import android.text.TextUtils;

import org.apache.commons.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Opens the files of the current document.<br/>
 * Without a key the files are read as they are. With the key of a protected (zave-crypted)
 * document, each file starts with a 16 bytes initialisation vector followed by its content
 * ciphered with AES (CTR mode), the AES key being the MD5 digest of the document key.
 */
public class InputStreamFactory {

	private static final int IV_LENGTH = 16;

	/**
	 * The single current factory. It is replaced when another path or key is set, and cleared by
	 * release.
	 */
	private static InputStreamFactory sInstance;

	private final String _documentPath;
	private final String _key;

	private InputStreamFactory(String documentPath, String key)
	{
		_documentPath = documentPath;
		_key = key;
	}

	/**
	 * @return the factory of the current document, a factory without key when none was set
	 */
	public static synchronized InputStreamFactory getInstance()
	{
		// With a null path and key, files are read without deciphering.
		if (sInstance == null)
			sInstance = new InputStreamFactory(null, null);
		return sInstance;
	}

	/**
	 * Makes the document at documentPath, protected by key, the current one.
	 */
	public static synchronized InputStreamFactory getInstance(String documentPath, String key)
	{
		// The factory is kept only while both the path and the key are unchanged. TextUtils.equals
		// treats two nulls as equal.
		if (sInstance == null || !TextUtils.equals(sInstance._documentPath, documentPath) || !TextUtils.equals(sInstance._key, key))
			sInstance = new InputStreamFactory(documentPath, key);
		return sInstance;
	}

	public static synchronized void release()
	{
		sInstance = null;
	}

	public String getKey()
	{
		return _key;
	}

	public String getDocumentPath()
	{
		return _documentPath;
	}

	public boolean isZaveCrypted()
	{
		// An empty key counts as no key.
		return !TextUtils.isEmpty(_key);
	}

	/**
	 * @return the stream of the file, null when the file can't be opened or deciphered
	 */
	public InputStream createInputStream(String path)
	{
		FileInputStream fileStream = null;
		try
		{
			fileStream = new FileInputStream(path);
			if (!isZaveCrypted())
				return fileStream;

			byte[] iv = new byte[IV_LENGTH];
			int offset = 0;
			// read may return fewer bytes than asked, so the loop fills all 16 IV bytes. A file
			// shorter than 16 bytes fails with EOFException.
			while (offset < IV_LENGTH)
			{
				int read = fileStream.read(iv, offset, IV_LENGTH - offset);
				if (read == -1)
					throw new EOFException(path);
				offset += read;
			}
			Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
			// The AES key is the 16 byte MD5 of the UTF-8 key, so AES-128.
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MD5.digest(_key.getBytes("UTF-8")), "AES"), new IvParameterSpec(iv));
			// The file stream is already past the IV, so only the ciphered content is deciphered.
			return new CipherInputStream(fileStream, cipher);
		}
		catch (GeneralSecurityException e)
		{
			// Any failure closes the file and returns null.
			IOUtils.closeQuietly(fileStream);
			return null;
		}
		catch (IOException e)
		{
			IOUtils.closeQuietly(fileStream);
			return null;
		}
	}

	public InputStream createFileInputStream(String path)
	{
		return createInputStream(path);
	}

	/**
	 * Stream for the bitmap decoder, which needs mark and reset.
	 */
	public InputStream createImageInputStream(String path)
	{
		InputStream in = createInputStream(path);
		return in == null ? null : new BufferedInputStream(in);
	}
}
