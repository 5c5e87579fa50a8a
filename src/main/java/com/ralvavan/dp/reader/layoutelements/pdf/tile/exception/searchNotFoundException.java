/*
 * A checked exception type with no fields; any message it carries goes to Exception unchanged.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile.exception;

public class searchNotFoundException extends Exception
{

	private static final long serialVersionUID = 4946885427679704403L;

	public searchNotFoundException()
	{

	}

	public searchNotFoundException(String msg)
	{
		super(msg);
	}
}
