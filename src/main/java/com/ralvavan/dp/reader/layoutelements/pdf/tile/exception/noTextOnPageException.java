/*
 * A checked exception type with both a no-argument constructor and a message constructor.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile.exception;

public class noTextOnPageException extends Exception
{

	private static final long serialVersionUID = 8907582728504500920L;

	public noTextOnPageException()
	{
	}

	public noTextOnPageException(String msg)
	{
		super(msg);
	}
}
