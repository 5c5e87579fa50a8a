/*
 * A checked exception that can be built either bare or with a message passed to Exception.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile.exception;

public class fileAccessException extends Exception
{

	private static final long serialVersionUID = -5277884499218555829L;

	public fileAccessException()
	{

	}

	public fileAccessException(String msg)
	{
		super(msg);
	}
}
