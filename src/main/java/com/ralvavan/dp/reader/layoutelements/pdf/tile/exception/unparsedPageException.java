/*
 * A checked exception type with both a no-argument constructor and a message constructor.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile.exception;

public class unparsedPageException extends Exception
{

	private static final long serialVersionUID = -8888918295071067995L;

	public unparsedPageException()
	{
	}

	public unparsedPageException(String msg)
	{
		super(msg);
	}
}
