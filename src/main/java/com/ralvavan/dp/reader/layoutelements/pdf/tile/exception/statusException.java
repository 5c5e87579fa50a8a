/*
 * A checked exception that carries only an optional message and its serialVersionUID.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile.exception;

public class statusException extends Exception
{

	private static final long serialVersionUID = 4604677950781984397L;

	public statusException()
	{

	}

	public statusException(String msg)
	{
		super(msg);
	}
}
