/*
 * A checked exception with an optional message, adding no behaviour of its own to Exception.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile.exception;

public class toBeContinuedException extends Exception
{

	private static final long serialVersionUID = -8239562433766138401L;

	public toBeContinuedException()
	{
	}

	public toBeContinuedException(String msg)
	{
		super(msg);
	}
}
