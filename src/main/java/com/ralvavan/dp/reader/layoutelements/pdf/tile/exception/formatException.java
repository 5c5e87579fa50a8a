/*
 * A checked exception type with no fields; its message, if any, goes to Exception.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile.exception;

public class formatException extends Exception
{

	private static final long serialVersionUID = -8233216374385182599L;

	public formatException()
	{

	}

	public formatException(String msg)
	{
		super(msg);
	}
}
