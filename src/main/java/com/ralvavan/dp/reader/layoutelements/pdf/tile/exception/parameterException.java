/*
 * A checked exception with an optional message and no state beyond its serialVersionUID.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile.exception;

public class parameterException extends Exception
{

	private static final long serialVersionUID = -5078779351560862303L;

	public parameterException()
	{
	}

	public parameterException(String msg)
	{
		super(msg);
	}
}
