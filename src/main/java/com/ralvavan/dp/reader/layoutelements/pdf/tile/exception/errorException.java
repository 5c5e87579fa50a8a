/*
 * A checked exception with an optional message and no state beyond its serialVersionUID.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile.exception;

public class errorException extends Exception
{

	private static final long serialVersionUID = 5254980548302558473L;

	public errorException()
	{

	}

	public errorException(String msg)
	{
		super(msg);
	}
}
