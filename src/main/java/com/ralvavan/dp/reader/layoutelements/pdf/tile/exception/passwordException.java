/*
 * A checked exception that can be built either bare or with a message passed to Exception.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile.exception;

public class passwordException extends Exception
{

	private static final long serialVersionUID = 7677693059429599922L;

	public passwordException()
	{
	}

	public passwordException(String msg)
	{
		super(msg);
	}
}
