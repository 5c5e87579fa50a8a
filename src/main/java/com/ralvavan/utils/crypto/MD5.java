package com.ralvavan.utils.crypto;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests written as lower case hexadecimal strings.
 */
public class MD5 {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	static String toHex(byte[] digest)
	{
		char[] chars = new char[digest.length * 2];
		for (int i = 0; i < digest.length; i++)
		{
			// High nibble first, then low. The mask after the shift drops the sign bits of
			// negative bytes, so the byte 0xab gives "ab".
			chars[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
			chars[i * 2 + 1] = HEX[digest[i] & 0x0f];
		}
		return new String(chars);
	}

	static byte[] digest(byte[] data)
	{
		try
		{
			return MessageDigest.getInstance("MD5").digest(data);
		}
		catch (NoSuchAlgorithmException e)
		{
			// MD5 is required on every Java platform, so its absence is turned into an unchecked
			// exception.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the 32 hexadecimal characters of the MD5 of the UTF-8 bytes of the string
	 */
	public static String getHashString(String text)
	{
		try
		{
			return toHex(digest(text.getBytes("UTF-8")));
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
