/*
 * Unchecked exception with only a message, so throwing methods need not declare it.
 */
package com.ralvavan.dp.reader.common;

public final class ReaderException extends RuntimeException
{
	public ReaderException(String msg)
	{
		super(msg);
	}
}
