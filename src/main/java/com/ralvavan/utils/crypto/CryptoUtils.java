package com.ralvavan.utils.crypto;

import java.io.UnsupportedEncodingException;

/**
 * Digest helpers.
 */
public class CryptoUtils {

	/**
	 * @return the MD5 of the data, as 32 lower case hexadecimal characters
	 */
	public static String md5(byte[] data)
	{
		return MD5.toHex(MD5.digest(data));
	}

	/**
	 * @return the MD5 of the UTF-8 bytes of the text, as the bytes of its 32 lower case hexadecimal
	 *         characters
	 */
	public static byte[] md5(String text)
	{
		try
		{
			// Hex digits are ASCII, so the result is 32 bytes, one per character.
			return MD5.getHashString(text).getBytes("US-ASCII");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
