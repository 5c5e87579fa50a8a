/*
 * A checked exception that carries only an optional message and its serialVersionUID.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile.exception;

public class memoryException extends Exception
{

	private static final long serialVersionUID = 9089324558358476427L;

	public memoryException()
	{
	}

	public memoryException(String msg)
	{
		super(msg);
	}
}
